/*
 * Static helpers shared by the SDK parts. Reports go through one shared zerr.comp tagged "report"
 * and are logged at info level. The connectivity and screen checks read the given Context each
 * time they are called and cache nothing.
 */
package com.android.network;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;

import org.json.JSONObject;

/**
 * Helpers shared by the SDK parts: logging and reports, the connectivity service and the kind of
 * device.
 */
public class util {
    private static final zerr.comp reporter = getLogger("report");

    public static zerr.comp getLogger(String tag) {
        return new zerr.comp(tag);
    }

    /**
     * The parts are joined with single spaces, so level 3, event "fail", subject "dns" and details
     * "timeout" log "3 fail dns timeout"; a null part prints as "null".
     */
    public static void report(int level, String event, String subject, String details, boolean now) {
        reporter.notice(level + " " + event + " " + subject + " " + details);
    }

    public static void reportJson(int level, String event, JSONObject json, boolean now) {
        reporter.notice(level + " " + event + " " + json);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * ConnectivityManager.getAllNetworks and LinkProperties.getDnsServers exist from API 23.
     */
    public static boolean hasNetworkApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits. The size constants rise from SMALL through NORMAL and
        // LARGE to XLARGE, so the >= test accepts both large and xlarge screens.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service counts as not a television instead of throwing.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
