package com.zentetix.framework.components;

import android.support.v7.widget.RecyclerView;

/**
 * Snaps a horizontally scrolled list to whole pages of the given width once it stops scrolling.
 */
public class MIARecyclerViewPagedScrollListener extends RecyclerView.OnScrollListener {

    private final int pageWidth;

    public MIARecyclerViewPagedScrollListener(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // A width of 0 or less would mean a modulo by zero, so nothing snaps.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && pageWidth > 0) {
            int offset = recyclerView.computeHorizontalScrollOffset() % pageWidth;

            // Past half a page the list goes on to the next page, otherwise back to this one.
            if (offset != 0) {
                // E.g. a scroll of 1050 with 400-wide pages leaves 250, at least 200, so the list
                // moves 150 on to 1200.
                recyclerView.smoothScrollBy(offset < pageWidth / 2 ? -offset : pageWidth - offset, 0);
            }
        }
    }
}
