package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.ColorParser;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Component responsible for the dynamic behaviors at the toolbar.
 *
 * Each button of the toolbar has its own style and fires a signal named after its sender_id
 * when pressed.
 *
 * The toolbar buttons are passed to the component inside of its args using the buttons array,
 * with the following structure :
 *
 * TOOLBAR MODEL WITH 2 BUTTONS
 * {
 *  buttons : [
 *      {
 *          "title" : "button text",
 *          "sender_id" : "UID",
 *          "styler" : {
 *              "font-family" : "FontAwesome",
 *              "font-size" : 16,
 *              "color" : "#FFFFFF"
 *          }
 *      },
 *      {
 *          "title" : "button text",
 *          "sender_id" : "UID",
 *          "styler" : {
 *              "font-family" : "FontAwesome",
 *              "font-size" : 16,
 *              "color" : "#FFFFFF"
 *          }
 *      }
 *  ]
 * }
 *
 *
 * **NOTE** : Buttons with the sender_id "back" or "forward" start dimmed and are enabled
 * according to the navigation stack updated through the "updateStack" message.
 *
 */
public class MIAToolbarComponent extends MIABaseComponent {

    /**
     * Custom object props.
     */
    private RelativeLayout view;
    private ArrayList<ToolbarButton> toolbarButtons;
    private int stackSize = 0;
    private int stackIndex = -1;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public void makeJunctionableAtRuntime(Object component) {

        // Each button with a sender_id becomes a runtime signal of that same name, which the click
        // listener fires.
        if(getComponent() != null && getComponent().optJSONObject("args") != null &&
                getComponent().optJSONObject("args").optJSONArray("buttons") != null) {

            JSONArray buttons = getComponent().optJSONObject("args").optJSONArray("buttons");

            for (int i = 0; i < buttons.length(); i++) {
                if (buttons.optJSONObject(i) == null)
                    continue;
                Object sender_id = buttons.optJSONObject(i).opt("sender_id");

                if(sender_id != null)
                    runtimeSignals.add(new Signal.Runtime(sender_id.toString(), sender_id.toString()));

            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Create the root view.
        view = new RelativeLayout(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //The layout to "host" all buttons.
        LinearLayout inner = new LinearLayout(getContext());
        inner.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        String align = "center";
        // Defaults to centered; an unknown align value adds no position rule, so the buttons sit
        // at the top-left.
        if (getComponent().has("args") && getComponent().optJSONObject("args") != null &&
                getComponent().optJSONObject("args").has("align") &&
                getComponent().optJSONObject("args").optString("align") != null)
            align = getComponent().optJSONObject("args").optString("align");
        if (align.equalsIgnoreCase("center"))
            innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        else if (align.equalsIgnoreCase("left")){
            innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            innerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (align.equalsIgnoreCase("right")){
            innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            innerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        inner.setLayoutParams(innerParams);
        view.addView(inner);

        //Format the buttons.
        toolbarButtons = new ArrayList<>();
        // Non-object entries in "buttons" are skipped.
        if (getComponent().has("args") && getComponent().optJSONObject("args") != null &&
                getComponent().optJSONObject("args").has("buttons") &&
                getComponent().optJSONObject("args").optJSONArray("buttons") != null){

            JSONArray buttons = getComponent().optJSONObject("args").optJSONArray("buttons");

            for (int i = 0; i < buttons.length(); i++){

                JSONObject button = buttons.optJSONObject(i);
                if(button != null)
                    toolbarButtons.add(new ToolbarButton(button));

            }

        }

        //Finally, let's create each button.
        for (final ToolbarButton toolbarButton : toolbarButtons){

            //Create a new TextView.
            TextView textView = new TextView(getContext());
            // The tag holds the sender_id so updateStack can find the back and forward buttons by
            // tag.
            textView.setTag(toolbarButton.getSender_id());
            // Each button is 80 by 56 density-independent pixels; at density 2.0 that is 160 by
            // 112 pixels.
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (80 * getContext().getResources().getDisplayMetrics().density),
                    (int) (56 * getContext().getResources().getDisplayMetrics().density)));
            textView.setGravity(Gravity.CENTER);
            textView.setText(toolbarButton.getTitle());
            textView.setTypeface(FontManager.getInstance(getContext()).getFont(toolbarButton.getFontFamily()));
            // The size is passed as scaled pixels through the single-argument setTextSize.
            textView.setTextSize(toolbarButton.getFontSize());
            textView.setTextColor(toolbarButton.getColor());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Simply fire the trigger.
                    fireSignal(toolbarButton.getSender_id(), toolbarButton.getSender_id());
                }
            });

            //Dim the back and forward buttons until there is navigation history.
            if (toolbarButton.getSender_id().equalsIgnoreCase("back")
                    || toolbarButton.getSender_id().equalsIgnoreCase("forward"))
                textView.setAlpha(0.4f);

            //And finally, add the TextView to the buttons layout.
            inner.addView(textView);
            //And link the TextView to the ToolbarButton instance.
            toolbarButton.setView(textView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Apply the style.
        styleComponent(view);

        //Finally, check the component.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String uid, String event_name, Object extra) {

        RelativeLayout rel = null;

        MessageModel message_received = new MessageModel();
        if (extra instanceof MessageModel)
            message_received = (MessageModel) extra;

        //Get the trigger_event of the message.
        String trigger_event = message_received.getTrigger_event();

        // "getView" returns the root layout; every other event returns null.
        if(trigger_event.equalsIgnoreCase("getView"))
            rel = this.view;
        else if (trigger_event.equalsIgnoreCase("updateStack")){

            //Get the sender_id
            String sender_id = null;
            // A non-String message is treated as null, which pushes a new stack entry.
            if (message_received.getMessage() != null &&
                    message_received.getMessage() instanceof String)
                sender_id = message_received.getMessage().toString();

            updateStack(sender_id);

        }

        return rel;
    }

    @Override
    public void onComponentsReady() {

    }

    /**
     * Update the internal stack of navigation.
     *
     * @param sender_id the pressed button ("back" or "forward"), or null to push a new entry
     */
    private void updateStack(String sender_id) {

        if (sender_id == null) {
            // Pushing drops any forward history: the size becomes the new index plus one, e.g.
            // index 2 after going back from size 4 gives index 3, size 4.
            stackIndex += 1;
            stackSize = stackIndex + 1;

        } else if (sender_id.equalsIgnoreCase("back"))
            stackIndex -= 1;
        else if (sender_id.equalsIgnoreCase("forward"))
            stackIndex += 1;

        Logger.onChannel(Channel.DEBUG, "# WEB STACK : SIZE=" + stackSize + ", INDEX=" + stackIndex );

        for (ToolbarButton toolbarButton : toolbarButtons){
            if (toolbarButton.getView().getTag().toString().equalsIgnoreCase("back"))
                //Disable myself if we're at the first page.
                toolbarButton.getView().setAlpha(stackIndex > 0 && stackSize > 1 ? 1.0f : 0.4f);

            if (toolbarButton.getView().getTag().toString().equalsIgnoreCase("forward"))
                //Now disable the forward stack.
                toolbarButton.getView().setAlpha(stackIndex < (stackSize - 1) && stackSize > 1 ? 1.0f : 0.4f);

        }

    }

    /**
     * Representative model for each button in the toolbar.
     */
    class ToolbarButton {

        private String title = "";
        private String sender_id = "";
        /**
         * These defaults apply to any field the JSON omits.
         */
        private int fontSize = 14;
        private String fontFamily = "FontAwesome";
        private int color = Color.WHITE;
        private View view = null;

        ToolbarButton(JSONObject toolbarButton){

            if (toolbarButton != null) {

                if (toolbarButton.has("title") && toolbarButton.optString("title") != null)
                    this.title = toolbarButton.optString("title");
                if (toolbarButton.has("sender_id") && toolbarButton.optString("sender_id") != null)
                    this.sender_id = toolbarButton.optString("sender_id");
                if (toolbarButton.has("styler") && toolbarButton.optJSONObject("styler") != null &&
                        toolbarButton.optJSONObject("styler").has("font-size") && toolbarButton.optJSONObject("styler").optString("font-size") != null)
                    this.fontSize = (int) Float.parseFloat(toolbarButton.optJSONObject("styler").optString("font-size"));
                if (toolbarButton.has("styler") && toolbarButton.optJSONObject("styler") != null &&
                        toolbarButton.optJSONObject("styler").has("font-family") && toolbarButton.optJSONObject("styler").optString("font-family") != null)
                    this.fontFamily = toolbarButton.optJSONObject("styler").optString("font-family");
                if (toolbarButton.has("styler") && toolbarButton.optJSONObject("styler") != null &&
                        toolbarButton.optJSONObject("styler").has("color") && toolbarButton.optJSONObject("styler").optString("color") != null)
                    this.color = ColorParser.parseColor(toolbarButton.optJSONObject("styler").optString("color"));

            }

        }

        public String getTitle() {
            return title;
        }

        public String getSender_id() {
            return sender_id;
        }

        public int getFontSize() {
            return fontSize;
        }

        public String getFontFamily() {
            return fontFamily;
        }

        public int getColor() {
            return color;
        }

        public void setView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }


}
