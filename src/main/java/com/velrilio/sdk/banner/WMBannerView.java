/*
 * Declares a banner view for an Activity. Its constructors only forward to BaseBannerView, and
 * every overridden method is declared native, from loading and listener setup through visibility,
 * refresh and ad callbacks, so none of its behaviour is written in Java. The static initializer
 * binds those native bodies to this class through DtcLoader and then runs Hidden0's class setup,
 * once, when the class is first initialized and before any constructor or method runs.
 */
package com.velrilio.sdk.banner;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.velrilio.sdk.WMAdFilter;
import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import npdcc0.DtcLoader;
import npdcc0.hidden.Hidden0;

public final class WMBannerView extends BaseBannerView {
    /**
     * Each constructor takes an Activity rather than a plain Context, which limits the hosts that
     * can create the view.
     */
    public WMBannerView(Activity context) {
        super(context);
    }

    public WMBannerView(Activity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WMBannerView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * None of the overrides below has a Java body, so the view's behaviour depends entirely on the
     * native implementations registered when the class loads.
     */
    @Override
    public native void setFilter(WMAdFilter filter);

    @Override
    public native void loadAd(WMBannerAdRequest request);

    @Override
    public native void setAdListener(WMBannerAdListener adListener);

    @Override
    public native void setAdSourceStatusListener(WMAdSourceStatusListener adSourceStatusListener);

    @Override
    public native void disableAutoScroll();

    @Override
    public native void onWindowFocusChanged(boolean hasWindowFocus);

    @Override
    public native void destroy();

    @Override
    public native void setCustomGroup(HashMap customInfo);

    @Override
    public native void setActivityChannelFilterList(Set set);

    @Override
    public native void setAutoScroll();

    @Override
    public native void setAutoAnimation(boolean isAnimation);

    @Override
    public native void onStartTemporaryDetach();

    @Override
    public native void onFinishTemporaryDetach();

    @Override
    public native boolean isReady();

    @Override
    public native void checkVisibleStart();

    @Override
    public native void inVisible();

    @Override
    public native void visible();

    @Override
    public native boolean isViewAttached();

    @Override
    public native boolean isCanRefresh();

    @Override
    public native Activity getActivity();

    @Override
    public native void onAdShown(AdInfo adInfo);

    @Override
    public native void onAdClicked(AdInfo adInfo);

    @Override
    public native void onAdClosed(AdInfo adInfo);
    
    @Override
    public native void onAdAutoRefreshed(AdInfo adInfo, View adView);

    @Override
    public native void onAdAutoRefreshFail(WindMillError windMillError, String s);

    @Override
    public native void onAdLoadError(WindMillError windMillError, String s);

    @Override
    public native void onAdLoadSuccess(View view, String placementId);

    @Override
    public native List checkValidAdCaches();

    @Override
    public native String getLoadFailMessages();

    static {
        // This runs before any instance exists, and it has to: calling a native method with no
        // bound implementation throws UnsatisfiedLinkError.
        DtcLoader.registerNativesForClass(1, WMBannerView.class);
        Hidden0.special_clinit_1_320(WMBannerView.class);
    }
}
