// Stand-in for the ad SDK's ad description handed to every callback (an ad service that is not
// rebuilt here). The project only passes it along, so it carries nothing.
package com.dalvovex.sspad.sdk.bean;

public class AdInfo {}
