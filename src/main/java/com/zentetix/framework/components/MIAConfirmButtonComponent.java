/*
 * Renders a full-size confirm button and keeps it disabled until another component reports
 * consent. Its label comes from args.title_button and its action from args.action. onCreateView
 * inflates the layout, wires a click listener and starts the button at half alpha.
 * onMessageReceived sets the shared canPerfomAction flag on "onCheckboxSelected" and redraws the
 * alpha on the main thread, or swaps in an outside listener on "onClickInterfaceGiven". A click
 * without consent shows the accept_privacy dialog; with consent it runs the action through
 * MIAActionsManager, and onActionListener keeps running any chained action found in each response.
 */
package com.zentetix.framework.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.actions.BaseAction;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONObject;

/**
 * Controlla se attivare pulsante e performare l'azione
 */
public class MIAConfirmButtonComponent extends MIABaseComponent {

    private View view;
    private JSONObject action;
    /**
     * Consent flag read by the click listener and set only by "onCheckboxSelected" messages; it
     * stays false until such a message says otherwise.
     */
    private boolean canPerfomAction = false;
    private float active_button_alpha;
    private float disable_button_alpha;

    private LinearLayout confirmButton;
    private TextView buttonLabel;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.miaconfirmbuttoncomponenttmpl, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Reset on every view creation, so a recreated view starts disabled even if consent was
        // given before.
        canPerfomAction = false;
        try {
            // If args is missing, the exception path leaves an empty action; if args exists
            // without an action key, action is null, which the click handler checks for.
            action = getComponent().optJSONObject("args").optJSONObject("action");
        } catch (Exception e) {
            e.printStackTrace();
            action = new JSONObject();
        }

        try {
            String title_button = getComponent().optJSONObject("args").optString("title_button");

            confirmButton = (LinearLayout) view.findViewById(R.id.button);
            buttonLabel = (TextView) view.findViewById(R.id.buttonLabel);

            buttonLabel.setText(StringUtils.localize(getContext(), title_button));

            // The listener is set on the root view, not on confirmButton, so a tap anywhere in the
            // inflated layout counts as a press.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canPerfomAction) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        String accept_privacy = getContext().getResources().getString(R.string.accept_privacy);
                        dialog.setMessage(accept_privacy);
                        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        if (action != null) {
                            if (canPerfomAction) {
                                // onActionListener receives the result and may start a further
                                // action from it.
                                MIAActionsManager.executeAction(getActivity(), action, onActionListener, getDispatcher());
                            } else {
                                Logger.onChannel(Channel.DEBUG, "# CANNOT PERFORM ACTION");
                            }
                        } else {
                            Logger.onChannel(Channel.DEBUG, "# ACTION IS NULL");
                        }
                    }
                }
            });

            active_button_alpha = 1.f;
            disable_button_alpha = .5f;

            // Starts at the disabled alpha, matching canPerfomAction being false.
            view.setAlpha(disable_button_alpha);

        } catch (Exception e) {
            e.printStackTrace();
        }

        styleComponent(view);

        // The background is applied only if the rules have a "confirmButton" object.
        JSONObject confirmButtonRules = getRules() != null ? getRules().optJSONObject("confirmButton") : null;
        // Runs after styleComponent, so this background replaces whatever styling put on the view
        // tagged "confirmButton".
        if (confirmButtonRules != null) {
            String button_background_color_string = confirmButtonRules.optString("background-color");
            int button_background_color = ColorParser.parseColor(button_background_color_string);

            view.findViewWithTag("confirmButton").setBackgroundDrawable(Utils.getCustomDrawable(getContext(), button_background_color, button_background_color, 0, 0.f, 2.f, 0.f));
        }

        // Fallback so the fragment always returns a non-null view.
        return view == null ? new View(getActivity()) : view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported only after the view has been created.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("onCheckboxSelected")) {
            Object message_obj = request.getExtra_info();
            if (message_obj instanceof String) {
                // Only the string "true", in any case, enables the action; any other string, such
                // as "yes", disables it, and a non-string extra leaves the flag unchanged.
                canPerfomAction = ((String) message_obj).equalsIgnoreCase("TRUE");
                try {
                    // The alpha change is posted to the main looper so the view is touched on the
                    // UI thread, whatever thread delivered the message.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            float alpha_to_assign = canPerfomAction ? active_button_alpha : disable_button_alpha;
                            Logger.onChannel(Channel.DEBUG, "# ALPHA TO ASSIGN : " + alpha_to_assign);
                            view.setAlpha(alpha_to_assign);
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (trigger_event.equalsIgnoreCase("onClickInterfaceGiven")) {
            if (request.getExtra_info() instanceof View.OnClickListener) {
                // The given listener replaces the one from onCreateView, so a click no longer
                // shows the consent dialog or runs the configured action.
                view.setOnClickListener((View.OnClickListener) (request.getExtra_info()));
            }
        }

        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    /**
     * Continues chained actions: each response that parses to an object with a "class" key is
     * executed again with this same listener. A chain therefore ends at the first response without
     * "class", or at one that fails to parse and so leaves an empty object.
     */
    private BaseAction.OnActionListener onActionListener = new BaseAction.OnActionListener() {
        @Override
        public void onActionComplete(String action_string_response) {
            JSONObject action = new JSONObject();
            try {
                action = new JSONObject(action_string_response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int points_to_subtract = 0;

            if (action.has("loyalty_center")) {
                try {
                    points_to_subtract = Integer.parseInt(action.optJSONObject("loyalty_center").optString("points").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // CHAINED ACTION
            if (action.has("class")) {
                MIAActionsManager.executeAction(getActivity(), action, onActionListener, getDispatcher());
            }
        }
    };
}
