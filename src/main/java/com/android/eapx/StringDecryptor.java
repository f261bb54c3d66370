package com.android.eapx;

/**
 * String helper for the texts this package keeps hidden. It decodes nothing: the text comes back
 * unchanged, and the key is a fixed non-zero value that callers may divide by.
 */
class StringDecryptor {
    static int key() {
        return 1;
    }

    static String decrypt(int key, String text) {
        return text;
    }
}
