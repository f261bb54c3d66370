package com.android.network;

/**
 * Unchecked; AddressResolver catches it and returns null instead.
 */
public class dev_util$NullPointerException extends RuntimeException {
}
