/*
 * Renders one record as a single templated cell, using a data provider driven by a JSON model of
 * data, bindings and styles. The model is built in onCreateView from the component's args with one
 * empty record. Once all components are ready, the view asks its target for data. New data comes
 * as a "dataChanged" message or through applyData; either way transformData replaces the model's
 * data array and updateView rebuilds the cell from scratch.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.transformers.OptimusPrime;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Cell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Receptors({
        @Receptor({"info_view.apply_data", "applyData"})
})
public class MIAInfoViewComponent extends MIABaseComponent {

    private LinearLayout container;
    // Shape: {"data": [records], "bindings": args.bindings, "styles": args.styles}; only the
    // record at index 0 is ever shown.
    private JSONObject dataModel;
    private MIADataProvider dataProvider;
    private LayoutInflater layoutInflater;

    public MIAInfoViewComponent() {
        super();
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.layoutInflater= inflater;

        this.container= new LinearLayout(getContext());
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.dataModel= new JSONObject();
        try {
            this.dataModel.put("data", new JSONArray() );
            this.dataModel.put("bindings", getComponent().optJSONObject("args").optJSONArray("bindings"));
            this.dataModel.put("styles", getComponent().optJSONObject("args").optJSONArray("styles"));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // One empty record is put in place so that index 0 exists before any data arrives.
        this.dataModel.optJSONArray("data").put(new JSONObject());
        // The provider is handed this model object, and later changes to its "data" entry are made
        // on this same object.
        this.dataProvider= new MIADataProvider(getActivity(), this.dataModel,
                                               this.dataModel.optJSONArray("bindings"),
                                               getComponent(), null,
                                               getRules(),
                                               getComponent().optJSONArray("styles"), false);

        return (this.container != null) ? this.container : new View(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        MessageModel dataRequested= new MessageModel(null, null, "dataRequested");
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        MessageModel request= new MessageModel();
        if  (data instanceof MessageModel) { request= (MessageModel) data; }

        if (request.getTrigger_event().equalsIgnoreCase("dataChanged")) {
            // The payload may be a JSONObject or a JSONArray; other types leave the data
            // unchanged, but the view is still rebuilt.
            transformData(request.getMessage());
            updateView();
        }
        return null;
    }

    private void updateView() {
        View item= null;
        String template= "";
        try {
            this.container.removeAllViews();
            try {
                // The template name comes from the first binding; if it cannot be read it stays
                // empty.
                template= this.dataModel.optJSONArray("bindings").optJSONObject(0).optString("template");
            } catch (Exception ex) { ex.printStackTrace(); }
            // The template name is lowercased to look up the cell layout resource, so "InfoCard"
            // looks up "infocard".
            item= this.layoutInflater.inflate(Factory.of(Cell.class).getResource(template.toLowerCase()), this.container, false);

            View viewModel= this.dataProvider.createViewModel(item, getDispatcher(), null);

            if (viewModel != null) { item= viewModel; }
        } catch (Exception ex) {
            ex.printStackTrace();
            // If inflating or building the view model fails, a blank View is bound and added
            // instead.
            item= new View(this.dataProvider.getContext());
        }

        try {
            // Binds row 0 only; with an array of several records, the rest are not shown.
            this.dataProvider.bindViewHolder(item, 0);
            this.dataProvider.bindViewModel(0, item, getDispatcher(), null);

            OptimusPrime.getInstance().transform(template, item);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        styleComponent(item);
        this.container.addView(item);
    }

    private void transformData(Object data) {
        // A single object is wrapped in a one-element array, so records are always read from an
        // array.
        if (data != null && data instanceof JSONObject) {
            JSONObject jsonObject= (JSONObject) data;
            try {
                JSONArray jsonArray= new JSONArray();
                jsonArray.put(jsonObject);
                this.dataModel.put("data", jsonArray);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else if (data != null && data instanceof JSONArray) {
            JSONArray jsonArray= (JSONArray) data;
            try {
                this.dataModel.put("data", jsonArray);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    private void applyData(Object data) {
        // Unlike the "dataChanged" path, only a JSONObject is accepted here; arrays and other
        // types are ignored.
        if (data!= null && data instanceof JSONObject) {
            transformData(data);
            updateView();
        }
    }

}
