/*
 * Shows a header summary card whose fields are filled from data sent by a target component, and
 * whose taps send that data to the target as a dispatch_segue message. Once all components are
 * ready, it asks the target for data with a dataRequested message. When a dataChanged message
 * arrives, it merges the intent's bundle values with the first data entry, writes the result back
 * into that entry and binds it to the view through a fresh data provider. The merged map is kept
 * in detailMap and reused by the click listener. Styles come from the intent's controller_args,
 * not from the data.
 */
package com.zentetix.framework.components;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MIASummaryComponent extends MIABaseComponent {

    private View view;
    /**
     * Intent bundle values merged with the first data entry; written when dataChanged arrives and
     * read when the card is tapped.
     */
    private HashMap<String, Object> detailMap;

    @Override
    public boolean hasUI(){
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept in a field because dataChanged later binds into it and the styling below looks up
        // its children by tag.
        view = inflater.inflate(R.layout.headertmpl1, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.onChannel(Channel.DEBUG, "# DISPATCHING FROM SUMMARY TO FORM !!!");
                //Build the segue message with the summary details.
                MessageModel dispatch_segue = new MessageModel();
                dispatch_segue.setTrigger_event("dispatch_segue");
                dispatch_segue.setMessage(JSONUtils.HashMapToJSONObject(detailMap));
                // The data source reads the selected position from the extra info; the summary shows entry 0.
                dispatch_segue.setExtra_info(0);

                //Let it be notified.
                MIASummaryComponent.this.getDispatcher().dispatchMessageByComponentId(
                        onTargetUidRequested(), dispatch_segue);
            }
        });

        //Call the Styler to style in the itemView.
        styleItemsInView();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Clear the padding.
        view.setPadding(0, 0, 0, 0);
        // The margin moves from the root view to bg_view and is applied equally on all four sides.
        view.findViewById(R.id.bg_view).setPadding(
                getResources().getDimensionPixelOffset(R.dimen.default_margin),
                getResources().getDimensionPixelOffset(R.dimen.default_margin),
                getResources().getDimensionPixelOffset(R.dimen.default_margin),
                getResources().getDimensionPixelOffset(R.dimen.default_margin));

        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String uid, String event_name, Object extra) {

        MessageModel message_received = new MessageModel();
        if (extra instanceof MessageModel)
            message_received = (MessageModel) extra;

        //Get the trigger_event of the message.
        String trigger_event = message_received.getTrigger_event();

        if(trigger_event.equalsIgnoreCase("dataChanged")) {

            // The message is expected to be the full data model, holding at least a data array and
            // bindings; its data array is rewritten in place before binding.
            JSONObject dataModel = (JSONObject) message_received.getMessage();
            Boolean.valueOf(message_received.getExtra_info().toString());

            try {

                //Get the definitive data and put it properly on the data model.
                detailMap = Utils.getBundleValues(getActivity().getIntent());

                // Only the first data entry is merged; if the data array is empty this is null,
                // the loop below throws, and the caught exception leaves the data model as
                // received.
                JSONObject entries = dataModel.optJSONArray("data").optJSONObject(0);
                Iterator<String> keys = entries.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    Object value = entries.opt(key);
                    // Entry values overwrite bundle values with the same key: bundle {name:"A",
                    // id:"7"} and entry {name:"B"} give {name:"B", id:"7"}.
                    detailMap.put(key, value);
                }

                // The merged map is copied into a new JSON object and written back at index 0 of
                // data, replacing the entry that was read, so the provider binds the merged
                // values.
                JSONObject firstData = new JSONObject();
                for (Map.Entry<String, Object> entry : detailMap.entrySet())
                    firstData.put(entry.getKey(), entry.getValue());

                //Put the final data.
                dataModel.optJSONArray("data").put(0, firstData);

            } catch (Exception e){
                e.printStackTrace();
            }

            //Build the Data Provider.
            MIADataProvider miaDataProvider = new MIADataProvider(getActivity(),
                    dataModel,
                    dataModel.optJSONArray("bindings"),
                    getComponent(), null,
                    getRules(), getComponent().optJSONArray("styles"),
                    false);

            //Bind a new Data ViewHolder.
            miaDataProvider.bindViewHolder(view, 0);

        }

        return null;
    }

    @Override
    public void onComponentsReady() {

        // Sent from onComponentsReady, after this component marked itself ready in onViewCreated,
        // to the component named by onTargetUidRequested.
        MessageModel dataRequested = new MessageModel(
                null,
                "FALSE",
                "dataRequested");

        //Send the message to get the data & view dispatched.
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);

    }

    /**
     * Looks up the style rules meant for this component in the intent's controller_args and
     * applies them either to the root view or to children found by tag.
     */
    private void styleItemsInView() {

        ArrayList<LinkedTreeMap> style_items = new ArrayList<>();

        //Retrieve the controller_args.
        try {
            // Any failure here, such as missing extras or missing controller_args, leaves an empty
            // list, so nothing is styled.
            LinkedTreeMap controller_args = (LinkedTreeMap) JSONParser.getInstance().
                    parse(getActivity().getIntent().getExtras().getString("controller_args"),
                            LinkedTreeMap.class);
            ArrayList<LinkedTreeMap> styles_map = (ArrayList) controller_args.get("styles");

            // If several style entries hold items, the last one wins.
            for (LinkedTreeMap<String, Object> item : styles_map) {
                if (item.keySet().contains("items"))
                    style_items = (ArrayList) item.get("items");
            }
        } catch (Exception e){
            e.printStackTrace();
            style_items = new ArrayList<>();
        }

        //Great, let's style properly each item.
        try {

            for (LinkedTreeMap<String, Object> item : style_items){

                String id = item.get("id").toString();
                LinkedTreeMap<String, Object> rules = (LinkedTreeMap) item.get("rules");

                //Check if the id is for the current component only.
                if (id.equalsIgnoreCase(getComponent().optString("uid"))) {
                    try {
                        //Iterate over the rules.
                        Iterator<Map.Entry<String, Object>> iterator = rules.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Object> next = iterator.next();

                            if (null != next.getKey() && null != next.getValue()) {

                                LinkedTreeMap<String, Object> value = (LinkedTreeMap) next.getValue();
                                // The key "#" targets the root view itself; any other key is the
                                // tag of a view inside it.
                                if (null != next.getKey() && next.getKey().compareToIgnoreCase("#") == 0)
                                    MIAStyler.bindStyle(getContext(), view,
                                            JSONUtils.HashMapToJSONObject(Utils.parseLinkedTreeMapToHashMap(value)));
                                else {
                                    //Get the view by tag.
                                    View view_child = view.findViewWithTag(next.getKey());
                                    //Apply the style.
                                    MIAStyler.bindStyle(getContext(), view_child,
                                            JSONUtils.HashMapToJSONObject(Utils.parseLinkedTreeMapToHashMap(value)));

                                    // Rules for label2 are also applied to label3 when it exists,
                                    // and both are set to italic while keeping their current
                                    // typeface.
                                    if (next.getKey().equalsIgnoreCase("label2")) {

                                        View label3 = view.findViewWithTag("label3");
                                        if (label3 != null) {
                                            MIAStyler.bindStyle(getContext(), label3,
                                                    JSONUtils.HashMapToJSONObject(Utils.parseLinkedTreeMapToHashMap(value)));
                                            ((TextView) label3).setTypeface(((TextView) label3).getTypeface(), Typeface.ITALIC);
                                        }

                                        //Render label2 in italics as well.
                                        ((TextView)view_child).setTypeface(((TextView)view_child).getTypeface(), Typeface.ITALIC);
                                    }
                                }

                            }

                        }
                    } catch (Exception e) {
                        // A failing rule stops only the remaining rules of this item; later items
                        // are still styled.
                        e.printStackTrace();
                    }

                }

            }

        } catch (Exception e){
            // Reached when an item lacks an id, which stops styling for all later items.
            e.printStackTrace();
        }

    }

}
