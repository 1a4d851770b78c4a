/*
 * Builds the banner as a single LazyImageView that spans the parent's width and takes its
 * content's height. The view is filled and wired from the component's args, and the component
 * reports itself ready once the view exists; it answers no messages.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetix.framework.core.LazyImageView;

/**
 * Advertising banner: shows the image at args "image_url" across the screen and opens args "url"
 * when tapped. Whether it sticks to the top or the bottom (args "banner_sticks") is up to the
 * container.
 */
public class MIABannerComponent extends MIABaseComponent {

    @Override
    public boolean hasUI() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LazyImageView banner = new LazyImageView(getContext());
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // optString yields an empty string for a missing key, and missing args give one too, so
        // either case leaves the image unloaded and the banner untappable.
        String image_url = getComponent().optJSONObject("args") != null ? getComponent().optJSONObject("args").optString("image_url") : "";
        final String url = getComponent().optJSONObject("args") != null ? getComponent().optJSONObject("args").optString("url") : "";

        if (image_url.length() > 0) {
            banner.loadImage(image_url, true);
        }

        if (url.length() > 0) {
            // Without a url no listener is set, so taps do nothing.
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url is handed to whichever app handles a view intent for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }

        styleComponent(banner);
        return banner;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String component_uid, String component_n, Object event) {
        // Every message gets null, whatever its sender.
        return null;
    }

    @Override
    public void onComponentsReady() {
    }
}
