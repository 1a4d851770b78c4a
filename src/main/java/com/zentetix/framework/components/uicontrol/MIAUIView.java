/*
 * Supplies an empty placeholder view that spans the parent's width and gets its look only from
 * styleView. The view is created on the first getView call and reused after that; the lifecycle
 * hooks do nothing, and onMessageRecived answers only one trigger.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;

import org.json.JSONObject;

public class MIAUIView extends UIControl{

	private View container;
	
	public MIAUIView(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name,
				ui_view_properties, miaDispatcher);
	}

	@Override
	public View getView() {
		// container is set only here, so styleView relies on getView having run first.
		if (container == null) {
			container = new View(context);
			container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return container;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
		miaBaseComponent.styleComponent(container);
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
		Object retObj = null;
		MessageModel messageModel = new MessageModel();
		if (message instanceof MessageModel) {
			messageModel = (MessageModel)message;
		}
		
		if (messageModel.getTrigger_event().compareToIgnoreCase("todo") == 0) {
			retObj = true;
		}
		
		return retObj;
	}

}
