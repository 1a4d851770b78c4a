/*
 * Keeps a JSON array as list data in a retained component with no UI, and exposes list operations
 * whose results go out as signals rather than return values. The receptor and signal annotations
 * pair each external name with a method or signal name of this class. The list starts from the
 * component's args.items, or empty. Messages can also rebuild it from the "mia.context" component
 * and broadcast a dataChanged model, replace it and report its length to an "mia.if" component, or
 * return it. Replace and erase act only at a position chosen beforehand by set_index, and each use
 * clears that position.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * List data storage mia component defines a dynamic array and defines
 * its contents
 */

@Receptors({
        @Receptor({"push", "listPush"}),
        @Receptor({"pop", "listPop"}),
        @Receptor({"item_at", "getItemAt"}),
        @Receptor({"count", "getCount"}),
        @Receptor({"set_index", "setIndex"}),
        @Receptor({"replace", "listReplace"}),
        @Receptor({"erase", "listErase"}),
        @Receptor({"set_items", "setItems"}),
        @Receptor({"enumerate", "listEnumerate"}),
        @Receptor({"check", "listCheck"}),
        @Receptor({"remove", "listRemove"}),
        @Receptor({"ask_items", "askItems"}),
        @Receptor({"clean", "listClean"})
})

@Signals({
        @Signal({"items", "onItems"}),
        @Signal({"exists", "onExists"}),
        @Signal({"not_exists", "onNotExists"}),
        @Signal({"item", "onItem"}),
        @Signal({"did_update", "onDidUpdate"}),
        @Signal({"did_push_item", "onDidPushItem"}),
        @Signal({"did_pop_item", "onDidPopItem"}),
        @Signal({"did_remove_item", "onDidRemoveItem"}),
        @Signal({"item_count", "onItemCount"}),
        @Signal({"enumerated_item", "onEnumeratedItem"}),
        @Signal({"enumerated_index", "onEnumeratedIndex"})
})

public class MIAList extends MIABaseComponent {

    // List contents; setItems, setData, clean, getDataAsMiaList and the removing operations assign
    // a new value to this field instead of editing it.
    private JSONArray array;
    // Pending position for replace and erase, where Integer.MAX_VALUE means none is chosen;
    // setIndex sets it only to an in-range value.
    private int index;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Starting with no chosen position makes replace and erase do nothing until setIndex
        // succeeds.
        index = Integer.MAX_VALUE;

        // The list is taken from args only when args is an object and its items value is an array;
        // the array found there becomes the list itself.
        if (getComponent().has("args") && getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").has("items") && getComponent().optJSONObject("args").optJSONArray("items") != null) {
            array = getComponent().optJSONObject("args").optJSONArray("items");
        } else {
            array = new JSONArray();
        }

        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();

