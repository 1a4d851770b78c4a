/*
 * Provides the header row for a recycler list but shows no UI of its own. In onCreate it builds a
 * one-item model from the component's "args", with header markers, text and image, and wraps it in
 * a MIADataProvider with optional alignment styles. When components are ready it sends that
 * provider to its parent in a "listHeaderDataProvider" message. Through messages it can also
 * return itself ("buildRecyclerViewHeader") or the raw header text ("onRequestArgsDataText").
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.listeners.RecyclerViewHeaderListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.IPConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIARecyclerViewHeaderComponent extends MIABaseComponent
{
    /**
     * The layout manager in this package gives the full row width to any item whose "uniqueid"
     * equals this value when it has more than one span.
     */
    public static final String unique_id = "456123";
    public static final String title = "recycler_header_item";

    // Providers.
    private MIADataProvider dataProvider;

    private RecyclerViewHeaderListener recyclerViewHeaderListener = new RecyclerViewHeaderListener()
    {
        @Override
        public JSONObject onRecyclerViewHeaderTargetRequested()
        {
            JSONObject item = new JSONObject();
            try{
                item.put("uniqueid", unique_id);
                item.put("title", title);
            }catch(JSONException je){je.printStackTrace();}

            try{
                String text = getComponent().optJSONObject("args").optJSONObject("data").optString("text");
                // Text that MIASquid recognizes is resolved first with the activity. If that gives
                // back the same text (ignoring case), a second lookup with getContext is tried,
                // and its result is used only if it is non-empty and different. Otherwise the
                // original text is kept.
                if(text != null && MIASquid.isSquid(text)) {
                    String squid_text = MIASquid.get(getActivity(), text);
                    if(text.equalsIgnoreCase(squid_text))
                    {
                        squid_text = MIASquid.getContext(this, text);
                        if(squid_text != null && squid_text.length() > 0 && !text.equalsIgnoreCase(squid_text))
                            text = squid_text;
                    }
                    else
                        text = squid_text;
                }

                // Any failure in the text chain, such as missing "args" or "data", leaves "text"
                // unset, and the item is still returned with its uniqueid and title.
                item.put("text", text);
            }
            catch(Exception derc){derc.printStackTrace();}

            try{
                item.put("image", getComponent().optJSONObject("args").optJSONObject("data").optString("image"));
            }
            catch(Exception derc){derc.printStackTrace();}

            return item;
        }
    };

    public RecyclerViewHeaderListener getRecyclerViewHeaderListener() {
        return recyclerViewHeaderListener;
    }

    /**
     * hasUI
     *
     * @return the flag that indicates if this component has UI.
     */
    @Override
    public boolean hasUI() {return false;}

    /**
     * onCreate
     *
     * @param savedInstanceState the saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Get all args data.
        JSONArray bindings = getComponent().optJSONObject("args").optJSONArray("bindings");
        JSONArray data_ = new JSONArray();
        JSONObject model = new JSONObject();
        // The model's "data" array always holds exactly this one header item.
        data_.put(this.recyclerViewHeaderListener.onRecyclerViewHeaderTargetRequested());

        try { model.put("data", data_); } catch (JSONException je) { je.printStackTrace(); }
        try { model.put("bindings", bindings); } catch (JSONException je) { je.printStackTrace(); }

        // custom styles
        JSONObject database_style = new JSONObject();
        // Alignment is added only when the constant is non-empty, and then to label1 and label2
        // only.
        if(IPConstants.getKeySafely("app_std_title_header_alignment").length() > 0) {
            try {
                JSONObject alignment = new JSONObject("{\"text-align\":\"" + IPConstants.getKeySafely("app_std_title_header_alignment") + "\"}");
                database_style.put("label1", alignment);
                database_style.put("label2", alignment);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        this.dataProvider = new MIADataProvider(
                getActivity(),
                model,
                bindings,
                getComponent(),
                database_style,
                getRules(),
                getComponent().optJSONObject("args").optJSONArray("styles"),
                true
        );

        // dataProvider is already built at this point, and onComponentsReady sends that field to
        // the parent.
        componentIsReady();
    }

    /**
     * onComponentsReady
     */
    @Override
    public void onComponentsReady()
    {
        // Send the header data provider to the parent component
        MessageModel message = new MessageModel();
        message.setTrigger_event("listHeaderDataProvider");
        message.setExtra_info(dataProvider);
        getDispatcher().dispatchMessageByComponentId(this.onParentUidRequested(), message);
    }

    /**
     * onMessageReceived
     *
     * @param componentId the unique identifier for the component sending the message.
     * @param componentName the human readable name.
     * @param message the object with params and the trigger event.
     *
     * @return an object, or null if the event is not handled.
     */
    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message)
    {
        String event;
        MessageModel mm = new MessageModel();

        // Any message that is not a MessageModel is handled as an empty MessageModel.
        if(message instanceof  MessageModel)
            mm = (MessageModel)message;

        event = mm.getTrigger_event();

        // Event names are compared ignoring case.
        if(event.equalsIgnoreCase("buildRecyclerViewHeader")){
            mm = new MessageModel();
            mm.setExtra_info(this);
            return mm;
        }
        else
        if(event.equalsIgnoreCase("onRequestArgsDataText"))
            return getComponent().optJSONObject("args").optJSONObject("data").optString("text");

        return null;
    }
}
