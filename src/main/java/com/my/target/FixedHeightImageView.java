/*
 * Image view whose height can be pinned to a fixed pixel value, with the width derived from the
 * bitmap's aspect ratio. A negative fixed height leaves measuring to the parent class.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;

public class FixedHeightImageView extends AspectImageView {

    private int fixedHeight = -1;

    public FixedHeightImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a fixed height, keep the dimensions already set in setImageBitmap rather than
        // measuring from the specs.
        if (fixedHeight >= 0) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Content height leaves out vertical padding and is clamped at zero; -1 means no fixed
        // height.
        int contentHeight = fixedHeight >= 0 ? fixedHeight - getPaddingTop() - getPaddingBottom() : -1;
        contentHeight = fixedHeight >= 0 && contentHeight < 0 ? 0 : contentHeight;
        if(contentHeight >= 0) {
            int bitmapWidth = 0;
            int bitmapHeight = 0;
            if(bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
            }
            float ratio = bitmapHeight > 0 ? ((float)bitmapWidth / bitmapHeight) : 0f;
            // Example: fixed height 110, padding 5 at top and bottom and 0 at the sides, and a
            // 200x100 bitmap give content height 100, ratio 2 and width 200.
            int targetWidth = (int) (contentHeight * ratio) + getPaddingLeft() + getPaddingRight();
            setMeasuredDimension(targetWidth, fixedHeight);
        }
        super.setImageBitmap(bitmap);
    }
}
