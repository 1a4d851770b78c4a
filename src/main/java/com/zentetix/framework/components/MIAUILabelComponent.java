/*
 * Shows one centred white 14sp line of text inside a full-width vertical LinearLayout. The
 * starting text comes from the localized "args" values "text" or "format", in that order of
 * preference. The text can be replaced three ways: by the set_text receptor, by a "setValue"
 * message, or by the string the target returns to "getValue" once all components are ready.
 * read_text fires the onText signal with whatever the TextView shows at that moment.
 */
package com.zentetix.framework.components;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.StringUtils;

@Receptors({
        // Maps read_text to getText and set_text to setText, the private methods below.
        @Receptor({"read_text", "getText"}),
        @Receptor({"set_text", "setText"})
})

@Signals({
        @Signal({"text", "onText"})
})
public class MIAUILabelComponent extends MIABaseComponent {

    private LinearLayout inner;
    private TextView textView;

    private String text;
    private String format;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        inner = new LinearLayout(getContext());
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the top padding is set, using the default_margin dimension.
        textView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.default_margin), 0, 0);

        try {
            // If "args" is missing, optJSONObject returns null and this call throws; the catch
            // then sets the value to "".
            text = this.getComponent().optJSONObject("args").optString("text");
            text = StringUtils.localizeRaw(getContext(), text);

        } catch (Exception error) {
            text = "";
        }

        try {
            format = this.getComponent().optJSONObject("args").optString("format");
            format = StringUtils.localizeRaw(getContext(), format);

        } catch (Exception error) {
            format = "";
        }

        // Text is chosen in this order: text, then format, then the "<no-text>" placeholder.
        textView.setText(formatString());

        inner.addView(textView);

        // inner was assigned above, so the LinearLayout is what gets returned.
        return inner != null ? inner : new View(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        styleComponent(this.textView);

        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object service) {
        MessageModel request = new MessageModel();
        if(service instanceof MessageModel){
            request = (MessageModel) service;
        }

        // Only a "setValue" message with a String payload changes the display; the stored text is
        // left as it was, so a later set_text formats from that stored text.
        if (request.getTrigger_event().equalsIgnoreCase("setValue") && request.getMessage() != null && request.getMessage() instanceof String) {
            textView.setText((String) request.getMessage());
        }

        return null;
    }

    @Override
    public void onComponentsReady(){
        MessageModel messageModel = new MessageModel();
        messageModel.setTrigger_event("getValue");
        // The target is asked for its value once; any reply that is not a String leaves the text
        // as it is.
        Object value = getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(),messageModel);

        if(value != null && value instanceof  String){
            textView.setText((String)value);
        }
    }

    // PRIVATE
    private String formatString() {
        String string = null;

        try {
            // For example, text "" and format "Hi" give "Hi"; if both are empty the result is
            // "<no-text>".
            string = (text.length() > 0 ? text : (format.length() > 0 ? format : "<no-text>"));
            return string;

        } catch (Exception error) {
            error.printStackTrace();
        }

        return string;
    }

    private void getText(Object input) {
        // The input is ignored; the text is read from the TextView, so it also shows changes made
        // by setValue or getValue.
        fireSignal("onText", textView.getText().toString());
    }

    private void setText(Object input) {
        // Non-String input is ignored.
        if (input != null && input instanceof String) {
            this.text = input.toString();
            textView.setText(formatString());
        }
    }

}
