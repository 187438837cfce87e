// Stand-in for the ad SDK common library's AESUtil (not rebuilt here): AES-GCM with javax.crypto.
// generateNonce gives a fresh random nonce and keeps it for the next Encrypt on the same thread;
// Encrypt uses it once, under a key made from the given string (its SHA-256).
package com.czhj.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ThreadLocal<byte[]> NONCE = new ThreadLocal<>();

    public static byte[] generateNonce() {
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        NONCE.set(nonce);
        return nonce.clone();
    }

    public static byte[] Encrypt(byte[] data, String key) throws Exception {
        byte[] nonce = NONCE.get();
        if (nonce == null) {
            throw new IllegalStateException("no nonce generated on this thread");
        }
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, nonce));
        NONCE.remove();
        return cipher.doFinal(data);
    }
}
