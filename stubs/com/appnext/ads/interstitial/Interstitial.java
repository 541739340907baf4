// Stand-in for the Appnext ad SDK: it reaches no network and shows nothing. loadAd() readies one
// ad, which showAd() uses up and logs under the tag "Interstitial".
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {

    private final String placementId;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (loaded) {
            loaded = false;
            Log.i("Interstitial", "interstitial ad for " + placementId);
        }
    }

    // The stand-in never fails to load, so the callback is never called.
    public void setOnAdErrorCallback(OnAdError onAdError) {
    }
}
