/*
 * Builds a ConsentText holding every string of a consent notice: message, note, header, subheader,
 * caption, label, title, subtitle, body, footer and link. create picks one of two paths. When the
 * requested language is in SUPPORTED_LANGUAGES and differs from the default locale's language,
 * buildLocalized looks strings up by name in a Resources object configured for that language, then
 * calls applyLocale with the previous locale. Otherwise buildText reads the context's own
 * resources by generated R.string ids. Both paths lay text out differently on tablets and phones,
 * and treat a caught ConsentLocaleManager$ParseException as a null result or an unset field.
 */
package com.android.eapx;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Locale;

class ConsentTextBuilder {

    /**
     * Language codes that create and isValidEntry accept. The table is filled once, in the static
     * block below. isSupportedLanguage lowercases its input before the lookup, so only lowercase
     * entries here can ever match.
     */
    private static final String[] SUPPORTED_LANGUAGES;

    static {
        // The array has exactly ten slots, and each one is assigned below before the array is
        // published.
        String[] languages = new String[10];
        int key = StringDecryptorAlt.key();
        languages[0] = StringDecryptorAlt.decrypt((key * 4) % key == 0 ? "" : StringDecryptor.decrypt(119, ""), 299);
        int key1 = StringDecryptorAlt.key();
        languages[1] = StringDecryptorAlt.decrypt((key1 * 5) % key1 == 0 ? "" : StringDecryptorAlt.decrypt("", 77), 70);
        int key2 = StringDecryptorAlt.key();
        languages[2] = StringDecryptorAlt.decrypt((key2 * 5) % key2 == 0 ? "" : StringDecryptor.decrypt(22, ""), 609);
        int key3 = StringDecryptorAlt.key();
        languages[3] = StringDecryptorAlt.decrypt((key3 * 3) % key3 != 0 ? StringDecryptorAlt.decrypt("", 73) : "", 192);
        int key4 = StringDecryptorAlt.key();
        languages[4] = StringDecryptorAlt.decrypt((key4 * 4) % key4 == 0 ? "" : StringDecryptorAlt.decrypt("", 66), 24);
        int key5 = StringDecryptorAlt.key();
        languages[5] = StringDecryptorAlt.decrypt((key5 * 5) % key5 != 0 ? StringDecryptorAlt.decrypt("", 66) : "", 11);
        int key6 = StringDecryptorAlt.key();
        languages[6] = StringDecryptorAlt.decrypt((key6 * 2) % key6 == 0 ? "" : StringDecryptorAlt.decrypt("", 103), 559);
        int key7 = StringDecryptorAlt.key();
        languages[7] = StringDecryptorAlt.decrypt((key7 * 3) % key7 != 0 ? StringDecryptorAlt.decrypt("", 9) : "", 218);
        int key8 = StringDecryptorAlt.key();
        languages[8] = StringDecryptorAlt.decrypt((key8 * 5) % key8 != 0 ? StringDecryptor.decrypt(80, "") : "", 84);
        int key9 = StringDecryptorAlt.key();
        languages[9] = StringDecryptorAlt.decrypt((key9 * 4) % key9 != 0 ? StringDecryptor.decrypt(102, "") : "", 37);
        SUPPORTED_LANGUAGES = languages;
    }


    /**
     * Fills the text from the context's current resources. Each fill step writes its own set of
     * fields (main sets note and message, headers sets four header fields, titles sets title and
     * subtitle, and the rest set body, footer and link). The parse checks compare 0 with 0, so
     * they always hold and every step runs.
     */
    private static ConsentText buildText(Context context, String language, String publisherName, String ccpaPurposeText) {
        ConsentText text = new ConsentText();
        if (Integer.parseInt("0") == 0) {
            fillMain(context, language, publisherName, ccpaPurposeText, text);
        }
        fillHeaders(context, text);
        if (Integer.parseInt("0") == 0) {
            fillTitles(context, text);
        }
        fillMessage(context, text);
        if (Integer.parseInt("0") == 0) {
            fillFooter(context, text);
        }
        fillLink(context, text);
        return text;
    }

