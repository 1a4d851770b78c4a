/*
 * Downloads an image and either puts it straight into an ImageView or hands it on through signals.
 * In the message path, a "loadImage" message carries the target ImageView as extra info. The
 * component then asks its own target for the image name with "getValue" and, if it gets a String,
 * downloads the CDN image sized to the display and sets it on that view on the UI thread. In the
 * receptor path, setImageName or setImageUrl store the source, and load downloads it and fires
 * onImage with the Drawable or onError.
 */
package com.zentetix.framework.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.HttpBackgroundThread;
import com.zentetix.framework.core.ResponseObject;
import com.zentetix.framework.core.UrlsFactory;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.utils.Utils;

@Receptors({
        @Receptor({"set_image_name", "setImageName"}),
        @Receptor({"set_complete_image_url", "setImageUrl"}),
        @Receptor({"load", "load"})
})
@Signals({
        @Signal({"image", "onImage"}),
        @Signal({"error", "onError"})
})
public class MIAImageLoaderComponent extends MIABaseComponent {

    // Set from the extra info of any incoming message that carries an ImageView, not only
    // "loadImage" ones, and reused by later downloads.
    private ImageView imageToLoad= null;
    private String imageParameter= null;
    // Once set, this URL is used by every later load, whatever image name arrives afterwards.
    private String imageUrl= null;

    public MIAImageLoaderComponent() {
        super();
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the stored view, name and
        // URL survive them.
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        MessageModel request= new MessageModel();
        if  (data instanceof MessageModel) { request= (MessageModel) data; }
        String trigger_event= request.getTrigger_event();
        Object extra_info= request.getExtra_info();
        if (extra_info instanceof ImageView) { imageToLoad= (ImageView) extra_info; }
        if (trigger_event.equalsIgnoreCase("loadImage")) {
            MessageModel messageModel= new MessageModel();
            messageModel.setTrigger_event("getValue");
            Object object= getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), messageModel);
            // A non-String or null reply leaves the previous image name in place and starts no
            // download.
            if (object != null && object instanceof String) {
                this.imageParameter= object.toString();
                loadImage();
            }
        }
        return null;
    }

    private void loadImage() {
        // Both a target view and an image name are needed; without either the call does nothing.
        if (imageToLoad != null && imageParameter != null) {
            // The display width and height are passed so the CDN URL asks for an image sized for
            // this screen.
            String imgUrl= UrlsFactory.getCdnUrl(imageParameter, Utils.getDisplayWidth(getActivity()), Utils.getDisplayHeight(getActivity()));
            HttpBackgroundThread download_image= new HttpBackgroundThread(getActivity(), imgUrl, new HttpBackgroundThread.OnDownloadListener() {

                @Override
                public void onJSONDownloadListener(ResponseObject resp, Class<?> CLASS, String TAG, String callerID) {}

                @Override
                public void onImageDownloadComplete(final ResponseObject resp, int id_type, int position, Class<?> CLASS, String TAG, String actionID) {
                    // Decoding happens in the download callback; only the view updates are posted
                    // to the UI thread, since Android views may only be changed there.
                    final Drawable drawable = Drawable.createFromStream(resp.getInputStream(), null);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageToLoad.setImageDrawable(drawable);
                            // The image view component shows the view and hides its loader only
                            // for images that it sets itself, so both are done here.
                            imageToLoad.setVisibility(View.VISIBLE);
                            // The loader is looked up by its "loader" tag among the views under
                            // the image view's parent, and is hidden only if such a view exists.
                            View loader = imageToLoad.getParent() instanceof View ? ((View) imageToLoad.getParent()).findViewWithTag("loader") : null;
                            if (loader != null) {
                                loader.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onError(ResponseObject resp, Class<?> CLASS, String actionID) {

                }
            });
            download_image.setReq_mode("GET");
            download_image.setResp_type(22);
            // run() on the main thread hands the request to the thread pool (BaseAsyncTask);
            // elsewhere it runs on the calling thread.
            download_image.run();
        }
    }

    private void setImageName(Object data) {
        if (data != null) {
            this.imageParameter= data.toString();
        }
    }

    private void setImageUrl(Object data) {
        if (data != null) {
            this.imageUrl= data.toString();
        }
    }

    private void load(Object data) {
        // An explicit URL takes priority. Otherwise it is built from the current image name on
        // each load.
        String url= this.imageUrl;
        if (url == null) {
            url = UrlsFactory.getCdnUrl(imageParameter, Utils.getDisplayWidth(getActivity()), Utils.getDisplayHeight(getActivity()));
        }
        HttpBackgroundThread download_image= new HttpBackgroundThread(getActivity(), url, new HttpBackgroundThread.OnDownloadListener() {

            @Override
            public void onJSONDownloadListener(ResponseObject resp, Class<?> CLASS, String TAG, String callerID) {}

            @Override
            public void onImageDownloadComplete(final ResponseObject resp, int id_type, int position, Class<?> CLASS, String TAG, String actionID) {
                final Drawable drawable = Drawable.createFromStream(resp.getInputStream(), null);
                // The decoded Drawable is passed to whatever is wired to onImage; no view is
                // touched here.
                fireSignal("onImage", drawable);
            }

            @Override
            public void onError(ResponseObject resp, Class<?> CLASS, String actionID) {
                // onError fires with no payload, so listeners learn only that the download failed.
                fireSignal("onError", null);
            }
        });
        download_image.setReq_mode("GET");
        download_image.setResp_type(22);
        download_image.run();
    }

}
