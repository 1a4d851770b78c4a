/*
 * Loads a JSON data set for the components that target this non-visual component and hands it to
 * them. A load starts from a dataRequested, getValue or filterDataWithArgs message or from a
 * reload receptor. It gathers filter parameters from the targets, builds a URL from the
 * component's args.api settings and starts an HttpBackgroundThread with this class as its
 * listener. A successful download is parsed off the UI thread by AsyncDataDispatcher into the
 * shared dataModel. A "next" load appends to dataModel, and any other load replaces it. The result
 * is then broadcast to every target as a dataChanged message, and signals are fired. A failed or
 * empty download falls back to the cache policy built from args.caching, or else sends
 * errorCodeReceived to the error views, while the locked flag stops overlapping dataRequested
 * loads.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.components.policies.MIADataSourceLoadBasePolicy;
import com.zentetix.framework.core.AppPreference;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.HttpCode;
import com.zentetix.framework.core.JSONParser;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.core.policies.BasePolicy;
import com.zentetix.framework.core.policies.BasePolicyCallbacks;
import com.zentetix.framework.core.policies.HttpReadOnlyPolicy;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.JSONUtils;
import com.zentetix.framework.utils.LocaleUtils;
import com.zentetix.framework.utils.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each entry pairs a receptor name with the name of a method of this class that takes one Object,
 * for example data_source.reload with reloadDS.
 */
@Receptors({
        @Receptor({ "data_source.add_parameters", "addParameters" }),
        @Receptor({ "data_source.select_data_from_button", "selectDataFromButton" }),
        @Receptor({ "data_source.reload", "reloadDS" }),
        @Receptor({ "data_source.ask_item_at", "askItemAt" }),
        @Receptor({ "data_source.item_at", "itemAt" }),
        @Receptor({ "data_source.selected_data_at_index", "selectDataAtIndex" }),
        @Receptor({ "data_source.reset", "resetDS" })
})
@Signals({
        // The second string of each entry is the name this class passes to fireSignal, for example
        // fireSignal("onError", null) at the end of dispatchError raises data_source.error.
        @Signal({ "data_source.did_reload", "onDidReload" }),
        @Signal({ "data_source.did_load_next", "onDidLoadNext" }),
        @Signal({ "data_source.error", "onError" }),
        @Signal({ "data_source.start_loading", "onStartLoading" }),
        @Signal({ "data_source.loaded_first_time", "onLoadedFirstTime" }),
        @Signal({ "data_source.reloaded", "onReloaded" }),
        @Signal({ "data_source.reload_data", "onReloadData" }),
        @Signal({ "data_source.data", "onData" }),
        @Signal({ "data_source.added_parameters", "onParametersAdded" }),
        @Signal({ "data_source.item", "onItem" }),
        @Signal({ "data_source.selected_data", "onDataSelected" })
})
public class MIADataSource extends MIABaseComponent implements HttpBackgroundThread.OnDownloadListener {
    // Cache provider, set only in onCreate when args.caching.provider is "httpReadOnly". Each
    // successful download is written to it, and it is read back in onError; when it is null, every
    // error goes straight to dispatchError.
    private BasePolicy basePolicy;
    // Stays true until the first onPostExecute, which fires onLoadedFirstTime once unless
    // args.auto_load is "false".
    private boolean auto_load = true;
    // Current result, shared between the UI thread and the dispatcher's background thread. Its
    // "data" array holds the items and its "next" string is the paging cursor that getUrl reads
    // for the following page.
    private JSONObject dataModel;
    // Rebuilt from the component JSON at the start of every load, so the URL and connection-type
    // overrides applied in getUrl last only for that load.
    private MIADSConfigurationModel conf;
    private HttpBackgroundThread thread;
    // Answer to the isForceViewAllEnabled message, computed once in onCreate.
    private boolean force_view_all = false;
    // Extra parameters gathered by addParameters and appended to every later load until resetDS
    // clears them.
    private ArrayList<NameValuePair> loadingPolicy = null;
    // Most recent dispatcher started by dispatchData; each call replaces it with a new task.
    private AsyncDataDispatcher asyncDataDispatcher = null;
    // Set when a dataRequested or getValue message starts a load. Cleared by every listener
    // callback, by the no-URL and static-data paths, and by any exception in getData, so the next
    // request can be served.
    private boolean locked = false;

