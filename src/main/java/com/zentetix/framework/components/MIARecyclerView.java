package com.zentetix.framework.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView of the list components. A fling is scaled by the fling speed (1 keeps it as it
 * is), and a horizontal list keeps its drag from the scrolling parents around it.
 */
public class MIARecyclerView extends RecyclerView {

    private boolean horizontal = false;
    private float flingSpeed = 1f;

    public MIARecyclerView(Context context) {
        super(context);
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setFlingSpeed(float flingSpeed) {
        this.flingSpeed = flingSpeed;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Both axes are scaled and then cut to int, e.g. 1000 px/s at speed 0.5 becomes 500.
        return super.fling((int) (velocityX * flingSpeed), (int) (velocityY * flingSpeed));
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Once a horizontal drag has started, a pull-to-refresh or vertical list around this one
        // must not take the gesture over.
        if (horizontal && state == SCROLL_STATE_DRAGGING && getParent() != null) {
            // The request reaches every parent up the tree.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
