/*
 * Offers sort choices and reloads a data source with the chosen one. At creation it reads navbar
 * ids, a data source id, the sorting options and a default index from args. The "list_sorter.show"
 * receptor opens a list dialog of localized option labels. Choosing an option other than the
 * current one stores its value and fires list_sorter.send. Any choice then asks the MIADataSource
 * with the configured id to reload. Runtime messages are ignored.
 */
package com.zentetix.framework.components;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.StringUtils;
import com.zentetix.framework.utils.UXUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@Receptors({
        @Receptor({"list_sorter.show", "sorterShow"})
})
@Signals({
        @Signal({"list_sorter.send", "onSend"})
})
public class MIAListSorter extends MIABaseComponent {
    private String navbarComponentId;
    private String navbarButtonId;
    private String datasourceComponentId;
    private JSONArray sortingOptions;
    private String selectedSortingValue;
    // Index of the current option, replaced by each new pick; -1 matches no dialog position.
    private int defaultSortIndex;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        try {
            // A missing key gives the text "null" through string concatenation, while a missing
            // args object throws and leaves an actual null.
            navbarComponentId = "" + getComponent().optJSONObject("args").opt("navbar_component_id");
        } catch (Exception e) {
            navbarComponentId = null;
        }

        try {
            navbarButtonId = "" + getComponent().optJSONObject("args").opt("navbar_button_id");
        } catch (Exception e) {
            navbarButtonId = null;
        }

        try {
            datasourceComponentId = "" + getComponent().optJSONObject("args").opt("datasource_component_id");
        } catch (Exception e) {
            datasourceComponentId = null;
        }

        try {
            sortingOptions = getComponent().optJSONObject("args").optJSONArray("sorting_options");
        } catch (Exception e) {
            sortingOptions = null;
        }

        try {
            // optInt yields 0 for an absent key, so the first option counts as current; only a
            // missing args object gives -1.
            defaultSortIndex = getComponent().optJSONObject("args").optInt("default_sort_index");
        } catch (Exception e) {
            defaultSortIndex = -1;
        }

        componentIsReady();
    }


    @Override
    public Object onMessageReceived(String uid, String name, Object message) {
        return null;
    }

    // Labels are built in option order, so the clicked position maps straight back to the option
    // at that index.
    private void sorterShow(Object object) {
        CharSequence[] charSequences = new CharSequence[sortingOptions.length()];

        for (int i = 0; i < sortingOptions.length(); i++) {
            JSONObject jsonObject = sortingOptions.optJSONObject(i);

            charSequences[i] = StringUtils.localizeRaw(getContext(), jsonObject.optString("option"));
        }

        UXUtils.showListDialog(getActivity(), "<Sort Title Test: Localize!>", "<Sort Subtitle Test: Localize!>",
                charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the option already current sends nothing, e.g. with index 0,
                        // tapping 2 sends option 2's value and stores 2.
                        if (defaultSortIndex != which) {
                            defaultSortIndex = which;
                            selectedSortingValue = sortingOptions.optJSONObject(defaultSortIndex).optString("value");
                            fireSignal("onSend", selectedSortingValue);
                        }
                        dialog.dismiss();
                        // The reload runs for every choice, including an unchanged one.
                        MIAListSorter.this.reloadDataSource();
                    }
                });
    }

    private void reloadDataSource() {
        // The cast expects the component registered under this id to be a MIADataSource; a missing
        // one skips the reload.
        MIADataSource miaDataSource = (MIADataSource) getMiaBaseComponentContainer().getComponentById(datasourceComponentId);
        if (miaDataSource != null) {
            miaDataSource.reloadDSExternally();
        }
    }
}
