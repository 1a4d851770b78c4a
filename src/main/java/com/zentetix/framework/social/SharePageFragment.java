/*
 * Builds one page of a share grid: it takes a row count, a column count and a list of resolved
 * activities, creates one horizontal row layout per row, and adds one tappable cell (icon above a
 * label) per activity, filling rows left to right. The setters must be called before the view is
 * created, because onCreateView reads the fields directly. After the system recreates the
 * fragment, onCreate reads them back from the bundle that onSaveInstanceState wrote. Taps and the
 * finished view are reported through the SharePageFragmentInterface callback, if one is set.
 */
package com.zentetix.framework.social;

import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;

public class SharePageFragment
extends Fragment
{    
    // --------------------------------------------------------------------------------------------
    // Internal members
    private int rows;
    /**
     * Cells per row; it is the divisor both for picking a cell's row and for the cell width, so it
     * must be non-zero before the view is built.
     */
    private int columns;
    /**
     * Activities shown on this page, one cell each; saved into and restored from the instance
     * state bundle.
     */
    private ArrayList<ResolveInfo> resolveInfos;
    /**
     * Container from the inflated layout that receives the row layouts in order.
     */
    private LinearLayout rowsContainer;
    /**
     * Appears only in the debug log lines and in the saved state.
     */
    private int pageIndex;
    /**
     * Not written to the state bundle, so a recreated fragment has no callback until the setter is
     * called again.
     */
    private SharePageFragmentInterface sharePageFragmentInterface;
    
    // --------------------------------------------------------------------------------------------
    // Factory
    public static SharePageFragment newInstance()
    {
        // The bundle stays empty; every layout input arrives through the setters instead.
        Bundle args = new Bundle();
        
        SharePageFragment fragment = new SharePageFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
    
    // --------------------------------------------------------------------------------------------
    // Overridden Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Restores the layout inputs when the system recreates the fragment.
        if (savedInstanceState != null && resolveInfos == null)
        {
            rows = savedInstanceState.getInt("rows");
            columns = savedInstanceState.getInt("columns");
            pageIndex = savedInstanceState.getInt("pageIndex");
            resolveInfos = savedInstanceState.getParcelableArrayList("resolveInfos");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // These keys must match the ones read back in onCreate.
        outState.putInt("rows", rows);
        outState.putInt("columns", columns);
        outState.putInt("pageIndex", pageIndex);
        outState.putParcelableArrayList("resolveInfos", resolveInfos);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the inflater does not attach it; the fragment manager adds
        // the returned view.
        View view = inflater.inflate(R.layout.share_page_fragment, null);
        
        rowsContainer = (LinearLayout) view.findViewById(R.id.rows_container);
        
        ArrayList<LinearLayout> rowsLayouts = new ArrayList<LinearLayout>();
        // One empty row per configured row, built before any cell so the placement loop can index
        // into them.
        for (int index = 0; index < rows; index++)
        {
            LinearLayout cellRowLayout = createCellRow();
            rowsLayouts.add(cellRowLayout);
        }
        
        ArrayList<RelativeLayout> cellLayouts = new ArrayList<RelativeLayout>();
        for (final ResolveInfo resolveInfo : resolveInfos)
        {
            RelativeLayout cellLayoutParent = createCellParent(resolveInfo);
            cellLayouts.add(cellLayoutParent);
        }
        
        for (int index = 0; index < cellLayouts.size(); index++)
        {
            // Integer division picks the row: with columns 4, cells 0 to 3 go into row 0 and cell
            // 5 into row 1, so rows times columns must be at least the number of activities.
            LinearLayout rowContainer = rowsLayouts.get(index / columns);
            rowContainer.addView(cellLayouts.get(index));
        }
        
        // Rows are attached in index order, so row 0 is the first child of the container.
        for (int index = 0; index < rowsLayouts.size(); index++)
        {
            rowsContainer.addView(rowsLayouts.get(index));
        }
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);  
        
        // Logs the package of each activity on this page, tagged with the page index.
        if (resolveInfos != null)
        {
            for (int index = 0; index < resolveInfos.size(); index++)
            {
                Logger.onChannel(Channel.DEBUG, "# " + pageIndex + " Has " + resolveInfos.get(index).activityInfo.packageName);
            }
        }
        
        // The listener is signalled only once the view hierarchy exists.
        if (sharePageFragmentInterface != null)
        {
            sharePageFragmentInterface.onFragmentLoaded();
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // Beans & Behaviors
    public void setRows(int rows)
    {
        this.rows = rows;
    }
    
    public void setColumns(int cols)
    {
        this.columns = cols;
    }
    
    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }
    
    public void setResolveInfos(ArrayList<ResolveInfo> resolveInfos)
    {
        this.resolveInfos = resolveInfos;
    }
    
    public void setSharePageFragmentInterface(SharePageFragmentInterface sharePageFragmentInterface)
    {
        this.sharePageFragmentInterface = sharePageFragmentInterface;
    }
    
    // --------------------------------------------------------------------------------------------
    // Private Methods
    private LinearLayout createCellRow()
    {
        // Uses getActivity(), so it needs an attached fragment, which holds while onCreateView
        // runs.
        LinearLayout cellRowLayout = new LinearLayout(getActivity());
        
        // Height 0 with a weight of 1/rows gives every row an equal share of the container along
        // the weighted axis; with 4 rows each weight is 0.25 and the weights sum to 1.
        LinearLayout.LayoutParams cellRowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        cellRowLayoutParams.weight = (float) 1 / (float) rows;
        cellRowLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        
        cellRowLayout.setLayoutParams(cellRowLayoutParams);
        cellRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        cellRowLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        
        return cellRowLayout;
    }
    
    /**
     * Builds one cell: a ripple-backed RelativeLayout one column wide, a centred vertical
     * LinearLayout inside it, and an icon above a label of up to two lines.
     */
    private RelativeLayout createCellParent(final ResolveInfo resolveInfo)
    {
        RelativeLayout cellLayoutParent = new RelativeLayout(getActivity());
        
        // Cell width is the full display width split by columns, e.g. 1080 px over 4 columns gives
        // 270 px; the height fills the row.
        LinearLayout.LayoutParams cellLayoutParentParams
            = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / columns, LayoutParams.MATCH_PARENT);
        
        cellLayoutParent.setLayoutParams(cellLayoutParentParams);
        cellLayoutParent.setBackgroundResource(R.drawable.default_ripple);
        
        LinearLayout cellLayout = new LinearLayout(getActivity());
        
        RelativeLayout.LayoutParams cellLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cellLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        cellLayout.setLayoutParams(cellLayoutParams);
        cellLayout.setOrientation(LinearLayout.VERTICAL);
        cellLayout.setGravity(Gravity.CENTER);
        
        cellLayoutParent.addView(cellLayout);
        
        ImageView resolveImage = new ImageView(getActivity());
        
        // The icon box size comes from dimension resources; FIT_CENTER scales the icon into it and
        // keeps its aspect ratio.
        LinearLayout.LayoutParams resolveImageParams = 
            new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.share_panel_icon_width), getResources().getDimensionPixelOffset(R.dimen.share_panel_icon_height));
        
        resolveImageParams.gravity = Gravity.CENTER;
        resolveImage.setLayoutParams(resolveImageParams);
        resolveImage.setScaleType(ScaleType.FIT_CENTER);
        
        cellLayout.addView(resolveImage);
        
        TextView resolveText = new TextView(getActivity());
        
        LinearLayout.LayoutParams resolveTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        resolveTextParams.gravity = Gravity.CENTER;
        resolveText.setLayoutParams(resolveTextParams);
        resolveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        resolveText.setTextColor(0xFF333333);
        resolveText.setSingleLine(false);
        resolveText.setMaxLines(2);
        resolveText.setGravity(Gravity.CENTER);
        // Style value 1 is Typeface.BOLD, applied on top of the view's current typeface.
        resolveText.setTypeface(resolveText.getTypeface(), 1);
        // Padding on the top and sides separates the label from the icon; the bottom padding is 0.
        resolveText.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin_small), 
                               getResources().getDimensionPixelOffset(R.dimen.default_margin_small),
                               getResources().getDimensionPixelOffset(R.dimen.default_margin_small),
                               0);
        
        cellLayout.addView(resolveText);
        
        // For this one package the cell shows a bundled icon and label with tiny padding instead
        // of what the package manager loads; every other package uses its own icon and label.
        if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.facebook.katana"))
        {
            resolveImage.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny), 
                                    getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny),
                                    getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny),
                                    getResources().getDimensionPixelOffset(R.dimen.default_margin_tiny));
            resolveImage.setImageResource(R.drawable.sdk_builtin_facebook_icon);
            resolveText.setText(R.string.sdk_builtin_facebook_label);
        }
        else
        {
            resolveImage.setImageDrawable(resolveInfo.loadIcon(getActivity().getPackageManager()));
            resolveText.setText(resolveInfo.loadLabel(getActivity().getPackageManager()));
        }
        
        // The listener holds the cell's resolveInfo and reads the callback field on each tap, so a
        // callback set after the view is built still receives clicks.
        cellLayoutParent.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sharePageFragmentInterface != null)
                {
                    sharePageFragmentInterface.onIntentClicked(resolveInfo);
                }
            }
        });
        
        return cellLayoutParent;
    }
}
