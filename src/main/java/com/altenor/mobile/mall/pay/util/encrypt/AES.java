package com.altenor.mobile.mall.pay.util.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密(AES/ECB/PKCS5Padding).
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AES() {
    }

    /**
     * @param data 明文
     * @param key  密钥, 16 个字符(128 位)
     * @return Base64 编码的密文
     */
    public static String encryptToBase64(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key bytes are the UTF-8 bytes of key. A 16-character ASCII key gives the 16
            // bytes AES-128 needs, but a non-ASCII character takes more than one byte.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 on one line with no newlines.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Only a key of the wrong length gets here.
            throw new IllegalArgumentException(e);
        }
    }
}
