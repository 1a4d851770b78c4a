/*
 * Creates the label lazily in getView, tags it with the view name for styling, and keeps it for
 * later calls. Messages from the dispatcher can then change its text. The lifecycle hooks are
 * empty.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

/**
 * Label showing the "text" property (localized); a "setValue" message with a String replaces
 * the text.
 */
public class MIAUILabel extends UIControl {

	private TextView label;

	public MIAUILabel(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name,
				ui_view_properties, miaDispatcher);
	}

	@Override
	public View getView() {
		// The label is created on the first call only, so a text set by "setValue" survives later
		// getView calls.
		if (label == null) {
			label = new TextView(context);
			// The tag lets style rules keyed by the view's name reach this label.
			label.setTag(ui_view_name);
			label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (ui_view_properties != null) {
				label.setText(StringUtils.localizeRaw(context, ui_view_properties.optString("text")));
			}
		}
		return label;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
		miaBaseComponent.styleComponent(label);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		// Any other message, and a "setValue" whose payload is not a String, is ignored.
		if (message instanceof MessageModel) {
			final MessageModel messageModel = (MessageModel) message;
			if (messageModel.getTrigger_event().equalsIgnoreCase("setValue") && messageModel.getMessage() instanceof String) {
				// The label is created in getView, so getView has to run before the first
				// "setValue". Posting applies the text on the UI thread, whatever thread sent the
				// message.
				label.post(new Runnable() {
					@Override
					public void run() {
						// The text is shown exactly as given, without the localization the initial
						// "text" property goes through.
						label.setText((String) messageModel.getMessage());
					}
				});
			}
		}
		// The sender gets no answer in any case.
		return null;
	}

}
