package com.belmeno.tgpatask.transceivertool.util;

public class NetUtil {
    /**
     * Bytes written as hex text, two digits a byte: "0a1bff" gives {0x0a, 0x1b, (byte) 0xff}.
     * Odd lengths and non-hex digits throw IllegalArgumentException.
     */
    public static byte[] generateBytesFromString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
