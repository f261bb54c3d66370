package com.android.network;

/**
 * Unchecked exception type for elevated-privilege parsing failures.
 */
public class ElevatedPrivilegesParseException extends RuntimeException{
}
