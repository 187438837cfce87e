// Stand-in for the ad SDK's RequestCipher (the ad service is not rebuilt here): it keeps the cache
// map it is handed, builds a request body from its inputs and notes each check body in the list
// kept for the request's key.
package com.velrilio.sdk.utils.request;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class RequestCipher {
    private static Map cache;

    public static void registerCache(Map loadCache) {
        cache = loadCache;
    }

    public static byte[] encodeCheckBody(String postKey, byte[] postBody, byte[] checkBody) {
        return encode(postKey, postBody, checkBody, new byte[0]);
    }

    public static byte[] encodeCheckBodyWithSign(String postKey, String signCode, byte[] postBody,
                                                 byte[] checkBody) {
        return encode(postKey, postBody, checkBody, signCode.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] encode(String postKey, byte[] postBody, byte[] checkBody, byte[] sign) {
        ((List) cache.get(postKey)).add(checkBody);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(postBody, 0, postBody.length);
        body.write(checkBody, 0, checkBody.length);
        body.write(sign, 0, sign.length);
        return body.toByteArray();
    }
}
