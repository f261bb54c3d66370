/*
 * Carries the look of a consent dialog as one Parcelable value, so it can travel inside a Bundle
 * or Intent. Callers fill it through the public setters. writeToParcel flattens all 21 fields into
 * a Parcel in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order. A field whose setter is never called keeps its declared default: 0.8 for
 * width and height, 0.5 for the dim amount, FIT_CENTER for the scale type, and null, 0 or false
 * elsewhere.
 */
package com.android.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * Look of a CustomConsent dialog. Colours are strings for Color.parseColor; null or empty colours,
 * resource ids of 0 and text sizes of 0 keep the layout's defaults.
 */
public class CustomConsentSettings implements Parcelable {
    /**
     * The defaults are 0.8, a fraction rather than a count out of 100. No setter checks the range,
     * so any float given is stored and parcelled as it is.
     */
    private float dialogWidthPercent = 0.8f;
    private float dialogHeightPercent = 0.8f;
    private float screenDimAmount = 0.5f;
    private String agreeButtonBackgroundColor;
    private String disagreeButtonBackgroundColor;
    private String agreeButtonTextColor;
    private String disagreeButtonTextColor;
    /**
     * Unset floats, ints and booleans start at Java's zero values, so a new instance already has
     * the 0 sizes and 0 resource ids that keep the layout's defaults, and both hide flags are
     * false.
     */
    private float agreeButtonTextSize;
    private float disagreeButtonTextSize;
    private int agreeButtonImageResource;
    private int disagreeButtonImageResource;
    private boolean hideAgreeButtonDefaultText;
    private boolean hideDisagreeButtonDefaultText;
    private String bodyBackgroundColor;
    private int headerImageResource;
    private String headerBackgroundColor;
    /**
     * This is the only non-null object default, and it must stay non-null: writeToParcel calls
     * name() on it, and the Parcel constructor passes the string it reads to valueOf, which throws
     * on null.
     */
    private ImageView.ScaleType headerScaleType = ImageView.ScaleType.FIT_CENTER;
    private String consentTextColor;
    private String consentTextLinksColor;
    private String privacyMessageTextColor;
    private String privacyMessageLinksColor;

    public CustomConsentSettings() {
    }

    /**
     * Reads must match writeToParcel field for field and type for type, because a Parcel carries
     * no field names. Adding, dropping or reordering one read without the matching write shifts
     * every later value, for example putting a colour string into a float slot.
     */
    protected CustomConsentSettings(Parcel in) {
        dialogWidthPercent = in.readFloat();
        dialogHeightPercent = in.readFloat();
        screenDimAmount = in.readFloat();
        agreeButtonBackgroundColor = in.readString();
        disagreeButtonBackgroundColor = in.readString();
        agreeButtonTextColor = in.readString();
        disagreeButtonTextColor = in.readString();
        agreeButtonTextSize = in.readFloat();
        disagreeButtonTextSize = in.readFloat();
        agreeButtonImageResource = in.readInt();
        disagreeButtonImageResource = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, and any non-zero int reads back as
        // true.
        hideAgreeButtonDefaultText = in.readInt() != 0;
        hideDisagreeButtonDefaultText = in.readInt() != 0;
        bodyBackgroundColor = in.readString();
        headerImageResource = in.readInt();
        headerBackgroundColor = in.readString();
        // The enum crosses the parcel as its constant name: FIT_CENTER is written as the string
        // "FIT_CENTER" and turned back by valueOf, which throws IllegalArgumentException for a
        // name it does not know.
        headerScaleType = ImageView.ScaleType.valueOf(in.readString());
        consentTextColor = in.readString();
        consentTextLinksColor = in.readString();
        privacyMessageTextColor = in.readString();
        privacyMessageLinksColor = in.readString();
    }