    /**
     * Returns null only when a ConsentLocaleManager$ParseException reaches this level; any other
     * exception propagates to the caller.
     */
    public static ConsentText create(Context context, String language, String publisherName, String ccpaPurposeText) {
        try {
            // The localized path is taken only for a supported code that differs from the default
            // language. For example, a three-letter code fails the length check in
            // isSupportedLanguage and goes to buildText. So does the default language itself,
            // because its text is already what the context resolves.
            if (isSupportedLanguage(language) && !isDefaultLanguage(language)) {
                return buildLocalized(context, language, publisherName, ccpaPurposeText);
            } else {
                return buildText(context, language, publisherName, ccpaPurposeText);
            }
        } catch (ConsentLocaleManager$ParseException e) {
            return null;
        }
    }

    /**
     * If the lookup or clean throws ConsentLocaleManager$ParseException, the link is simply left
     * unset.
     */
    private static void fillLink(Context context, ConsentText text) {
        try {
            text.setLink(util.clean(context.getString(R.string.cskd_54b74af7664beffc7fa6a44eb2c0a8c9becc1e09547a5a489664e855c2f0d5f5)));
        } catch (ConsentLocaleManager$ParseException ex) {
        }
    }

    /**
     * Reads the link by resource name through resourceString, so a missing name yields an empty
     * link instead of an exception.
     */
    private static void fillLinkLocalized(Context context, ConsentText text, Resources res) {
        int key = StringDecryptor.key();
        text.setLink(util.clean(resourceString(context, res, StringDecryptor.decrypt(235,  (key * 2) % key == 0 ? "" : StringDecryptor.decrypt(34,  ""))) ));
    }

    /**
     * Tablets show two cleaned strings joined by separator(2). Phones show the first string,
     * separator(1), and then a template filled with two more resource strings.
     */
    private static void fillMessage(Context context, ConsentText text) {
        StringBuilder messageBuilder = new StringBuilder();
        if (util.isTablet(context)) {
            messageBuilder.append(util.clean(context.getString(R.string.cskd_8f336c97af2d1c7420ddfa1eff1f290100213243f98a5ebf6aa5df97b2c1e587)));
            if (Integer.parseInt("0") == 0) {
                messageBuilder.append(separator(2));
            }
            messageBuilder.append(util.clean(context.getString(R.string.cskd_75a9a3c877f8a743ef2635eff1b085f1133b0c366692ad912f8053209d112fec)));
        } else {
            messageBuilder.append(util.clean(context.getString(R.string.cskd_8f336c97af2d1c7420ddfa1eff1f290100213243f98a5ebf6aa5df97b2c1e587)));
            if (Integer.parseInt("0") == 0) {
                messageBuilder.append(separator(1));
            }
            // The template decides which of the two arguments appear. String.format ignores
            // surplus arguments but throws if the template asks for more than two.
            messageBuilder.append(String.format(util.clean(context.getString(R.string.cskd_fb93954157290b779cbd9d648aad1f5015502534a9aae00fcd6797655bce1a4f)),
                    util.clean(context.getString(R.string.cskd_51c5282c3e770b6c49dccedf06f5e94b5ff8d46dae834322710da7112f828c33)),
                    util.clean(context.getString(R.string.cskd_26318223522345ce32f9785d22528843eabbe0449badb45e440043a4ce549815))));
        }

        text.setBody(messageBuilder.toString());
    }

    /**
     * Mirrors fillFooter but resolves the footer by name from the language-specific resources.
     */
    private static void fillFooterLocalized(Context context, ConsentText text, Resources res) {
        int key = StringDecryptor.key();
        text.setFooterText(util.clean(resourceString(context, res, StringDecryptor.decrypt(114,  (key * 2) % key == 0 ? "" : StringDecryptor.decrypt(61,  ""))) ));
    }

