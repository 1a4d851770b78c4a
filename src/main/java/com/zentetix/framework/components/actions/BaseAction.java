/*
 * Base class for JSON-configured actions: a subclass is built with the action object, an Activity
 * or a Context, a completion listener and a dispatcher listener, and then execute runs it. Which
 * constructor is used decides whether activity or context is set; the other stays null.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.content.Context;

import com.zentetix.framework.components.listeners.DispatcherListener;

import org.json.JSONObject;

abstract public class BaseAction {

    /**
     * The empty default is replaced by whatever the constructor receives, including null.
     */
    protected JSONObject action = new JSONObject();
    protected Activity activity;
    protected OnActionListener onActionListener;
    protected DispatcherListener dispatcherListener;
    protected Context context;

    public interface OnActionListener {
        /**
         * res is the result text of the action, such as a response body.
         */
        void onActionComplete(String res);
    }

    public BaseAction(JSONObject action, Activity activity, OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        this.action = action;
        this.activity = activity;
        this.onActionListener = onActionListener;
        this.dispatcherListener = dispatcherListener;
    }

    public BaseAction(JSONObject action, Context context, OnActionListener onActionListener, DispatcherListener dispatcherListener) {
        this.action = action;
        this.context = context;
        this.onActionListener = onActionListener;
        this.dispatcherListener = dispatcherListener;
    }

    public JSONObject getAction() {
        return action;
    }

    public void setAction(JSONObject action) {
        this.action = action;
    }

    /**
     * Get the action settings and execute the action.
     */
    public abstract void execute();

}
