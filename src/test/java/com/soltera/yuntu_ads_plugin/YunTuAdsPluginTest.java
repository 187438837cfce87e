/*
 * Drives YunTuAdsPlugin through a real DartMessenger and platform-view registry under Robolectric,
 * recording every message the plugin sends to Dart as one string. Tests call methods as if from
 * Dart, run the main looper until queued work is done, then compare the recorded events, the
 * YunTuLog log lines and the children of the activity's content view. Each test starts from a new
 * activity and plugin and a cleared YunTuAdPrevLoad singleton.
 */
package com.soltera.yuntu_ads_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;

@RunWith(RobolectricTestRunner.class)
public class YunTuAdsPluginTest {
  private final List<String> dart = new ArrayList<>();
  private Activity activity;
  private ViewGroup content;
  private DartMessenger messenger;
  private PlatformViewRegistryImpl registry;
  private YunTuAdsPlugin plugin;

  @Before
  public void setUp() throws Exception {
    // Nulls the static YunTuAdPrevLoad instance so ads preloaded by an earlier test or an earlier
    // init are not reused.
    Field f = YunTuAdPrevLoad.class.getDeclaredField("mInstance");
    f.setAccessible(true);
    f.set(null, null);
    activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    content = activity.findViewById(android.R.id.content);
    // Each outgoing call is recorded as channel suffix, method and arguments; for example a failed
    // reward show becomes "reward onAdFailed {code=40001, message=SDK not initialized}".
    messenger = new DartMessenger((ch, c) -> dart.add(ch.replace("com.yuntu.ad/", "") + " " + c.method + " " + c.arguments));
    registry = new PlatformViewRegistryImpl();
    plugin = new YunTuAdsPlugin();
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity, messenger, registry));
    plugin.onAttachedToActivity(() -> activity);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Pairs kv as key, value, key, value into the argument map, so an odd count throws. The result
   * keeps the success value, the error code or "notImplemented", read after idle() has run the
   * posted main-looper tasks.
   */
  private Object call(String channel, String method, Object... kv) {
    Map<String, Object> args = new HashMap<>();
    for (int i = 0; i < kv.length; i += 2) {
      args.put((String) kv[i], kv[i + 1]);
    }
    Object[] out = new Object[1];
    messenger.callFromDart(channel, method, args, new MethodChannel.Result() {
      public void success(Object r) { out[0] = r; }
      public void error(String c, String m, Object d) { out[0] = c; }
      public void notImplemented() { out[0] = "notImplemented"; }
    });
    idle();
    return out[0];
  }

  private void init(Object... kv) throws InterruptedException {
    call("com.yuntu.ad", "init", kv);
    // When a reward id is given, the reward preload may post to the main looper later; this polls
    // up to 100 times, 20 ms apart, while the looper is still idle, then runs what arrived.
    for (int i = 0; i < 100 && Arrays.asList(kv).contains("rewardId") && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
      Thread.sleep(20);
    }
    idle();
  }

  /**
   * Counts the YunTuLog lines containing text, as a substring match.
   */
  private long logs(String text) {
    return ShadowLog.getLogsForTag("YunTuLog").stream().filter(l -> l.msg.contains(text)).count();
  }

  /**
   * Returns the recorded events joined with ", " and clears them, so each assertion sees only what
   * happened since the last one.
   */
  private String events() {
    String s = String.join(", ", dart);
    dart.clear();
    return s;
  }

  /**
   * Depth-first search for a Button, scanning children last to first so the most recently added
   * overlay is searched first; a plain view starts its loop at -1 and so is skipped.
   */
  private static View close(View v) {
    if (v instanceof Button) {
      return v;
    }
    for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
      View found = close(((ViewGroup) v).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Clicks the close button's parent, the ad's block, and only then the button, so each ad reports
   * a click before its close.
   */
  private void tapBlockThenClose() {
    View close = close(content);
    ((View) close.getParent()).performClick();
    close.performClick();
    idle();
  }

  @Test
  public void initPreloadsEachKindSetAndRetriesAFailedLoadOnce() throws Exception {
    // Without ad ids, init preloads nothing.
    init("appId", "app", "userId", "u");
    YunTuAdPrevLoad prev = YunTuAdPrevLoad.instance();
    assertNull(prev.getPrevRewardAd());
    assertNull(prev.getPrevInterstitialAd());
    init("appId", "app", "rewardId", "r", "interstitialId", "i", "fullScreenId", "f", "userId", "u");
    assertTrue(prev.getPrevRewardAd().isReady());
    assertTrue(prev.getPrevInterstitialAd().isAdReady());
    assertTrue(prev.getPrevFullScreenAd().isAdReady());

    // setUp again gives a fresh plugin and preload singleton; with an empty appId, init is refused
    // once and the reward preload fails twice, the first load plus one retry, so a later show
    // reports 40001.
    setUp();
    init("appId", "", "rewardId", "r");
    assertEquals(1, logs("initialize refused"));
    assertEquals(2, logs("onVideoAdLoadError"));
    call("com.yuntu.ad/reward", "showRewardAd", "adId", "r");
    assertEquals("reward onAdFailed {code=40001, message=SDK not initialized}", events());
  }

  @Test
  public void gdprStatusOneGivesAcceptAndAnyOtherDeny() throws Exception {
    init("appId", "app");
    // Each status change writes one consent log line; "1" gives ACCEPT and "0" gives DENY.
    call("com.yuntu.ad", "setGDPRStatus", "status", "1");
    assertEquals(1, logs("GDPR consent status: ACCEPT"));
    call("com.yuntu.ad", "setGDPRStatus", "status", "0");
    assertEquals(1, logs("GDPR consent status: DENY"));
  }

  @Test
  public void viewsMadeAfterAConfigurationChangeUseTheNewActivity() throws Exception {
    init("appId", "app");
    // A configuration change detaches and reattaches the plugin with a new activity; a banner made
    // afterwards must belong to it and still report to Dart.
    plugin.onDetachedFromActivityForConfigChanges();
    Activity rotated = Robolectric.buildActivity(Activity.class).setup().visible().get();
    plugin.onReattachedToActivityForConfigChanges(() -> rotated);
    Map<String, Object> args = new HashMap<>();
    args.put("adId", "b1");
    assertSame(rotated, registry.getFactory("flutter_yuntu_ads_banner").create(rotated, 7, args).getView().getContext());
    idle();
    assertEquals("banner onAdSucceed {viewId=7}, banner onAdExposure {viewId=7}", events());
  }

  @Test
  public void rewardShowsPreloadedAdElseLoadsOne() throws Exception {
    init("appId", "app", "rewardId", "r1", "userId", "u");
    int children = content.getChildCount();
    // With no adId the preloaded r1 ad is shown, so there is no onAdSucceed: it is exposed,
    // completes and rewards at once.
    call("com.yuntu.ad/reward", "showRewardAd");
    assertEquals("reward onAdExposure null, reward onVideoComplete null, reward onAdReward {rewardVerify=true}", events());
    tapBlockThenClose();
    assertEquals("reward onAdClicked null, reward onAdClose null", events());
    // Closing removes the overlay, returning content to its earlier child count.
    assertEquals(children, content.getChildCount());
    // The preload was used up, so this show loads a new ad and reports onAdSucceed first.
    call("com.yuntu.ad/reward", "showRewardAd");
    assertTrue(events().startsWith("reward onAdSucceed null, reward onAdExposure null"));
    call("com.yuntu.ad/reward", "showRewardAd", "adId", "");
    assertEquals("reward onAdFailed {code=40002, message=empty ad id}", events());
  }

  @Test
  public void interstitialAndFullScreenThenDetach() throws Exception {
    init("appId", "app");
    call("com.yuntu.ad/interstitial", "showInterstitialAd", "adId", "i1");
    assertEquals("interstitial onAdSucceed null, interstitial onAdExposure null, interstitial onVideoComplete null", events());
    tapBlockThenClose();
    assertEquals("interstitial onAdClicked null, interstitial onAdClose null", events());
    call("com.yuntu.ad/interstitial", "showFullScreenAd", "adId", "f1");
    assertTrue(events().contains("onAdExposure"));
    // Once the activity is gone the interstitial channel answers notImplemented rather than
    // showing.
    plugin.onDetachedFromActivity();
    assertEquals("notImplemented", call("com.yuntu.ad/interstitial", "showInterstitialAd", "adId", "i1"));
  }

  @Test
  public void splashInContainerRemovedOnCloseOrFailure() throws Exception {
    init("appId", "app");
    int children = content.getChildCount();
    // The splash is shown in a container added to content and removed again on close; an empty
    // adId adds no container.
    call("com.yuntu.ad/splash", "showSplashAd", "adId", "s1");
    assertEquals(children + 1, content.getChildCount());
    assertEquals("splash onAdSucceed null, splash onAdExposure null", events());
    tapBlockThenClose();
    assertEquals("splash onAdClicked null, splash onAdClose null", events());
    assertEquals(children, content.getChildCount());
    call("com.yuntu.ad/splash", "showSplashAd", "adId", "");
    assertEquals("splash onAdFailed {code=40002, message=empty ad id}", events());
    assertEquals(children, content.getChildCount());
  }

  @Test
  public void bannerAndNativeViewsSendEventsWithViewId() throws Exception {
    init("appId", "app");
    Map<String, Object> args = new HashMap<>();
    args.put("adId", "b1");
    // Banner and native views come from the registry's factories by view type, and each event
    // carries the view id handed to create.
    View view = registry.getFactory("flutter_yuntu_ads_banner").create(activity, 7, args).getView();
    content.addView(view, new FrameLayout.LayoutParams(300, 50));
    idle();
    assertEquals("banner onAdSucceed {viewId=7}, banner onAdExposure {viewId=7}", events());
    tapBlockThenClose();
    assertEquals("banner onAdClicked {viewId=7}, banner onAdClose {viewId=7}", events());
    args.put("adId", "n1");
    registry.getFactory("flutter_yuntu_ads_native").create(activity, 8, args);
    idle();
    assertEquals("native onAdSucceed {viewId=8}, native onAdRenderSuccess {viewId=8}, native onAdExposure {viewId=8}", events());
    // A native view with an empty adId is never exposed.
    args.put("adId", "");
    registry.getFactory("flutter_yuntu_ads_native").create(activity, 9, args);
    idle();
    assertFalse(events().contains("onAdExposure"));
  }
}
