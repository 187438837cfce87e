// Stand-in for the ad SDK's WindMillAdRequest (the ad service is not rebuilt here):
// a request's details; the project only passes it on
package com.velrilio.sdk;

public class WindMillAdRequest {
}
