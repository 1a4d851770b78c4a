/*
 * Hosts one child component container inside a full-size FrameLayout and swaps it on request. A
 * "present" message, or the present receptor, installs a container by replacing the child
 * fragment, runs the transaction at once, then resumes the container. A repeated "present" message
 * from the same sender only resumes the container already shown. Activity results go to the
 * current container, and the other receptors write JSON into the activity's intent extras or pass
 * data to the enclosing container.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

@Receptors({
        @Receptor({"controller_host.present", "hostPresent"}),
        @Receptor({"controller_host.set_context", "hostSetContext"}),
        @Receptor({"controller_host.send_data", "hostSendData"}),
})
@Signals({
        @Signal({"controller_host.did_present", "onDidPresent"}),
        @Signal({"controller_host.did_dismiss", "onDidDismiss"})
})
public class MIAControllerHost extends MIABaseComponent {

    private FrameLayout frameLayout;
    // Sender id of the last "present" message that installed a container. It is compared ignoring
    // case to detect a repeat request.
    private String lastIdReceived = null;

    @Override
    public boolean hasUI() {
        return true;
    }

    // The container currently shown in frameLayout. It is null until the first present.
    private MIABaseComponentContainer miaBaseComponentContainer = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        frameLayout = new FrameLayout(getContext());
        // replace() targets the host view by this id, so it must be set before any container is
        // presented.
        frameLayout.setId(R.id.controller_host);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout != null ? frameLayout : new View(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Readiness is signalled only after the view exists, because presenting a container needs
        // frameLayout.
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String from, String message_type, Object data) {
        MessageModel request = new MessageModel();
        if (data instanceof MessageModel) {
            request = (MessageModel) data;
        }
        if (request.getTrigger_event().equalsIgnoreCase("present") && request.getMessage() != null && request.getMessage() instanceof MIABaseComponentContainer) {
            // Same sender as last time, so the existing container is only resumed rather than
            // added again.
            if (lastIdReceived != null && lastIdReceived.equalsIgnoreCase(request.getSender_component_id())) {
                if (miaBaseComponentContainer != null) {
                    miaBaseComponentContainer.onResume();
                }
            } else {
                // Only this message path records the sender; hostPresent swaps containers without
                // updating lastIdReceived.
                lastIdReceived = request.getSender_component_id();
                presentNewController(request.getMessage());
            }
        }
        return null;
    }

    @Override
    public void onComponentsReady() {

    }

    private void presentNewController(Object component_host) {
        if (component_host != null && component_host instanceof MIABaseComponentContainer) {
            miaBaseComponentContainer = (MIABaseComponentContainer) component_host;
            // commitAllowingStateLoss lets the swap go through even after state has been saved.
            // executePendingTransactions runs it synchronously, so the container is attached
            // before its onResume is called.
            getChildFragmentManager().beginTransaction().replace(frameLayout.getId(), miaBaseComponentContainer, miaBaseComponentContainer.getInstance_id()).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
            miaBaseComponentContainer.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presented container gets the result before the default handling in super runs.
        if (miaBaseComponentContainer != null) {
            miaBaseComponentContainer.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hostPresent(Object data) {
        presentNewController(data);
    }

    private void hostSetContext(Object data) {
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            HashMap<String, Object> map = JSONUtils.JSONObjectToHashMap(json);
            Intent intentBundle = getActivity().getIntent();
            Utils.copyBundleValues(map, intentBundle);
        }
    }

    private void hostSendData(Object data) {
        // Passes the data to the container that holds this host, not to the container it presents.
        getMiaBaseComponentContainer().receiveData(data);
    }
}
