/*
 * Runs one or more HTTP requests in order inside an async task and reports each outcome through
 * OnDownloadListener. Callers configure it with setters before it runs: req_mode chooses which
 * HTTPConnection call is made, resp_type chooses which success callback fires, and postParams,
 * entity, filename with data, raw and headers supply the request content. For each URL
 * doInBackground creates a fresh HTTPConnection, checks the response, calls the listener and
 * closes the connection before moving on. A failed URL is reported through onError and the loop
 * continues with the next one.
 */
package com.zentetix.framework.core;

import android.content.Context;

import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Connection background process to perform asynchronous HTTP requests by Task Thread.
 */
public class HttpBackgroundThread extends BaseAsyncTask<Void, Void, Void> {

    /**
     * Response types choose the success callback in doInBackground: JSON and INPUTSTREAM both go
     * to onJSONDownloadListener, IMAGE goes to onImageDownloadComplete, and any other value,
     * including the default -1, gets no success callback.
     */
    public static final int RESPONSE_TYPE_JSON = 11;
    public static final int RESPONSE_TYPE_IMAGE = 22;
    public static final int RESPONSE_TYPE_INPUTSTREAM = 33;

    /**
     * Modes are compared with req_mode ignoring case, so "get" selects the same branch as GET.
     * Each mode reads different fields: postParams for POST and POST_HTTPS, entity for the two
     * string-entity modes and PUT_STRING, filename and data for POST_FILE, and raw for POST_RAW.
     */
    public static final String REQUEST_GET_MODE = "GET";
    public static final String REQUEST_GET_HTTPS_MODE = "GET_HTTPS";
    public static final String REQUEST_POST_MODE = "POST";
    public static final String REQUEST_POST_HTTPS_MODE = "POST_HTTPS";
    public static final String REQUEST_POST_SINGLE_STRING_ENTITY_MODE = "POST_SINGLE_STRING_ENTITY";
    public static final String REQUEST_POST_HTTPS_SINGLE_STRING_ENTITY_MODE = "POST_HTTPS_SINGLE_STRING_ENTITY";
    public static final String REQUEST_POST_FILE_MODE = "POST_FILE";
    public static final String REQUEST_POST_RAW_MODE = "POST_RAW";
    public static final String REQUEST_PUT_STRING_MODE = "PUT_STRING";

    private Context context;

    /**
     * Empty by default, which matches no mode, so a mode must be set before the task runs; a null
     * value makes doInBackground throw at the first compareToIgnoreCase.
     */
    private String req_mode = "";
    private int resp_type = -1;
    private List<NameValuePair> postParams;
    private String entity;
    private Class<?> cls;
    private ArrayList<String> urls;
    private String data;
    private String filename;
    private byte[] raw;
    private String progress_title;
    private String progress_message;
    private HTTPConnection connection;
    private boolean showDialog = false;
    private String tag = "";
    /**
     * Handed to every HTTPConnection this task creates; setHeaders replaces the map, while
     * getHeaders returns it so callers can add entries in place.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    private OnDownloadListener onDownloadListener;

	private int numElementsPerPage;


    /**
     * Constructor [ONLY ONE URL]
     * 
     * @param context
     * @param url
     * @param onDownloadListener
     */
    public HttpBackgroundThread(Context context, String url, OnDownloadListener onDownloadListener) {
        super();
        this.urls = new ArrayList<String>();
        this.urls.add(url);
        this.onDownloadListener = onDownloadListener;
        this.context = context;
    }


    /**
     * Constructor [MULTIPLE URLS]
     * 
     * @param context
     * @param url
     * @param onDownloadListener
     */
    public HttpBackgroundThread(Context context, ArrayList<String> url, OnDownloadListener onDownloadListener) {
        super();
        // Keeps the caller's list itself, so later changes to that list, or addUrl, change which
        // URLs the loop requests; a null list makes doInBackground throw at urls.size().
        this.urls = url;
        this.onDownloadListener = onDownloadListener;
        this.context = context;
    }


    /**
     * Replace the URLs to request with the single given URL
     * 
     * @param url
     */
    public void setUrl(String url) {
        // Reuses the existing list when there is one, so a list passed to the multi-URL
        // constructor or to setUrls is emptied by this call.
        if (urls != null) {
            urls.clear();
        } else {
            urls = new ArrayList<String>();
        }
        urls.add(url);
    }


