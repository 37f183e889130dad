// Stand-in for the accelerator framework: its address helpers (IPv4 as an int, most significant byte first).
package com.tencent.mna.base.utils;

public class NetUtils {
    public static String ipToString(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    /** The int of a dotted IPv4 text, or 0 when it is not one. */
    public static int stringToIp(String text) {
        String[] parts = text == null ? new String[0] : text.split("\\.", -1);
        if (parts.length != 4) return 0;
        int ip = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) return 0;
            ip = (ip << 8) | Integer.parseInt(part);
        }
        return ip;
    }
}
