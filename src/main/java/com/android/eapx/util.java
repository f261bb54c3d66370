package com.android.eapx;

import android.content.Context;

class util {
    /**
     * Trimmed text; null gives the empty string.
     */
    static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * A tablet has a smallest width of at least 600dp.
     */
    static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
