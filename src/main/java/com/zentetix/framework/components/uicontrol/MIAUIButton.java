/*
 * Builds the button lazily in getView and hands back the same one on every later call. The view
 * name is set as its tag, and styleView applies the owner's style rules to it. The lifecycle and
 * message hooks do nothing.
 */
package com.zentetix.framework.components.uicontrol;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.utils.StringUtils;

import org.json.JSONObject;

/**
 * Button titled by the "title" property (localized); a tap is reported to the owner as a click
 * and as touch-up-inside events.
 */
public class MIAUIButton extends UIControl {

	private Button button;

	public MIAUIButton(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name,
				ui_view_properties, miaDispatcher);
	}

	@Override
	public View getView() {
		// The button is built only once, so repeated getView calls return the same button with the
		// same listener.
		if (button == null) {
			button = new Button(context);
			// The tag lets style rules keyed by the view's name reach this button.
			button.setTag(ui_view_name);
			button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			if (ui_view_properties != null) {
				button.setText(StringUtils.localizeRaw(context, ui_view_properties.optString("title")));
			}

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without uiActions a tap does nothing. Otherwise the click is reported first,
					// then "onTouchUpInside", "onAnyTouchEvent" and "onAnyEvent", from specific to
					// general, each with no payload.
					if (uiActions != null) {
						uiActions.uiOnClicked(v);
						uiActions.fireEvent("onTouchUpInside", null);
						uiActions.fireEvent("onAnyTouchEvent", null);
						uiActions.fireEvent("onAnyEvent", null);
					}
				}
			});
		}
		return button;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
		miaBaseComponent.styleComponent(button);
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
		return null;
	}

}
