// Plain stand-in for the ad library's aspect-keeping image view: an ImageView that measures as
// ImageView does.
package com.my.target;

import android.content.Context;
import android.widget.ImageView;

public class AspectImageView extends ImageView {
    public AspectImageView(Context context) {
        super(context);
    }
}