    /**
     * writeString keeps null as null, so an unset colour reads back as null on the other side and
     * still means the layout default.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(dialogWidthPercent);
        dest.writeFloat(dialogHeightPercent);
        dest.writeFloat(screenDimAmount);
        dest.writeString(agreeButtonBackgroundColor);
        dest.writeString(disagreeButtonBackgroundColor);
        dest.writeString(agreeButtonTextColor);
        dest.writeString(disagreeButtonTextColor);
        dest.writeFloat(agreeButtonTextSize);
        dest.writeFloat(disagreeButtonTextSize);
        dest.writeInt(agreeButtonImageResource);
        dest.writeInt(disagreeButtonImageResource);
        dest.writeInt(hideAgreeButtonDefaultText ? 1 : 0);
        dest.writeInt(hideDisagreeButtonDefaultText ? 1 : 0);
        dest.writeString(bodyBackgroundColor);
        dest.writeInt(headerImageResource);
        dest.writeString(headerBackgroundColor);
        dest.writeString(headerScaleType.name());
        dest.writeString(consentTextColor);
        dest.writeString(consentTextLinksColor);
        dest.writeString(privacyMessageTextColor);
        dest.writeString(privacyMessageLinksColor);
    }

    /**
     * 0 means the parcelled content holds no file descriptors; it holds only floats, ints and
     * strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field; the platform looks it up by name to
     * rebuild single instances and arrays.
     */
    public static final Creator<CustomConsentSettings> CREATOR = new Creator<CustomConsentSettings>() {
        @Override
        public CustomConsentSettings createFromParcel(Parcel in) {
            return new CustomConsentSettings(in);
        }

        @Override
        public CustomConsentSettings[] newArray(int size) {
            return new CustomConsentSettings[size];
        }
    };

    /**
     * Setters store values unchanged. Colour strings are not parsed or checked here, so a
     * malformed colour only fails later, when it is handed to Color.parseColor.
     */
    public float getDialogWidthPercent() { return dialogWidthPercent; }
    public void setDialogWidthPercent(float value) { dialogWidthPercent = value; }
    public float getDialogHeightPercent() { return dialogHeightPercent; }
    public void setDialogHeightPercent(float value) { dialogHeightPercent = value; }
    public float getScreenDimAmount() { return screenDimAmount; }
    public void setScreenDimAmount(float value) { screenDimAmount = value; }
    public String getAgreeButtonBackgroundColor() { return agreeButtonBackgroundColor; }
    public void setAgreeButtonBackgroundColor(String value) { agreeButtonBackgroundColor = value; }
    public String getDisagreeButtonBackgroundColor() { return disagreeButtonBackgroundColor; }
    public void setDisagreeButtonBackgroundColor(String value) { disagreeButtonBackgroundColor = value; }
    public String getAgreeButtonTextColor() { return agreeButtonTextColor; }
    public void setAgreeButtonTextColor(String value) { agreeButtonTextColor = value; }
    public String getDisagreeButtonTextColor() { return disagreeButtonTextColor; }
    public void setDisagreeButtonTextColor(String value) { disagreeButtonTextColor = value; }
    public float getAgreeButtonTextSize() { return agreeButtonTextSize; }
    public void setAgreeButtonTextSize(float value) { agreeButtonTextSize = value; }
    public float getDisagreeButtonTextSize() { return disagreeButtonTextSize; }
    public void setDisagreeButtonTextSize(float value) { disagreeButtonTextSize = value; }
    public int getAgreeButtonImageResource() { return agreeButtonImageResource; }
    public void setAgreeButtonImageResource(int value) { agreeButtonImageResource = value; }
    public int getDisagreeButtonImageResource() { return disagreeButtonImageResource; }
    public void setDisagreeButtonImageResource(int value) { disagreeButtonImageResource = value; }
    public boolean isHideAgreeButtonDefaultText() { return hideAgreeButtonDefaultText; }
    public void setHideAgreeButtonDefaultText(boolean value) { hideAgreeButtonDefaultText = value; }
    public boolean isHideDisagreeButtonDefaultText() { return hideDisagreeButtonDefaultText; }
    public void setHideDisagreeButtonDefaultText(boolean value) { hideDisagreeButtonDefaultText = value; }
    public String getBodyBackgroundColor() { return bodyBackgroundColor; }
    public void setBodyBackgroundColor(String value) { bodyBackgroundColor = value; }
    public int getHeaderImageResource() { return headerImageResource; }
    public void setHeaderImageResource(int value) { headerImageResource = value; }
    public String getHeaderBackgroundColor() { return headerBackgroundColor; }
    public void setHeaderBackgroundColor(String value) { headerBackgroundColor = value; }
    public ImageView.ScaleType getHeaderScaleType() { return headerScaleType; }
    public void setHeaderScaleType(ImageView.ScaleType value) { headerScaleType = value; }
    public String getConsentTextColor() { return consentTextColor; }
    public void setConsentTextColor(String value) { consentTextColor = value; }
    public String getConsentTextLinksColor() { return consentTextLinksColor; }
    public void setConsentTextLinksColor(String value) { consentTextLinksColor = value; }
    public String getPrivacyMessageTextColor() { return privacyMessageTextColor; }
    public void setPrivacyMessageTextColor(String value) { privacyMessageTextColor = value; }
    public String getPrivacyMessageLinksColor() { return privacyMessageLinksColor; }
    public void setPrivacyMessageLinksColor(String value) { privacyMessageLinksColor = value; }
}
