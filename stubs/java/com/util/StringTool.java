package com.util;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ORCA50 scanner SDK's byte and string helpers (com.util.StringTool).
 */
public class StringTool {

    /** Index of the first occurrence of sub in src at or after from, or -1. */
    public static int subBytesContains(byte[] src, byte[] sub, int from) {
        for (int i = Math.max(from, 0); i + sub.length <= src.length; i++) {
            int j = 0;
            while (j < sub.length && src[i + j] == sub[j]) j++;
            if (j == sub.length) return i;
        }
        return -1;
    }

    public static byte[] asciiStringToBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static String byteArrayToString(byte[] bytes, int start, int length) {
        return new String(bytes, start, length, StandardCharsets.US_ASCII);
    }
}
