// Stand-in for the ad SDK's WMBannerAdListener (the ad service is not rebuilt here):
// the banner's listener; the project only passes it on
package com.velrilio.sdk.banner;

public interface WMBannerAdListener {
}
