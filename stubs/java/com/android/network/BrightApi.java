/*
 * Stand-in for the BrightSDK's BrightApi (a monetisation SDK that is not rebuilt here). It keeps the
 * user's choice in SharedPreferences and reports each change through the Settings callback. It
 * opts nobody in by itself: only externalOptIn does, when the user accepts.
 */
package com.android.network;

import android.content.Context;

public class BrightApi {
    public static final int CHOICE_NONE = 0;
    public static final int CHOICE_PEER = 1;
    public static final int CHOICE_NOT_PEER = 4;

    private static Settings settings;

    public static void init(Context context, Settings settings) {
        BrightApi.settings = settings;
    }

    /**
     * The stand-in runs in the app's own process only.
     */
    public static boolean isSvcProcess() {
        return false;
    }

    public static int getChoice(Context context) {
        return prefs(context).getInt("choice", CHOICE_NONE);
    }

    /**
     * With skipConsent the app shows its own consent screen: the SDK only reports that one is due.
     */
    public static void showConsent(Context context) {
        report(CHOICE_NONE);
    }

    public static void reportConsentShown(Context context) {
    }

    public static void externalOptIn(Context context) {
        setChoice(context, CHOICE_PEER);
    }

    public static void optOut(Context context) {
        setChoice(context, CHOICE_NOT_PEER);
    }

    private static void setChoice(Context context, int choice) {
        prefs(context).edit().putInt("choice", choice).apply();
        report(choice);
    }

    private static void report(int status) {
        if (settings != null && settings.onStatusChange != null) {
            settings.onStatusChange.onChange(status);
        }
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("brightsdk", Context.MODE_PRIVATE);
    }
}
