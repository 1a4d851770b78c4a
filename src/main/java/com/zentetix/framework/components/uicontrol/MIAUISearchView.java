/*
 * Builds a search bar for a JSON-described screen: an icon, a bordered text field with a clear
 * button, and a search button, all in one row. getView creates the view tree once and wires
 * listeners that pass each query to UIActions.uiOnEditorAction and report editing, focus and touch
 * events through fireEvent. Every submit path shares lastSentence, so a query is sent only when it
 * differs, ignoring case, from the last one sent. getView must run before styleView, onResume or
 * closeSoftKeyboard, because they use the views and the input manager it sets; onResume clears the
 * query and tells the "search" component to reset its filter.
 */
package com.zentetix.framework.components.uicontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.zentetix.framework.core.CustomNavButton;
import com.zentetix.framework.core.FontManager;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MIAUISearchView extends UIControl{

	private RelativeLayout wrapper;
	private LinearLayout inner;
	private CustomNavButton icon;
	private EditText editText;
	private CustomNavButton clear;
	private TextView confirm;
	private InputMethodManager inputMethodManager;
	private TextWatcher textWatcher;
	// last submitted query; a search is only triggered when the text differs from it
	private String lastSentence = "";

	public MIAUISearchView(Context context, JSONObject component,
			UIActions uiActions, String ui_view_identifier,
			String ui_view_name, JSONObject ui_view_properties,
			MIADispatcher miaDispatcher) {
		super(context, component, uiActions, ui_view_identifier, ui_view_name,
				ui_view_properties, miaDispatcher);
	}

	@Override
	public View getView() {
		
		// Fetched here rather than in the constructor, so closeSoftKeyboard works only after
		// getView has run at least once.
		inputMethodManager = (InputMethodManager)context.getSystemService( Activity.INPUT_METHOD_SERVICE );
		
		// Sizes are converted from dp to pixels and truncated; at density 2.0 the 48 dp, 56 dp and
		// 6 dp values become 96, 112 and 12 pixels.
		final int button_size_width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()));
		final int button_size_height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics()));
		final int margins = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, context.getResources().getDisplayMetrics()));

		boolean hideButton = false;
		// Any value that parses to a number above zero hides the search button; a non-numeric
		// value hides it only when it is the boolean true.
		if (ui_view_properties.has("hides_search_button_on_android") && ui_view_properties.opt("hides_search_button_on_android") != null) {
			String tmpString = ui_view_properties.optString("hides_search_button_on_android");
			try {
				float hideValue = Float.parseFloat(tmpString);
				if (hideValue > 0){
					hideButton = true;
				}
			} catch (NumberFormatException nfe) {
				hideButton = ui_view_properties.optBoolean("hides_search_button_on_android");
			}
		}
		
		// The view tree is built only on the first call; later calls reuse it and only replace the
		// listeners below. hideButton is recomputed on every call but reaches the search button
		// only inside this block, so only the value from the first call takes effect.
		if (wrapper == null){
			wrapper = new RelativeLayout(context);
			ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			wrapper.setLayoutParams(params);
    		
			
			inner = new LinearLayout(context);
			inner.setOrientation(LinearLayout.HORIZONTAL);
			inner.setId(R.id.inner_search_view_container);
			RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			inner.setLayoutParams(param3);
			inner.setPadding(0, 0, margins, 0);
			inner.setGravity(Gravity.CENTER_VERTICAL);
			

			icon = new CustomNavButton(context);
			icon.setTag("iconLabel");
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(button_size_width, button_size_height);
			icon.setLayoutParams(param2);
			icon.setText(ui_view_properties.optString("icon"));
			icon.setGravity(Gravity.CENTER);
			
			
			//textEditContainer
			LinearLayout textEditContainer = new LinearLayout(context);
			textEditContainer.setOrientation(LinearLayout.HORIZONTAL);
			
	        // The text box is the button height minus one margin above and one below: 56 - 6 - 6 =
	        // 44 dp, or 112 - 24 = 88 pixels at density 2.0. Width 0 with weight 1 gives it all
	        // the row space left after the icon and the search button.
	        LinearLayout.LayoutParams param99 = new LinearLayout.LayoutParams(0, (button_size_height-margins-margins));
	        param99.weight = 1;
	        param99.rightMargin = margins;
	        textEditContainer.setLayoutParams(param99);
	        
	        Drawable border = Utils.getCustomDrawable(context, Color.WHITE, Color.WHITE, 0xffe5e5e5, 1.0F, 2, 0.0F);
	        textEditContainer.setBackgroundDrawable(border);
	        textEditContainer.setGravity(Gravity.CENTER_VERTICAL);
			
			editText = new EditText(context);
			editText.setTag(ui_view_name);
			// Weight 1 inside the text box lets the field shrink or grow while the clear button
			// keeps its fixed 48 dp width.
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
			editText.setHint(StringUtils.localizeRaw(context, "placeholder_search_view" ));
			editText.setTextColor(Color.BLACK);
			editText.setHintTextColor(0xffafafaf);
			editText.setPadding(margins, 0, margins, 0);
			editText.setTypeface(FontManager.getInstance(context).getFont("function_promedium"));
			textEditContainer.addView(editText);

			clear = new CustomNavButton(context);
			clear.setTag("clearLabel");
	        LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(button_size_width, LayoutParams.MATCH_PARENT);
			clear.setLayoutParams(param5);
			clear.setText("\uf00d");
			clear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			clear.setGravity(Gravity.CENTER);
			
			textEditContainer.addView(clear);
			// Starts hidden; the text watcher shows it only while the field holds text.
			clear.setVisibility(View.GONE);

			confirm = new TextView(context);
			confirm.setTag("searchButton");
	        LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, button_size_height);
	        confirm.setLayoutParams(param6);
	        confirm.setGravity(Gravity.CENTER);
	        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        confirm.setPadding(margins, 0, margins, 0);
	        confirm.setMaxLines(1);
	        confirm.setSingleLine(true);
	        confirm.setTextColor(Color.BLACK);
	        confirm.setText(context.getResources().getString(R.string.search));
	        confirm.setTypeface(FontManager.getInstance(context).getFont("function_promedium"));
	        confirm.setVisibility(hideButton?View.GONE:View.VISIBLE);
			
	        inner.addView(icon);
			inner.addView(textEditContainer);
	        inner.addView(confirm);
			wrapper.addView(inner);
		}
	    
	    // Every submit path below keeps the same order: compare with lastSentence ignoring case,
	    // close the keyboard, store the new text, then call uiOnEditorAction. Example: after
	    // "Shoes" was sent, pressing search on "shoes" sends nothing and returns false, so the
	    // editor action is not reported as handled.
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
	    
	    // Removing the previous watcher keeps repeated getView calls from stacking watchers that
	    // would each fire the events again.
	    if (textWatcher != null) {
	    	editText.removeTextChangedListener(textWatcher);
	    }
	    textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A null or empty sequence hides the clear button; any text shows it.
				if(s != null && s.length() > 0){
					clear.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.GONE);
				}
				
				// Fires on every change, including the ones made by the clear button and by
				// onResume.
				uiActions.fireEvent("onEditingChanged", null);
				uiActions.fireEvent("onAnyEditingEvent", null);
				uiActions.fireEvent("onAnyEvent", null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		};
	    editText.addTextChangedListener(textWatcher);
	    
	    editText.setOnFocusChangeListener(new OnFocusChangeListener() {
	    	// Seeded with the field's focus state when the listener is created, so only real
	    	// transitions fire events; a repeated callback with an unchanged state is ignored.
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
	    
	    
	    clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text first runs the text watcher, which hides this button and
				// fires the editing events before any search goes out. The empty query is then
				// sent only if the last query sent was not already empty.
				editText.setText("");
				if (uiActions != null) {
					if (!lastSentence.equalsIgnoreCase(editText.getText().toString())) {
						closeSoftKeyboard();
						lastSentence = editText.getText().toString();
						uiActions.uiOnEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
					}
				}
			}
		});
	    
	    confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uiActions != null) {
					// Touch events fire only when a query is actually sent; pressing the button
					// with unchanged text reports nothing at all.
					if (!lastSentence.equalsIgnoreCase(editText.getText().toString())) {
						closeSoftKeyboard();
						lastSentence = editText.getText().toString();
						uiActions.uiOnEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
						
						uiActions.fireEvent("onTouchUpInside", null);
						uiActions.fireEvent("onAnyTouchEvent", null);
						uiActions.fireEvent("onAnyEvent", null);
					}
				}
			}
		});

		return wrapper;
	}

	@Override
	public void styleView(MIABaseComponent miaBaseComponent) {
				
		// Needs getView to have run, because it uses the views built there. The accent color
		// replaces the black text color set in getView and is applied after styleComponent has
		// run.
		miaBaseComponent.styleComponent(wrapper);
		
		clear.setTextColor(context.getResources().getColor(R.color.zentetix_color_accent));
		editText.setTextColor(context.getResources().getColor(R.color.zentetix_color_accent));
	}
	
	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		// Replies true only to a "searchExists" trigger in any letter case and null to anything
		// else; a message that is not a MessageModel is checked as a fresh MessageModel.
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
		// Clearing the field fires the text watcher events, and resetting lastSentence lets the
		// next non-empty query through. The filter sent to the component named "search" therefore
		// always has q set to an empty string and carries "dontRequestData" as extra info.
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
		// Reports the end of editing, followed by the two catch-all events in the same order the
		// listeners use.
		uiActions.fireEvent("onEditingDidEnOnExit", null);
		uiActions.fireEvent("onAnyEditingEvent", null);
		uiActions.fireEvent("onAnyEvent", null);
	}

	private void closeSoftKeyboard(){
		// Uses the wrapper's window token, so the view tree must already exist; no flags are
		// passed.
		inputMethodManager.hideSoftInputFromWindow(wrapper.getApplicationWindowToken(), 0);
	}
}
