/*
 * Draws a divider drawable below each attached RecyclerView child from a chosen child index
 * onward, spanning the parent's width inside its left and right padding. It paints in onDraw,
 * beneath the children, and adds no item offsets, so any space for the line has to come from the
 * item layouts or margins.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int     endOffset;
    private int     startPosition;


    public DividerItemDecoration(Drawable divider, int startPosition, int endOffset) {
        this.divider = divider;
        this.startPosition = startPosition;
        this.endOffset = endOffset;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Indexes count children currently attached, not adapter positions; with startPosition 1,
        // endOffset 2 and 6 children, children 1 through 4 get a divider.
        for(int i = this.startPosition; i <= childCount - this.endOffset; i++){
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The line sits directly under the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(canvas);
        }
    }


}
