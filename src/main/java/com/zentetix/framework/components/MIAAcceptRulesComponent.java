/*
 * Shows the accept-rules disclaimer: a label, a checkbox and a button that opens a terms dialog
 * for the "terms_url" intent extra. After the views are ready, it asks its target component for
 * data with a "dataRequested" message. A "dataChanged" reply is bound into the view through
 * MIADataProvider, after which the views and listeners are wired again. Each change of the
 * checkbox is broadcast as "onCheckboxSelected" with "TRUE" or "FALSE", whether it comes from the
 * box, a tap on the label or accepting the dialog.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.MIATermsAndConditionsDialog;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

public class MIAAcceptRulesComponent extends MIABaseComponent {

    private TextView rules_desc_lbl;
    private CheckBox accept_rule;
    private Button loyaltyDisclaimerButton;
    private MIATermsAndConditionsDialog miaWebViewDialog;
    private View view;
    private String url= "";

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.miadisclaimerview, container, false);

        rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);

        // Assumes the starting intent carries extras. With none, getExtras() returns null and this
        // throws.
        url = getActivity().getIntent().getExtras().getString("terms_url");

        // This must run before the padding call below, because updateView is what assigns
        // loyaltyDisclaimerButton.
        updateView();

        // styling
        styleComponent(view);

        // padding for button
        loyaltyDisclaimerButton.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.default_margin), 0,
                                           getContext().getResources().getDimensionPixelOffset(R.dimen.default_margin), 0);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String sender_uid, String sender_component_class_name, Object message) {
        // HELPER
        MessageModel messageModel = new MessageModel();
        // A message of any other type is replaced by an empty MessageModel.
        if(message instanceof MessageModel)
            messageModel = (MessageModel) message;

        // CHECK INCOMING message trigger_event
        if (messageModel.getTrigger_event().equalsIgnoreCase("dataChanged")) {
            JSONObject data = (JSONObject) messageModel.getMessage();
            boolean isAvailable = Boolean.valueOf(messageModel.getExtra_info().toString());

            MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), data, data.optJSONArray("bindings"), getComponent(), null, null, null, false);
            // Binds the data's "bindings" into the root view as item 0, which fills the label
            // among other fields.
            miaDataProvider.bindViewHolder(view, 0);

            // This runs after binding because it localizes the text the binding just wrote into
            // the label.
            rules_desc_lbl.setText(StringUtils.localizeRaw(getContext(), rules_desc_lbl.getText().toString()));

            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button acceptRuleButton = (Button) view.findViewById(R.id.guide_line_bt);
                        acceptRuleButton.setText(getActivity().getString(R.string.loyalty_disclaimer_button_title));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Finds the views again and builds a new dialog and new listeners, replacing those set
            // in onCreateView.
            updateView();
        }

        return null;
    }

    @Override
    public void onComponentsReady() {
        // HELPER
        MessageModel messageModel = new MessageModel(null, "FALSE", "dataRequested");

        // DISPATCH MESSAGE
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), messageModel);
    }

    /**
     * Each call creates a fresh terms dialog with the current url. It also replaces all three
     * click and check listeners, so calling it repeatedly leaves one set of handlers.
     */
    private void updateView() {

        loyaltyDisclaimerButton = (Button) view.findViewById(R.id.guide_line_bt);
        accept_rule = (CheckBox) view.findViewById(R.id.accept_rule);
        rules_desc_lbl = (TextView) view.findViewById(R.id.rules_desc_lbl);

        miaWebViewDialog = new MIATermsAndConditionsDialog(getContext());
        miaWebViewDialog.setUrl(url);
        miaWebViewDialog.setOnStateListener(new MIATermsAndConditionsDialog.OnStateListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onAccept() {
                // setChecked notifies the change listener only when the state actually changes.
                // Accepting an already ticked box therefore sends no message.
                accept_rule.setChecked(true);
            }
        });

        accept_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                MessageModel messageModel = new MessageModel();
                messageModel.setTrigger_event("onCheckboxSelected");
                messageModel.setExtra_info(accept_rule.isChecked() ? "TRUE" : "FALSE");

                // DISPATCH MESSAGE
                getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), messageModel);
            }
        });

        rules_desc_lbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the description toggles the box, which in turn dispatches the checkbox
                // message.
                accept_rule.setChecked(!accept_rule.isChecked());
            }
        });

        loyaltyDisclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miaWebViewDialog.show();
            }
        });
    }
}
