/*
 * An unchangeable record of a component's uid, name, target uid and listener, all set once in the
 * constructor and read through getters.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.listeners.ComponentListener;

public class MIAComponentInfo {

    /**
     * The constructor always overwrites these "" defaults, so a null argument is returned as null
     * by its getter.
     */
    private String uid = "", name = "", targetUid = "";
    private ComponentListener componentListener;

    public MIAComponentInfo(String uid, String name, String targetUid, ComponentListener componentListener){
        this.uid = uid;
        this.name = name;
        this.targetUid = targetUid;
        this.componentListener = componentListener;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public ComponentListener getComponentListener() {
        return componentListener;
    }

}