        // A String extra_info equal to "true" in any case sets the next flag that getDataAsMiaList
        // carries into its dataChanged message; any other value gives false.
        if (trigger_event.equalsIgnoreCase("dataRequested")) {

            Object next_object = request.getExtra_info();
            boolean next = false;
            if (next_object != null && next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            getDataAsMiaList(next);

            return true;
        } else if (trigger_event.equalsIgnoreCase("dispatch_segue")) {

            // The same request object is relabelled and forwarded to every component targeting
            // this uid, and null is returned.
            request.setTrigger_event("segue_perform_with_data");

            getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), request);

        } else if (trigger_event.equalsIgnoreCase("filterDataWithArgs")) {

            Object next_object = request.getExtra_info();
            boolean next = false;
            if (next_object != null && next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            getDataAsMiaList(next);

            return true;
        } else if (trigger_event.equalsIgnoreCase("setData")) {
            // Only a JSONArray message replaces the list. The length then goes to the side of
            // "mia.if" it names, e.g. 3 items and the answer "lhs" send setLhs with 3 and then
            // evaluate. Any other String answer still sends evaluate with no side set, and a
            // non-String answer sends nothing.
            if (request.getMessage() != null && request.getMessage() instanceof JSONArray) {
                array = (JSONArray) request.getMessage();

                MessageModel whichOne = new MessageModel();
                whichOne.setTrigger_event("whichOne");
                Object whichOneRet = getDispatcher().dispatchMessageByComponentName("mia.if", whichOne);

                if (whichOneRet != null && whichOneRet instanceof String) {
                    String whichOneStr = whichOneRet.toString();
                    if (whichOneStr.equalsIgnoreCase("lhs")) {
                        MessageModel setLhs = new MessageModel();
                        setLhs.setTrigger_event("setLhs");
                        setLhs.setMessage(array.length());
                        getDispatcher().dispatchMessageByComponentName("mia.if", setLhs);
                    } else if (whichOneStr.equalsIgnoreCase("rhs")) {
                        MessageModel setRhs = new MessageModel();
                        setRhs.setTrigger_event("setRhs");
                        setRhs.setMessage(array.length());
                        getDispatcher().dispatchMessageByComponentName("mia.if", setRhs);
                    }

                    MessageModel evaluate = new MessageModel();
                    evaluate.setTrigger_event("evaluate");
                    getDispatcher().dispatchMessageByComponentName("mia.if", evaluate);
                }
            }
        } else if (trigger_event.equalsIgnoreCase("getData")) {
            // Hands back the list itself, or a fresh empty array if the field is null.
            return array != null ? array : new JSONArray();
        }

        return null;
    }

    // Rebuilds the list from the context: context_args is parsed as JSON text and each entry of
    // data.items contributes its nameValuePairs object when non-empty. E.g.
    // [{"nameValuePairs":{"a":1}}, {"nameValuePairs":{}}, {"x":2}] yields [{"a":1}]. The result is
    // wrapped as {"data": list} and sent with the next flag to every component targeting this uid.
    private void getDataAsMiaList(boolean next) {

        Logger.onChannel(Channel.DEBUG, "# MIADataSource.getDataAsMiaList() START");

        // Clearing first means a missing or unparsable context ends with an empty list, not the
        // old contents; a failure inside the loop keeps the items added before it.
        array = null;
        MessageModel getContext = new MessageModel();
        getContext.setTrigger_event("getContext");
        Object object = getDispatcher().dispatchMessageByComponentName("mia.context", getContext);

        if (object != null && object instanceof HashMap) {
            try {
                HashMap<String, Object> contextMap = (HashMap<String, Object>) object;

                JSONArray values = new JSONObject(contextMap.get("context_args").toString()).optJSONObject("data").optJSONArray("items");

                array = new JSONArray();

                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = values.optJSONObject(i);
                    if (value != null && value.has("nameValuePairs")) {
                        JSONObject nameValuePairs = value.optJSONObject("nameValuePairs");
                        if (nameValuePairs.length() > 0) {
                            array.put(nameValuePairs);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (array == null) {
            array = new JSONArray();
        }

        JSONObject model = new JSONObject();
        try {
            model.put("data", array);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        MessageModel dataChanged = new MessageModel(model, next, "dataChanged");

        getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), dataChanged);

    }

    // Appends any object, then fires did_update with the whole list before did_push_item with the
    // added value.
    private void listPush(Object object) {
        array.put(object);
        fireSignal("onDidUpdate", array);
        fireSignal("onDidPushItem", object);
    }

    // On an empty list nothing is removed, but both signals still fire, with null as the popped
    // item.
    private void listPop(Object object) {
        Object o = null;
        if (array != null && array.length() > 0) {
            o = array.opt(array.length() - 1);
            array = JSONUtils.removeFromJSONArray(array, array.length() - 1);
        }
        fireSignal("onDidUpdate", array);
        fireSignal("onDidPopItem", o);
    }

    private void getItemAt(Object object) {
        int index = -1;
        if(object != null) {
            try {
                // Parsing the text form accepts both "2" and the number 2; anything unparsable
                // leaves -1, so no item fires.
                index = Integer.parseInt("" + object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only an index inside the list fires the item.
        if (index >= 0 && index < array.length()) {
            fireSignal("onItem", array.opt(index));
        }
    }

    private void getCount(Object object) {
        fireSignal("onItemCount", array.length());
    }

    // The local index shadows the field; an unparsable or out-of-range value keeps the previously
    // chosen position.
    private void setIndex(Object object) {
        int index = -1;
        if(object != null) {
            try {
                index = Integer.parseInt("" + object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (index >= 0 && index < array.length()) {
            this.index = index;
        }
    }

    private void listReplace(Object object) {
        // Needs a chosen position, a non-null object and a position still inside the list, which
        // may have shrunk since setIndex. E.g. setIndex 1 then replace "x" on ["a","b","c"] gives
        // ["a","x","c"]. If any check fails, nothing fires and the position stays chosen.
        if (index != Integer.MAX_VALUE) {
            if (object != null) {
                if (index < array.length()) {
                    try {
                        array.put(index, object);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    index = Integer.MAX_VALUE;
                    fireSignal("onDidUpdate", array);
                }
            }
        }
    }

    // The object must be non-null, but its value is not used; the element at the chosen position
    // is removed.
    private void listErase(Object object) {
        if (index != Integer.MAX_VALUE) {
            if (object != null) {
                if (index < array.length()) {
                    array = JSONUtils.removeFromJSONArray(array, index);
                    index = Integer.MAX_VALUE;
                    fireSignal("onDidUpdate", array);
                }
            }
        }
    }

    // A non-array argument keeps the current list, yet did_update still fires.
    private void setItems(Object object) {
        if (object != null && object instanceof JSONArray) {
            array = (JSONArray)object;
        }
        fireSignal("onDidUpdate", array);
    }

    // For each element, in order, the item signal fires before its index signal.
    private void listEnumerate(Object object) {
        for (int i=0; i<array.length(); i++) {
            fireSignal("onEnumeratedItem", array.opt(i));
            fireSignal("onEnumeratedIndex", i);
        }
    }

    // Compares by reference, so an equal value held in a different object reports not_exists; once
    // a match is seen, check stays true for the rest of the loop.
    private void listCheck(Object object) {
        boolean check = false;
        for (int i=0; i<array.length(); i++) {
            if (array.opt(i) == object || check) {
                check = true;
            } else {
                check = false;
            }
        }
        if (check) {
            fireSignal("onExists", object);
        } else {
            fireSignal("onNotExists", object);
        }
    }

    // Uses reference equality and keeps the last match, e.g. in [a, X, X] index 2 is removed. Both
    // signals fire even when nothing matched.
    private void listRemove(Object object) {
        int occurrence = -1;
        for (int i=0; i<array.length(); i++) {
            if (array.opt(i) == object) {
                occurrence = i;
            }
        }
        if (occurrence != -1) {
            // The returned array replaces the field.
            array = JSONUtils.removeFromJSONArray(array, occurrence);
        }
        fireSignal("onDidUpdate", array);
        fireSignal("onDidRemoveItem", object);
    }

    // Sends the list object itself, not a copy.
    private void askItems(Object object) {
        fireSignal("onItems", array);
    }

    // Assigns a new empty array instead of emptying the current one, then reports it.
    private void listClean(Object object) {
        array = new JSONArray();
        fireSignal("onDidUpdate", array);
    }

}
