/*
 * Hosts a web view inside a full-size relative layout and drives it from framework events. Each
 * @Receptor entry pairs an event name with the private handler of the same name at the end of the
 * class, and the web view's load listener turns page start, end and failure into the @Signals
 * names. context_url is the shared state: onCreateView reads it from args, onComponentsReady may
 * replace it with a value from the target component, and every handler that loads a page goes
 * through load, which stores the URL and posts the web view call to the main thread. onDestroy
 * clears webView, so posts that run afterwards do nothing.
 */
package com.zentetix.framework.components;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zentetix.framework.components.listeners.WebViewLoadListener;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.MIAWebView;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Web view component.
 * <p/>
 * "args" :
 * # context_url = the web address the webview loads initially
 * # enable_zoom = numeric value, zoom is enabled when it is greater than 0
 */

@Receptors({
        // The second string of each entry is the name of the private handler below; each handler
        // takes one Object parameter, and some ignore it.
        @Receptor({"web_view.load_page", "loadPage"}),
        @Receptor({"web_action_component.load_url", "loadActionUrl"}),
        @Receptor({"web_action_component.load_request", "loadActionRequest"}),
        @Receptor({"web_view.load_url", "loadUrl"}),
        @Receptor({"web_view.back", "goBack"}),
        @Receptor({"web_view.forward", "goForward"}),
})
@Signals({
        // The second string of each entry is the name passed to fireSignal by the load listener in
        // onCreateView.
        @Signal({"web_view.did_start_load", "onDidStartLoad"}),
        @Signal({"web_view.did_end_load", "onDidEndLoad"}),
        @Signal({"web_view.did_fail", "onDidFail"}),
        @Signal({"web_view.load_request", "onLoadRequest"}),
})
public class MIAWebViewComponent extends MIABaseComponent {

