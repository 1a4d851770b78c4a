/*
 * Shows the args.text value in a plain TextView, resolving it through MIASquid when
 * MIASquid.isSquid accepts it. It then styles the view and reports readiness once the view exists,
 * and it handles no messages.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MIASimpleTextComponent extends MIABaseComponent {

    public boolean hasUI() {
        return true;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        TextView text = new TextView(getContext());
        // optString gives an empty string when args has no text entry.
        String text_attr = getComponent().optJSONObject("args").optString("text");

        // Non-squid text is set as given.
        if (MIASquid.isSquid(text_attr)) {
            String text_value = MIASquid.get(getContext(), text_attr);

            // The context lookup runs only when the first lookup is empty.
            if (text_value == null || text_value.length() == 0) {
                text_value = MIASquid.getContext(getActivity(), text_attr);
            }
            // If both lookups come back empty, the raw text_attr string is shown instead of a
            // blank view.
            if (text_value != null && text_value.length() > 0) {
                text.setText(text_value);
            } else {
                text.setText(text_attr);
            }

        } else {
            text.setText(text_attr);
        }

        styleComponent(text);

        return text;
    }

    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        componentIsReady();
    }

    public void onComponentsReady() {

    }

    public Object onMessageReceived(String component_uid, String component_n, Object event) {
        return null;
    }
}
