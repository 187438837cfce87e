// Stand-in for the ad SDK's WMBannerAdRequest (the ad service is not rebuilt here):
// a banner request; the project only passes it on
package com.velrilio.sdk.banner;

public class WMBannerAdRequest {
}
