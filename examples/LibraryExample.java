/*
 * Calls public helpers of the bundled libraries under Robolectric, each with input built here, and
 * prints each result as "job -> value". The request-helper jobs depend on order: buildRequestBody
 * runs before and after initLoadCache for the same key, reportNdkCrashes runs twice over one
 * planted crash file, and the signature is read after the stored package info is edited. The
 * default uncaught-exception handler is changed for one job and restored afterwards; the display
 * density is set before the conversions that read it.
 */
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.czhj.sdk.common.ThreadPool.ThreadPoolFactory;
import com.evvotec.app.LogUtils;
import com.jq.gm.util.StringUtil;
import com.soltera.yuntu.utils.BigDecimalUtil;
import com.soltera.yuntu.utils.CrashHandlerUtil;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.banner.WMBannerView;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.utils.CrashFileUtils;
import com.velrilio.sdk.utils.request.RequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The library example: calls each library job with input it makes, as a caller outside each
 * package can, and prints what it returns (run by name, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The SDK is started once with the application, before any library job below runs.
    WindMillAd.sharedAds().start(app);

    print("7 RewardCheckManager/RewardCheck", "package-private: not reachable from outside their package");

    byte[] post = "post".getBytes();
    print("8 filterCallbackUrl", RequestHelper.filterCallbackUrl(null, "k", "https://a.test/cb"));
    print("8 filterImpUrl", RequestHelper.filterImpUrl(null, "k", "https://a.test/imp"));
    print("8 getRequestTag", "\"" + RequestHelper.getRequestTag(null) + "\"");
    print("8 processBody", new String(RequestHelper.processBody(post, null, 0)));
    print("8 isEnabled", RequestHelper.isEnabled());
    // Same key and payload before and after initLoadCache, so the two printed bodies show what
    // registering the key changes.
    print("8 buildRequestBody before initLoadCache", new String(RequestHelper.buildRequestBody("load1", post, "|check".getBytes())));
    RequestHelper.initLoadCache("load1");
    print("8 buildRequestBody", new String(RequestHelper.buildRequestBody("load1", post, "|check".getBytes())));
    print("8 buildRequestBodyWithSign", new String(RequestHelper.buildRequestBodyWithSign("load1", "|SIGN", post, "|check2".getBytes())));
    // The cache entry for load1 is cast to a List only to print its size after the builds above.
    print("8 loadCache[load1] size", ((java.util.List<?>) RequestHelper.loadCache.get("load1")).size());
    Map<String, String> headers = new HashMap<>();
    // headers is handed in for the call to fill. It is printed, then cleared, so the null-key call
    // below starts from an empty map.
    byte[] sealed = RequestHelper.encryptRequestBody(null, post, null, headers, "tag");
    print("8 encryptRequestBody", sealed.length + " bytes, headers " + headers);
    headers.clear();
    print("8 encryptRequestBody, null key", new String(RequestHelper.encryptRequestBody(null, post, null, headers, null)) + ", headers " + headers);
    File dir = new File(CrashFileUtils.getCrashLogDir());
    dir.mkdirs();
    // Plants one crash file in the crash-log directory; the two report calls and the file count
    // after them show what each pass does with it.
    Files.write(new File(dir, "ndk_crash_1700.log").toPath(), "signal 11".getBytes());
    RequestHelper.reportNdkCrashes();
    RequestHelper.reportNdkCrashes();
    // Blocks until an empty task on the background pool has run, then reads the log lines under
    // WMLogUtil's tag that start with "crash report".
    ThreadPoolFactory.BackgroundThreadPool.getInstance().submit(() -> { }).get();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WMLogUtil.TAG)) {
      if (item.msg.startsWith("crash report")) {
        print("8 reportNdkCrashes sent", item.msg);
      }
    }
    print("8 crash logs left", dir.list().length);
    // Edits Robolectric's stored package info in place, so the next two getAppSignature calls see
    // first no certificate, then one.
    PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.signatures = new Signature[0];
    print("8 getAppSignature, no certificate", "\"" + RequestHelper.getAppSignature() + "\"");
    info.signatures = new Signature[] {new Signature("example-cert".getBytes())};
    print("8 getAppSignature", RequestHelper.getAppSignature());

    WMBannerView banner = new WMBannerView(activity);
    try {
      print("9 WMBannerView.isReady", banner.isReady());
    } catch (UnsatisfiedLinkError e) {
      print("9 WMBannerView", "class loaded; isReady -> UnsatisfiedLinkError (no native library)");
    }

    // Inputs whose plain double arithmetic is inexact, e.g. 0.1 + 0.2 as doubles is
    // 0.30000000000000004.
    print("10 add(0.1, 0.2)", BigDecimalUtil.add(0.1, 0.2));
    print("10 sub(0.3, 0.1)", BigDecimalUtil.sub(0.3, 0.1));
    print("10 mul(1.005, 1)", BigDecimalUtil.mul(1.005, 1));
    print("10 div(10, 3, 2)", BigDecimalUtil.div(10, 3, 2));
    print("10 div(7, 2)", BigDecimalUtil.div(7, 2));

    Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    // A handler that prints, put in first, so the output shows whether CrashHandlerUtil passes a
    // crash on to the handler it found.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> print("11 previous handler", e));
    CrashHandlerUtil.getInstance().init(app);
    print("11 init, default handler is CrashHandlerUtil",
        Thread.getDefaultUncaughtExceptionHandler() == CrashHandlerUtil.getInstance());
    CrashHandlerUtil.getInstance().uncaughtException(Thread.currentThread(), null);
    print("11 uncaughtException(null)", "returned");
    // Restores the handler that was in place before the job, so code that runs later in the JVM is
    // not affected.
    Thread.setDefaultUncaughtExceptionHandler(original);

    // Density is set in place, so both conversions below use 2.75: 10 dp is 27.5 px before the
    // converter's own rounding.
    app.getResources().getDisplayMetrics().density = 2.75f;
    print("12 dip2px(10) at 2.75", StringUtil.INSTANCE.dip2px(app, 10));
    print("12 px2dip(28) at 2.75", StringUtil.INSTANCE.px2dip(app, 28));

    LogUtils.INSTANCE.d("Example", "debug line");
    LogUtils.INSTANCE.i("Example", "info line");
    LogUtils.INSTANCE.w("Example", "login token=abc123 password=hunter2 phone=13800000000");
    LogUtils.INSTANCE.e("Example", "GET https://api.test/v1?user_id=7&key=k1 failed", null);
    // Reads back what LogUtils wrote under the tag. Any level other than WARN is labelled E.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Example")) {
      print("13 LogUtils wrote", (item.type == android.util.Log.WARN ? "W " : "E ") + item.msg);
    }
  }

  private static void print(String job, Object value) {
    System.out.println(job + " -> " + value);
  }
}
