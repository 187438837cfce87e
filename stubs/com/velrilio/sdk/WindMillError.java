// Stand-in for the ad SDK's WindMillError (the ad service is not rebuilt here):
// an ad error; the project only passes it on
package com.velrilio.sdk;

public class WindMillError {
}
