package com.zentetix.framework.components;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import org.json.JSONObject;

/**
 * A grid layout manager in which header and footer rows take the whole row and scrolling can be
 * turned off.
 */
public class MIARecyclerViewLayoutManager extends GridLayoutManager
{
    private boolean canScroll = true;
    private JSONObject dataModel;
    private int        spanCount;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int itemPosition) {

            // Invalid position.
            if(itemPosition == -1 || itemPosition < 0)
                return 0;

            // With one column, every item already fills the row, so the data is not read.
            if(spanCount > 1)
            {
                // Header (456123) and footer (321654) rows take every column. A missing item or a
                // missing "data" array throws here.
                if(dataModel.optJSONArray("data").optJSONObject(itemPosition).optString("uniqueid").equalsIgnoreCase("456123"))
                    return spanCount; // Header
                else
                if(dataModel.optJSONArray("data").optJSONObject(itemPosition).optString("uniqueid").equalsIgnoreCase("321654"))
                    return spanCount; // Footer
            }
            else
                return spanCount;

            return 1;
        }
    };

    /**
     * MIA RecyclerView LayoutManager
     *
     * @param context the current context.
     * @param dataModel the json data model.
     * @param spanCount the number of columns.
     * @param orientation the orientation for the recyclerview.
     * @param reverseLayout if the layout is reverse or not.
     */
    public MIARecyclerViewLayoutManager(Context context, JSONObject dataModel, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation, reverseLayout);

        this.dataModel = dataModel;
        this.spanCount = spanCount;

        setSpanSizeLookup(spanSizeLookup);
    }

    /**
     * setSpanCount
     *
     * @param spanCount the number of columns in every row.
     */
    @Override
    public void setSpanCount(int spanCount) {
        // The local copy is kept in step, because the lookup reads it instead of the superclass
        // value.
        super.setSpanCount(spanCount);

        this.spanCount = spanCount;
    }

    /**
     * setDataModel
     *
     * @param dataModel the json data model.
     */
    public void setDataModel(JSONObject dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * setCanScroll
     *
     * @param canScroll the flag that indicates if we want scrolling or not.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling is allowed only when the base orientation allows it and canScroll is set.
        return super.canScrollHorizontally() && this.canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return super.canScrollVertically() && this.canScroll;
    }
}
