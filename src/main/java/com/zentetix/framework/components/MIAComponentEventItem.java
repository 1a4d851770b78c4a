/*
 * A plain holder linking a component id to a UI view id and a listener id, with getters and
 * setters for each.
 */
package com.zentetix.framework.components;

public class MIAComponentEventItem {

    private String componentId = "";
    private String uiViewId = "";
    private String componentListenerId = "";

    /**
     * All three fields stay "" here, so getters return null only if a setter or the other
     * constructor was passed null.
     */
    public MIAComponentEventItem(){

    }

    public MIAComponentEventItem(String componentId, String uiViewId, String componentListenerId){
        this.componentId = componentId;
        this.uiViewId = uiViewId;
        this.componentListenerId = componentListenerId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getUiViewId() {
        return uiViewId;
    }

    public void setUiViewId(String uiViewId) {
        this.uiViewId = uiViewId;
    }

    public String getComponentListenerId() {
        return componentListenerId;
    }

    public void setComponentListenerId(String componentListenerId) {
        this.componentListenerId = componentListenerId;
    }

}
