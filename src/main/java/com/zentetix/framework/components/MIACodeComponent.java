/*
 * Shows a code screen. onCreateView reads vcode, uniqueid and status from the launching intent.
 * Once all components are ready, it asks its target component for data. On the "dataChanged" reply
 * it merges the intent extras with the first data row and binds the result to the view. It then
 * draws the unique id, a loyalty status label and a QR bitmap of vcode. The UI-thread runnable
 * uses the view and fields set in onCreateView, so the view must exist before dataChanged arrives.
 */
package com.zentetix.framework.components;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.QRCodeEncoder;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The view for the code
 */
public class MIACodeComponent extends MIABaseComponent{

    /**
     * The inflated layout, kept so dataChanged can bind it and look up its child views.
     */
    private View view;
    private String vcode;
    private String uniqueid = "";
    /**
     * Only a Double, a Float or a numeric String extra changes this; any other type, or no extra,
     * leaves it at 0.
     */
    private int status = 0;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.miaimagecodeview, container, false);
        vcode = this.getActivity().getIntent().getExtras().getString("vcode");
        uniqueid = this.getActivity().getIntent().getExtras().getString("uniqueid");
        Object status_ = this.getActivity().getIntent().getExtras().get("status");
        if(status_ instanceof  Double)
            status = ((Double)status_).intValue();
        if(status_ instanceof  Float)
            status = ((Float) status_).intValue();
        if(status_ instanceof String){
            // For example, "2.0" gives 2, while a non-numeric string throws NumberFormatException.
            Double doubleVal = Double.parseDouble((String)status_);
            status = doubleVal.intValue();
        }

        styleComponent(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is reported only once the view exists, because dataChanged writes into it.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String target_component_id, String target_component_name, Object message) {
        MessageModel messageModel = new MessageModel();

        if(message instanceof MessageModel)
            messageModel = (MessageModel)message;

        String trigger_event = messageModel.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("dataChanged")){
            JSONObject dataModel = (JSONObject)messageModel.getMessage();
            Boolean.valueOf(messageModel.getExtra_info().toString()).booleanValue();
            try {
                // Intent extras form the base, and keys from the first data row overwrite them.
                // For example, extra name="A" with row name="B" gives "B". The merged map then
                // replaces row 0.
                HashMap<String, Object> data = Utils.getBundleValues(this.getActivity().getIntent());
                JSONObject entries = dataModel.optJSONArray("data").optJSONObject(0);
                Iterator<String> keys = entries.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    Object value = entries.opt(key);
                    data.put(key,value);
                }
                JSONObject firstData = new JSONObject();
                for(Map.Entry<String,Object> entry:data.entrySet()){
                    firstData.put(entry.getKey(),entry.getValue());
                }
                dataModel.optJSONArray("data").put(0,firstData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MIADataProvider miaDataProvider = new MIADataProvider(getActivity(), dataModel,dataModel.optJSONArray("bindings"), this.getComponent(), null, null, null, false);
            miaDataProvider.bindViewHolder(view, 0);

            try{
                // View changes are posted to the UI thread, because the message may arrive on
                // another thread.
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView code = (ImageView) view.findViewById(R.id.code);
                        TextView code_text = (TextView) view.findViewById(R.id.code_value_lbl);
                        TextView status = (TextView) view.findViewById(R.id.status_key_lbl);
                        code_text.setText(uniqueid);
                        // MIACodeComponent.this.status is the int field; the local TextView named
                        // status hides it inside this block.
                        status.setText(Utils.getLoyaltyLabelByStatus(getContext(), MIACodeComponent.this.status));
                        Bitmap vcodeBitmap = null;
                        // The bitmap is requested at size 360; if encoding fails, null is set and
                        // the image is cleared.
                        try {vcodeBitmap = QRCodeEncoder.encodeVCodeAsBitmap(vcode, 360);} catch (WriterException e) {e.printStackTrace();}
                        code.setImageBitmap(vcodeBitmap);
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onComponentsReady() {
        // Sends "FALSE" as extra info with the request, to the component whose uid
        // onTargetUidRequested returns.
        MessageModel dataRequested = new MessageModel(null, "FALSE", "dataRequested");
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), dataRequested);
    }

}
