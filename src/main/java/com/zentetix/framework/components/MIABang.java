package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

@Signals({
        @Signal({"bang.loadbang", "onComponentsReady"}),//Fired when all components are ready
        @Signal({"bang.willappear_bang_once", "onStartOnce"}),//Just fired the first time onStart is called. Fired at the same time as willappear_bang
        @Signal({"bang.willappear_bang", "onStart"}),//Fired when onStart is called.
        @Signal({"bang.didappear_bang", "onPostResume"}),//Fired when onPostResume is called.
        @Signal({"bang.did_become_active", "onResume"}),//Fired when onResume is called.
        @Signal({"bang.willdisapper_bang", "onPause"}),//Fired when it is going to become invisible (onPause is called).
        @Signal({"bang.diddisapper_bang", "onStop"})//Fired when onStop is called.

})


public class MIABang extends MIABaseComponent {


    // Set on the first onStart so that onStartOnce fires only once. Because the instance is
    // retained, the flag survives configuration changes.
    boolean instantiated = false;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this component across configuration changes, so instantiated is not reset when the
        // activity is recreated.
        setRetainInstance(true);
        // This component has no UI to build, so it reports ready as soon as it is created.
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();
        fireSignal("onComponentsReady", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start both signals fire, with onStartOnce going out before onStart.
        if (!instantiated) {
            instantiated = true;
            fireSignal("onStartOnce", null);
        }

        fireSignal("onStart", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        fireSignal("onResume", null);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        fireSignal("onPostResume", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        fireSignal("onPause", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        fireSignal("onStop", null);
    }

    @Override
    public Object onMessageReceived(String uid, String name, Object message) {
        return null;
    }


}
