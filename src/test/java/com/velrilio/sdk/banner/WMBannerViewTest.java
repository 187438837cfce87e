package com.velrilio.sdk.banner;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WMBannerViewTest {
    @Test
    public void loadsAndItsMethodsHaveNoLibraryBehind() {
        WMBannerView view = new WMBannerView(Robolectric.buildActivity(Activity.class).setup().get());
        assertThrows(UnsatisfiedLinkError.class, view::isReady);
    }
}
