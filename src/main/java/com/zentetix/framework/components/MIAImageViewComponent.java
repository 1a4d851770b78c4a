/*
 * Shows a single image with a loading indicator above it, and accepts the image from several
 * sources. After creation the image is hidden and the loader shown. When all components are ready
 * it first tries a local image named by the "setting_image" arg, then sends "loadImage" with its
 * ImageView to its target component, which can set the downloaded image on that view directly.
 * Images can also arrive as a Bitmap in a "setImage" message, as a Drawable or Bitmap through
 * setImage, or as encoded bytes through setDataImage. Each of these routes shows the image and
 * hides the loader on the UI thread.
 */
package com.zentetix.framework.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentetix.framework.R;
import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.core.BitmapLoader;
import com.zentetix.framework.core.IPConstants;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;

@Receptors({
        @Receptor({"image_view.set_image", "setImage"}),
        @Receptor({"image_view.set_data_image", "setDataImage"})
})
public class MIAImageViewComponent extends MIABaseComponent {

    private RelativeLayout container;
    private ImageView imageView;
    private View progressBar;
    // Holds the last message received, which the posted runnable in onMessageReceived reads when
    // it runs rather than when it is posted.
    private MessageModel request;
    // Holds the last bitmap decoded by setDataImage so the posted runnable can read it.
    private Bitmap bitmap;

    public MIAImageViewComponent() {
        super();
    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        this.container= new RelativeLayout(getContext());
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.imageView = new ImageView(getContext());
        this.imageView.setTag("imageView");
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.imageView.setLayoutParams(params);
        // This second setScaleType replaces the CENTER_INSIDE set above, so the image is stretched
        // to fill the view.
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setAdjustViewBounds(true);

        this.container.addView(this.imageView);

        // The loader is added to this component's own layout, on top of the image view.
        this.progressBar= inflater.inflate(R.layout.mia_image_view_component_loader, this.container, false);
        this.container.addView(this.progressBar);

        return (this.container != null) ? this.container : new View(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        styleComponent(this.container);
        // Starts in the loading state, with the image hidden and the loader shown, until one of
        // the image routes replaces it.
        this.imageView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        this.request= new MessageModel();
        if  (data instanceof MessageModel) { this.request= (MessageModel) data; }

        // Only a Bitmap payload sets an image, but any "setImage" message still hides the loader
        // and reveals the image view.
        if (request.getTrigger_event().equalsIgnoreCase("setImage")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (request.getMessage() != null) {
                        Object data= request.getMessage();
                        if (data instanceof Bitmap) {
                            imageView.setImageBitmap((Bitmap) request.getMessage());
                        }
                    }
                }
            });
        }
        return null;
    }

    @Override
    public void onComponentsReady() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable d= null;
                try {
                    // Any failure reading the arg or loading the image is caught and treated as no
                    // local image, which keeps the loader showing.
                    d = BitmapLoader.getImage(IPConstants.getKeySafely(getComponent().optJSONObject("args").optString("setting_image")), getActivity());
                } catch (Exception ex) { ex.printStackTrace(); }
                imageView.setVisibility((d != null) ? View.VISIBLE: View.GONE);
                progressBar.setVisibility((d != null) ? View.GONE: View.VISIBLE);
                if (d != null) {
                    imageView.setImageDrawable(d);
                }
            }
        });

        // The request is sent whether or not a local image was found, so a downloaded image can
        // replace the local one.
        MessageModel messageModel= new MessageModel();
        messageModel.setTrigger_event("loadImage");
        messageModel.setExtra_info(this.imageView);
        getDispatcher().dispatchMessageByComponentId(onTargetUidRequested(), messageModel);
    }

    // Payloads that are neither Drawable nor Bitmap are ignored, and the loader keeps its current
    // state.
    private void setImage(final Object data) {

        if (data != null) {

            if (data instanceof Drawable) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageDrawable((Drawable) data);
                    }
                });
            } else if (data instanceof Bitmap) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageBitmap((Bitmap) data);
                    }
                });
            }
        }
    }

    private void setDataImage(final Object data) {

        if (data != null) {
            if (data instanceof byte[]) {
                byte[] byteImage= null;
                try {
                    byteImage= (byte[]) data;
                    // decodeByteArray returns null for bytes it cannot decode, and then nothing on
                    // screen changes.
                    this.bitmap= BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
                } catch (Exception ex) {
                    this.bitmap= null;
                }
                if (this.bitmap != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }
    }

}
