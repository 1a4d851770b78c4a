/*
 * Binds a list of controller maps to dashboard cells. Each cell shows an icon from "icon_key" and,
 * unless settings hide it, a localized title from "title_key", both styled from
 * IPConstants.app_settings. The cell view is tagged under R.id.uniqueid with the item's "id",
 * which DashBoardActivity's click listeners read to open the controller.
 */
package com.zentetix.framework.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.utils.StringUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter feeding the <code>DashBoardActivity</code> grid with
 * the controller items.
 */
public class DashBoardGridViewAdapter extends BaseAdapter {

    /**
     * Held by reference as given to the constructor.
     */
    private final List<ConcurrentHashMap<String, String>> mDataSet;
    private final Context mContext;
    private final int mRowLayout;
    private LayoutInflater inflater;

    // Subclass storing the single view items
    private static class ViewHolder {

        ImageView icon;
        TextView tvViewName;
        LinearLayout rowContainer;

    }

    // Constructor
    public DashBoardGridViewAdapter(Context context, int rowLayout, List<ConcurrentHashMap<String, String>> dataSet) {
        mDataSet = dataSet;
        mContext = context;
        mRowLayout = rowLayout;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Reuses convertView when one is passed in. The three child views are looked up again on every
     * call, because the holder is not stored on the view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if view is new or recycled
        if (convertView == null) {
            // Inflate a new row view
            convertView = inflater.inflate(mRowLayout, parent, false);
        }
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.ivToolIcon);
        holder.tvViewName = (TextView) convertView.findViewById(R.id.tvToolTitle);
        holder.rowContainer = (LinearLayout) convertView.findViewById(R.id.llToolRow);

        ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);

        //Setup style
        holder.rowContainer.setBackgroundColor(Color.TRANSPARENT);

        // Titles are hidden only when the setting equals "YES", ignoring case.
        if (IPConstants.app_settings.containsKey("app_std_dashboard_hide_title")
                && IPConstants.getKeySafely("app_std_dashboard_hide_title").equalsIgnoreCase("YES")) {
            holder.tvViewName.setVisibility(View.GONE);
        } else {
            holder.tvViewName.setVisibility(View.VISIBLE);

            // Size and color share one try. An unparsable size therefore also skips the color that
            // follows it.
            try {

                if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_android")) {

                    Typeface tvTitleTypeface = FontManager.getInstance(mContext).getFont(IPConstants.getKeySafely("app_std_dashboard_title_table_font_android"));

                    holder.tvViewName.setTypeface(tvTitleTypeface);
                }

                if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_size")) {
                    holder.tvViewName.setTextSize(Float.valueOf((IPConstants.getKeySafely("app_std_dashboard_title_table_font_size"))));
                }

                if (IPConstants.app_settings.containsKey("app_std_dashboard_title_table_font_color")) {
                    holder.tvViewName.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_std_dashboard_title_table_font_color")));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The title is the item's "title_key" value. If a setting of that name exists, its
            // value replaces it, and the result is then localized. If the lookup itself throws,
            // the raw settings value for "title_key" is used.
            String titleValue = null;
            try {

                if (currentItem.containsKey("title_key")) {
                    titleValue = currentItem.get("title_key");
                }

                if (IPConstants.hasKeySafely(titleValue)) {
                    titleValue = IPConstants.getKeySafely(titleValue);
                }

                try {
                    titleValue = StringUtils.localizeRaw(mContext, titleValue);//LOCALIZER

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                titleValue = IPConstants.getKeySafely(currentItem.get("title_key"));
            }

            holder.tvViewName.setText(titleValue);
        }
        String iconKey = currentItem.get("icon_key");
        String viewName = currentItem.get("id");

        int[] colors = null;

        // Icons are tinted only when this setting is non-null, non-empty and not "clear". The one
        // color fills both slots of the array.
        String tintColor = IPConstants.getKeySafely("app_std_root_controller_icon_tint_color1");

        if ((tintColor != null) && (!tintColor.equalsIgnoreCase("clear")) && (org.apache.commons.lang3.StringUtils.isNotEmpty(tintColor))) {
            int color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_root_controller_icon_tint_color1"));
            colors = new int[]{color, color};
        }

        // The icon path is the setting named by "icon_key". The image is set only when a drawable
        // comes back.
        Drawable ico = BitmapLoader.getMaskedImage(IPConstants.getKeySafely(iconKey), mContext, colors);

        if (ico != null) {
            holder.icon.setImageDrawable(ico);
        }

        // DashBoardActivity's click listeners read this tag to find the controller to open.
        convertView.setTag(R.id.uniqueid, viewName);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells.
        return (mDataSet != null) ? mDataSet.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        // Returns the item's "url" entry, wrapping the position by list size. For example,
        // position 5 in a list of 4 reads item 1.
        return mDataSet.get(position % mDataSet.size()).get("url");
    }

}
