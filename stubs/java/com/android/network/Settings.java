/*
 * Stand-in for the BrightSDK's Settings (a monetisation SDK that is not rebuilt here): it only
 * keeps what BrightSdkManager sets, so that BrightApi can report statuses back to the app.
 */
package com.android.network;

import android.app.Activity;

public class Settings {
    public enum ConsentLanguage { en }

    /**
     * Receives the SDK status: 0 = consent to show, 1 = opted in, 4 = opted out.
     */
    public interface OnStatusChange {
        void onChange(int status);
    }

    final Activity activity;
    boolean skipConsent;
    ConsentLanguage language;
    String benefit;
    OnStatusChange onStatusChange;

    public Settings(Activity activity) {
        this.activity = activity;
    }

    public void setSkipConsent(boolean skipConsent) {
        this.skipConsent = skipConsent;
    }

    public void setLanguage(ConsentLanguage language) {
        this.language = language;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public void setOnStatusChange(OnStatusChange onStatusChange) {
        this.onStatusChange = onStatusChange;
    }
}
