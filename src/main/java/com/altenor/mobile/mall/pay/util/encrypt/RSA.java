/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 text, and returns the
 * ciphertext as Base64 without line breaks.
 */
package com.altenor.mobile.mall.pay.util.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密(RSA/ECB/PKCS1Padding).
 */
public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSA() {
    }

    /**
     * @param data      明文
     * @param publicKey Base64 编码的 X.509 公钥
     * @return Base64 编码的密文
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key (256 bytes) can encrypt at most 245
        // bytes of UTF-8 data; longer input throws. The padding is random, so the same input gives
        // different ciphertext on each call.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
