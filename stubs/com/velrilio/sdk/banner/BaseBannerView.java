// Stand-in for the ad SDK's BaseBannerView (the ad service is not rebuilt here): the banner view's
// base, with the constructors and methods that WMBannerView overrides.
package com.velrilio.sdk.banner;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velrilio.sdk.WMAdFilter;
import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class BaseBannerView extends FrameLayout {
    public BaseBannerView(Activity context) {
        super(context);
    }

    public BaseBannerView(Activity context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBannerView(Activity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setFilter(WMAdFilter filter);

    public abstract void loadAd(WMBannerAdRequest request);

    public abstract void setAdListener(WMBannerAdListener adListener);

    public abstract void setAdSourceStatusListener(WMAdSourceStatusListener adSourceStatusListener);

    public abstract void disableAutoScroll();

    public abstract void destroy();

    public abstract void setCustomGroup(HashMap customInfo);

    public abstract void setActivityChannelFilterList(Set set);

    public abstract void setAutoScroll();

    public abstract void setAutoAnimation(boolean isAnimation);

    public abstract boolean isReady();

    public abstract void checkVisibleStart();

    public abstract void inVisible();

    public abstract void visible();

    public abstract boolean isViewAttached();

    public abstract boolean isCanRefresh();

    public abstract Activity getActivity();

    public abstract void onAdShown(AdInfo adInfo);

    public abstract void onAdClicked(AdInfo adInfo);

    public abstract void onAdClosed(AdInfo adInfo);

    public abstract void onAdAutoRefreshed(AdInfo adInfo, View adView);

    public abstract void onAdAutoRefreshFail(WindMillError windMillError, String s);

    public abstract void onAdLoadError(WindMillError windMillError, String s);

    public abstract void onAdLoadSuccess(View view, String placementId);

    public abstract List checkValidAdCaches();

    public abstract String getLoadFailMessages();
}
