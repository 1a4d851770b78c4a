/*
 * Loads favorites of one stored category from the local SQLite database and feeds them to a list
 * component, and lets the user remove entries after a confirmation. Creation reads its settings
 * from args, resolves sibling components by id, reports ready and fires onDidLoad. onStart loads
 * the data; each onComponentsReady reloads it when behaviour is show_faves, fires onFaves and
 * onDictionaries, and sends a setData message to components named mia.list. Removal, requested by
 * message, by index or by item, shows a dialog and, after OK, deletes the row and refreshes by
 * running onComponentsReady again.
 */
package com.zentetix.framework.components;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.SQLiteHelper;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.ReceptorNotImplementedException;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.UXUtils;
import com.zentetix.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

@Receptors({
        @Receptor(value = {"update_list", "updateList"}),
        @Receptor(value = {"fav.emit_faves_dictionaries", "emitDictionaries"}),
        @Receptor(value = {"fav.perform_action", "performAction"}),
        @Receptor(value = {"fav.delete_item_at_index", "deleteItemAt"})
})
@Signals({
        @Signal(value = {"fav.container_did_load", "onDidLoad"}),
        @Signal(value = {"fav.data_saved", "onDataSaved"}),
        @Signal(value = {"fav.faves", "onFaves"}),
        @Signal(value = {"fav.dictionaries", "onDictionaries"})
})
public class MIAFavorites extends MIABaseComponent {

    private MIARecyclerViewComponent miaRecyclerViewComponent;
    private MIADataSource miaDataSource;
    private MIANoDataViewComponent miaNoDataViewComponent;
    private MIADetailSegueComponent miaDetailSegueComponent;
    private MIASegueToInstanceComponent miaSegueToInstanceComponent;

    // Settings from args; each keeps its empty or zero default when its key is missing or args
    // cannot be read.
    private String list_component_id = "";
    private String data_source_id = "";
    private String behaviour = "";
    private String no_result_director_id = "";
    private String fave_removed_message = "";
    private String uniqueness_field = "";
    // Parsed from a numeric string, so "3.0" becomes 3.
    private int save_action_tag = 0;
    private String fave_saved_message = "";
    private String detail_segue_id = "";
    // Category passed to getFavorites, with fav_ removed at creation.
    private String storage_path = "";
    private int segue_to_instance_id = 0;

