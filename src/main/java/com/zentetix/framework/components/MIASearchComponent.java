package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "search.begin_with_event" receptor to beginSearchWithEvent, which replaces the stored
 * filters with the incoming event's value.
 */
@Receptors({
        @Receptor({"search.begin_with_event", "beginSearchWithEvent"})
})
@Signals({
        // Both names here are fired by this class: onStorageDidChange from onStorageDidChange()
        // and the filter set from beginSearchWithEvent.
        @Signal({"search.storage_did_change", "onStorageDidChange"}),
        @Signal({"search.filters", "onFilter"})
})
public class MIASearchComponent extends MIABaseComponent {

    // * HERE GOES ALL THE VARS & CONSTS OF THIS CLASS
    private JSONObject default_filters;
    // Stays null only if reading "args" throws; optString returns an empty string when the key is
    // absent.
    private String datasource_uid = null;
    private String datasourceFilterParamName = null;

    public boolean hasUI() {
        // * The MIASearchComponent DOES NOT create any UI
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // * 1--- CHECK IF THERE ARE A DATASOURCE FILTER PARAM NAME AND SAVE THE IT
        try {
            // If "args" is missing, optJSONObject returns null and the chained call throws, so the
            // catch leaves the name null.
            datasourceFilterParamName = getComponent().optJSONObject("args").optString("datasource_filter_param_name");
        } catch (Exception e1) {
           datasourceFilterParamName = null;
        }

        // * 2--- COLLECT THE DEFAULT FILTERS
        try {
            // optJSONObject returns null when "default_filters" is absent without throwing, so
            // that case falls back to an empty object.
            default_filters = getComponent().optJSONObject("args").optJSONObject("default_filters");
            if (default_filters == null) {
                default_filters = new JSONObject();
            }
        } catch (Exception ep2) {
            default_filters = new JSONObject();
        }

        // * 3--- COLLECT THE UID OF THE DATASOURCE RELATED
       try {
            // The uid is also what reloadDataSource uses to look up the datasource, so both must
            // agree.
            datasource_uid = getComponent().optJSONObject("args").optString("datasource_uid");
        } catch (Exception e) {
            datasource_uid = null;
        }

        // * REGISTER THIS COMPONENT TO THE DISPATCHER/OBSERVER
        this.getMiaBaseComponentContainer().getDispatcher().registerComponent(
                this.onUidRequested(),
                this.onNameRequested(),
                this.datasource_uid,
                this
        );

        // Signal readiness only after the fields are read and the component is registered.
        componentIsReady();
    }

    public void onComponentsReady() {
    }

