package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.R;
import com.zentetix.framework.components.transformers.OptimusPrime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component responsible for the stand alone header
 *
 * The stand_alone_header is meant to be used just like any other content only as a component
 * and it might or not have data bindings, this component accept styles and configuration from
 * the JSON format view descriptor using the inner json.args, the data_model must have the
 * following structure
 *
 * {
 *  data : [] // A single item holding the header's unique id and title
 *  bindings : [] // Whatever bindings you need passed inside of the json.args of the component
 *  styles : [] // Whatever styles you need passed as well inside of the json.args of the component
 * }
 *
 */
public class MIAStandAloneHeaderComponent extends MIABaseComponent {

    /**
     * Static fields.
     */
    public static final String title = "stand_alone_header";
    public static final String unique_id = "120130";

    /**
     * Custom object props.
     */
    private View view;
    private MIADataProvider dataProvider;
    private JSONObject dataModel;

    @Override
    public boolean hasUI(){
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The model is built here as a single-item data source; a missing "args" object throws a
        // NullPointerException here rather than a JSONException, so the catch below does not cover
        // it.
        dataModel = new JSONObject();
        try {
            dataModel.put("data",new JSONArray());
            dataModel.put("bindings", getComponent().optJSONObject("args").optJSONArray("bindings"));
            dataModel.put("styles",getComponent().optJSONObject("args").optJSONArray("styles"));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        JSONObject item = new JSONObject();
        try {
            item.put("uniqueid", unique_id);
            item.put("title", title);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // The item is appended after the data array was created above, so it is always at index 0,
        // which is the only position the provider is asked about.
        dataModel.optJSONArray("data").put(item);

        dataProvider = new MIADataProvider(getActivity(),
                dataModel,
                dataModel.optJSONArray("bindings"),
                getComponent(), null, getRules(), getComponent().optJSONArray("styles"), true);

        try {
            // The layout comes from the provider's view type for item 0; any failure while
            // inflating or building the model falls back to an empty View so the component still
            // returns something.
            view = inflater.inflate(dataProvider.getItemViewType(0), container, false);
            View modelView = dataProvider.createViewModel(view, getDispatcher(), null);
            if (modelView != null) {
                // A non-null model view replaces the inflated one; on null the inflated layout is
                // kept.
                view = modelView;
            }
        }catch (Exception e){
            e.printStackTrace();
            view = new View(dataProvider.getContext());
        }

        styleComponent(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Binding happens here rather than in onCreateView so it runs on the view actually
            // attached, which may be the replacement model view.
            dataProvider.bindViewHolder(view, 0);
            dataProvider.bindViewModel(0, view, getDispatcher(), null);

            OptimusPrime.getInstance()
                    .transform(dataProvider.getItemViewTemplate(0), view);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Hide the button and its separator.
        if (getComponent().optJSONObject("args").optDouble("hide_button", 0) == 1.0){
            view.findViewById(R.id.button).setVisibility(View.GONE);
            view.findViewById(R.id.sep2).setVisibility(View.GONE);
        }

        // Readiness is signalled last, after binding and hiding, even if binding failed.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String uid, String event_name, Object extra) {
        return null;
    }

    @Override
    public void onComponentsReady() {}

}
