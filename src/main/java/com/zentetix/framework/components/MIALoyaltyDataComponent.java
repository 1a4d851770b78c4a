/*
 * A component with no view that is retained across configuration changes and reports itself ready
 * as soon as it is created. Incoming messages are unwrapped as MessageModel and matched on their
 * trigger event, and every message returns null.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;

/**
 * Loyalty data component without UI.
 */

public class MIALoyaltyDataComponent extends MIABaseComponent {


    public MIALoyaltyDataComponent() {
    }
	
	
    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    //receives the incoming events
    @Override
    public Object onMessageReceived(String cmp_id, String cmp_name, Object message) {
        MessageModel request =  new MessageModel();
        // A message that is not a MessageModel is replaced by a fresh MessageModel before its
        // trigger event is read.
        if(message instanceof MessageModel){
            request = (MessageModel)message;
        }




        String trigger_event = request.getTrigger_event();
        if(trigger_event.equalsIgnoreCase("case1")){

        }else if(trigger_event.equalsIgnoreCase("case2")){

        }

        return null;
    }
}
