// Stand-in for the SSP ad SDK's ad object (com.velderio.ssp), an outside ad service that is not
// rebuilt here: the ad that the SDK hands to its load listeners.
package com.velderio.ssp.ad.bean;

public class SSPAd {}
