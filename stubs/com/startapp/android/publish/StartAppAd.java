// Stand-in for the StartApp ad SDK: it reaches no network and shows nothing; each ad that would
// show writes one log line tagged "StartAppAd".
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "interstitial ad");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i("StartAppAd", "splash ad");
    }

    public static void onBackPressed(Context context) {
    }
}
