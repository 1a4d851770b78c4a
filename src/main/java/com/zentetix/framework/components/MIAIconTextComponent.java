/*
 * Builds a horizontal row holding an icon view and a text view, then, once all components are
 * ready, asks its target component for data. The two children carry the tags "icon" and "text" so
 * other code can find them with findViewWithTag. Incoming messages are accepted but not acted on.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.AwesomeTextView;

public class MIAIconTextComponent extends MIABaseComponent {

    private LinearLayout container;
    private AwesomeTextView icon;
    private TextView text;

    public MIAIconTextComponent() {
        super();
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.container= new LinearLayout(getActivity());
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The icon takes only the width its content needs and the text takes the rest of the row;
        // both fill the row's height.
        this.icon = new AwesomeTextView(getActivity());
        this.icon.setLayoutParams(new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.icon.setTag("icon");

        this.text = new TextView(getActivity());
        this.text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.text.setTag("text");

        this.container.addView(this.icon);
        this.container.addView(this.text);

        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // componentIsReady is called only after the view tree is built and the base class has run,
        // so the row exists when readiness is reported.
        super.onCreateView(inflater, container, savedInstanceState);
        componentIsReady();
        return this.container;
    }

    @Override
    public void onComponentsReady() {
        // Asks the component named by onTargetUidRequested for data under the "dataRequested"
        // event; whatever that call returns is not used.
        MessageModel dataRequested= new MessageModel(null, "FALSE", "dataRequested");
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        return null;
    }

}
