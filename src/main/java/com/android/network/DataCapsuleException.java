package com.android.network;

/**
 * Thrown by the buffer reads that DataCapsule catches.
 */
public class DataCapsuleException extends RuntimeException {
}
