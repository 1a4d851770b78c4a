/*
 * Builds a UI control from the component's "args", passes it lifecycle calls and messages, and
 * turns its user actions into dispatcher messages and signals. The view is created in onCreateView
 * through UIMapper, then styled in onViewCreated before componentIsReady is called, so uiControl
 * is null until onCreateView has run. A search key press on a text field notifies "loading_view",
 * fires onEditingDidEnd with the query, and sends a setFilter message to "search". A click sends
 * three messages in a fixed order to the target component: dispatch_segue,
 * performDismissFromContainer and scanCode.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.uicontrol.UIActions;
import com.zentetix.framework.components.uicontrol.UIControl;
import com.zentetix.framework.components.uicontrol.UIMapper;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each pair names an incoming event and, second, the private method here with that name that
 * handles it (inputData, emitDescription).
 */
@Receptors({
        @Receptor({"control.input_data","inputData"}),
        @Receptor({"event_description_emit","emitDescription"})
})
@Signals({
        // The second entry of each pair is the name passed to fireSignal; onEditingDidEnd is fired
        // by uiOnEditorAction and onDescriptValue by emitDescription.
        @Signal({"control.touch_down","onTouchDown"}),
        @Signal({"control.touch_down_repeat","onTouchDownRepeat"}),
        @Signal({"control.touch_drag_inside","onTouchDragInside"}),
        @Signal({"control.touch_drag_outside","onTouchDragOutside"}),
        @Signal({"control.touch_drag_enter","onTouchDragEnter"}),
        @Signal({"control.touch_drag_exit","onTouchDragExit"}),
        @Signal({"control.touchup_inside","onTouchUpInside"}),
        @Signal({"control.touch_cancel","onTouchCancel"}),
        @Signal({"control.value_changed","onValueChanged"}),
        @Signal({"control.editing_did_begin","onEditingDidBegin"}),
        @Signal({"control.editing_changed","onEditingChanged"}),
        @Signal({"control.editing_did_end","onEditingDidEnd"}),
        @Signal({"control.editing_did_end_on_exit","onEditingDidEnOnExit"}),
        @Signal({"control.all_touch_events","onAnyTouchEvent"}),
        @Signal({"control.all_editing_events","onAnyEditingEvent"}),
        @Signal({"control.all_events","onAnyEvent"}),
        @Signal({"event_description_value","onDescriptValue"})

})
public class MIAUIControlComponent extends  MIABaseComponent implements UIActions {
    // These three stay null unless "args" holds the key; they are passed to UIMapper as they are.
    private String ui_view_identifier = null;
    private String ui_view_name = null;
    private JSONObject ui_view_properties = null;

    // Null until onCreateView runs, which is why the lifecycle and message methods check it first.
    private UIControl uiControl;

    private View container;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState ) {
        super.onCreateView(inflater, parent, savedInstanceState);

        // opt() checks that the key exists first, because optString would give "" for a missing
        // key and the field must stay null instead.
        if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").opt("ui_view_identifier") != null) {
            this.ui_view_identifier = getComponent().optJSONObject("args").optString("ui_view_identifier");
        }
        if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").opt("ui_view_name") != null) {
            this.ui_view_name = getComponent().optJSONObject("args").optString("ui_view_name");
        }
        if (getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").opt("ui_view_properties") != null) {
            // optJSONObject gives null when the value is not a JSON object, so a string or array
            // here leaves the field null.
            this.ui_view_properties = getComponent().optJSONObject("args").optJSONObject("ui_view_properties");
        }

        // This component is passed as the UIActions argument, so the control can reach
        // uiOnEditorAction, uiOnClicked and fireEvent.
        this.uiControl = UIMapper.instantiateUIControl(getContext(), getComponent(), this, ui_view_identifier, ui_view_name, ui_view_properties, getDispatcher());
        container = this.uiControl.getView();

        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Styling needs the view from onCreateView, and readiness is reported only after styling
        // is done.
        this.uiControl.styleView(this);
        componentIsReady();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(this.uiControl != null) {
            this.uiControl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(this.uiControl != null) {
            this.uiControl.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(this.uiControl != null) {
            this.uiControl.onDestroy();
        }
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object service) {
        if (this.uiControl != null) {
            // The control's return value is passed back to the sender unchanged; with no control
            // the reply is null.
            return this.uiControl.onMessageRecived(componentId, componentName, service);
        }

        return null;
    }



    @Override
    public boolean uiOnEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the IME search action is handled; any other action returns false so it is not
        // consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if(v.getText() != null){
                JSONObject val = new JSONObject();
                try {
                    val.put("searching","searching");
                }catch (JSONException je){
                    je.printStackTrace();
                }
                // The loading view is told about the search before the query is sent out.
                getDispatcher().dispatchMessageByComponentName("loading_view",val);

                JSONObject entries = new JSONObject();
                try {
                    // For example, typing "shoes" gives {"q":"shoes"}; this one object is both the
                    // signal payload and the setFilter message.
                    entries.put("q", v.getText().toString());
                }catch (JSONException je){
                    je.printStackTrace();
                }

                fireSignal("onEditingDidEnd",entries);
                MessageModel setFilter = new MessageModel();
                setFilter.setTrigger_event("setFilter");
                setFilter.setMessage(entries);
                getDispatcher().dispatchMessageByComponentName("search", setFilter);

                // Returning true consumes the search action.
                return true;
            }
        }

        return false;
    }

    @Override
    public void uiOnClicked(View v) {
        Logger.onChannel(Channel.DEBUG, "# UICONTROL HAS CLICKED. DISPATCHING TO " + this.onTargetUidRequested());

        // DISPATCH_SEGUE
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The map {"isChild": true} also becomes the fallback payload for
        // performDismissFromContainer below.
        data.put("isChild", true);
        MessageModel dispatchSegue = new MessageModel(data, null, "dispatch_segue");
        getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), dispatchSegue);

        // performDismissFromContainer
        // TRY FETCHING DATA FROM A COMPONENT CALLED "mia.list"
        MessageModel getData = new MessageModel(null, null, "getData");
        // The reply sets the dismiss payload: an ArrayList is converted to a JSONArray, a
        // JSONArray is used as it is, and anything else, null included, falls back to the isChild
        // map.
        Object listResult = getDispatcher().dispatchMessageByComponentName("mia.list",getData);

        MessageModel performDismissFromContainer;
        if(listResult != null && listResult instanceof ArrayList){
            performDismissFromContainer = new MessageModel(JSONUtils.ArrayListToJSONArray((ArrayList) listResult), null, "performDismissFromContainer");
        }
        else if(listResult != null && listResult instanceof JSONArray){
            performDismissFromContainer = new MessageModel(listResult, null, "performDismissFromContainer");
        }
        else{
            performDismissFromContainer = new MessageModel(data, null, "performDismissFromContainer");
        }

        getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), performDismissFromContainer);

        // scanCode
        MessageModel scanCode = new MessageModel(null, null, "scanCode");
        // Last of the three messages, with no payload, sent to the same target uid as the other
        // two.
        getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), scanCode);

    }

    @Override
    public void fireEvent(String event_identifier, Object payload) {
        // Events from the control are re-fired as signals under the same identifier.
        fireSignal(event_identifier, payload);
    }


    private void inputData(Object input){
        if (input != null && input instanceof JSONObject) {
            if (this.uiControl != null) {
                JSONObject inputObject = (JSONObject) input;
            }
        }
    }

    private void emitDescription(Object description){
        // The description is sent on unchanged as the onDescriptValue signal.
        fireSignal("onDescriptValue",description);
    }


}
