/*
 * Builds random strings from 62 letters and digits using one shared SecureRandom.
 */
package com.altenor.mobile.mall.pay.util;

import java.security.SecureRandom;

/**
 * 随机字符串.
 */
public class RandomUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /**
     * @param length 长度
     * @return 由字母和数字组成的随机字符串, 如用作 AES 密钥
     */
    public static String getRandom(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each index uniformly, so every character is equally likely. Length
            // 0 returns "", and a negative length throws from the StringBuilder constructor.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
