package com.zentetix.framework.components.policies;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * MIADataSourceLoadBasePolicy
 *
 * Classe base per definire l'adapter policy tra un actionComponent e un dataSourceComponent
 *
 */
public abstract class MIADataSourceLoadBasePolicy {
    abstract public JSONObject getData(Context mContext, String contentFile);
    /**
     * Lets a policy rewrite the request URL before loading.
     */
    public abstract String ovverrideUrl(String url);
    /**
     * Lets a policy replace the connection type string.
     */
    public abstract String ovverrideConnectionType(String http);
    public abstract HashMap<String, String> getHttpHeaders();
}
