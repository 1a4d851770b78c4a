package com.zentetix.framework.ads;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;

/**
 * A Queue provider for interstitial ads.
 *
 */
public class InterstitialManager {

    /**
     * Ads are kept in arrival order; index 0 is always the oldest.
     */
    private ArrayList<PublisherInterstitialAd> publisherInterstitialAds;

    public InterstitialManager() {
        publisherInterstitialAds = new ArrayList<>();
    }

    /**
     * Insert a new interstitial ad in the queue.
     *
     * @param publisherInterstitialAd ad to enqueue
     */
    public void enqueue(PublisherInterstitialAd publisherInterstitialAd) {
        publisherInterstitialAds.add(publisherInterstitialAd);
    }

    /**
     * Remove the oldest ad from the queue and show it if it is loaded.
     */
    public void pop() {

        if( publisherInterstitialAds.size() > 0 ) {

            // The ad is removed even when it is not yet loaded, so an unloaded ad is dropped,
            // never shown later.
            PublisherInterstitialAd publisherInterstitialAd = publisherInterstitialAds.remove(0);

            if (publisherInterstitialAd != null) {

                if (publisherInterstitialAd.isLoaded()) {
                    publisherInterstitialAd.show();
                }
            }

        }
    }

}
