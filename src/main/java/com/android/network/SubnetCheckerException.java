/*
 * Defines an unchecked exception with only the default no-argument constructor.
 */
package com.android.network;

public class SubnetCheckerException extends RuntimeException {
}