    private MIAWebView webView;
    private RelativeLayout container;
    // Last URL handed to load; the start signals report this value, not a URL taken from the page.
    private String context_url;

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Failures while building the view are printed, not thrown, so onCreateView always goes on
        // to read context_url and style the container.
        try {
            this.container = new RelativeLayout(this.getContext());
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.webView = new MIAWebView(getActivity());
            this.webView.setActivity(getActivity());
            this.webView.init();
            this.webView.setTag("webview");
            this.webView.addWebViewLoadListener(new WebViewLoadListener() {
                @Override
                public void onPageLoadStart() {
                    // onPageLoadStart gets no URL, so both start signals carry context_url, the
                    // URL most recently passed to load.
                    fireSignal("onDidStartLoad", context_url);
                    fireSignal("onLoadRequest", context_url);
                }

                @Override
                public void onPageLoadEnd(String url) {
                    fireSignal("onDidEndLoad", url);
                }

                @Override
                public void onPageLoadFail(String error) {
                    fireSignal("onDidFail", error);
                }
            });
            this.webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false consumes no key event, so the web view and activity keep
                    // their default key handling.
                    return false;
                }
            });

            try {
                // optString gives "" for a missing key, and parsing "" throws; the exception is
                // caught and zoom is left as MIAWebView set it. For example "1.5" enables zoom and
                // "0" or "-2" disables it.
                this.webView.setZoomEnabled(Float.parseFloat(getComponent().optJSONObject("args").optString("enable_zoom")) > 0 ? true : false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            RelativeLayout.LayoutParams web = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.webView.setLayoutParams(web);

            this.container.addView(this.webView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing "context_url" key gives "", while a missing "args" object throws here and
            // leaves context_url null until onComponentsReady or a handler sets it.
            context_url = getComponent().optJSONObject("args").optString("context_url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        styleComponent(this.container);

        return this.container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // webView is set in onCreateView, which runs before this callback.
        this.registerMIAInputListenerForView(this.webView);

        this.componentIsReady();
    }

    /**
     * @param message - The delivered message
     * @return the web view for "getView", otherwise null
     */
    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        // Any message that is not a MessageModel is replaced by an empty one, so the trigger
        // checks below run against its defaults.
        MessageModel msg = new MessageModel();

        if (message instanceof MessageModel) {
            msg = (MessageModel) message;
        }

        String trigger_event = msg.getTrigger_event();

        // return value
        if (trigger_event.compareToIgnoreCase("getView") == 0) {
            // "getView" is matched case-insensitively and is the only trigger with a non-null
            // return value; "toolbarClicked" forwards the message's string form to the web view
            // and returns null.
            return webView;
        } else if (trigger_event.compareToIgnoreCase("toolbarClicked") == 0) {

            if (msg.getMessage() != null) {
                this.webView.onAction(msg.getMessage().toString());
            }
        }

        return null;
    }

    @Override
    public void onComponentsReady() {
        MessageModel m = new MessageModel();
        m.setTrigger_event("getValue");

        // Asks the component named by onTargetUidRequested for its value; a non-empty String
        // result replaces the URL from args, and any other result, including null or "", keeps it.
        Object result = this.getDispatcher().dispatchMessageByComponentId(this.onTargetUidRequested(), m);

        if (result != null && result instanceof String) {
            String new_url = result.toString();
            if (new_url != null && new_url.length() > 0 && !new_url.equalsIgnoreCase("")) {
                this.context_url = new_url;
            }
        }

        this.load(context_url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the field after destroy makes any load runnable still queued on the main looper
        // skip its call, because run checks webView first.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    private void load(String url) {
        // The runnable reads the field when it runs, not this parameter, so if two loads are
        // posted before either runs, both load the later URL.
        this.context_url = url;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(context_url);
                }
            }
        });

    }

    // Reloads the current context_url; the parameter is ignored.
    private void loadPage(Object param) {
        this.load(this.context_url);
    }

    private void loadActionUrl(Object param) {
        if (param != null) {
            this.load(param.toString());
        }
    }

    private void loadActionRequest(Object param) {
        // A JSONObject parameter is turned into a URL from args.end_point, args.query_params and
        // args.arr_query_params; a String parameter is loaded as it is, and any other type is
        // ignored.
        if (param != null && param instanceof JSONObject) {

            JSONObject data = (JSONObject) param;

            String end_point = "";
            JSONObject q_params_map = null;
            JSONArray q_params_array = null;

            try {
                // If "args" is missing, the call throws before any value is assigned, so end_point
                // stays "" and no parameters are added.
                end_point = data.optJSONObject("args").optString("end_point");
                q_params_map = data.optJSONObject("args").optJSONObject("query_params");
                q_params_array = data.optJSONObject("args").optJSONArray("arr_query_params");
            } catch (Exception e) {
                // missing args: keep the empty defaults
            }

            // A "?" is added only when some query parameter exists and end_point does not already
            // have one. For example "/list" with {a:1} becomes "/list?a=1".
            if (((q_params_array != null && q_params_array.length() > 0) || (q_params_map != null && q_params_map.length() > 0)) && end_point != null && !end_point.contains("?")) {
                end_point = end_point + "?";
            }

            int count = 0;
            if (q_params_map != null) {
                Iterator<String> iter = q_params_map.keys();

                while (iter != null && iter.hasNext()) {
                    String k = iter.next();

                    // val_unparsed keeps the raw value so that a squid lookup returning it
                    // unchanged can be detected once value has been replaced.
                    String val_unparsed = q_params_map.opt(k) != null ? q_params_map.opt(k).toString() : "";
                    String value = q_params_map.opt(k) != null ? q_params_map.opt(k).toString() : "";

                    if (MIASquid.isSquid(value)) {
                        // SQUIDS
                        value = MIASquid.get(getContext(), value);

                        if (value == null || value.equalsIgnoreCase(val_unparsed)) {
                            value = MIASquid.getContext(getContext(), val_unparsed);

                            if (value == null || MIASquid.isSquid(value) || value.equalsIgnoreCase("null") || value.length() == 0) {
                                value = MIASquid.getContext(getContext(), val_unparsed);
                            }
                        }

                    }

                    // Values that stay null, still look like a squid, or read "null" or empty are
                    // sent as an empty value, giving "k=".
                    if (value == null || MIASquid.isSquid(value) || value.equalsIgnoreCase("null") || value.length() == 0) {
                        value = "";
                    }

                    // For the first parameter, "&" is added unless end_point ends with "?" or "&".
                    // For example "/x?a=1" becomes "/x?a=1&k=v".
                    if (count == 0 && !end_point.endsWith("?") && !end_point.endsWith("&")) {
                        end_point = end_point + "&";
                    } else if (count > 0) {
                        end_point = end_point + "&";
                    }

                    // Map values are URL-encoded and keyed by their JSON key.
                    end_point = end_point + k + "=" + Uri.encode(value);

                    count++;
                }
            }

            // Array entries go through the same squid lookup and separator rules as the map
            // entries, and they share count with them.
            if (q_params_array != null) {
                for (int i = 0; i < q_params_array.length(); i++) {
                    String val_unparsed = q_params_array.optString(i);
                    String value = q_params_array.optString(i);

                    if (MIASquid.isSquid(value)) {
                        // SQUIDS
                        value = MIASquid.get(getContext(), value);

                        if (value == null || value.equalsIgnoreCase(val_unparsed)) {
                            value = MIASquid.getContext(getContext(), val_unparsed);

                            if (value == null || MIASquid.isSquid(value) || value.equalsIgnoreCase("null") || value.length() == 0) {
                                value = MIASquid.getContext(getContext(), val_unparsed);
                            }
                        }

                    }

                    if (value == null || MIASquid.isSquid(value) || value.equalsIgnoreCase("null") || value.length() == 0) {
                        value = "";
                    }

                    if (count == 0 && !end_point.endsWith("?") && !end_point.endsWith("&")) {
                        end_point = end_point + "&";
                    } else if (count > 0) {
                        end_point = end_point + "&";
                    }

                    // Array values are appended raw, with no key and no encoding. For example
                    // "/list", {a:1} and ["x"] give "/list?", then "/list?a=1", then
                    // "/list?a=1&x".
                    end_point = end_point + value;

                    count++;
                }
            }


            if (end_point != null) {
                this.load(end_point);
            }

        } else if (param != null && param instanceof String) {
            String end_point = param.toString();

            if (end_point != null) {
                this.load(end_point);
            }
        }
    }

    private void loadUrl(Object param) {
        if (param != null) {
            this.load(param.toString());
        }
    }

    private void goBack(Object param) {
        // Uses webView with no null check, so this needs a live view, meaning after onCreateView
        // and before onDestroy.
        this.webView.navigateBack();
    }

    private void goForward(Object param) {
        this.webView.navigateForward();
    }

}
