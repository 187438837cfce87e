// Stand-in for the ad SDK's WMAdFilter (the ad service is not rebuilt here):
// the filter that banners take; the project only passes it on
package com.velrilio.sdk;

public interface WMAdFilter {
}
