/*
 * Gathers static helpers used while building ad requests. Several hooks return their input
 * unchanged or a fixed value. Body encoding is delegated to RequestCipher and falls back to the
 * raw bytes on failure, while encryptRequestBody AES-encrypts a body and records a nonce in the
 * headers. It also fills a per-key list map that is handed to RequestCipher once, uploads and
 * deletes native crash logs in the background, and fingerprints the app's signing certificate.
 */
package com.velrilio.sdk.utils.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.czhj.sdk.common.ThreadPool.ThreadPoolFactory;
import com.czhj.sdk.common.utils.AESUtil;
import com.czhj.wire.AndroidMessage;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.point.PointEntityWMCrash;
import com.velrilio.sdk.utils.CrashFileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestHelper {

    // 按loadId保存的列表缓存
    public static Map loadCache = new HashMap<>();

    // loadCache是否已交给RequestCipher的标记
    static int initCount = 0;

    public static String filterCallbackUrl(WindMillAdRequest request, String key, String url) {
        return url;
    }

    public static String filterImpUrl(WindMillAdRequest request, String key, String url) {
        return url;
    }

    public static String getRequestTag(WindMillAdRequest request) {
        return "";
    }

    public static void cleanCrashLog(String filePath) {
    }

    public static byte[] processBody(byte[] postBody, WindMillAdRequest request, int requestTag) {
        return postBody;
    }

    public static boolean isEnabled() {
        return true;
    }

    // 处理失败时返回原始body
    public static byte[] buildRequestBody(String postKey, byte[] postBody, byte[] checkBody) {
        // Any exception from RequestCipher is discarded without logging, so the caller cannot tell
        // from the result alone whether the bytes were encoded.
        try {
            return RequestCipher.encodeCheckBody(postKey, postBody, checkBody);
        } catch (Exception e) {
        }
        return postBody;
    }

    // 普通加密
    public static byte[] encryptRequestBody(WindMillAdRequest request, byte[] postBody, AndroidMessage postStart,
                                            Map<String, String> headerInfoMap, String requestTag) {
        // This starts as the original bytes, so if encryption fails the plain body is what gets
        // returned.
        byte[] postBodyBytes = postBody;
        try {
            //申请随机向量，存储在请求header中
            long start = System.currentTimeMillis();
            try {
                // The nonce header is written before encrypting. If Encrypt then throws, the catch
                // removes agn again, so the headers never carry a nonce for a body left
                // unencrypted.
                headerInfoMap.put("agn", Base64.encodeToString(AESUtil.generateNonce(), Base64.NO_WRAP));
                postBodyBytes = AESUtil.Encrypt(postBodyBytes, requestTag);
                WMLogUtil.i("body agn  : time ： " + (System.currentTimeMillis()-start));
            } catch (Exception e) {
                e.printStackTrace();
                headerInfoMap.remove("agn");
            }
        } catch (Exception e) {
            WMLogUtil.e("getRequestBody error: " + " " + e.getMessage());
        }
        return postBodyBytes;
    }

    public static void initLoadCache(String postKey) {
        try {
            loadCache.put(postKey, new ArrayList());
            // initCount limits registration to the first successful call, and because the same map
            // object is passed, keys added later land in the map RequestCipher was given. If
            // registerCache throws, initCount stays 0 and the next call tries again.
            if (initCount == 0) {
                RequestCipher.registerCache(loadCache);
                initCount++;
            }
        } catch (Exception e) {
        }
    }

    // 带签名码处理body，失败时返回原始body
    public static byte[] buildRequestBodyWithSign(String postKey, String signCode, byte[] postBody, byte[] checkBody) {
        try {
            return RequestCipher.encodeCheckBodyWithSign(postKey, signCode, postBody, checkBody);
        } catch (Exception e) {
        }
        return postBody;
    }

    // 上报native crash日志
    public static void reportNdkCrashes() {
        // Reading and uploading the files run on the background pool, so this method returns at
        // once.
        ThreadPoolFactory.BackgroundThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(CrashFileUtils.getCrashLogDir());
                    if (file.exists()) {
                        File[] logFiles = file.listFiles();
                        for (int i = 0; i < logFiles.length; i++) {
                            File log = logFiles[i];
                            String logContent = CrashFileUtils.readContent(log);
                            WMLogUtil.i("-------NDKCrashReport " + log.getName());
                            PointEntityWMCrash pointEntityWMCrash = PointEntityWMCrash.NDKCrash(logContent);
                            try {
                                // The crash time comes from the file name, so ndk_crash_12345.log
                                // becomes 12345. A name that does not parse leaves the time unset,
                                // and the log is still sent.
                                pointEntityWMCrash.setCrashTime(
                                        Integer.parseInt(log.getName().replace("ndk_crash_", "").replace(".log", "")));
                            } catch (Exception e) {
                            }
                            pointEntityWMCrash.sendServe();
                            // Each log is deleted right after it is sent, so it is reported once.
                            // An exception earlier in the loop ends the task and leaves the
                            // remaining files for a later call.
                            log.delete();
                        }
                    }
                } catch (Exception e) {}
            }
        });
    }

    public static String getAppSignature(){
        try {
            Context context = WindMillAd.sharedAds().getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            Signature signature = null;
            // Only the first signature is hashed, and with none the method returns an empty
            // string.
            if(signatures.length>0) {
                signature = signatures[0];
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                for (byte temp : digest) {
                    // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes ff. A
                    // single-digit result such as a is padded to 0a, which gives 64 hex characters
                    // for the 32-byte digest.
                    String str = Integer.toHexString(temp & 0xFF);
                    if (str.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(str);
                }
                return sb.toString().toUpperCase();
            }
        }catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
