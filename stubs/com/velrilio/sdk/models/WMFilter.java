// Stand-in for the ad SDK's WMFilter (the ad service is not rebuilt here):
// a filter that FilterProvider supplies; the project only passes it on
package com.velrilio.sdk.models;

public class WMFilter {
}
