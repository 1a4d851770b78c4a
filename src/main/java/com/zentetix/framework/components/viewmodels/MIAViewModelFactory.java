/*
 * Looks up a view model by id and optionally runs its createView and then its bindView on the
 * given view, returning whatever view createView produced.
 */
package com.zentetix.framework.components.viewmodels;

import android.view.View;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.ViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MIAViewModelFactory
 */
public class MIAViewModelFactory {

    private MIABaseViewModel miaBaseViewModel;

    public View updateViewModel(JSONObject options, JSONObject data, View givenView, String view_model_id, JSONArray styles, JSONArray bindings, boolean create, boolean bind) {

        // Without an id the view passes through untouched, and a null view yields null before any
        // lookup.
        if (view_model_id == null) return givenView;
        if (givenView == null) return null;

        miaBaseViewModel = Factory.of(ViewModel.class).getViewModel(view_model_id);

        // An id with no view model also returns the view unchanged.
        if (miaBaseViewModel == null) return givenView;

        if (create) {
            givenView = miaBaseViewModel.createView(givenView, options, data, styles, bindings);
        }

        if (bind) {
            miaBaseViewModel.bindView(givenView, options, data, styles, bindings);
        }

        return givenView;
    }
}
