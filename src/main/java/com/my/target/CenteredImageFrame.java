/*
 * Frame that holds one image view and keeps it centered within the frame.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CenteredImageFrame extends FrameLayout {

    private final ImageView imageView;

    public CenteredImageFrame(Context context) {
        super(context);
        imageView = new ImageView(context);
        // Wrap-content size with center gravity keeps the image at its own size, centered, rather
        // than stretched to the frame's bounds.
        final FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(imageView, params);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
