/*
 * Base class for screen controls built from JSON. The constructor stores the context, component
 * data, callbacks, view identifier, name, properties and dispatcher in protected fields that
 * subclasses read. Each subclass builds its view in getView, styles it in styleView, handles the
 * lifecycle calls and returns a reply from onMessageRecived.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;

import org.json.JSONObject;

public abstract class UIControl {

	protected Context context;
	protected JSONObject component;
	protected UIActions uiActions;
	protected String ui_view_identifier;
	protected String ui_view_name;
	protected JSONObject ui_view_properties;
	protected MIADispatcher miaDispatcher;

	public UIControl(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super();
		this.context = context;
		this.component = component;
		this.uiActions = uiActions;
		this.ui_view_identifier = ui_view_identifier;
		this.ui_view_name = ui_view_name;
		this.ui_view_properties = ui_view_properties;
		this.miaDispatcher = miaDispatcher;
	}
	public abstract View getView();
	public abstract void	styleView(MIABaseComponent miaBaseComponent);
	public abstract void	onResume();
	public abstract void	onPause();
	public abstract void	onDestroy();
	/**
	 * The returned object is the reply to the sender; the subclasses here return true for the one
	 * trigger they recognise and null otherwise.
	 */
	public abstract Object onMessageRecived(String senderController, String target, Object message);
}
