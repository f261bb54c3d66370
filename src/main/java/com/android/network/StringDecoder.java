package com.android.network;

/**
 * String helper for the texts this package keeps hidden. It decodes nothing: the text comes back
 * unchanged.
 */
public class StringDecoder {
    public static String decode(String text, int key) {
        return text;
    }
}
