/*
 * Lets a caller obtain a WMFilter on demand through one method.
 */
package com.velrilio.sdk.rewardcheck;

import com.velrilio.sdk.models.WMFilter;

public interface FilterProvider {

    WMFilter getFilter();
}
