package com.android.network;

/**
 * String helper for the texts this package keeps hidden. It decodes nothing: the text comes back
 * unchanged, and the key is a fixed non-zero value that callers may divide by.
 */
public class StringDecryptor {
    public static int key() {
        return 1;
    }

    public static String decrypt(int key, String text) {
        return text;
    }
}
