// Stand-in for the ad SDK's WindMillAd (the ad service is not rebuilt here): the SDK's singleton,
// which keeps the Context that the SDK was started with.
package com.velrilio.sdk;

import android.content.Context;

public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();

    private Context context;

    private WindMillAd() {
    }

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void start(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
