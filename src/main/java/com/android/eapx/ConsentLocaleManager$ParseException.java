package com.android.eapx;

/**
 * Unchecked; ConsentTextBuilder catches it and skips the text it was building.
 */
class ConsentLocaleManager$ParseException extends RuntimeException {
}
