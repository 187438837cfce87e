/*
 * Checks RequestHelper's request hooks after starting the WindMillAd SDK: pass-through defaults
 * when no hook objects are given, per-key load caches that append extra bytes to a body,
 * encryption with a per-call nonce header, NDK crash files reported and deleted, and the app
 * signature hash.
 */
package com.velrilio.sdk.utils.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.czhj.sdk.common.ThreadPool.ThreadPoolFactory;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.utils.CrashFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WindMillAd.sharedAds().start(app);
    }

    @Test
    public void hooksAndBodiesThroughCipher() {
        byte[] post = "ab".getBytes();
        // With null arguments the URL filters return the URL unchanged, the tag is empty and the
        // body comes back as the same array.
        assertEquals("u", RequestHelper.filterCallbackUrl(null, "k", "u"));
        assertEquals("u", RequestHelper.filterImpUrl(null, "k", "u"));
        assertEquals("", RequestHelper.getRequestTag(null));
        assertSame(post, RequestHelper.processBody(post, null, 1));
        assertTrue(RequestHelper.isEnabled());

        // A key with no load cache gets the body back untouched; once initLoadCache has run, the
        // extra bytes are appended: "ab" + "cd" gives "abcd", and the signed form adds "S" for
        // "abcdS".
        assertSame(post, RequestHelper.buildRequestBody("none", post, "cd".getBytes()));
        RequestHelper.initLoadCache("k1");
        RequestHelper.initLoadCache("k2");
        assertEquals("abcd", new String(RequestHelper.buildRequestBody("k1", post, "cd".getBytes())));
        assertEquals("abcdS", new String(RequestHelper.buildRequestBodyWithSign("k2", "S", post, "cd".getBytes())));
        // The signed build leaves one entry in k2's list, and initialising k2 again empties it.
        assertEquals(1, ((List<?>) RequestHelper.loadCache.get("k2")).size());
        RequestHelper.initLoadCache("k2");
        assertEquals(0, ((List<?>) RequestHelper.loadCache.get("k2")).size());
    }

    @Test
    public void encryptSetsNonceHeaderOrFallsBack() throws Exception {
        byte[] post = "body".getBytes();
        Map<String, String> headers = new HashMap<>();
        // With a tag the body is sealed so the plaintext no longer shows, and a non-empty
        // unwrapped Base64 value goes in the agn header; a second call sets a different one.
        byte[] sealed = RequestHelper.encryptRequestBody(null, post, null, headers, "tag");
        String agn = headers.get("agn");
        assertFalse(new String(sealed).contains("body"));
        assertFalse(agn.contains("\n"));
        assertNotEquals(0, Base64.decode(agn, Base64.NO_WRAP).length);
        RequestHelper.encryptRequestBody(null, post, null, headers, "tag");
        assertNotEquals(agn, headers.get("agn"));

        headers.clear();
        // Without a tag the body is returned as is and no header is added.
        assertSame(post, RequestHelper.encryptRequestBody(null, post, null, headers, null));
        assertFalse(headers.containsKey("agn"));
    }

    @Test
    public void ndkCrashesReportedOnceThenDeleted() throws Exception {
        File dir = new File(CrashFileUtils.getCrashLogDir());
        dir.mkdirs();
        // The numeric name part becomes crash_time, while a name with no number reports 0; both
        // files are reported once across two calls and then deleted.
        Files.write(new File(dir, "ndk_crash_1700.log").toPath(), "boom".getBytes());
        Files.write(new File(dir, "ndk_crash_x.log").toPath(), "bad".getBytes());
        RequestHelper.reportNdkCrashes();
        RequestHelper.reportNdkCrashes();
        // Waits on an empty task in the background pool before reading the crash report logs.
        ThreadPoolFactory.BackgroundThreadPool.getInstance().submit(() -> { }).get();
        List<String> reports = ShadowLog.getLogsForTag(WMLogUtil.TAG).stream()
                .map(l -> l.msg).filter(m -> m.startsWith("crash report")).sorted().collect(Collectors.toList());
        assertEquals(List.of("crash report type=ndk crash_time=0 content=bad",
                "crash report type=ndk crash_time=1700 content=boom"), reports);
        assertEquals(0, dir.list().length);
    }

    @Test
    public void appSignatureOfFirstCertificate() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[0];
        // No certificates give an empty string; otherwise the result is the uppercase hex SHA-256
        // of the first certificate, the second being ignored.
        assertEquals("", RequestHelper.getAppSignature());
        byte[] cert = {1, 2, (byte) 0xff};
        info.signatures = new Signature[] {new Signature(cert), new Signature(new byte[] {9})};
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), RequestHelper.getAppSignature());
    }
}
