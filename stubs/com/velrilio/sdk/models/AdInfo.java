// Stand-in for the ad SDK's AdInfo (the ad service is not rebuilt here):
// the details of a shown ad; the project only passes it on
package com.velrilio.sdk.models;

public class AdInfo {
}