    // Called at the start of each load so that changes to the component JSON, and squid values
    // resolved at this moment, are picked up.
    private void initConfiguration() {
        Logger.onChannel(Channel.DEBUG, "# MIADataSourceComponent initConfiguration()");
        conf = getDataSourceConfiguration(this, getActivity(), getComponent());
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locked = false;
        // Keeps this instance across activity recreation, so dataModel, the running thread and the
        // locked flag survive a configuration change.
        setRetainInstance(true);

        try {
            // A missing args, api or args level throws a NullPointerException and a non-numeric
            // value throws a NumberFormatException; both are caught below and leave the flag
            // false. For example "1" gives true, and "0" or "-2" give false.
            force_view_all = (getComponent().optJSONObject("args").optJSONObject("api").optJSONObject("args").has("force_view_all") && getComponent().optJSONObject("args").optJSONObject("api").optJSONObject("args").opt("force_view_all") != null && Float.parseFloat(getComponent().optJSONObject("args").optJSONObject("api").optJSONObject("args").optString("force_view_all")) > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // INIT ABOUT CACHE
        try {
            // Caching is optional: with no caching object, or with a caching object that has no
            // args, basePolicy stays null and no cache fallback exists.
            JSONObject caching_json = getComponent().optJSONObject("args").optJSONObject("caching");
            if (caching_json != null) {
                String provider = caching_json.optString("provider");
                // Each list defaults to an empty array when the configuration leaves it out, so
                // the policy never receives null lists.
                JSONArray allowed_query_items = new JSONArray();
                JSONArray languages = new JSONArray();
                JSONArray filters_on_fields = new JSONArray();
                if (caching_json.optJSONObject("args").optJSONArray("allowed_query_items") != null) {
                    allowed_query_items = caching_json.optJSONObject("args").optJSONArray("allowed_query_items");
                }
                if (caching_json.optJSONObject("args").optJSONArray("languages") != null) {
                    languages = caching_json.optJSONObject("args").optJSONArray("languages");
                }
                if (caching_json.optJSONObject("args").optJSONArray("filters_on_fields") != null) {
                    filters_on_fields = caching_json.optJSONObject("args").optJSONArray("filters_on_fields");
                }
                String path = caching_json.optJSONObject("args").optString("path");
                boolean apply_filtering = caching_json.optJSONObject("args").optBoolean("apply_filtering");
                // Only the "httpReadOnly" provider is recognised, compared without case; any other
                // provider name leaves basePolicy null.
                if (provider.equalsIgnoreCase("httpReadOnly")) {
                    basePolicy = new HttpReadOnlyPolicy(getContext(), allowed_query_items, languages, path, apply_filtering, filters_on_fields);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // END CACHE INITIALIZATION

        // FINISH SETUP
        componentIsReady();
    }

    // Builds a fresh configuration from the component JSON. Method, args, static_data and
    // end_point each sit in their own try, so a missing level leaves that one default ("" for
    // method and URL, an empty object for args, null for static_data) without losing the others.
    // Note that optJSONObject can also set args to null, which the check before the argument loop
    // covers.
    private static MIADSConfigurationModel getDataSourceConfiguration(MIADataSource miaDataSource, Activity activity, JSONObject dataSource) {
        MIADSConfigurationModel ret = new MIADSConfigurationModel();
        String connection_type = "";
        String url = "";
        JSONObject args = new JSONObject();
        JSONObject static_data = null;
        try {
            connection_type = dataSource.optJSONObject("args").optJSONObject("api").optString("method");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dataSource.optJSONObject("args").optJSONObject("api").optString("policy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            args = dataSource.optJSONObject("args").optJSONObject("api").optJSONObject("args");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            static_data = dataSource.optJSONObject("args").optJSONObject("static_data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            url = dataSource.optJSONObject("args").optJSONObject("api").optString("end_point");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CREATE A PostMODEL IF NEEDED
        ret.setConnectionType(connection_type);
        ret.setDataType(11);
        ret.setStatic_data(static_data);
        ret.setUid(dataSource.optString("uid"));
        // String.class is later passed to the download thread and to JSONParser, which is why
        // doInBackground expects a String from the parser.
        ret.setJson_type(String.class);

        // ADD ARGUMENTS TO POST MODEL
        if (args != null && args.length() > 0) {
            ArrayList<NameValuePair> post_params = new ArrayList<NameValuePair>();

            // Every api argument becomes a post parameter whatever its value; only the squid
            // values are resolved before being added.
            Iterator<String> keys = args.keys();
            while (keys.hasNext()) {
                String par_key = keys.next();
                String par_value = args.optString(par_key);
                try {
                    // A squid value is resolved first against the activity. If that gives null or
                    // the unchanged text, it is resolved against the activity's context, and if it
                    // is still null, a squid, "null" or empty, against this data source. An
                    // exception keeps whatever value was reached so far.
                    if (MIASquid.isSquid(par_value)) {
                        par_value = MIASquid.get(activity, par_value);
                        if (par_value == null || par_value.equalsIgnoreCase(args.optString(par_key))) {
                            par_value = MIASquid.getContext(activity, args.optString(par_key));
                            if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0) {
                                par_value = MIASquid.getContext(miaDataSource, args.optString(par_key));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                post_params.add(new BasicNameValuePair(par_key, par_value));
            }

            ret.setPost_params(post_params);
        }
        // The end point is added even when it is "", which getData and getUrl then treat as having
        // no usable URL.
        ret.addUrl(url);

        return ret;
    }

    // Fires onLoadedFirstTime and onStartLoading at every call, before checking whether a load can
    // start at all.
    private void getData(boolean next, List<NameValuePair> params) {
        fireSignal("onLoadedFirstTime", null);
        fireSignal("onStartLoading", null);
        try {
            // While a previous thread is still running, the call does nothing beyond the two
            // signals above, and locked is left as it was.
            if (thread == null || (thread != null && thread.getStatus() != AsyncTask.Status.RUNNING)) {
                initConfiguration();

                // Start dispatching message to deploy the loading view, through the unique common loading view
                JSONObject val = new JSONObject();
                try {
                    val.put("loading", "loading");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                // Asks the component named loading_view to show. It is dismissed by onPostExecute
                // on success or by dispatchError on failure.
                getDispatcher().dispatchMessageByComponentName("loading_view", val);

                // Takes the network path when the first URL is longer than one character, or when
                // there is no static data at all. For example, an empty end point together with
                // static_data present dispatches the static data instead.
                if ((!(conf.getUrls() == null || conf.getUrls().size() == 0) && conf.getUrls().get(0).length() > 1) || (conf.getStatic_data() == null)) {
                    // PREPARE THE URL TO LOAD AND ASYNC TASK TO LOAD IT
                    ArrayList<NameValuePair> temp = new ArrayList<NameValuePair>();
                    // Request parameters come first, then those from addParameters. They only
                    // reach the request through the GET query that getUrl builds; other methods
                    // send just conf's post params.
                    if (params != null && params.size() > 0) {
                        temp.addAll(params);
                    }
                    if (loadingPolicy != null && loadingPolicy.size() > 0) {
                        temp.addAll(loadingPolicy);
                    }
                    // Returns null for a next-page request when the cursor is missing, empty or
                    // "EOF".
                    String url = getUrl(next, temp);

                    // CONTINUE WITH URL
                    if (url != null && url.length() > 0) {

                        Logger.onChannel(Channel.DEBUG, "# url next 1 : " + ((dataModel != null) ? dataModel.optString("next") : ""));
                        // Without a connection, the load goes through onError with
                        // HTTP_NOT_CONNECTED, so the cache can still answer.
                        if (Utils.haveNetConnection(getActivity())) {
                            // Registers this instance as the listener, so the outcome comes back
                            // through onJSONDownloadListener or onError.
                            thread = new HttpBackgroundThread(getActivity(), url, this);
                            thread.setCls(conf.getJson_type());
                            thread.setPostParams(conf.getPost_params());
                            thread.setReq_mode(conf.getConnectionType());
                            thread.setResp_type(conf.getDataType());
                            if (conf.getPolicy() != null) {
                                thread.setHeaders(conf.getPolicy().getHttpHeaders());
                            }
                            thread.setUrl(url);

                            Logger.onChannel(Channel.DEBUG, "# datasource url : " + thread.getUrls());
                            if (thread.getUrls() != null && thread.getUrls().size() > 0) {
                                thread.setShowDialog(conf.isLoading_dialog_visible());
                                // The "next" tag makes AsyncDataDispatcher append the new items to
                                // dataModel instead of replacing it.
                                thread.setTag(next ? "next" : conf.getTag());
                                thread.run();
                            }
                        } else {
                            onError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED)), conf.getJson_type(), url);
                        }
                    } else {
                        // Reached mostly when a next page is requested but the last response had
                        // no usable cursor.
                        Logger.onChannel(Channel.DEBUG, "# Error. No url for expected \"next\" parameter.");

                        // Notify all of the components targeting this datasource that we have no url to load
                        MessageModel hideUselessLoadMore = new MessageModel();
                        hideUselessLoadMore.setTrigger_event("hideUselessLoadMore");
                        getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), hideUselessLoadMore);
                        // No listener callback will follow on this path, so the lock is released
                        // here.
                        locked = false;
                    }
                } else {
                    // When there is static_data but no url, dispatch the static data to all targeting components
                    try {
                        // Static data is a JSONObject, so the dispatcher stores it as dataModel
                        // unchanged. With a null tag, no next-page signal follows.
                        dispatchData(conf.getStatic_data(), JSONObject.class, null, false, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The static path never gets a download callback, so it unlocks here.
                    locked = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while preparing the load unlocks, so later dataRequested messages are
            // not ignored forever.
            locked = false;
        }
    }

    // Returns the URL to load, or null. First-page GET URLs get the merged query, next-page GET
    // URLs come from the "next" cursor of the last response, and non-GET loads use the configured
    // URL as is.
    private String getUrl(boolean next, List<NameValuePair> params) {
        String ret = null;
        if (!(conf.getUrls() == null || conf.getUrls().size() == 0) && conf.getUrls().get(0).length() != 0 || conf.getStatic_data() == null) {
            MIADataSourceLoadBasePolicy policy = conf.getPolicy();
            // Calling ovverrideUrl("") tests whether the load policy rewrites URLs at all. If it
            // does, the URL list is replaced by a single rewritten first URL.
            if (policy != null && policy.ovverrideUrl("") != null) {
                String oldUrl = conf.getUrls().get(0);
                ArrayList<String> ovverridedUrls = new ArrayList<String>();
                String ovveridedUrl = policy.ovverrideUrl(oldUrl);
                ovverridedUrls.add(ovveridedUrl);
                conf.setUrls(ovverridedUrls);
            }
            if (policy != null) {
                // The policy may also change the method, which decides below whether a query
                // string is built.
                String newConnectionType = policy.ovverrideConnectionType(conf.getConnectionType());
                conf.setConnectionType(newConnectionType);
            }

            // Load api urls
            ArrayList<String> urls = conf.getUrls();
            if (urls != null && urls.size() > 0) {
                ret = urls.get(0);

                // Append next parameter if requested
                if (!next) {
                    // Only GET and GET_HTTPS, compared without case, get a query. For example, an
                    // end point E without "?" and a post param page=1 becomes
                    // E?page=1&platform=android&ccode= followed by the locale language.
                    if (conf.getConnectionType().compareToIgnoreCase("GET") == 0 || conf.getConnectionType().compareToIgnoreCase("GET_HTTPS") == 0) {
                        ret = urls.get(0) + parseParamsFromPostToGet((urls.get(0) != null) ? urls.get(0) : "", this, conf, getActivity(), params);
                    }
                } else {
                    // NEXT URL

                    // get next url from json response
                    String tempNext = null;
                    // The cursor comes from the previous response, which the dispatcher stores in
                    // dataModel's "next" field.
                    if (dataModel != null) {
                        tempNext = dataModel.optString("next");
                    }
                    // For non-GET methods with a usable cursor, ret keeps the first configured
                    // URL, so the next page is requested from the same URL with the same post
                    // params.
                    if (tempNext == null || tempNext.length() == 0 || tempNext.compareToIgnoreCase("EOF") == 0) {
                        ret = null;
                    }
                    if (conf.getConnectionType().compareToIgnoreCase("GET") == 0 || conf.getConnectionType().compareToIgnoreCase("GET_HTTPS") == 0) {
                        // The next url is used only when it starts with "http" or "https". Otherwise,
                        // for GET, ret stays the first configured url without a query. This happens
                        // whenever the marker is present.
                        if (tempNext != null && (tempNext.startsWith("http:") || tempNext.startsWith("https:"))) {
                            // The query is built against the cursor URL, so keys already in it are
                            // skipped and the separator becomes "&" when it has a "?". The policy
                            // may then rewrite the result.
                            ret = tempNext + parseParamsFromPostToGet(tempNext, this, conf, getActivity(), params);
                            if (policy != null) {
                                ret = policy.ovverrideUrl(ret);
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    // Builds the query string to append to current_url: conf's post params merged with the request
    // params, then platform and the locale language as ccode, with squids resolved and values
    // encoded.
    private static String parseParamsFromPostToGet(String current_url, MIADataSource miaDataSource, MIADSConfigurationModel conf, Activity activity, List<NameValuePair> params) {
        String ret = "";

        // merge post params in get params container
        JSONObject pars = new JSONObject();
        // When conf has post params, this is the list returned by conf.getPost_params(), which is
        // cleared and refilled below.
        List<NameValuePair> get_params = conf.getPost_params();
        if (get_params == null) {
            get_params = new ArrayList<NameValuePair>(1);
        }
        for (NameValuePair nameValuePair : get_params) {
            try {
                // Keyed by name, so a request param replaces a post param with the same name.
                // Among duplicates, the last one put wins.
                pars.put(nameValuePair.getName(), nameValuePair);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        if (params != null && params.size() > 0) {
            for (NameValuePair nameValuePair : params) {
                try {
                    pars.put(nameValuePair.getName(), nameValuePair);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }
        // The list is rebuilt only when at least one pair was merged; otherwise it is just the
        // platform and ccode pairs added next.
        if (pars.length() > 0) {
            get_params.clear();
            Iterator<String> keys = pars.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                NameValuePair val = (NameValuePair) pars.opt(key);
                get_params.add(val);
            }
        }
        // platform and ccode are appended after the merge, so they are never replaced by merged
        // pairs with the same name.
        get_params.add(new BasicNameValuePair("platform", "android"));

        // Add ccode
        get_params.add(new BasicNameValuePair("ccode", LocaleUtils.getInstance().getLocale(activity).getLanguage()));

        if (get_params.size() > 0) {
            // The "?" is added only when the URL has none; a URL that already carries a query gets
            // "&" before the first pair instead.
            if (!current_url.contains("?")) {
                ret += "?";
            }

            int addedCorrectly = 0;
            for (int i = 0; i < get_params.size(); i++) {
                NameValuePair par = get_params.get(i);
                // A pair whose raw value is null or empty is dropped entirely, while one whose
                // value later resolves to nothing is kept with an empty value.
                if (par.getValue() != null && par.getValue().length() > 0) {
                    String par_key = par.getName();
                    String par_value = par.getValue();

                    Logger.onChannel(Channel.DEBUG, "# MIADataSource will add this ? " + par_key + "=" + par_value.trim());

                    if (MIASquid.isSquid(par_value)) {
                        par_value = MIASquid.get(activity, par_value);
                        if (par_value == null || par_value.equalsIgnoreCase(par.getValue())) {
                            par_value = MIASquid.getContext(activity, par.getValue());
                            if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0) {
                                par_value = MIASquid.getContext(miaDataSource, par.getValue());
                            }
                        }
                    }
                    // Unresolved squids and the text "null" become an empty value. For example, a
                    // filter whose value is JSONObject.NULL ends up as "key=".
                    if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0) {
                        par_value = "";
                    }

                    // A key already present as a query parameter of the url is not added again.
                    if (!(current_url.contains("?" + par_key + "=") || current_url.contains("&" + par_key + "="))) {
                        // From the second added pair on, "&" always separates. The first gets "&"
                        // only when ret is empty, which happens when the URL already has a "?".
                        if (addedCorrectly > 0) {
                            ret += "&";
                        } else {
                            if (!ret.endsWith("?") && !ret.endsWith("&")) {
                                ret += "&";
                            }
                        }
                        // Only the trimmed value is passed through Uri.encode; the key is written
                        // as it is.
                        ret += par_key + "=" + Uri.encode(par_value.trim());
                        Logger.onChannel(Channel.DEBUG, "# MIADataSource adds this param : " + par_key + "=" + par_value.trim());
                        addedCorrectly++;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> cls, String url, String tag) {
        // Image downloads are not expected here; this only releases the lock and logs.
        locked = false;
        printWithMethodName(responseObject, "onImageDownloadComplete");
        // Only required by the HttpBackgroundThread listener interface
    }

    @Override
    public void onJSONDownloadListener(ResponseObject responseObject, Class<?> cls, String url, String tag) {
        // Unlocks first, so that any failure below cannot leave the data source locked.
        locked = false;
        printWithMethodName(responseObject, "onJSONDownloadListener");

        try {

            // The whole response is read into memory, because the same bytes are both parsed and
            // written to the cache.
            byte[] bytes = Utils.wrapToByteArray(responseObject.getInputStream());
            dispatchData(bytes, cls, tag, false, url);
            // The cache write happens right after the dispatcher task starts, and does not wait
            // for the parse to succeed.
            if (basePolicy != null) {
                basePolicy.write(bytes, url);
            }
            Logger.onChannel(Channel.DEBUG, "# MIADataSource called dispatchData from onJSONDownloadListener!");
        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to the cache, or send the error message if there is no data.
            onError(responseObject, cls, url);

        }

    }

    @Override
    public void onError(final ResponseObject responseObject, final Class<?> cls, final String url) {
        // Reached from the download thread, from a missing connection in getData, from a failed
        // read in onJSONDownloadListener and from null network data in dispatchData.
        locked = false;
        printWithMethodName(responseObject, "onError");

        try {
            // With no cache provider, the thrown exception jumps to the catch below, which sends
            // the error straight away.
            if (basePolicy == null) {
                throw new Exception();
                // Break route and send error message. This is going to dispatch error anyway at the bottom of this method in the related catch block.
            }
            // Cached bytes for the same URL are dispatched with retrievedFromCache set to true.
            // Null cached data then becomes a final error instead of looping back here, and search
            // filtering can apply.
            basePolicy.read(url, new BasePolicyCallbacks.Reader() {
                @Override
                public void onDataReaded(byte[] data) {
                    try {
                        dispatchData(data, cls, null, true, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dispatchError(responseObject);
                    }
                }
            });
            Logger.onChannel(Channel.DEBUG, "# MIADataSource called dispatchData from onError!");
        } catch (Exception e) {
            e.printStackTrace();
            dispatchError(responseObject);
        }

    }

    // Null data from the network goes to onError for a cache fallback. Null data from the cache is
    // a final error. If a dispatcher is still running, this data is queued to run after it.
    private void dispatchData(Object object, Class<?> cls, String tag, boolean retrievedFromCache, String url) throws Exception {
        if (object == null) {
            if (!retrievedFromCache) {
                onError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED)), cls, url);
            } else {
                dispatchError(new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED)));
            }
        } else {
            // A new task is made for every call, since an AsyncTask instance can be executed only
            // once.
            asyncDataDispatcher = new AsyncDataDispatcher(object, cls, tag, retrievedFromCache, url);
            asyncDataDispatcher.execute();
        }
    }

    // Tells every error-aware receiver about the failure: the loading view is dismissed, then
    // errorCodeReceived goes to two named components and to every target, and the onError signal
    // is fired last.
    private void dispatchError(ResponseObject responseObject) {
        // Show all error views, so hide the loading and everything else
        JSONObject val = new JSONObject();
        try {
            val.put("dismiss", "dismiss");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        getDispatcher().dispatchMessageByComponentName("loading_view", val);

        // Dispatch to no_data_director
        MessageModel errorCodeReceived = new MessageModel();
        errorCodeReceived.setTrigger_event("errorCodeReceived");
        // Receivers get the ResponseObject itself. For errors raised in this class, its HttpCode
        // is HTTP_NOT_CONNECTED.
        errorCodeReceived.setExtra_info(responseObject);
        getDispatcher().dispatchMessageByComponentName("mia.no_data_director", errorCodeReceived);

        // Dispatch to possible list_pull_refresh (since this is an alternative no_data_director for list views 'pull to refresh' behaviour)
        getDispatcher().dispatchMessageByComponentName("list_pull_refresh", errorCodeReceived);

        // Dispatch also to all wherever else
        getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), errorCodeReceived);

        fireSignal("onError", null);
    }

    private void printWithMethodName(ResponseObject responseObject, String methodName) {
        // Logs the HTTP code, or the text HttpCode.Code.NULL when there is no response or no code.
        Logger.onChannel(Channel.DEBUG, "# MIADataSource." + (methodName == null ? "<no-method>" : methodName) + " : " + ((responseObject != null && responseObject.getHttpCode() != null) ? responseObject.getHttpCode().toString() : "HttpCode.Code.NULL"));
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {
        // A message that is not a MessageModel is treated as an empty one.
        MessageModel request = new MessageModel();
        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        String trigger_event = request.getTrigger_event();
        // Stays null unless a dataRequested or getValue load is accepted. filterDataWithArgs and
        // isForceViewAllEnabled return their own values directly.
        Boolean ret = null;
        if (trigger_event.equalsIgnoreCase("dataRequested") || trigger_event.equalsIgnoreCase("getValue")) {
            // This object is locked ?
            if (!locked) {
                // While a previous request is still loading, another dataRequested returns null
                // and starts nothing.
                locked = true;
                boolean next = false;
                Object next_object = request.getExtra_info();
                // Only the string "TRUE", in any case, asks for the next page; any other type or
                // value loads the first page.
                if (next_object != null && next_object instanceof String) {
                    next = next_object.toString().equalsIgnoreCase("TRUE");
                }
                getData(next, getFilterParams());
                ret = true;
            }
        } else if (trigger_event.equalsIgnoreCase("dispatch_segue")) {
            // onPress
            Logger.onChannel(Channel.DEBUG, "# MIA DATA SOURCE IS DISPATCHING dispatch_segue TO ALL TARGETING");
            getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), request);

            // Fire signal of selected data
            int position = (Integer) request.getExtra_info();
            JSONObject selected_data = dataModel.optJSONArray("data").optJSONObject(position);
            fireSignal("onDataSelected", selected_data);
        } else if (trigger_event.equalsIgnoreCase("dispatch_category")) {
            // onPress a Category
            request.setTrigger_event("dataSourceSelectedData");
            Logger.onChannel(Channel.DEBUG, "# MIA DATA SOURCE IS DISPATCHING dispatch_category TO ALL TARGETING");
            getDispatcher().dispatchMessageToAllTargeting(onUidRequested(), request);
        } else if (trigger_event.equalsIgnoreCase("filterDataWithArgs")) {
            // This path does not check or set locked, so it can start a load while a dataRequested
            // load is in progress.
            boolean next = false;
            Object next_object = request.getExtra_info();
            if (next_object != null && next_object instanceof String) {
                next = next_object.toString().equalsIgnoreCase("TRUE");
            }

            // Apply filters
            List<NameValuePair> params = getFilterParams();

            // Apply second parameters if existing (like spinner/text views added programmatically by father filters)
            if (request.getMessage() != null && request.getMessage() instanceof ArrayList) {
                // Assumes the message list holds name-value pairs. They go after the filter
                // params, so in a GET query built by parseParamsFromPostToGet they replace filter
                // values with the same name.
                ArrayList<BasicNameValuePair> filterParams = (ArrayList<BasicNameValuePair>) request.getMessage();
                params.addAll(filterParams);
            }

            // Load data
            getData(next, params);
            return true;
        } else if (trigger_event.equalsIgnoreCase("isForceViewAllEnabled")) {
            return force_view_all;
        } else {
            String msg = Utils.parseObjectToString(request.getMessage());
            Object extra_info_dict = request.getExtra_info();
            // Re-broadcasts a given model as dataChanged without loading anything.
            if (msg.compareToIgnoreCase("reloadData") == 0 && extra_info_dict instanceof JSONObject) {
                JSONObject dm = (JSONObject) extra_info_dict;
                // The extra flag is "FALSE" only when the model's next field is "false" in any
                // case. A missing next gives "TRUE".
                MessageModel dataChanged = new MessageModel(dm, dm.optString("next").equalsIgnoreCase("false") ? "FALSE" : "TRUE", "dataChanged");
                getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), dataChanged);
            }
        }
        return ret;
    }

    @Override
    public void onComponentsReady() {

    }

    // Collects filter parameters by asking every target for getFilters and turning each key of
    // each JSONObject reply into a pair. With no replies, it instead resumes targeting
    // RecyclerView components and returns an empty list.
    private List<NameValuePair> getFilterParams() {
        // Gather data from filters (if there are any)
        List<NameValuePair> filterParams = new ArrayList<NameValuePair>();
        MessageModel getFilters = new MessageModel();
        getFilters.setTrigger_event("getFilters");
        // Each target's reply is one element of the returned list, in the dispatcher's order.
        final ArrayList<Object> set = (ArrayList<Object>) getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), getFilters);
        if (set != null && set.size() > 0) {
            for (Object ret : set) {
                if (ret != null && ret instanceof JSONObject) {
                    try {
                        JSONObject filterSet = (JSONObject) ret;

                        // Fill body vector for ajax call
                        Iterator<String> keys = filterSet.keys();

                        while (keys.hasNext()) {
                            final String key = keys.next();
                            final Object temp = filterSet.opt(key);
                            Object val;
                            // A value that is an object holding only its own key is unwrapped. For
                            // example {"color":{"color":"red"}} gives color=red, while
                            // {"color":{"hex":"f00"}} passes the whole object.
                            if (temp != null && temp instanceof JSONObject && ((JSONObject) temp).length() == 1 && ((JSONObject) temp).has(key)) {
                                val = ((JSONObject) temp).opt(key);
                            } else {
                                val = temp;
                            }
                            try {
                                final Object o = val;
                                // The pair captures the key and the value object, and converts the
                                // value to text each time getValue is called.
                                NameValuePair nameValuePair = new NameValuePair() {
                                    @Override
                                    public String getName() {
                                        return key;
                                    }

                                    @Override
                                    public String getValue() {
                                        return o.toString();
                                    }
                                };
                                Logger.onChannel(Channel.DEBUG, "# MIADataSource, ADDING FILTER PARAMETER : " + nameValuePair.getName() + "=" + nameValuePair.getValue());
                                filterParams.add(nameValuePair);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Runs when no target answered with filters, including a null reply list.
            ArrayList<String> targeting = getDispatcher().getAllTargetingComponents(onUidRequested());
            for (String comp : targeting) {
                // Given the uid of the target simulate a restore of it.
                MIABaseComponent miaBaseComponent = getMiaBaseComponentContainer().getComponentById(comp);
                if (miaBaseComponent instanceof MIARecyclerViewComponent) {
                    MIARecyclerViewComponent miaRecyclerViewComponent = (MIARecyclerViewComponent) miaBaseComponent;
                    miaRecyclerViewComponent.onResumeFromDatasource();
                }
            }

        }
        // here all the filtered parameters are passed to the post method
        return filterParams;
    }
    @Override
    public boolean shouldDisableJunctions() {
        return false;
    }

    // Accumulates every key of a JSONObject as a parameter for all later loads. Values become
    // text, and a null value becomes "". Repeated calls append again without removing earlier
    // pairs of the same name.
    private void addParameters(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.opt(key);
                params.add(new BasicNameValuePair(key, (val != null) ? val.toString() : ""));
            }
            if (loadingPolicy == null) {
                loadingPolicy = new ArrayList<NameValuePair>();
            }
            loadingPolicy.addAll(params);
        }
        // Fired even when the argument was not a JSONObject and nothing was added.
        fireSignal("onParametersAdded", null);
    }

    // Fires onDataSelected with the item whose index is given as the indexPath string.
    private void selectDataFromButton(Object object) {
        if (object != null && object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.optString("indexPath") != null) {
                int index = Integer.MAX_VALUE;
                try {
                    // optString returns "" for a missing key, which fails to parse. The index then
                    // stays Integer.MAX_VALUE, so the bounds check below can never pass.
                    index = Integer.parseInt(jsonObject.optString("indexPath"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > index) {
                    // Fire signal of selected data
                    fireSignal("onDataSelected", dataModel.optJSONArray("data").optJSONObject(index));
                }
            }
        }
    }

    // Public entry for code that holds this object directly instead of sending the reload
    // receptor.
    public void reloadDSExternally() {
        reloadDS(null);
    }

    // Always loads the first page with fresh filter params, without checking or setting locked.
    private void reloadDS(Object object) {
        fireSignal("onReloadData", null);
        getData(false, getFilterParams());
    }

    // The "" + object conversion accepts both Integer and String arguments, for example 3 or "3".
    // A value that does not parse keeps Integer.MAX_VALUE and fires nothing.
    private void askItemAt(Object object) {
        if (object != null) {
            int index = Integer.MAX_VALUE;
            try {
                index = Integer.parseInt("" + object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > index) {
                // Fire signal of selected data
                fireSignal("onData", dataModel.optJSONArray("data").optJSONObject(index));
            }
        }

    }

    // Same lookup as askItemAt, but the item is sent with the onItem signal.
    private void itemAt(Object object) {
        if (object != null) {
            int index = Integer.MAX_VALUE;
            try {
                index = Integer.parseInt("" + object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > index) {
                // Fire signal of selected data
                fireSignal("onItem", dataModel.optJSONArray("data").optJSONObject(index));
            }
        }
    }

    // Same lookup as askItemAt, but the item is sent with the onDataSelected signal.
    private void selectDataAtIndex(Object object) {
        if (object != null) {
            int index = Integer.MAX_VALUE;
            try {
                index = Integer.parseInt("" + object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dataModel != null && dataModel.optJSONArray("data") != null && dataModel.optJSONArray("data").length() > index) {
                // Fire signal of selected data
                fireSignal("onDataSelected", dataModel.optJSONArray("data").optJSONObject(index));
            }
        }
    }

    // Only the parameters from addParameters are dropped; dataModel and the cache stay as they
    // were.
    private void resetDS(Object object) {
        if (loadingPolicy != null) {
            loadingPolicy.clear();
            loadingPolicy = null;
        }
    }
    // Turns raw bytes or a static JSONObject into dataModel off the UI thread, then broadcasts it
    // on the UI thread. As an inner class, it reads and writes the enclosing dataModel, conf and
    // basePolicy directly.
    class AsyncDataDispatcher extends AsyncTask<Void, Void, JSONObject> {

        private Object object;
        private Class<?> cls;
        private String tag;private boolean retrievedFromCache;
        /**
         * Set only for a "next" load that came from the network, and read in onPostExecute to
         * choose the extra signal and the dataChanged flag.
         */
        private String url; private boolean next;

        public AsyncDataDispatcher(Object object, Class<?> cls, String tag, boolean retrievedFromCache, String url) {
            this.object = object;
            this.cls = cls;
            this.tag = tag;
            this.retrievedFromCache = retrievedFromCache;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so a "next" append always has a
            // data array to write into.
            if (dataModel == null) {
                dataModel = new JSONObject();
            }
            if (dataModel.optJSONArray("data") == null) {
                try {
                    dataModel.put("data", new JSONArray());
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }
            // Byte arrays come from the network or the cache, and a JSONObject comes from static
            // data. Any other object leaves dataModel as it was.
            if (object instanceof byte[]) {
            // Cast data and deal with nulls
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream((byte[]) object);
            // Parsed with cls, which is String.class for network loads. If the parser gives
            // anything but a String, dataModel is reset to an empty object below.
            Object json = JSONParser.getInstance().parse(byteArrayInputStream, cls);
            if (json instanceof String) {
                String data_s = (String) json;
                try {
                    JSONObject data = new JSONObject(data_s);
                    // For a next page, the items are appended and the cursor replaced. For
                    // example, 20 held items plus a page of 10 give 30, with next taken from the
                    // new page.
                    if (tag != null && tag.compareToIgnoreCase("next") == 0) {

                        JSONArray toAdd = data.optJSONArray("data");
                        for (int i = 0; toAdd != null && i < toAdd.length(); i++) {
                            dataModel.optJSONArray("data").put(toAdd.opt(i));
                        }
                        if (Debug.isDebuggerConnected()) {
                            Debug.waitForDebugger();
                        }
                        try {
                            dataModel.put("next", data.optString("next"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    } else {
                        // A first-page result replaces the model as a whole, including its next
                        // cursor.
                        dataModel = data;
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    // Text that is not a JSON object is handed to the load policy, which may
                    // convert it. If there is no policy or it returns null, dataModel keeps its
                    // previous contents.
                    if (conf.getPolicy() != null) {
                        MIADataSourceLoadBasePolicy policy = conf.getPolicy();
                        JSONObject policyData = policy.getData(getContext(), data_s);
                        if (policyData != null) {
                            if (tag != null && tag.compareToIgnoreCase("next") == 0) {
                                JSONArray toAdd = policyData.optJSONArray("data");
                                for (int i = 0; toAdd != null && i < toAdd.length(); i++) {
                                    dataModel.optJSONArray("data").put(toAdd.opt(i));
                                }
                                if (Debug.isDebuggerConnected()) {
                                    Debug.waitForDebugger();
                                }
                                try {
                                    dataModel.put("next", policyData.optString("next"));
                                } catch (JSONException je2) {
                                    je2.printStackTrace();
                                }
                            } else {
                                dataModel = policyData;
                            }
                        }
                    }
                }

                // Save detail_settings in AppPreference
                if (dataModel != null && dataModel.optJSONObject("settings") != null && dataModel.optJSONObject("settings").has("detail_settings")) {
                    // Stores the raw response text, not the merged model, whenever the current
                    // model has settings.detail_settings.
                    AppPreference.getInstance(getContext()).putString("last_settings_json", data_s);
                }

                // Filtering policy, read q parameter and filter cached data
                HashMap<String, String> parameters = Utils.deserializeUrl(url);
                // The "q" query parameter of the loaded URL marks the result as a search.
                boolean retrievedFromSearch = (parameters != null && parameters.containsKey("q"));
                // Filtering applies only to cached search results whose cache policy has filtering
                // on and a list of fields; network results are never filtered here.
                // retrievedFromCache is only true on the basePolicy.read path, so basePolicy is
                // non-null here.
                if (retrievedFromCache &&
                        retrievedFromSearch &&
                        basePolicy.isFilteringActive() &&
                        basePolicy.getFiltersOnFields() != null &&
                        basePolicy.getFiltersOnFields().length() > 0 &&
                        dataModel != null &&
                        dataModel.optJSONArray("data") != null &&
                        dataModel.optJSONArray("data").length() > 0) {

                    // The query is URL-decoded, then matched without case.
                    final String value = Uri.decode(parameters.get("q"));

                    // True when the item has at least one of the configured filter field names.
                    Predicate<Collection<String>> including =  new Predicate<Collection<String>>() {
                        @Override
                        public boolean evaluate(Collection<String> keys) {
                            ArrayList<String> array = new ArrayList<String>();
                            for (int i = 0; i < basePolicy.getFiltersOnFields().length(); i++) {
                                array.add(basePolicy.getFiltersOnFields().optString(i));
                            }
                            return CollectionUtils.containsAny(keys, array);
                        }
                    };
                    // Only String field values can match; numbers and nested objects never do.
                    Predicate<Object> existing =  new Predicate<Object>() {
                        @Override
                        public boolean evaluate(Object object) {
                            return object != null && object instanceof String;
                        }
                    };
                    // Case-insensitive substring test against the decoded query.
                    Predicate<String> containing =  new Predicate<String>() {
                        @Override
                        public boolean evaluate(String string) {
                            return (string.toLowerCase().contains(value.toLowerCase()));
                        }
                    };

                    // Keeps an item when any filter field holds a String containing the query.
                    // With filters title and id, {"title":"Red Shoe","id":7} is kept for q=shoe
                    // but dropped for q=7, since 7 is not a String.
                    Predicate<HashMap<String, Object>> allowed = new Predicate<HashMap<String, Object>>() {
                        @Override
                        public boolean evaluate(HashMap<String, Object> map) {
                            if (including.evaluate(map.keySet())) {
                                ArrayList<String> array = new ArrayList<String>();
                                for (int i = 0; i < basePolicy.getFiltersOnFields().length(); i++) {
                                    array.add(basePolicy.getFiltersOnFields().optString(i));
                                }
                                for (String filter : array) {
                                    Object object = map.get(filter);
                                    if (existing.evaluate(object) && containing.evaluate(map.get(filter).toString())) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    };

                    // Iterate from last to first so that removals don't shift the items still to be checked
                    if (!value.equalsIgnoreCase("")) {
                        // Runs only for a non-empty query; an empty q leaves every cached item in
                        // place.
                        for (int i = dataModel.optJSONArray("data").length() - 1; i >= 0; i--) {
                            try {
                                // An entry that is not an object makes keys() throw, which is
                                // swallowed below, so such an entry is kept.
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                Iterator<String> keys = dataModel.optJSONArray("data").optJSONObject(i).keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object val = dataModel.optJSONArray("data").optJSONObject(i).opt(key);
                                    map.put(key, val);
                                }

                                // Drop the items where no filtered field contains the query
                                if (!allowed.evaluate(map)) {
                                    // The array without index i is stored back; the items still to
                                    // be checked have lower indexes and keep their positions.
                                    dataModel.put("data", JSONUtils.removeFromJSONArray(dataModel.optJSONArray("data"), i));
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Prepare next check for datamodel model
                next = (tag instanceof String && tag.equalsIgnoreCase("next") && !retrievedFromCache);
            } else {

                // A non-String parse result, null included, gives an empty model, which targets
                // receive as it is.
                dataModel = new JSONObject();
            }
            } else if (object instanceof JSONObject) {
                // Static data becomes the model directly, with no parsing or filtering.
                dataModel = (JSONObject) object;
            }

            // Return the model
            return dataModel;
        }

        /**
         * Runs on the UI thread with the final model. It closes the loading view, broadcasts the
         * model and fires the completion signals.
         */
        @Override
        protected void onPostExecute(JSONObject dataModel) {
            super.onPostExecute(dataModel);
            // Dismiss the loading view
            JSONObject val = new JSONObject();

            try {
                val.put("dismiss", "dismiss");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            getDispatcher().dispatchMessageByComponentName("loading_view", val);

            // Now broadcast the message with outcoming data to all of the targets
            MessageModel dataChanged = new MessageModel(dataModel, next, "dataChanged");
            // The payload is the model plus the next flag, which is true only for a network
            // next-page result.
            getDispatcher().dispatchMessageToAllTargeting(getComponent().optString("uid"), dataChanged);

            Logger.onChannel(Channel.DEBUG, "### DATASOURCE COMPONENT ANSWERED WITH UID " + onUidRequested() + " ON INSTANCE " + getMiaBaseComponentContainer().getInstance_id());

            // If specified auto_load property into component, take that value
            if (auto_load && getComponent() != null && getComponent().has("args") && getComponent().optJSONObject("args") != null && getComponent().optJSONObject("args").has("auto_load") && getComponent().optJSONObject("args").optString("auto_load") != null && getComponent().optJSONObject("args").optString("auto_load").equalsIgnoreCase("false")) {
                auto_load = false;
            }
            // Fire the LoadedFirstTime signal the first time the load action is fired
            if (auto_load) {
                // Here onLoadedFirstTime fires only once per instance, although getData fires the
                // same signal at every load start.
                auto_load = false;
                fireSignal("onLoadedFirstTime", null);
            }

            // onDidLoadNext marks network next pages only. onDidReload and onReloaded follow every
            // result, including cached and static ones.
            if (next) {
                fireSignal("onDidLoadNext", dataModel);
            }
            fireSignal("onDidReload", dataModel);
            fireSignal("onReloaded", null);
        }
    }
}
