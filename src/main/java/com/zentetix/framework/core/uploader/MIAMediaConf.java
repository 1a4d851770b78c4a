package com.zentetix.framework.core.uploader;

import java.util.Hashtable;

/**
 * Where picked media is uploaded to and the form fields sent with it.
 */
public class MIAMediaConf {

    private String url;
    private Hashtable<String, String> params;

    public MIAMediaConf() {
        // No url and an empty, modifiable table.
        this(null, new Hashtable<String, String>());
    }

    public MIAMediaConf(String url, Hashtable<String, String> params) {
        this.url = url;
        // The table is stored as given, and getParams returns that same object.
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Hashtable<String, String> getParams() {
        return params;
    }

}
