/*
 * Mutable holder for one data-source request configuration. It carries the URLs, POST parameters,
 * connection type, data-type code, tag, JSON target class, loading-dialog flag, next value, uid,
 * inline static data and load policy. The no-argument constructor leaves empty URL and parameter
 * lists and empty next and uid. The tag, connection type, JSON type, static data and policy stay
 * null. Of the list getters, only getUrls returns a copy.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.components.policies.MIADataSourceLoadBasePolicy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MIADSConfigurationModel {

    /**
     * Values meant for connectionType.
     */
    public static final String CONNECTION_TYPE_GET = "GET";
    public static final String CONNECTION_TYPE_POST = "POST";
    /**
     * Distinct codes meant for dataType.
     */
    public static final int DATA_TYPE_JSON = 11;
    public static final int DATA_TYPE_IMAGE = 22;
    private ArrayList<String> urls = new ArrayList<String>();
    private List<NameValuePair> post_params = new ArrayList<NameValuePair>();
    private int dataType;
    private String connectionType;
    private String tag;
    private Class json_type;
    private boolean loading_dialog_visible = false;
    private String next = "";
    private String uid = "";
    private JSONObject static_data;

    public MIADataSourceLoadBasePolicy getPolicy() {
        return policy;
    }

    public void setPolicy(MIADataSourceLoadBasePolicy policy) {
        this.policy = policy;
    }

    /**
     * Null unless set by the full constructor or setPolicy.
     */
    private MIADataSourceLoadBasePolicy policy = null;

    public JSONObject getStatic_data() {
        return static_data;
    }

    public void setStatic_data(JSONObject static_data) {
        this.static_data = static_data;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public MIADSConfigurationModel() {
    }

    /**
     * The lists are stored as given, not copied, so later changes the caller makes to them show up
     * here.
     */
    public MIADSConfigurationModel(ArrayList<String> urls, List<NameValuePair> post_params, int dataType, String connectionType, String tag, Class json_type, boolean isLoadDialogVisible, String next, String uid, JSONObject static_data, MIADataSourceLoadBasePolicy policy) {
        this.urls = urls;
        this.post_params = post_params;
        this.dataType = dataType;
        this.connectionType = connectionType;
        this.tag = tag;
        this.json_type = json_type;
        this.loading_dialog_visible = isLoadDialogVisible;
        this.next = next;
        this.uid = uid;
        this.static_data = static_data;
        this.policy = policy;
    }

    public ArrayList<String> getUrls() {
        // A shallow clone, so adding or removing on the returned list leaves the held list
        // unchanged; the String elements are immutable anyway.
        return (ArrayList<String>)urls.clone();
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    /**
     * Appends to the held list itself. If that list came from setUrls or the constructor, the
     * caller's list grows too.
     */
    public void addUrl(String url) {
        urls.add(url);
    }

    /**
     * Unlike getUrls, this returns the held list itself, so changes to it alter the configuration.
     */
    public List<NameValuePair> getPost_params() {
        return post_params;
    }

    public void setPost_params(List<NameValuePair> post_params) {
        this.post_params = post_params;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Class getJson_type() {
        return json_type;
    }

    public void setJson_type(Class json_type) {
        this.json_type = json_type;
    }

    public boolean isLoading_dialog_visible() {
        return loading_dialog_visible;
    }

    public void setLoading_dialog_visible(boolean loading_dialog_visible) {
        this.loading_dialog_visible = loading_dialog_visible;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