    /**
     * A ConsentLocaleManager$ParseException leaves the footer unset; the other fields are
     * unaffected.
     */
    private static void fillFooter(Context context, ConsentText text) {
        try {
            text.setFooterText(util.clean(context.getString(R.string.cskd_51530683e355b4e077005339e04505d44abc7d186c47a0bc90616540fd031139)));
        } catch (ConsentLocaleManager$ParseException ex) {
        }
    }

    /**
     * Title and subtitle are looked up by name in res. A name that does not resolve gives an empty
     * string through resourceString.
     */
    private static void fillTitlesLocalized(Context context, ConsentText text, Resources res) {
        int key = StringDecryptorAlt.key();
        text.setTitle(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key * 5) % key == 0 ? "" : StringDecryptor.decrypt(39,  ""), 140) )));
        int key1 = StringDecryptorAlt.key();
        text.setSubtitle(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key1 * 5) % key1 == 0 ? "" : StringDecryptor.decrypt(36,  ""), 3) )));
    }

    /**
     * Both setters share one try block, so an exception while building the title also skips the
     * subtitle.
     */
    private static void fillTitles(Context context, ConsentText text) {
        try {
            text.setTitle(util.clean(context.getString(R.string.cskd_8b5809c2cdb3960e0674e2a7162e4761f805b170ab9e88028e4c9dbe939457df)));
            text.setSubtitle(util.clean(context.getString(R.string.cskd_3c26d6b71892f0364519ddaab4da3087c5066ec2c31fe4f8dd5c858e683ae362)));
        } catch (ConsentLocaleManager$ParseException ex) {
        }
    }

    /**
     * Same four fields as fillHeaders, but each value comes from the language-specific resources
     * through resourceString.
     */
    private static void fillHeadersLocalized(Context context, ConsentText text, Resources res) {
        int key = StringDecryptorAlt.key();
        text.setHeader(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key * 2) % key == 0 ? "" : StringDecryptorAlt.decrypt("",  28), 567) )));
        int key1 = StringDecryptorAlt.key();
        text.setSubheader(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key1 * 5) % key1 != 0 ? StringDecryptor.decrypt(13, "") : "", 315) )));
        int key2 = StringDecryptorAlt.key();
        text.setCaption(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key2 * 4) % key2 != 0 ? StringDecryptorAlt.decrypt("", 41) : "", -3) )));
        int key3 = StringDecryptorAlt.key();
        text.setLabel(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key3 * 5) % key3 != 0 ? StringDecryptorAlt.decrypt("", 124) : "", 65) )));
    }

    /**
     * Unlike its sibling fillers, this one has no try block, so any exception from getString or
     * clean propagates to create.
     */
    private static void fillHeaders(Context context, ConsentText text) {
        text.setHeader(util.clean(context.getString(R.string.cskd_11f7b1f9d51afe6df9c8aca91ded53f2039eeac17f352c324b69df512dfb669d)));
        if (Integer.parseInt("0") == 0) {
            text.setSubheader(util.clean(context.getString(R.string.cskd_0e5b2357f8c6940c9f2d65eb076173202df806fed74d3e242e2acfdcd40e4bff)));
        }
        text.setCaption(util.clean(context.getString(R.string.cskd_ac1f488c42ea0217f9bf40cf61f19e686bf3de3461cf14b52851dc5f1f6d409a)));
        text.setLabel(util.clean(context.getString(R.string.cskd_dc54d8d4c3b5e82631c0f13219abcb620b4aeac7339ff13f035c81f0f813bde8)));
    }

    // Reads the texts from resources of the selected language, then restores the previous locale
    private static ConsentText buildLocalized(Context context, String selectedLanguage, String publisherName, String ccpaPurposeText) {
        // The locale is captured before the localized Resources is built. It is the value handed
        // to applyLocale once every localized read has finished.
        Locale originalLocale = currentLocale(context);
        ConsentText text = null;
        if (Integer.parseInt("0") == 0) {
            text = new ConsentText();
        }
        // The localized Resources shares the context's AssetManager and display metrics and
        // differs only in locale. Every string lookup below goes through this object.
        Resources localizedResources = localizedResources(context, selectedLanguage);

        if (Integer.parseInt("0") == 0) {
            fillMainLocalized(context, selectedLanguage, publisherName, ccpaPurposeText, text, localizedResources);
        }
        fillHeadersLocalized(context, text, localizedResources);
        if (Integer.parseInt("0") == 0) {
            fillTitlesLocalized(context, text, localizedResources);
        }
        fillMessageLocalized(context, text, localizedResources);
        if (Integer.parseInt("0") == 0) {
            fillFooterLocalized(context, text, localizedResources);
        }
        fillLinkLocalized(context, text, localizedResources);

        // Must run after all the localized reads, since they depend on the language-specific
        // configuration.
        applyLocale(context, originalLocale);
        return text;
    }

    /**
     * Template strings come from the language-specific resources. The two format arguments on
     * phones come from context.getString, so they follow the context's current locale rather than
     * selectedLanguage.
     */
    private static void fillMessageLocalized(Context context, ConsentText text, Resources res) {
        StringBuilder body = new StringBuilder();

        if (util.isTablet(context)) {
            int key = StringDecryptorAlt.key();
            body.append(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key * 5) % key == 0 ? "" : StringDecryptor.decrypt(43,  ""), 1053) )));
            body.append(separator(2));
            int key1 = StringDecryptorAlt.key();
            body.append(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key1 * 5) % key1 == 0 ? "" : StringDecryptorAlt.decrypt("",  43), 66) )));

        } else {
            int key = StringDecryptorAlt.key();
            body.append(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key * 2) % key != 0 ? StringDecryptorAlt.decrypt("", 62) : "", 95) )));
            body.append(separator(1));
            int key1 = StringDecryptorAlt.key();
            // Two arguments are passed; the localized template controls which of them it uses.
            body.append(String.format(util.clean(resourceString(context, res, StringDecryptorAlt.decrypt(  (key1 * 2) % key1 != 0 ? StringDecryptor.decrypt(9, "") : "", 154) )),
                    util.clean(context.getString(R.string.cskd_51c5282c3e770b6c49dccedf06f5e94b5ff8d46dae834322710da7112f828c33)),
                    util.clean(context.getString(R.string.cskd_26318223522345ce32f9785d22528843eabbe0449badb45e440043a4ce549815))));
        }
        text.setBody(body.toString());
    }

    /**
     * Builds the main message and the note from language-specific resources. The publisher
     * template is used only on phones with a valid entry; tablets always fall back to the
     * purpose-text template. This differs from fillMain, where device type does not affect that
     * choice.
     */
    private static void fillMainLocalized(Context context, String selectedLanguage, String publisherName, String ccpaPurposeText, ConsentText text, Resources res) {
        StringBuilder main = new StringBuilder();

        boolean hasPublisher = publisherName != null && !publisherName.isEmpty();
        int key = StringDecryptor.key();
        // A null or empty publisherName is replaced by a named resource string. If that name does
        // not resolve, the token becomes empty, and isValidEntry then rejects it.
        String publisherTokenVal = hasPublisher ? publisherName : util.clean(resourceString(context, res, StringDecryptor.decrypt(4,  (key * 5) % key == 0 ? "" : StringDecryptorAlt.decrypt("",  1))) );


        // Four arguments are passed: the publisher token, a resource string, an empty string and
        // the purpose text. The template's placeholders determine which of these appear.
        if (isValidEntry(publisherTokenVal, selectedLanguage) && !util.isTablet(context)) {
            int key1 = StringDecryptor.key();
            main.append(String.format(util.clean(resourceString(context, res, StringDecryptor.decrypt(4,  (key1 * 4) % key1 == 0 ? "" : StringDecryptorAlt.decrypt("",  68))) ), publisherTokenVal,
                    context.getString(R.string.cskd_fa0de77356c7c6c6530c24e4e88a1f3a3c273e233293d29ae95c9753a53c7bc7),
                    "",
                    ccpaPurposeText));
        } else {
            // In the fallback, ccpaPurposeText fills both the first and the fourth argument
            // position, so the template can place it where the publisher would otherwise go.
            int key1 = StringDecryptor.key();
            main.append(String.format(util.clean(resourceString(context, res, StringDecryptor.decrypt(-32,  (key1 * 5) % key1 == 0 ? "" : StringDecryptor.decrypt(24,  ""))) ),
                    ccpaPurposeText,
                    context.getString(R.string.cskd_fa0de77356c7c6c6530c24e4e88a1f3a3c273e233293d29ae95c9753a53c7bc7),
                    "",
                    ccpaPurposeText));
        }

        // Phones get the full layout: separator(2), two strings joined by a space, separator(1), a
        // third string, separator(1), and a template formatted with one resource argument.
        if (!util.isTablet(context)) {
            main.append(separator(2));

            int key1 = StringDecryptor.key();
            main.append(util.clean(resourceString(context, res, StringDecryptor.decrypt(207,  (key1 * 2) % key1 == 0 ? "" : StringDecryptorAlt.decrypt("",  107))) )).append(" ");
            int key2 = StringDecryptor.key();
            main.append(util.clean(resourceString(context, res, StringDecryptor.decrypt(105,  (key2 * 5) % key2 == 0 ? "" : StringDecryptor.decrypt(80,  ""))) ));
            main.append(separator(1));
            int key3 = StringDecryptor.key();
            main.append(util.clean(resourceString(context, res, StringDecryptor.decrypt(4,  (key3 * 3) % key3 == 0 ? "" : StringDecryptor.decrypt(126,  "") )) ));
            main.append(separator(1));
            int key4 = StringDecryptor.key();
            main.append(String.format(util.clean(resourceString(context, res, StringDecryptor.decrypt(66,  (key4 * 4) % key4 == 0 ? "" : StringDecryptorAlt.decrypt("",  77))) ),
                    context.getString(R.string.cskd_fb0c823bee3dd8fce4dab2af54b2ec8b4a9eaf202f86ac7d3d20976e729cb71c)));
        } else {

            // Tablets get a leading space followed by two strings split by separator(1), appended
            // directly after the opening sentence.
            main.append(" ");
            int key1 = StringDecryptor.key();
            main.append(util.clean(resourceString(context, res, StringDecryptor.decrypt(71,  (key1 * 5) % key1 == 0 ? "" : StringDecryptor.decrypt(31,  ""))) ));
            main.append(separator(1));
            int key2 = StringDecryptor.key();
            main.append(util.clean(resourceString(context, res, StringDecryptor.decrypt(159,  (key2 * 3) % key2 == 0 ? "" : StringDecryptor.decrypt(49,  ""))) ));
        }

        // The note is set independently of the device type.
        int noteKey = StringDecryptor.key();
        text.setNote(util.clean(resourceString(context, res, StringDecryptor.decrypt(120,  (noteKey * 5) % noteKey == 0 ? "" : StringDecryptor.decrypt(78,  ""))) ));
        text.setMessage(main.toString());
    }

    /**
     * Non-localized counterpart of fillMainLocalized. The publisher template depends only on
     * isValidEntry. Because buildText also receives unsupported languages, such a language always
     * takes the purpose-text template here, even when a publisher name is given.
     */
    private static void fillMain(Context context, String selectedLanguage, String publisherName, String ccpaPurposeText, ConsentText text) {
        StringBuilder main = new StringBuilder();

        // A null or empty publisherName falls back to a resource string, so the token is never
        // null here.
        boolean hasPublisher = publisherName != null && !publisherName.isEmpty();
        String publisherTokenVal = hasPublisher ? publisherName : util.clean(context.getString(R.string.cskd_3a129574133b5dd5100657d32958847577e1b343a50244e987793376868c9cc7));


        // Example: publisherName "Acme" with the default language, when that language is in the
        // table, selects the publisher template. The same name with an unsupported code like "xyz"
        // selects the fallback.
        if (isValidEntry(publisherTokenVal, selectedLanguage)) {
            main.append(String.format(util.clean(context.getString(R.string.cskd_c66cd0b2f456fe13bdd5b316b55cc63e78c814cc60f46e46f150c8f65fc631a9)), publisherTokenVal,
                    util.clean(context.getString(R.string.cskd_fa0de77356c7c6c6530c24e4e88a1f3a3c273e233293d29ae95c9753a53c7bc7)),
                    "",
                    ccpaPurposeText));
        } else {
            main.append(String.format(util.clean(context.getString(R.string.cskd_52383329de9bba9fac1bb52f22baf59107656e22075469a1110b6c50f50758fb)),
                    ccpaPurposeText,
                    util.clean(context.getString(R.string.cskd_fa0de77356c7c6c6530c24e4e88a1f3a3c273e233293d29ae95c9753a53c7bc7)),
                    "",
                    ccpaPurposeText));
        }


        // The phone layout matches fillMainLocalized's: opening, separator(2), two strings joined
        // by a space, separator(1), a third string, separator(1), and then one formatted line.
        if (!util.isTablet(context)) {
            main.append(separator(2));

            if (Integer.parseInt("0") == 0) {
                main.append(util.clean(context.getString(R.string.cskd_9c9fe0ae2677984e96cbb183e618953353894005c0d9223381c52032a472a918)));
            }
            main.append(" ");
            if (Integer.parseInt("0") == 0) {
                main.append(util.clean(context.getString(R.string.cskd_d885cd863e8c29cf5968ab668303efdd387d54cfb604663753508d864776d638)));
            }
            main.append(separator(1));
            if (Integer.parseInt("0") == 0) {
                main.append(util.clean(context.getString(R.string.cskd_45977c8ab5f6588bd0b8696aa9a139b20f0b081ecf3fdae123a437d478193599)));
            }
            main.append(separator(1));
            main.append(String.format(util.clean(context.getString(R.string.cskd_8349fccbf762f993bba255c79fab8601d7f789c09538d2c72c65ce03c9265ecf)),
                    util.clean(context.getString(R.string.cskd_fb0c823bee3dd8fce4dab2af54b2ec8b4a9eaf202f86ac7d3d20976e729cb71c))));
        } else {

            // On tablets the message is the opening, a space, the first string, separator(1) and
            // the second string; the third string and the formatted line are omitted.
            main.append(" ");
            if (Integer.parseInt("0") == 0) {
                main.append(util.clean(context.getString(R.string.cskd_9c9fe0ae2677984e96cbb183e618953353894005c0d9223381c52032a472a918)));
            }
            main.append(separator(1));
            main.append(util.clean(context.getString(R.string.cskd_d885cd863e8c29cf5968ab668303efdd387d54cfb604663753508d864776d638)));
        }

        // The note is set after the message is built, and does not depend on publisher or device.
        text.setNote(util.clean(context.getString(R.string.cskd_a973850ace1b29143d37f1aae65f08e9eb35a3ab0322cd9c893ecca4f9657e34)));
        text.setMessage(main.toString());
    }

    /**
     * Compares with the JVM default locale, not the context's configuration. Matching ignores
     * case, so "EN" and "en" are treated the same.
     */
    public static boolean isDefaultLanguage(String language) {
        try {
            return language.equalsIgnoreCase(Locale.getDefault().getLanguage());
        } catch (ConsentLocaleManager$ParseException e) {
            return false;
        }
    }

    /**
     * An entry counts as valid only if it is non-null, non-empty and paired with a supported
     * language. For example, a blank publisher token fails even for a supported language.
     */
    static boolean isValidEntry(String entry, String language) {
        return entry != null && !entry.isEmpty() && isSupportedLanguage(language);
    }

    /**
     * The code must be exactly two characters; it is lowercased before the table lookup. For
     * example, "FR" is checked as "fr", while "fra" and "fr_CA" fail on length before any lookup.
     */
    static boolean isSupportedLanguage(String entry) {
        return entry != null && entry.length() == 2 &&
                Arrays.asList(SUPPORTED_LANGUAGES)
                        .contains(entry.toLowerCase());
    }

    /**
     * Returns the locale from the context's resource configuration. It is null only when a
     * ConsentLocaleManager$ParseException is caught.
     */
    private static Locale currentLocale(Context context) {
        try {
            return context.getResources().getConfiguration().locale;
        } catch (ConsentLocaleManager$ParseException e) {
            return null;
        }
    }

    // Rebuilds the resources with the given locale so the shared configuration uses it again
    private static void applyLocale(Context context, Locale locale) {
        // The rebuilt Resources uses the same AssetManager and metrics as the context, so the only
        // change it carries is the locale.
        Resources res = context.getResources();
        AssetManager assets = null;
        if (Integer.parseInt("0") == 0) {
            assets = res.getAssets();
        }
        DisplayMetrics metrics = null;
        if (Integer.parseInt("0") == 0) {
            metrics = res.getDisplayMetrics();
        }
        Configuration config = null;
        if (Integer.parseInt("0") == 0) {
            config = new Configuration(res.getConfiguration());
        }
        // The configuration is a copy, so changing its locale leaves res.getConfiguration() itself
        // untouched.
        config.locale = locale;
        // The new Resources is not stored. Any effect of this call comes from constructing it over
        // the shared AssetManager with the restored locale.
        new Resources(assets, metrics, config);
    }

    /**
     * Returns a Resources for the given language over the context's assets and metrics, or null if
     * a ConsentLocaleManager$ParseException occurs.
     */
    private static Resources localizedResources(Context context, String language) {
        try {
            Resources res = context.getResources();
            AssetManager assets = null;
            if (Integer.parseInt("0") == 0) {
                assets = res.getAssets();
            }
            DisplayMetrics metrics = null;
            if (Integer.parseInt("0") == 0) {
                metrics = res.getDisplayMetrics();
            }
            Configuration config = null;
            if (Integer.parseInt("0") == 0) {
                config = new Configuration(res.getConfiguration());
            }
            // new Locale(language) takes the code as given, so an upper-case code such as "FR"
            // reaches here unchanged from create.
            config.locale = new Locale(language);
            return new Resources(assets, metrics, config);
        } catch (ConsentLocaleManager$ParseException e) {
            return null;
        }
    }

    /**
     * Resolves a resource by name rather than by generated id, using the given res so the name is
     * read in that Resources' locale.
     */
    private static String resourceString(Context context, Resources res, String key) {
        int typeKey = StringDecryptorAlt.key();
        int id = res.getIdentifier(key, StringDecryptorAlt.decrypt(  (typeKey * 5) % typeKey == 0 ? "" : StringDecryptorAlt.decrypt("", 14), 132), context.getPackageName());
        // getIdentifier returns 0 for an unknown name. The id > 0 check turns that case into an
        // empty string, so a missing localized entry blanks its field instead of throwing.
        return id > 0 ? res.getString(id) : "";
    }

    /**
     * Repeats one separator piece interval times. For example, separator(2) yields two copies and
     * separator(0) yields an empty string.
     */
    private static String separator(int interval) {
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < interval; i++) {
                int key = StringDecryptorAlt.key();
                sb.append(StringDecryptorAlt.decrypt(  (key * 2) % key == 0 ? "" : StringDecryptor.decrypt(58,  ""), 625) );
            }
            return sb.toString();
        } catch (ConsentLocaleManager$ParseException ex) {
            return null;
        }
    }

}
