package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.utils.Utils;

import org.json.JSONArray;

/**
 * Segmented navigator of the pager component: one tab per entry of the controller sequence that
 * the pager sends ("addItems"), titled by its controller_title. Tapping a tab turns the pager to
 * that page; a page turned by the pager (an Integer position) selects its tab.
 */
public class MIAPagerIndicatorComponent extends MIABaseComponent {

    /**
     * One LinearLayout per tab, each holding the tab's TextView; SelectedTabRunnable restyles them.
     */
    LinearLayout container;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The bar is 56dp high, and the tabs inside it are 36dp high.
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        container.setPadding(dp(6), 0, dp(6), 0);

        return container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen places the pager below the view of this id among its own children: the indicator's layout.
        ((View) view.getParent()).setId(R.id.mia_pager_indicator);
        styleComponent(container);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        // The position may arrive off the UI thread, so the tab change is posted to it.
        if (message instanceof Integer) {
            getActivity().runOnUiThread(new SelectedTabRunnable(this, message));
        } else if (message instanceof MessageModel) {
            final MessageModel request = (MessageModel) message;

            // This answers the pager's existence query with true.
            if (request.getTrigger_event().equalsIgnoreCase("pagerIndicatorExists")) {
                return true;
            }

            if ("addItems".equals(request.getMessage()) && request.getExtra_info() instanceof JSONArray) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addItems((JSONArray) request.getExtra_info());
                    }
                });
            }
        }

        return null;
    }

    /**
     * Gives every tab the unselected look: white with a border of the tabs colour, dark text.
     */
    void resetButtons() {
        for (int i = 0; i < container.getChildCount(); i++) {
            // This relies on the layout built by addItems: each child is a LinearLayout whose
            // first child is the TextView.
            TextView button = (TextView) ((LinearLayout) container.getChildAt(i)).getChildAt(0);

            try {
                // When the colour fails to parse, the tab keeps its old background but still gets
                // the dark text.
                int tabs_color = ColorParser.parseColor(IPConstants.getKeySafely("app_std_title_event_tabs_color"));
                button.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), Color.WHITE, Color.WHITE, tabs_color, 1, 6, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setTextColor(0xFF3C3C3B);
        }
    }

    private void addItems(JSONArray controller_sequence) {
        // Old tabs are removed so that a repeated "addItems" rebuilds the tabs instead of
        // appending them.
        container.removeAllViews();

        for (int i = 0; i < controller_sequence.length(); i++) {
            final int position = i;

            LinearLayout tab = new LinearLayout(getContext());
            // Zero width with weight 1 gives every tab an equal share of the bar.
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, dp(36));
            tabParams.weight = 1;
            tabParams.leftMargin = dp(3);
            tabParams.rightMargin = dp(3);
            tab.setLayoutParams(tabParams);

            TextView button = new TextView(getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // An entry that is not an object still gets an untitled tab, so tab positions keep
            // matching page positions.
            button.setText(controller_sequence.optJSONObject(i) != null ? controller_sequence.optJSONObject(i).optString("controller_title") : "");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager turns without echoing the position back, so the tab is selected here.
                    new SelectedTabRunnable(MIAPagerIndicatorComponent.this, position).run();
                    getDispatcher().dispatchMessageByComponentName("controller_pager_component", position);
                }
            });

            tab.addView(button);
            container.addView(tab);
        }

        // After a rebuild, the first tab is selected, matching the pager's first page.
        new SelectedTabRunnable(this, 0).run();
    }

    private int dp(float value) {
        // For example, 56dp at density 2.0 gives 112px; fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
