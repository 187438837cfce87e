// Stand-in for the ad SDK's WMAdSourceStatusListener (the ad service is not rebuilt here):
// the listener for ad source states; the project only passes it on
package com.velrilio.sdk;

public interface WMAdSourceStatusListener {
}
