/*
 * Adapts a JSON data model to a RecyclerView whose rows can be swiped to pin them left or right
 * and later unpinned. One MIADataProvider, built in the constructor, does most of the data work:
 * item count, stable ids, view types (used as layout ids), row binding and per-uid view models.
 * Row clicks, long clicks and the remove, cancel and action buttons go to the
 * MIARecyclerEventListener, with the clicked view turned into an adapter position. Swipes pass
 * through onGetSwipeReactionType and onSwipeItem, which hand out two reused result actions that
 * report the pin or unpin when the slide animation ends. onBindViewHolder then restores each row's
 * pinned offset from the item's "pinned" and "pinnedTo" fields.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zentetix.framework.R;
import com.zentetix.framework.components.listeners.MIARecyclerEventListener;
import com.zentetix.framework.components.listeners.SelectionListener;
import com.zentetix.framework.components.transformers.OptimusPrime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIARecyclerViewAdapter extends RecyclerView.Adapter<MIARecyclerViewAdapter.MIAViewHolder>
    implements SwipeableItemAdapter<MIARecyclerViewAdapter.MIAViewHolder>{

    private MIADataProvider dataProvider;
    /**
     * Receives every row event; each listener below checks it for null, so with no listener the
     * events are dropped.
     */
    private MIARecyclerEventListener miaRecyclerEventListener;
    private MIADispatcher messageDispatcher;
    private SelectionListener selectionListener;
    private RecyclerView recyclerView;
    private int inter_item_spacing;
    private boolean expandCellsToMatchParent;
    private boolean editingEnabled;
    /**
     * Uids of the "view_model" entries in the component's "components" array, filled at the end of
     * the constructor and used on every create and bind.
     */
    private ArrayList<String> viewModelUids;

    private View.OnClickListener    itemViewOnClickListener;
    private View.OnLongClickListener itemViewOnLongClickListener;
    private View.OnClickListener    removeViewOnClickListener;
    private View.OnClickListener    actionViewOnClickListener;
    private View.OnClickListener    unpinViewOnClickListener;

    /**
     * A single instance of each action is shared by all swipes; onSwipeItem resets its holder and
     * position before returning it.
     */
    private PinResultAction pinResultAction;
    private UnpinResultAction unpinResultAction;

    // Swipe Special
    private interface Swipey extends SwipeableItemConstants{}

    /**
     * Creates a new MIARecyclerViewAdapter.
     *
     * @param activity                 the current activity.
     * @param recyclerView             the recycler view using this adapter.
     * @param dataModel                the json data model.
     * @param component                the component.
     * @param styled_rules             the default style rules.
     * @param styles                   the json style node.
     * @param bindings                 the json bindings.
     * @param recyclerEventListener    the listener for item events.
     * @param messageDispatcher        the message dispatcher.
     * @param selectionListener        the listener for item selection.
     * @param inter_item_spacing       the spacing between items.
     * @param expandCellsToMatchParent if the cells should match the parent size.
     * @param editingEnabled           if editing is enabled.
     */
    public MIARecyclerViewAdapter(Activity activity,
                                  RecyclerView recyclerView,
                                  JSONObject   dataModel,
                                  JSONObject   component,
                                  JSONObject   styled_rules,
                                  JSONArray    styles,
                                  JSONArray    bindings,
                                  MIARecyclerEventListener recyclerEventListener,
                                  MIADispatcher messageDispatcher,
                                  SelectionListener selectionListener,
                                  int  inter_item_spacing,
                                  boolean expandCellsToMatchParent,
                                  boolean editingEnabled)
    {
        super();

        // Stable ids require getItemId to give each item the same id for its whole life, so the
        // provider's ids must not depend on position alone.
        setHasStableIds(true);

        this.recyclerView = recyclerView;
        this.miaRecyclerEventListener = recyclerEventListener;
        this.messageDispatcher = messageDispatcher;
        this.selectionListener = selectionListener;
        this.inter_item_spacing = inter_item_spacing;
        this.expandCellsToMatchParent = expandCellsToMatchParent;
        this.editingEnabled = editingEnabled;

        this.itemViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (miaRecyclerEventListener != null)
                    miaRecyclerEventListener.onItemViewClicked(v);
            }
        };

        itemViewOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (miaRecyclerEventListener != null)
                    miaRecyclerEventListener.onItemViewLongClicked(v);

                // Returns false, so this listener reports the long press as not consumed.
                return false;
            }
        };

        removeViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(miaRecyclerEventListener != null)
                    miaRecyclerEventListener.
                            onItemRemoved(MIARecyclerViewAdapter.this.recyclerView.getChildAdapterPosition((View)v.getParent().getParent()));
            }
        };

        actionViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miaRecyclerEventListener != null) {
                    // The action button sits directly inside the row view, so only one getParent()
                    // step is needed here.
                    miaRecyclerEventListener.onActionItem(MIARecyclerViewAdapter.this.recyclerView.getChildAdapterPosition((View) v.getParent()));
                }
            }
        };

        unpinViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(miaRecyclerEventListener != null)
                    miaRecyclerEventListener.
                            onItemUnpinned(MIARecyclerViewAdapter.this.recyclerView.getChildAdapterPosition((View)v.getParent().getParent()));
            }
        };

        // Must run before anything calls getItemCount or binds, since every data call goes through
        // dataProvider.
        buildDataProvider(activity, dataModel, component, styled_rules, styles, bindings);

        // Placeholders with no holder and position -1; real values are set in onSwipeItem before
        // the library runs the action.
        pinResultAction   = new PinResultAction(this, null, -1);
        unpinResultAction = new UnpinResultAction(this, null, -1);

        viewModelUids = new ArrayList<>();
        // Entries whose "name" is "view_model" in any letter case are collected. The uid is
        // stringified with "" + opt, so a missing uid is stored as the text "null", and a
        // component without "components" leaves the list empty.
        if(component.optJSONArray("components") != null && component.optJSONArray("components").length() > 0)
            for(int i=0; i<component.optJSONArray("components").length(); i++)
            {
                JSONObject viewModel = component.optJSONArray("components").optJSONObject(i);
                if(viewModel != null && viewModel.has("name") && viewModel.optString("name") != null &&
                        viewModel.optString("name").equalsIgnoreCase("view_model"))
                    try{
                        viewModelUids.add("" + viewModel.opt("uid"));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
            }
    }

    /**
     * Replaces the provider wholesale; the provider made here is created with no value in its
     * fifth argument and false as its last flag.
     */
    public void buildDataProvider(Activity activity,
                                  JSONObject dataModel,
                                  JSONObject component,
                                  JSONObject style_rules,
                                  JSONArray  styles,
                                  JSONArray  bindings)
    {
        dataProvider = new MIADataProvider(activity, dataModel, bindings, component, null, style_rules, styles, false);
    }

    /**
     * getItemCount
     *
     * @return the item count.
     */
    @Override
    public int getItemCount()
    {
        int size = 0;
        // Any failure, such as a model with no "data" array, gives 0 instead of throwing; a "data"
        // array of 3 objects gives 3.
        try {size = dataProvider.getModel().optJSONArray("data").length();}
        catch(Exception derc){size = 0;}

        return size;
    }

    /**
     * getItemId
     *
     * @param position the position for the item.
     *
     * @return the identifier for the item.
     */
    @Override
    public long getItemId(int position)
    {
        return this.dataProvider.getItemId(position);
    }

    /**
     * getItemViewType
     *
     * @param position the position for the item.
     *
     * @return the type for the view.
     */
    @Override
    public int getItemViewType(int position) {
        // The value returned here is later passed to LayoutInflater as a layout resource id in
        // onCreateViewHolder.
        return dataProvider.getItemViewType(position);
    }

    /**
     * onCreateViewHolder
     *
     * @param viewGroup view group.
     * @param viewType the type of the view we want to put inside the view holder.
     *
     * @return the view holder for the new view.
     */
    @Override
    public MIAViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;

        try {
            // If the view type is not an inflatable layout, an empty plain View takes its place so
            // a holder can still be built.
            view = LayoutInflater.from(dataProvider.getContext()).inflate(viewType, viewGroup, false);
        }
        catch(Exception pk)
        {
            view = new View(getDataProvider().getContext());
        }

        View modelView = null;
        // Each uid creates a view model from the same inflated view, and only the last call's
        // result is kept; with no uids modelView stays null.
        for(String uid : viewModelUids)
            modelView = dataProvider.createViewModel(view, messageDispatcher, uid);

        if(modelView != null)
            view = modelView;

        if(modelView != null)
        {
            modelView.setOnClickListener(this.itemViewOnClickListener);
            modelView.setOnLongClickListener(this.itemViewOnLongClickListener);
            // Half the spacing goes on each side, so spacing 10 gives 5 left and 5 right and
            // adjacent cells end up 10 apart. Spacing 1 gives 1 / 2 = 0 in integer math and falls
            // through to the match-parent branch.
            if(inter_item_spacing / 2 > 0)
            {
                // The cast assumes the view's layout params come from a GridLayoutManager parent.
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)modelView.getLayoutParams();
                if(params != null)
                {
                    params.leftMargin   = inter_item_spacing / 2;
                    params.rightMargin  = inter_item_spacing / 2;
                    modelView.setLayoutParams(params);
                }
            }
            else
            if(expandCellsToMatchParent)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)modelView.getLayoutParams();
                if(params != null)
                {
                    params.width        = GridLayoutManager.LayoutParams.MATCH_PARENT;
                    params.height       = GridLayoutManager.LayoutParams.MATCH_PARENT;
                    params.leftMargin   = 0;
                    params.topMargin    = 0;
                    params.rightMargin  = 0;
                    params.bottomMargin = 0;

                    modelView.setLayoutParams(params);
                    // Keeps the horizontal padding but drops top and bottom padding so the cell
                    // fills its slot vertically.
                    modelView.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
                }
            }
        }
        else
        if(view != null)
        {
            view.setOnClickListener(this.itemViewOnClickListener);
            view.setOnLongClickListener(this.itemViewOnLongClickListener);
            if(inter_item_spacing / 2 > 0)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)view.getLayoutParams();
                params.leftMargin   = inter_item_spacing / 2;
                params.rightMargin  = inter_item_spacing / 2;
                view.setLayoutParams(params);
            }
            else
            if(expandCellsToMatchParent)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)view.getLayoutParams();
                params.width        = GridLayoutManager.LayoutParams.MATCH_PARENT;
                params.height       = GridLayoutManager.LayoutParams.MATCH_PARENT;
                params.leftMargin   = 0;
                params.topMargin    = 0;
                params.rightMargin  = 0;
                params.bottomMargin = 0;

                view.setLayoutParams(params);
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            }
        }

        // With editing off, the underView child is removed from the basic table cell. Each removal
        // has its own try, so a null modelView or a missing child does not stop the other.
        if(viewType == R.layout.miabasictableviewcell && !editingEnabled)
        {
            try {
                ((ViewGroup) modelView).removeView(modelView.findViewById(R.id.underView));
            }catch(Exception erc){}
            try {
                ((ViewGroup) view).removeView(view.findViewById(R.id.underView));
            }catch(Exception err){}
        }
        else
        if(viewType == R.layout.miabasictableviewcell && editingEnabled)
        {
            // With editing on, the same child is kept and forced visible.
            try{modelView.findViewById(R.id.underView).setVisibility(View.VISIBLE);}catch(Exception derc){}
            try{view.findViewById(R.id.underView).setVisibility(View.VISIBLE);}catch(Exception derc){}
        }

        // The holder always wraps the view model when one was made, otherwise the inflated or
        // fallback view.
        return modelView != null? new MIAViewHolder(modelView) : new MIAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MIAViewHolder miaViewHolder, final int position)
    {
        // Item data is read first because the pinned state below decides how the swipe buttons and
        // the slide offset are set up.
        JSONObject item = dataProvider.getDataByPosition(position);

        if(miaViewHolder.action != null)
        {
            miaViewHolder.action.setFocusable(true);
            miaViewHolder.action.setClickable(false);
            miaViewHolder.action.setOnClickListener(this.actionViewOnClickListener);
        }

        // Set Swiping data.
        if(isItemPinned(item))
        {
            if(miaViewHolder.remove != null)
            {
                miaViewHolder.remove.setFocusable(true);
                miaViewHolder.remove.setClickable(false);
                // setOnClickListener runs after setClickable(false), and Android's
                // setOnClickListener marks the view clickable again, so a pinned row's buttons end
                // up clickable.
                miaViewHolder.remove.setOnClickListener(this.removeViewOnClickListener);
            }
            if(miaViewHolder.cancel != null)
            {
                miaViewHolder.cancel.setFocusable(true);
                miaViewHolder.cancel.setClickable(false);
                miaViewHolder.cancel.setOnClickListener(this.unpinViewOnClickListener);
            }

            // Amounts are fractions of the row width: a left-pinned item's container sits at -1.01
            // and any other pinned item at 1.01, just past a full width, so the buttons under it
            // show.
            miaViewHolder.setSwipeItemHorizontalSlideAmount(isItemPinnedToLeft(item) ? -1.01f : 1.01f);
        }
        else
        {
            if(miaViewHolder.remove != null)
            {
                // The listener is removed before clickable is cleared, so the button stays
                // non-clickable; a recycled holder may still carry listeners from a pinned item.
                miaViewHolder.remove.setOnClickListener(null);
                miaViewHolder.remove.setClickable(false);
                miaViewHolder.remove.setFocusable(false);
            }
            if(miaViewHolder.cancel != null)
            {
                miaViewHolder.cancel.setOnClickListener(null);
                miaViewHolder.cancel.setClickable(false);
                miaViewHolder.cancel.setFocusable(false);
            }

            // Resets a recycled holder that may still hold a pinned offset.
            miaViewHolder.setSwipeItemHorizontalSlideAmount(0.0f);
        }

        // General bind data.
        this.dataProvider.bindViewHolder(miaViewHolder.view, position);
        for(String uid : viewModelUids)
            this.dataProvider.bindViewModel(position, miaViewHolder.view, messageDispatcher, uid);

        // The item's view template from the provider and the row view are both passed to
        // OptimusPrime's shared instance.
        OptimusPrime.getInstance().transform(dataProvider.getItemViewTemplate(position), miaViewHolder.view);

        // Set checked selection
        this.selectionListener.setItemChecked(miaViewHolder.view, item);
    }

    @Override
    public void onSwipeItemStarted(MIAViewHolder holder, int position) {
        // Rebinds every row when any swipe begins, so all rows are redrawn from their current
        // pinned state.
        notifyDataSetChanged();
    }
    @Override
    public void onSetSwipeBackground(MIAViewHolder holder, int position, int prop) {}
    @Override
    public int onGetSwipeReactionType(MIAViewHolder holder, int position, int x, int y)
    {
        JSONObject item = dataProvider.getDataByPosition(position);

        // Pinned items can't be swiped; the rest can be swiped horizontally both ways.
        return isItemPinned(item) ? 0 : 8194;
    }

    @Override
    public SwipeResultAction onSwipeItem(MIAViewHolder holder, int position, int result)
    {
        switch(result)
        {
            // Swiped left
            case 2:
                // The direction is stored on the holder because PinResultAction reads
                // holder.toLeft when it reports the pin.
                holder.toLeft = true;
                pinResultAction.setViewHolder(holder);
                pinResultAction.setPosition(position);
                return pinResultAction;

            // Swiped right
            case 4:
                holder.toLeft = false;
                pinResultAction.setViewHolder(holder);
                pinResultAction.setPosition(position);
                return pinResultAction;

            // Every result other than the two swipe directions, including a cancelled swipe, is
            // answered with the unpin action.
            default:
                unpinResultAction.setViewHolder(holder);
                unpinResultAction.setPosition(position);

                return unpinResultAction;
        }
    }

    /**
     * MIAViewHolder
     */
    public class MIAViewHolder extends AbstractSwipeableItemViewHolder
    {
        /**
         * The row root; remove, cancel and action are looked up inside it and may be null when the
         * layout lacks those ids.
         */
        public View view;
        public View remove;
        public View cancel;
        public View action;
        public boolean toLeft;

        public MIAViewHolder(View itemView)
        {
            super(itemView);

            this.view     = itemView;
            this.remove   = itemView.findViewById(R.id.remove);
            this.cancel   = itemView.findViewById(R.id.cancel);
            this.action   = itemView.findViewById(R.id.actionButton);
            this.toLeft   = false;

            // Allows sliding at most one full width in each direction.
            setMaxLeftSwipeAmount(-1.f);
            setMaxRightSwipeAmount(1.f);
        }

        @Override
        public View getSwipeableContainerView() {
            // The library slides only the boxView child, leaving the rest of the row, such as the
            // remove and cancel buttons, in place underneath.
            return this.view.findViewById(R.id.boxView);
        }
    }

    /**
     * setActivity
     *
     * @param activity the current activity.
     */
    public void setActivity(Activity activity)
    {
        // This setter and the four after it only forward to the provider; none of them issues a
        // change notification from this adapter.
        this.dataProvider.setContext(activity);
    }

    /**
     * setComponent
     *
     * @param component the component.
     */
    public void setComponent(JSONObject component)
    {
        this.dataProvider.setComponent(component);
    }

    /**
     * setStyles
     *
     * @param styles the json styles array.
     */
    public void setStyles(JSONArray styles)
    {
        this.dataProvider.setStyles(styles);
    }

    /**
     * setBindings
     *
     * @param jsonArray the json bindings array.
     */
    public void setBindings(JSONArray jsonArray)
    {
        this.dataProvider.setBindings(jsonArray);
    }

    /**
     * setDataModel
     *
     * @param jsonObject the json model.
     */
    public void setDataModel(JSONObject jsonObject)
    {
        this.dataProvider.setModel(jsonObject);
    }

    public MIADataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * getMiaRecyclerEventListener
     *
     * @return the event listener for the recycler view.
     */
    public MIARecyclerEventListener getMiaRecyclerEventListener() {
        return miaRecyclerEventListener;
    }

    /**
     * A null object, a missing key (optString gives "") or any value other than "yes" in any
     * letter case counts as not pinned.
     */
    public static boolean isItemPinned(JSONObject object){
        return object != null && object.optString("pinned") != null && object.optString("pinned").equalsIgnoreCase("yes");
    }

    /**
     * True only for "left" in any letter case, so a pinned item without "pinnedTo" is treated as
     * pinned to the right.
     */
    public static boolean isItemPinnedToLeft(JSONObject object){
        return object != null && object.optString("pinnedTo") != null && object.optString("pinnedTo").equalsIgnoreCase("left");
    }

    /**
     * UnpinResultAction
     */
    private static class UnpinResultAction extends SwipeResultActionDefault
    {
        private MIARecyclerViewAdapter adapter;
        private MIAViewHolder viewHolder;

        private int position;

        UnpinResultAction(MIARecyclerViewAdapter adapter, MIAViewHolder viewHolder, int position) {
            this.adapter = adapter;
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        protected void onSlideAnimationEnd() {
            // The default action returns the row to rest; once that slide finishes, the listener
            // gets the position stored by onSwipeItem.
            super.onSlideAnimationEnd();

            if (adapter.getMiaRecyclerEventListener() != null)
                adapter.getMiaRecyclerEventListener().onItemUnpinned(position);
        }

        public void setAdapter(MIARecyclerViewAdapter adapter) {
            this.adapter = adapter;
        }

        public void setViewHolder(MIAViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * PinResultAction
     */
    private static class PinResultAction extends SwipeResultActionMoveToSwipedDirection
    {
        private MIARecyclerViewAdapter adapter;
        private MIAViewHolder viewHolder;

        private int position;

        PinResultAction(MIARecyclerViewAdapter adapter, MIAViewHolder viewHolder, int position) {
            this.adapter = adapter;
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        protected void onSlideAnimationEnd() {
            // Once the row has moved off in the swiped direction, the listener gets the stored
            // position and the direction saved on the holder.
            super.onSlideAnimationEnd();

            if (adapter.getMiaRecyclerEventListener() != null)
                adapter.getMiaRecyclerEventListener().onItemPinned(position, viewHolder.toLeft);
        }

        public void setAdapter(MIARecyclerViewAdapter adapter) {
            this.adapter = adapter;
        }

        public void setViewHolder(MIAViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
