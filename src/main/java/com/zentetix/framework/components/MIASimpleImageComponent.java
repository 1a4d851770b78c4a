/*
 * Shows a LazyImageView as its whole UI, styled from the component definition. It reports
 * readiness once the view exists and handles no messages.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.core.LazyImageView;

public class MIASimpleImageComponent extends MIABaseComponent {

    public boolean hasUI() {
        // * The MIASimpleImageComponent DOES create a TYPE OF UI
        return true;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LazyImageView imageView = new LazyImageView(this.getContext());

        styleComponent(imageView);
        return imageView;
    }

    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Readiness is signalled here rather than in onCreate, so it only follows a successful
        // onCreateView.
        componentIsReady();
    }

    public Object onMessageReceived(String component_uid, String component_n, Object event) {
        return null;
    }

    public void onComponentsReady() {
    }
}
