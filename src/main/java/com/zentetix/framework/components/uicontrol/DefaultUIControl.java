package com.zentetix.framework.components.uicontrol;

import android.content.Context;

import com.zentetix.framework.components.MIADispatcher;

import org.json.JSONObject;

/**
 * Control for an unknown or missing ui_view_identifier: the plain view of MIAUIView.
 */
public class DefaultUIControl extends MIAUIView {

	/**
	 * Adds nothing of its own: the view, styling and events all come from MIAUIView.
	 */
	public DefaultUIControl(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name,
				ui_view_properties, miaDispatcher);
	}

}
