package com.android.eapx;

/**
 * String helper for the texts this package keeps hidden. It decodes nothing: the text comes back
 * unchanged, and the key is a fixed non-zero value that callers may divide by.
 */
class StringDecryptorAlt {
    static int key() {
        return 1;
    }

    static String decrypt(String text, int key) {
        return text;
    }
}
