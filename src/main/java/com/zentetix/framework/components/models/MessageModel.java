/*
 * Carries one message between two components: a payload and extra info of any type, the event that
 * triggered it, and the sender's id and name. Sender id and name are set through their setters
 * after construction. Every field starts as an empty string, so getters return "" rather than null
 * until a value is set, unless null itself is passed in.
 */
package com.zentetix.framework.components.models;

import android.util.Log;

/**
 * MessageModel
 * <p/>
 * Rappresenta un messaggio scambiato tra due componenti
 * <p/>
 */
@SuppressWarnings("unused")
public class MessageModel {

    private Object message = "";
    private Object extra_info = "";
    private String sender_component_id = "";
    private String sender_component_name = "";
    private String trigger_event = "";

    public MessageModel() {

    }

    /**
     * Sets only payload, extra info and event; sender id and name stay empty until set.
     */
    public MessageModel(Object message, Object extra_info, String trigger_event) {
        super();
        this.message = message;
        this.extra_info = extra_info;
        this.trigger_event = trigger_event;
    }

    public String getSender_component_id() {
        return sender_component_id;
    }

    public void setSender_component_id(String sender_component_id) {
        this.sender_component_id = sender_component_id;
    }

    public String getSender_component_name() {
        return sender_component_name;
    }

    public void setSender_component_name(String sender_component_name) {
        this.sender_component_name = sender_component_name;
    }

    public String getTrigger_event() {
        return trigger_event;
    }

    public void setTrigger_event(String trigger_event) {
        this.trigger_event = trigger_event;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Object getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(Object extra_info) {
        this.extra_info = extra_info;
    }

    @Override
    public String toString() {
        // No separator comes between a value and the next label, e.g. "message : hiextra_info :
        // ...".
        return "message : " + message + "extra_info : " + extra_info + "sender_component_id : " + sender_component_id + "sender_component_name : " + sender_component_name + "trigger_event : " + trigger_event;
    }

    /**
     * Logs toString() at debug level, tagged with the runtime class's simple name, so a subclass
     * logs under its own name.
     */
    public void print() {
        Log.d(getClass().getSimpleName(), this.toString());
    }
}
