package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.framework.core.UserData;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the signed-in user's profile: one label per stored user field (the session token left
 * out), tagged with the field's key so the component's style rules reach it. It is rebuilt on
 * resume, so a sign-in made meanwhile shows at once.
 */
public class MIAProfileViewComponent extends MIABaseComponent {

    private LinearLayout container;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return container;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        componentIsReady();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the labels of the last resume so no field shows twice.
        container.removeAllViews();

        // A TreeMap lists the labels sorted by key, the same order on every resume. Removing the
        // token changes only this copy.
        Map<String, String> userData = new TreeMap<>(UserData.getInstance(getContext()).getAllUserData());
        userData.remove(UserData.KEY_TOKEN);

        for (Map.Entry<String, String> entry : userData.entrySet()) {
            TextView label = new TextView(getContext());
            label.setTag(entry.getKey());
            label.setText(entry.getValue());
            container.addView(label);
        }

        // Styled after the labels are added so the new labels are included.
        styleComponent(container);
    }

    @Override
    public Object onMessageReceived(String component_uid, String component_n, Object event) {
        return null;
    }

    @Override
    public void onComponentsReady() {
    }
}
