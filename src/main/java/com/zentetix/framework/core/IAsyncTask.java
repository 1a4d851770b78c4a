/*
 * Contract for a REST query task: HTTP and HTTPS base URLs, two timeouts both 10000, a query call,
 * request setup and a hook receiving parsed rows.
 */
package com.zentetix.framework.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IAsyncTask {
	
	String BASEURI = "http://api.appservice.example/";
	String BASEURL = "http://api.appservice.example/v2/";
	String BASEURL_HTTPS = "https://api.appservice.example/v2/";
	/**
	 * IApis passes this "userid" key to IPConstants.getKeySafely when building its CDN URLs.
	 */
	String APP_UNIQUEID = "userid";
	int WAIT_RESPONSE_TIMEOUT = 10000;
	int CONNECTION_TIMEOUT = 10000;
	String queryRESTurl(final Activity act,final String url,final View view,final ProgressDialog pd);
	String setupRequest();
	void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> data);
}
