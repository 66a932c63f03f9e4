package com.mimero.guotai.guotai.nfcserver;

import java.security.SecureRandom;

public class Utils {
    private static final Utils instance = new Utils();
    private final SecureRandom random = new SecureRandom();

    private Utils() {
    }

    public static Utils getInstance() {
        return instance;
    }

    /**
     * 4 fresh random bytes, the sample random that Command sends to the tag.
     */
    public byte[] getRandom() {
        byte[] bytes = new byte[4];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Two upper-case hex digits a byte, no separators.
     */
    public String getHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
