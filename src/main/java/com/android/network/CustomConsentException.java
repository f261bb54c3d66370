package com.android.network;

/**
 * Unchecked; CustomConsent catches it and keeps the layout's defaults.
 */
public class CustomConsentException extends RuntimeException {
}
