/*
 * Builds a simpler search bar: a text field and a search button side by side inside one padded
 * row, with the hint and the button title read from the properties "placeholder" and
 * "buttonTitle". getView creates the tree once and wires listeners that send queries to
 * UIActions.uiOnEditorAction and report editing and focus events through fireEvent. The keyboard
 * action and the button share lastSentence, which lets a query through only when it differs,
 * ignoring case, from the last one sent. getView must run before styleView, onResume or
 * closeSoftKeyboard, because they use the views and the input manager it sets.
 */
package com.zentetix.framework.components.uicontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.framework.R;
import com.zentetix.framework.components.MIABaseComponent;
import com.zentetix.framework.components.MIADispatcher;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.FontManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MIAUISearchViewTmpl1 extends UIControl{

	private RelativeLayout wrapper;
	private LinearLayout inner;
	private EditText editText;
	private TextView confirm;
	private InputMethodManager inputMethodManager;
	// last submitted query; a search is only triggered when the text differs from it
	private String lastSentence = "";

	public MIAUISearchViewTmpl1(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name,
				ui_view_properties, miaDispatcher);
	}

	@Override
	public View getView() {
		
		inputMethodManager = (InputMethodManager)context.getSystemService( Activity.INPUT_METHOD_SERVICE );
		
		// Converted from dp to pixels and truncated; at density 2.0, 56 dp is 112 pixels and the
		// 10 dp margin is 20 pixels.
		final int button_size_height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics()));
		final int margins = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics()));

		boolean hideButton = false;
		if (ui_view_properties.has("hides_search_button_on_android") && ui_view_properties.opt("hides_search_button_on_android") != null) {
			String tmpString = ui_view_properties.optString("hides_search_button_on_android");
			// Numbers above zero hide the button; text that is not a number is read as a boolean.
			try {
				float hideValue = Float.parseFloat(tmpString);
				if (hideValue > 0){
					hideButton = true;
				}
			} catch (NumberFormatException e) {
				hideButton = ui_view_properties.optBoolean("hides_search_button_on_android");
			}
		}
		
		// Built only on the first call; later calls reuse the tree, and the hide flag computed
		// above reaches the button only inside this block.
		if (wrapper == null){
			wrapper = new RelativeLayout(context);
			ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapper.setLayoutParams(params);
			wrapper.setPadding(0, margins, 0, margins);
    		
			inner = new LinearLayout(context);
			inner.setOrientation(LinearLayout.HORIZONTAL);
			inner.setId(R.id.inner_search_view_container);

			RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			inner.setLayoutParams(param3);
			inner.setGravity(Gravity.CENTER_VERTICAL);
			

			//textEditContainer
			LinearLayout textEditContainer = new LinearLayout(context);
			textEditContainer.setTag("container");
			textEditContainer.setOrientation(LinearLayout.HORIZONTAL);
			
	        // The box height is the button height minus two margins: 56 - 10 - 10 = 36 dp, or 112
	        // - 40 = 72 pixels at density 2.0. Width 0 with weight 1 makes it fill the row between
	        // its side margins.
	        LinearLayout.LayoutParams param99 = new LinearLayout.LayoutParams(0, (button_size_height-margins-margins));
	        param99.weight = 1;
	        param99.leftMargin = margins;
	        param99.rightMargin = margins;
	        param99.gravity = Gravity.CENTER;
	        textEditContainer.setLayoutParams(param99);
	        
	        textEditContainer.setGravity(Gravity.CENTER_VERTICAL);
			
			editText = new EditText(context);
			editText.setTag(ui_view_name);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			param.weight = 1;
			editText.setLayoutParams(param);
			editText.setBackgroundColor(Color.TRANSPARENT);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			editText.setMaxLines(1);
			editText.setSingleLine(true);
			editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setHint(ui_view_properties.optString("placeholder"));
			editText.setTextColor(Color.BLACK);
			editText.setHintTextColor(0xffafafaf);
			editText.setPadding(margins, 0, 0, 0);
			editText.setTypeface(FontManager.getInstance(context).getFont("function_promedium"));
			
			confirm = new TextView(context);
			confirm.setTag("searchButton");
	        // Sized to its title and placed inside the text box to the right of the field; the
	        // right padding keeps the title off the box edge.
	        LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        confirm.setLayoutParams(param6);
	        confirm.setGravity(Gravity.CENTER);
	        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        confirm.setPadding(0, 0, margins, 0);
	        confirm.setMaxLines(1);
	        confirm.setSingleLine(true);
	        confirm.setTextColor(Color.BLACK);
	        confirm.setText(ui_view_properties.optString("buttonTitle"));
	        confirm.setTypeface(FontManager.getInstance(context).getFont("webFont.ttf"));
	        confirm.setVisibility(hideButton?View.GONE:View.VISIBLE);
			
			
			textEditContainer.addView(editText);
			textEditContainer.addView(confirm);
			
	        inner.addView(textEditContainer);
			wrapper.addView(inner);
		}
	    
	    // Returns false without sending when the text equals the last query ignoring case, for
	    // example "Shoes" after "shoes", so the action is not reported as handled.
	    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    		boolean result = false;
	    		if (uiActions != null) {
	    			if (!lastSentence.equalsIgnoreCase(v.getText().toString())) {
	    				closeSoftKeyboard();
	    				lastSentence = v.getText().toString();
	    				result = uiActions.uiOnEditorAction(v, actionId, event);
	    			}
	    		}
	    		return result;
	    	}
	    });
	    
	    // Fires on every edit, including the clearing done in onResume.
	    editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				uiActions.fireEvent("onEditingChanged", null);
				uiActions.fireEvent("onAnyEditingEvent", null);
				uiActions.fireEvent("onAnyEvent", null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	    
	    editText.setOnFocusChangeListener(new OnFocusChangeListener() {
	    	// Seeded with the focus state at creation, so only real focus transitions fire the
	    	// events.
	    	private boolean hasFocus = editText.hasFocus();
	    	@Override
	    	public void onFocusChange(View v, boolean hasFocus) {
	    		if (this.hasFocus != hasFocus){
	    			this.hasFocus = hasFocus;
	    			uiActions.fireEvent(hasFocus ? "onEditingDidBegin" : "onEditingDidEnd", null);
	    			uiActions.fireEvent("onAnyEditingEvent", null);
	    			uiActions.fireEvent("onAnyEvent", null);
	    		}
	    	}
	    });

	    
	    confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uiActions != null) {
					// Uses the same check and order as the keyboard action; this button fires no
					// touch events of its own.
					if (!lastSentence.equalsIgnoreCase(editText.getText().toString())) {
						closeSoftKeyboard();
						lastSentence = editText.getText().toString();
						uiActions.uiOnEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
					}
				}
			}
		});

		return wrapper;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
		// Needs getView to have run first; the accent color replaces the black text color set in
		// getView.
		miaBaseComponent.styleComponent(wrapper);
		editText.setTextColor(context.getResources().getColor(R.color.zentetix_color_accent));		
	}
	
	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		// Replies true only to a "searchExists" trigger in any letter case and null otherwise; a
		// message that is not a MessageModel is checked as a fresh MessageModel.
		Object retObj = null;
		MessageModel messageModel = new MessageModel();
		if (message instanceof MessageModel) {
			messageModel = (MessageModel)message;
		}
		
		if (messageModel.getTrigger_event().compareToIgnoreCase("searchExists") == 0) {
			retObj = true;
		}
		
		return retObj;
	}

	@Override
	public void onResume() {
		// Clearing the field fires the text watcher events, and the reset lastSentence lets the
		// next non-empty query through; the "search" component gets a setFilter with an empty q
		// and "dontRequestData".
		editText.setText("");
		lastSentence = "";
		JSONObject msg = new JSONObject();
		try {
			msg.put("q", editText.getText().toString());
		} catch (JSONException je) {
			je.printStackTrace();
		}
		MessageModel miaCallerRequest = new MessageModel();
		miaCallerRequest.setTrigger_event("setFilter");
		miaCallerRequest.setExtra_info("dontRequestData");
		miaCallerRequest.setMessage(msg);
		miaDispatcher.dispatchMessageByComponentName("search", miaCallerRequest);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		uiActions.fireEvent("onEditingDidEnOnExit", null);
		uiActions.fireEvent("onAnyEditingEvent", null);
		uiActions.fireEvent("onAnyEvent", null);
	}

	/**
	 * Public, unlike the other search view; it relies on getView having set both the input manager
	 * and the wrapper.
	 */
	public void closeSoftKeyboard(){
		inputMethodManager.hideSoftInputFromWindow(wrapper.getApplicationWindowToken(), 0);
	}
}