    // Handles "getFilters", "setFilter" and "clearFilters"; only "getFilters" returns a non-null
    // object.
    public Object onMessageReceived(String sender_uid, String sender_name, Object event) {

        // * [MSG_MODEL]
        MessageModel msg_model = new MessageModel();

        // Any other event type falls back to an empty MessageModel, whose trigger event decides
        // which branch runs.
        if (event instanceof MessageModel) {
            msg_model = (MessageModel) event;
        }

        // * 0--- CHOICE WHAT TYPE OF EVENT WE'VE GOT
        // * #1 ::: getFilters e' l'evento utilizzato per richiedere al componente di search un filtro
        // * Si precisa che il filtro ritornato dal SearchComponent estrae il parametro con il nome utilizzato
        //  * e ne restituisce il valore secondo la logica sottostante:
        // * 1 - Controlla se l'oggetto default_filters e' semplice, ovvero NON con piu' proprieta'
        //   2 - in questo caso controlla se l'unica proprieta' dell'oggetto e' QUELLA richiesta
        //   3 - se lo e' allora resituisce il VALORE di quella proprieta' (o una STRINGA VUOTA se non valorizzata)
        // * 4 - altrimenti il valore assegnato e' una STRINGA VUOTA CODIFICATA
        JSONObject rt_filters = null;

        // * #3 :: setFilter e' l'evento utilizzato per settare il filtro di ricerca
        //          si precisa che il filtro e' un JSONOBJECT inviato nel Message di MessageModel
        if (msg_model.getTrigger_event().equalsIgnoreCase("getFilters")) {

            // * Search Params ritorna un JSONOBJECT di default
            rt_filters = new JSONObject();

            String prop_name = datasourceFilterParamName;
            String prop_value = "";

            // Only a single-key filter whose key matches the param name (case-insensitive) gives a
            // raw value; any other shape yields the encoded empty string.
            if (default_filters.length() == 1 && default_filters.keys().next().equalsIgnoreCase(prop_name)) {
                if (default_filters.opt(prop_name) != null && default_filters.optString(prop_name).length() > 0) {
                    // Reads by the stored key rather than prop_name, so a case difference between
                    // the two still finds the value.
                    prop_value = default_filters.optString( (String) default_filters.keys().next() );
                } else {
                    prop_value = "";
                }

            } else {
                // Here prop_value is still "", so the returned value is the encoder's form of an
                // empty string.
                prop_value = JSONParser.getInstance().encode(prop_value);
            }

            try {
                // A null prop_name makes put throw JSONException, and the caller then gets an
                // empty object.
                rt_filters.put(prop_name, prop_value);
            } catch (JSONException je1) {
                je1.printStackTrace();
            }

        } else if (msg_model.getTrigger_event().equalsIgnoreCase("setFilter")) {

            Object msg_model_ex_pl = msg_model.getMessage();

            if (msg_model_ex_pl != null && msg_model_ex_pl instanceof JSONObject) {

                JSONObject ext_filters = (JSONObject) msg_model_ex_pl;

                Iterator<String> ext_filters_keys = ext_filters.keys();
                while (ext_filters_keys.hasNext()) {
                    String ext_filter_key = ext_filters_keys.next();
                    Object ext_filter_value = ext_filters.opt(ext_filter_key);

                    // Only keys already present in default_filters are updated, and only with
                    // String values; new keys and non-strings are dropped.
                    if (default_filters.has(ext_filter_key) && ext_filter_value != null && ext_filter_value instanceof String) {
                        String ext_filter_value_str = (String) ext_filter_value.toString();
                        Logger.onChannel(Channel.DEBUG, "# Component MIASEARCHCOMPONENT RECEIVED ::: " + ext_filter_key + ", " + ext_filter_value_str);

                        try {
                            default_filters.put(ext_filter_key, ext_filter_value_str);
                        } catch (JSONException je1) {
                            je1.printStackTrace();
                        }
                    }
                }

                // * 2--- LO SCOPO QUI E' DI CONTROLLARE SE DOPO AVER RACCOLTO L'EVENTO SI DEVE FARE PARTIRE LA RICHIESTA AL DATASOURCE
                String extra_info = null;
                // A missing extra info counts as empty, which triggers a reload.
                if (msg_model.getExtra_info() != null) {
                    extra_info = msg_model.getExtra_info().toString();
                } else {
                    extra_info = "";
                }
                // "dontRequestData" lets a caller stage several filter changes without reloading
                // each time.
                if (extra_info.equalsIgnoreCase("dontRequestData")) {
                    return null;
                } else {
                    // * a questo punto dovremo notificare al datasource di fare una reload
                    MessageModel msg = new MessageModel();
                    // Asks the component named "data_source" to reload; extra info "FALSE" is
                    // passed along with the request.
                    msg.setTrigger_event("dataRequested");
                    msg.setExtra_info("FALSE");
                    this.getDispatcher().dispatchMessageByComponentName("data_source", msg);
                }

            }
        } else if (msg_model.getTrigger_event().equalsIgnoreCase("clearFilters")) {
            try {
                // Resets to the configured defaults; filters changed by setFilter or
                // beginSearchWithEvent are discarded.
                default_filters = getComponent().optJSONObject("args").optJSONObject("default_filters");
                if (default_filters == null) {
                    default_filters = new JSONObject();
                }
            } catch (Exception ep2) {
                default_filters = new JSONObject();
            }
        }

        // Stays null for every event except "getFilters".
        return rt_filters;
    }

    private void beginSearchWithEvent(Object event) {
        if (event != null && event instanceof JSONObject) {

            // * non dobbiamo ovviamente fare nulla perche' l'oggett default filters rappresenta e determinera' la ricerca
            if (default_filters != null && default_filters == event) {
                return;
            }

            // * 1--- SUPPONENDO CHE QUELLO CHE ARRIVA NON SIA GIA' IL FILTRO DA SETTARE, ovvero ritenendo NOF il precedente
            // confronto valido
            try {
                // The previous filters are replaced with a single key, not merged.
                default_filters = new JSONObject();
                default_filters.put(datasourceFilterParamName, ((JSONObject) event).opt(datasourceFilterParamName));

                // Also writes the value into the activity's intent so later screens started from
                // it can read the filter.
                Utils.copyBundleValue(datasourceFilterParamName, ((JSONObject) event).opt(datasourceFilterParamName), getActivity().getIntent());

            } catch (JSONException jexcep) {
                jexcep.printStackTrace();
            }

            this.fireSignal("onFilter", default_filters);

            // * 2--- RELOAD DATA DATASOURCE
            this.reloadDataSource();
        }
    }

    private void reloadDataSource() {
       // The cast assumes the component with datasource_uid is an MIADataSource; any other type
       // throws ClassCastException.
       MIADataSource datasource = (MIADataSource) this.getMiaBaseComponentContainer().getComponentById(datasource_uid);

        if (datasource != null) {
            datasource.reloadDSExternally();
        }
    }

    public void onStorageDidChange() {
        this.fireSignal("onStorageDidChange", null);
    }
}
