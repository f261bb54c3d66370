package com.android.network;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Consent dialog whose look comes from a CustomConsentSettings passed in through the fragment
 * arguments. Unset or empty settings leave the layout's defaults in place.
 */
public class CustomConsent extends PeerConsentDialog {
    public static final String CUSTOM_PEER_CONSENT_DIALOG_SETTINGS_KEY = "customPeerConsentDialogSettings";

    TextView consentTextView;

    CustomConsentSettings customConsentSettings;
    FrameLayout mainLayout;
    ConstraintLayout constrainLayoutContent;
    ImageView header;
    TextView linksTextView;
    ConstraintLayout dialogConstraintLayout;
    Button btnPeer, btnNotPeer;

    /**
     * Fraction of the screen height used for the dialog. Phones get 1 (full height). On large
     * screens and TVs the settings percents are used, swapped between portrait and landscape in
     * the same way as getWidthMultiplier. If the settings throw, the result is 0 and the window
     * collapses to zero height.
     */
    private float getHeightMultiplier() {
        try {
            if (util.isLargeScreen(getActivity()) || util.isTelevision(getActivity())) {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return customConsentSettings.getDialogWidthPercent();
                } else {
                    return customConsentSettings.getDialogHeightPercent();
                }
            }
            return 1;
        }catch (CustomConsentException e){
            return 0;
        }
    }

    /**
     * Fraction of the screen width, mirroring getHeightMultiplier: 1 on phones, settings percents
     * on large screens and TVs, 0 if the settings throw.
     */
    private float getWidthMultiplier() {
        try {
            if (util.isLargeScreen(getActivity()) || util.isTelevision(getActivity())) {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return customConsentSettings.getDialogHeightPercent();
                } else {
                    return customConsentSettings.getDialogWidthPercent();
                }
            }
            return 1;
        }catch (CustomConsentException e){
            return 0;
        }
    }

    /**
     * Must run before super.init and styleDialog, which read these fields.
     */
    private void initViews(View view) {
        mainLayout = view.findViewById(R.id.mainLayout);
        dialogConstraintLayout = view.findViewById(R.id.cskd_bg);
        constrainLayoutContent = view.findViewById(R.id.constrainLayoutContent);
        consentTextView = view.findViewById(R.id.consentTextView);
        header = view.findViewById(R.id.header);
        btnPeer = view.findViewById(R.id.btn_peer);
        btnNotPeer = view.findViewById(R.id.btn_not_peer);
        linksTextView = view.findViewById(R.id.linksTextView);
    }

    /**
     * Settings travel in the argument bundle so they survive fragment re-creation. onCreate reads
     * them back under the same key. Returns null if building the bundle throws
     * CustomConsentException.
     */
    public static CustomConsent newInstance(CustomConsentSettings customConsentSettings)  {
        try {
            CustomConsent customConsent = new CustomConsent();
            Bundle bundle = new Bundle();
            int key = StringDecoderOne.key();
            String hiddenKey = "er{}ef\\hk}S~|`q{bSqxvt{N{kthldw";
            if (key * 3 % key != 0) {
                hiddenKey = StringDecoderOne.decode(5, "415&;2%9; >#");
            }
            String settingsKey = StringDecoderOne.decode(6, hiddenKey);
            bundle.putParcelable(settingsKey, customConsentSettings);
            customConsent.setArguments(bundle);
            return customConsent;
        }catch (CustomConsentException e){
            return null;
        }
    }

    /**
     * SRC_ATOP tints the button's current background drawable and keeps its shape and alpha.
     * Color.parseColor throws IllegalArgumentException on an unparseable string, and nothing here
     * catches it.
     */
    private void setButtonsBackgroundColor() {
        if (customConsentSettings.getAgreeButtonBackgroundColor() != null && !customConsentSettings.getAgreeButtonBackgroundColor().isEmpty()) {
            Drawable background;
            CustomConsentSettings customConsentSettings1;
            if (Integer.parseInt("0") != 0) {
                background = null;
                customConsentSettings1 = null;
            } else {
                background = btnPeer.getBackground();
                customConsentSettings1 = customConsentSettings;
            }
            background.setColorFilter(Color.parseColor(customConsentSettings1.getAgreeButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        }
        if (customConsentSettings.getDisagreeButtonBackgroundColor() != null && !customConsentSettings.getDisagreeButtonBackgroundColor().isEmpty()) {
            Drawable background;
            CustomConsentSettings customConsentSettings2;
            if (Integer.parseInt("0") != 0) {
                background = null;
                customConsentSettings2 = null;
            } else {
                background = btnNotPeer.getBackground();
                customConsentSettings2 = customConsentSettings;
            }
            background.setColorFilter(Color.parseColor(customConsentSettings2.getDisagreeButtonBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Resource id 0 means "none", so only positive ids replace the layout background.
     */
    private void setButtonsImages() {
        try {
            if (customConsentSettings.getAgreeButtonImageResource() > 0) {
                btnPeer.setBackgroundResource(customConsentSettings.getAgreeButtonImageResource());
            }
            if (customConsentSettings.getDisagreeButtonImageResource() > 0) {
                btnNotPeer.setBackgroundResource(customConsentSettings.getDisagreeButtonImageResource());
            }
        }catch (CustomConsentException e){
        }
    }

    private void setButtonsTextColor() {
        if (customConsentSettings.getAgreeButtonTextColor() != null && !customConsentSettings.getAgreeButtonTextColor().isEmpty()) {
            btnPeer.setTextColor(Color.parseColor(customConsentSettings.getAgreeButtonTextColor()));
        }
        if (customConsentSettings.getDisagreeButtonTextColor() != null && !customConsentSettings.getDisagreeButtonTextColor().isEmpty()) {
            btnNotPeer.setTextColor(Color.parseColor(customConsentSettings.getDisagreeButtonTextColor()));
        }
    }

    /**
     * setTextSize(float) takes scaled pixels (sp). 0 or below keeps the layout size.
     */
    private void setButtonsTextSize() {
        try {
            if (customConsentSettings.getAgreeButtonTextSize() > 0.0f) {
                btnPeer.setTextSize(customConsentSettings.getAgreeButtonTextSize());
            }
            if (customConsentSettings.getDisagreeButtonTextSize() > 0.0f) {
                btnNotPeer.setTextSize(customConsentSettings.getDisagreeButtonTextSize());
            }
        }catch (CustomConsentException e){
        }
    }

    private void setConsentBodyBackgroundColor() {
        if (customConsentSettings.getBodyBackgroundColor() != null && !customConsentSettings.getBodyBackgroundColor().isEmpty()) {
            constrainLayoutContent.setBackgroundColor(Color.parseColor(customConsentSettings.getBodyBackgroundColor()));
        }
    }

    /**
     * Images must come before the background colors. setBackgroundResource replaces the drawable
     * that setButtonsBackgroundColor tints, so the reverse order would drop the tint.
     */
    private void setConsentButtonsStyle() {
        setButtonsImages();
        setButtonsTextSize();
        setButtonsTextColor();
        setButtonsBackgroundColor();
    }

    /**
     * Clearing the label lets an image background carry the text instead.
     */
    private void setConsentButtonsText() {
        if (customConsentSettings.isHideAgreeButtonDefaultText()) {
            btnPeer.setText("");
        }
        if (customConsentSettings.isHideDisagreeButtonDefaultText()) {
            btnNotPeer.setText("");
        }
    }

    private void setConsentHeader() {
        if (customConsentSettings.getHeaderImageResource() > 0) {
            header.setImageResource(customConsentSettings.getHeaderImageResource());
        }
        if (customConsentSettings.getHeaderBackgroundColor() != null && !customConsentSettings.getHeaderBackgroundColor().isEmpty()) {
            header.setBackgroundColor(Color.parseColor(customConsentSettings.getHeaderBackgroundColor()));
        }
        // Applied even when no header image is set, so the settings must always supply a scale
        // type.
        header.setScaleType(customConsentSettings.getHeaderScaleType());
    }

    private void setConsentScreenTextsStyle() {
        if (customConsentSettings.getConsentTextColor() != null && !customConsentSettings.getConsentTextColor().isEmpty()) {
            consentTextView.setTextColor(Color.parseColor(customConsentSettings.getConsentTextColor()));
        }
    }

    /**
     * Uses the whole display size, not the activity window. For example, 1080 px wide × 0.8 gives
     * 864 px; the int cast truncates the fraction.
     */
    private void setDialogSize() {
        try {
            getDialog().getWindow().setLayout(
                    (int)(Resources.getSystem().getDisplayMetrics().widthPixels * getWidthMultiplier()),
                    (int)(Resources.getSystem().getDisplayMetrics().heightPixels * getHeightMultiplier())
            );
        }catch (CustomConsentException e){
        }
    }

    /**
     * dimAmount ranges from 0 (no dimming) to 1 (fully dark) for whatever is behind the dialog.
     */
    private void setDimAmount() {
        Window window;
        WindowManager.LayoutParams attributes;


        Dialog dialog = getDialog();
        if (Integer.parseInt("0") != 0) {
            window = null;
            attributes = null;
        } else {
            window = dialog.getWindow();
            attributes = window.getAttributes();
        }
        attributes.dimAmount = customConsentSettings.getScreenDimAmount();
        window.setAttributes(attributes);
    }

    private void setPrivacyLinksColor() {
        if (customConsentSettings.getPrivacyMessageLinksColor() != null && !customConsentSettings.getPrivacyMessageLinksColor().isEmpty()) {
            linksTextView.setLinkTextColor(Color.parseColor(customConsentSettings.getPrivacyMessageLinksColor()));
        }
    }

    /**
     * If the text color throws CustomConsentException, the links color is skipped as well.
     */
    private void setPrivacyMessageTextColor() {
        try {
            setPrivacyTextColor();
            setPrivacyLinksColor();
        }catch (CustomConsentException e){
        }
    }

    private void setPrivacyTextColor() {
        if (customConsentSettings.getPrivacyMessageTextColor() != null && !customConsentSettings.getPrivacyMessageTextColor().isEmpty()) {
            linksTextView.setTextColor(Color.parseColor(customConsentSettings.getPrivacyMessageTextColor()));
        }
    }

    private void setTextColorLink() {
        if (customConsentSettings.getConsentTextLinksColor() != null && !customConsentSettings.getConsentTextLinksColor().isEmpty()) {
            consentTextView.setLinkTextColor(Color.parseColor(customConsentSettings.getConsentTextLinksColor()));
        }
    }

    /**
     * Each step only touches views bound in initViews, so this must run after it.
     */
    private void styleDialog() {
        setConsentBodyBackgroundColor();
        setConsentScreenTextsStyle();
        setConsentHeader();
        setConsentButtonsStyle();
        setConsentButtonsText();
        setTextColorLink();
        setPrivacyMessageTextColor();
    }

    @Override
    protected int get_layout_id() {
        return R.layout.cskd_custom_consent;
    }

    /**
     * Views are bound before super.init so that the superclass and styleDialog see non-null
     * fields. A CustomConsentException stops styling at the failing step and leaves the defaults.
     */
    @Override
    protected void init(View view)  {
        try {
            initViews(view);
            super.init(view);
            styleDialog();
        }catch (CustomConsentException e){
        }

    }

    /**
     * getArguments is null unless the fragment was built with newInstance, and then the next line
     * throws.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle bundle2 = getArguments();
        int key = StringDecoderOne.key();
        customConsentSettings = bundle2.getParcelable(StringDecoderOne.decode(6, key * 3 % key == 0 ? "er{}ef\\hk}S~|`q{bSqxvt{N{kthldw" : StringDecoder.decode("(y4g1d57{n;`bvhd==myq!\"h#ux*,*x)v{`h", 78)));
    }

    /**
     * A transparent ColorDrawable makes the window frame disappear, so only the layout's own
     * background shows.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Window window;
        ColorDrawable colorDrawable;
        Dialog dialog = getDialog();
        if (Integer.parseInt("0") != 0) {
            window = null;
            colorDrawable = null;
        } else {
            window = dialog.getWindow();
            colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        window.setBackgroundDrawable(colorDrawable);
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * The dialog window exists by onStart, so size and dim set here take effect. getDialog is null
     * when the fragment is shown as a plain view.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            setDialogSize();
            setDimAmount();
        }
    }

    /**
     * Left empty so that the size set in setDialogSize is not changed by the superclass.
     */
    @Override
    protected void resize() {
    }

    @Override
    protected void setPrivacyLinks() {
        super.setPrivacyLinks();
    }
}
