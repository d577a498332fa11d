/*
 * Linear layout manager that measures its children as if the available width were three quarters
 * of the manager's width, so each item comes out narrower than the list.
 */
package com.my.target;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that measures each child against three quarters of its own width.
 */
public class ScaledLinearLayoutManager extends LinearLayoutManager {

    protected ScaledLinearLayoutManager() {
        super(null);
    }

    public interface Callback2 {
        void onComplete();
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        // Example: a 1000 px list with 20 px padding and 10 px margins on each side leaves 750 -
        // 60 = 690 px, and getChildMeasureSpec resolves a fixed, match-parent or wrap-content
        // width from that.
        final int widthUpdateSpec = RecyclerView.LayoutManager.getChildMeasureSpec((int) (getWidth() * 0.75f),
                getWidthMode(),
                getPaddingLeft() + getPaddingRight() +
                        lp.leftMargin + lp.rightMargin + widthUsed, lp.width,
                canScrollHorizontally());


        // Height is measured against the full height; on a scrolling axis, wrap-content children
        // get an unspecified height.
        final int heightUpdateSpec = RecyclerView.LayoutManager.getChildMeasureSpec(getHeight(), getHeightMode(),
                getPaddingTop() + getPaddingBottom() +
                        lp.topMargin + lp.bottomMargin + heightUsed, lp.height,
                canScrollVertically());
        child.measure(widthUpdateSpec, heightUpdateSpec);
    }

}