    /*
     * do not change/cancel this method (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... arg0) {
        // Drops any connection left over from an earlier run before the first request.
        closeConnection();
        ResponseObject r;
        // URLs are requested one after another in this single task, and a failure on one URL does
        // not stop the rest.
        for (int i = 0; i < urls.size(); i++) {

            String url = urls.get(i);
            Logger.onChannel(Channel.DEBUG, "# HttpBackgroundThread -> "+url);
            Logger.onChannel(Channel.DEBUG, "# Http Request Type : "+(req_mode!=null?req_mode.toString():""));
            ResponseObject is = null;
            // Without a network the response is preset to an HTTP_NOT_CONNECTED result.
            if (!Utils.haveNetConnection(context)) {
                is = new ResponseObject( null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED));
            }

            // A matching mode assigns is again from the request it performs; if no mode matches,
            // is keeps its value from above, either null or the not-connected result.
            if (req_mode.compareToIgnoreCase(REQUEST_GET_MODE) == 0)
                is = downloadInGet(url);
            else if (req_mode.compareToIgnoreCase(REQUEST_GET_HTTPS_MODE) == 0)
            	is = downloadInHttpsGet(context,url);
            else if (req_mode.compareToIgnoreCase(REQUEST_POST_MODE) == 0)
                is = downloadInPost(url, postParams);
            else if (req_mode.compareToIgnoreCase(REQUEST_POST_HTTPS_MODE) == 0)
                is = downloadInHttpsPost(url, postParams);
            else if (req_mode.compareToIgnoreCase(REQUEST_POST_SINGLE_STRING_ENTITY_MODE) == 0)
                is = downloadInPostSingleStringEntity(url, entity);
            else if (req_mode.compareToIgnoreCase(REQUEST_POST_HTTPS_SINGLE_STRING_ENTITY_MODE) == 0)
                is = downloadInPostHttpsSingleStringEntity(url, entity);
            else if (req_mode.compareToIgnoreCase(REQUEST_POST_FILE_MODE) == 0)
                is = postFile(url, filename, data);
            else if (req_mode.compareToIgnoreCase(REQUEST_POST_RAW_MODE) == 0)
                is = postRaw(url, raw);
            else if (req_mode.compareToIgnoreCase(REQUEST_PUT_STRING_MODE) == 0)
                is = putString(url,entity);
           


            Logger.onChannel(Channel.DEBUG, "# inputstream null ? " + (is == null));
            Logger.onChannel(Channel.DEBUG, "# inputstream's stream null ? " + (is!=null?(is.getInputStream() == null):true));
            r = is;
            Logger.onChannel(Channel.DEBUG, "# httpcode null ? " + (r!=null?(r.getHttpCode() == null):true));
            Logger.onChannel(Channel.DEBUG, "# httpcode = " + ( (r!=null? (r.getHttpCode()!=null? (Object)r.getHttpCode().getCodeValue() :"<null>" ) : "<null>") ));
            
            // A response counts as failed when it is null, has no input stream, or carries an HTTP
            // code other than HTTP_OK; a missing HTTP code with a stream present counts as
            // success. onError may receive null and is not given the tag.
            if (is == null || is.getInputStream() == null || (is.getHttpCode() != null && is.getHttpCode().getCodeValue() != HttpCode.Code.HTTP_OK )) {
                Logger.onChannel(Channel.DEBUG, "# calling on error");
                if (onDownloadListener != null)
                    onDownloadListener.onError(is, cls, url);
                closeConnection();
                continue;
            }

            // The is != null test always holds here, since null responses already went to onError;
            // the connection is closed as soon as the callback returns.
            if ((resp_type == RESPONSE_TYPE_INPUTSTREAM || resp_type == RESPONSE_TYPE_JSON) && is != null) {
                Logger.onChannel(Channel.DEBUG, "# response for RESPONSE_TYPE_INPUTSTREAM || RESPONSE_TYPE_JSON");
                if (onDownloadListener != null)
                    onDownloadListener.onJSONDownloadListener(is, cls, url, tag);
                closeConnection();

            } else if (resp_type == RESPONSE_TYPE_IMAGE) {
                Logger.onChannel(Channel.DEBUG, "# response for RESPONSE_TYPE_IMAGE");
                if (onDownloadListener != null)
                    onDownloadListener.onImageDownloadComplete(is, urls.size(), i, cls, url, tag);
                closeConnection();
                continue;
            }

        }
       
        // Results reach callers only through the listener calls above; the task result is always
        // null.
        return null;
    }


    public String getFilename() {
        return filename;
    }


    public void setFilename(String filename) {
        this.filename = filename;
    }


    public String getData() {
        return data;
    }


    public void setData(String data) {
        this.data = data;
    }


    public void setRaw(byte[] raw) {
        this.raw = raw;
    }


    /**
     * Each request helper replaces the connection field with a new HTTPConnection carrying the
     * current headers, so closeConnection acts on the connection of the latest request.
     */
    private ResponseObject downloadInGet(String url) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doGet(url);
        return is;
    }

    private ResponseObject downloadInHttpsGet(Context context,String url) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doHttpsGet(context,url);
        return is;
    }


    private ResponseObject downloadInPost(String url, List<NameValuePair> nameValuePairs) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doPost(url, nameValuePairs);
        return is;
    }


    private ResponseObject downloadInHttpsPost(String url, List<NameValuePair> nameValuePairs) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doPostHttps(url, nameValuePairs);
        return is;
    }


    private ResponseObject downloadInPostSingleStringEntity(String url, String entity2) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doSingleEntityStringPost(url, entity2);
        return is;
    }


    private ResponseObject downloadInPostHttpsSingleStringEntity(String url, String entity2) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doSingleEntityStringHttpsPost(url, entity2);
        return is;
    }


    private ResponseObject putString(String url, String entity2) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.doSingleEntityStringPut(url, entity2);
        return is;
	}


	/**
	 * The only helper that catches exceptions: a failure is printed and null is returned, which
	 * doInBackground routes to onError, whereas the other helpers let exceptions propagate out of
	 * doInBackground.
	 */
	private ResponseObject postFile(String url, String filename2, String data2) {
        ResponseObject is=null;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        try {
            is = this.connection.postFile(url, filename2, data2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }


    private ResponseObject postRaw(String url, byte[] raw2) {
        ResponseObject is;
        this.connection = new HTTPConnection();
        connection.setHeaders(headers);
        is = this.connection.postRaw(url, raw2);
        return is;
    }


    public List<NameValuePair> getPostParams() {
        return postParams;
    }

    public String getProgress_title() {
        return progress_title;
    }


    public void setProgress_title(String progress_title) {
        this.progress_title = progress_title;
    }


    public String getProgress_message() {
        return progress_message;
    }


    public void setProgress_message(String progress_message) {
        this.progress_message = progress_message;
    }


    public void setPostParams(List<NameValuePair> nameValuePairs) {
        this.postParams = nameValuePairs;
    }


    public String getReq_mode() {
        return req_mode;
    }


    public void setReq_mode(String req_mode) {
        this.req_mode = req_mode;
    }


    public int getResp_type() {
        return resp_type;
    }


    public void setResp_type(int resp_type) {
        this.resp_type = resp_type;
    }


    public Class<?> getCls() {
        return cls;
    }


    public void setCls(Class<?> cls) {
        this.cls = cls;
    }


    public ArrayList<String> getUrls() {
        return urls;
    }


    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }


    public void addUrl(String url) {
        this.urls.add(url);
    }


    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }


    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }


    public boolean isShowDialog() {
        return showDialog;
    }


    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }


    public String getTag() {
        return tag;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


    public String getEntity() {
        return entity;
    }


    public void setEntity(String entity) {
        this.entity = entity;
    }


    public HashMap<String, String> getHeaders() {
        return headers;
    }


    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }


	public int getNumElementsPerPage() {
		return numElementsPerPage;
	}

	public void setNumElementsPerPage(int numElementsPerPage) {
		this.numElementsPerPage = numElementsPerPage;
	}


    /**
     * Closing each side in its own try lets the POST side still close when closing the GET side
     * throws; setting the field to null turns a repeated call into a no-op.
     */
    private void closeConnection() {
        // close the GET connection first and then the POST one
        if (connection != null) {
            try {
                connection.closeGetConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                connection.closePostConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = null;
        }
    }

    /**
     * OnDownloadListener interface to handle an observer/observable paradigm
     */
    public interface OnDownloadListener {

        /**
         * Receives successful responses for both the JSON and the INPUTSTREAM response types.
         */
        void onJSONDownloadListener(ResponseObject json, Class<?> cls, String url, String tag);


        void onImageDownloadComplete(ResponseObject inputStream, int tot, int index, Class<?> cls, String url, String tag);


        /**
         * Called once for each failed URL; the response argument may be null.
         */
        void onError(ResponseObject inputStream, Class<?> cls, String url);
    }

	
}