    // Last loaded favorites as JSON; null until the first successful load, and left unchanged when
    // a later load throws.
    private JSONArray data = null;
    // Set once onComponentsReady has run, so onResume refreshes only after that first full start.
    private boolean alreadyStarted = false;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each setting is read in its own try block, so a missing args object or one bad value
        // only leaves that field at its default.
        try {
            list_component_id = getComponent().optJSONObject("args").optString("list_component_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            data_source_id = getComponent().optJSONObject("args").optString("data_source_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            behaviour = getComponent().optJSONObject("args").optString("behaviour");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            no_result_director_id = getComponent().optJSONObject("args").optString("no_result_director_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fave_removed_message = getComponent().optJSONObject("args").optString("fave_removed_message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            uniqueness_field = getComponent().optJSONObject("args").optString("uniqueness_field");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing key gives an empty string, parseFloat throws, and the tag stays 0.
            save_action_tag = (int)Float.parseFloat(getComponent().optJSONObject("args").optString("save_action_tag"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fave_saved_message = getComponent().optJSONObject("args").optString("fave_saved_message");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            detail_segue_id = getComponent().optJSONObject("args").optString("detail_segue_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Example: fav_locations becomes locations, which updateFavorites later rewrites to
            // location; replace removes every occurrence of fav_, not only a leading one.
            storage_path = getComponent().optJSONObject("args").optString("storage_path").replace("fav_", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            segue_to_instance_id = (int)Float.parseFloat(getComponent().optJSONObject("args").optString("segue_to_instance_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        alreadyStarted = false;

        // These casts assume each id resolves either to null or to a component of the matching
        // type.
        miaRecyclerViewComponent = (MIARecyclerViewComponent)getMiaBaseComponentContainer().getComponentById(list_component_id);
        miaDataSource = (MIADataSource)getMiaBaseComponentContainer().getComponentById(data_source_id);
        miaNoDataViewComponent = (MIANoDataViewComponent)getMiaBaseComponentContainer().getComponentById(no_result_director_id);
        miaDetailSegueComponent = (MIADetailSegueComponent)getMiaBaseComponentContainer().getComponentById(detail_segue_id);
        // The numeric id is turned back into text for the lookup, so the default 0 looks up the id
        // "0".
        miaSegueToInstanceComponent = (MIASegueToInstanceComponent)getMiaBaseComponentContainer().getComponentById(segue_to_instance_id + "");

        // Readiness is reported before onDidLoad fires.
        componentIsReady();

        fireSignal("onDidLoad", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only fills the data field; nothing is sent to the list until onComponentsReady.
        updateFavorites();
    }

    @Override
    public Object onMessageReceived(String componentUid, String componentName, Object trigger) {

        // A trigger that is not a MessageModel is replaced by an empty model, whose event is then
        // compared with the names below.
        MessageModel request = new MessageModel();

        if(trigger instanceof MessageModel){
            request = (MessageModel) trigger;
        }

        String trigger_event = request.getTrigger_event();

        if(trigger_event.equalsIgnoreCase("removeFav")){

            // Only a String extra info is taken as the unique id; anything else makes removeFav do
            // nothing.
            if(request.getExtra_info() != null && request.getExtra_info() instanceof String) {
                String uniqueid = request.getExtra_info().toString();
                removeFavByUniqueId(uniqueid);
            }

        }else if(trigger_event.equalsIgnoreCase("isFavorites")) {
            // Any isFavorites query is answered with the string YES; every other event returns
            // null.
            return "YES";
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped until onComponentsReady has run once, so the first resume does not refresh on
        // its own.
        if(alreadyStarted) {
            onComponentsReady();
        }
    }

    @Override
    public void onComponentsReady() {
        // Data is reloaded and signalled first, then the same array is sent to mia.list as
        // setData; data may still be null if nothing has been loaded.
        updateList(null);
        MessageModel setData = new MessageModel();
        setData.setTrigger_event("setData");
        setData.setMessage(data);
        // Every component whose name matches mia.list ignoring case receives this message.
        getDispatcher().dispatchMessageByComponentName("mia.list", setData);
        alreadyStarted = true;
    }

    private void updateFavorites(){

        // Only the show_faves behaviour loads anything; with any other behaviour data stays as it
        // was.
        if(behaviour.equalsIgnoreCase("show_faves")){
            // The rewrite is stored back into the field, so later loads use location directly.
            if(storage_path.equalsIgnoreCase("locations")){
                storage_path = "location";
            }
            try {
                SQLiteHelper db = SQLiteHelper.getInstance(getActivity());
                Cursor cursor = db.getFavorites(storage_path);
                // The converted cursor rows replace the previous data only when no exception is
                // thrown.
                data = Utils.JSONConverter(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void removeFavByUniqueId(final String uniqueid){
        // The dialog is shown via runOnUiThread, so this method can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                UXUtils.showOkDialog(getActivity(), getContext().getResources().getString(R.string.favorite_cancel_alert_title), getContext().getResources().getString(R.string.favorite_cancel_alert_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteHelper db = SQLiteHelper.getInstance(getActivity());
                        db.deleteFavorite(uniqueid);
                        dialog.dismiss();
                        onComponentsReady();
                    }
                });
            }
        });
    }

    private void updateList(Object trigger) {
        updateFavorites();
        // Both signals carry the freshly loaded array, which is null when nothing has ever been
        // loaded.
        fireSignal("onFaves", data);
        emitDictionaries(data);
    }

    private void emitDictionaries(Object data) {
        // The guard reads the field while the signal carries the parameter; called from updateList
        // both are the same array, so nothing is emitted while no favorites are loaded.
        if (this.data != null) {
            fireSignal("onDictionaries", data);
        }
    }

    private void performAction(Object item) {
        // Every call throws ReceptorNotImplementedException naming this class and performAction.
        throw new ReceptorNotImplementedException(getClass().getSimpleName(), "performAction");
    }

    private void deleteItemAt(Object indexObject) {
        if (indexObject != null) {
            if (indexObject instanceof Integer) {
                int index = Integer.parseInt(indexObject + "");

                // The index must lie inside data. Example: with three favorites, 2 removes the
                // entry holding the third uniqueid, while 3 or -1 does nothing.
                if (index >= 0 && data != null && data.length() > index) {
                    JSONObject item = data.optJSONObject(index);
                    removeFavByUniqueId(item.optString("uniqueid"));
                }
            } else if (indexObject instanceof JSONObject) {
                JSONObject item = (JSONObject)indexObject;

                // JSONObject items are matched by reference, not by content, so only an object
                // taken from the current data array is found; a copy or an item from an earlier
                // load leaves index at -1.
                int index = -1;

                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject current = data.optJSONObject(i);
                        if (current == item) {
                            index = i;
                            break;
                        }
                    }
                }

                // The found index re-enters as an Integer; -1 fails the bounds check and nothing
                // is removed.
                deleteItemAt(index);
            }
        }
    }
}
