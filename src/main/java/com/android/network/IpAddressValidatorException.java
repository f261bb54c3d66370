package com.android.network;

/**
 * Unchecked exception caught by the IpAddressValidator range checks.
 */
public class IpAddressValidatorException extends RuntimeException {
}
