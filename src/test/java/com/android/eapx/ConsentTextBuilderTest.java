/*
 * Robolectric tests build a ConsentText for "en" under the default configuration and the sw600dp
 * configuration. They expect each of its ten getters to return an empty string and the message to
 * be a single space.
 */
package com.android.eapx;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConsentTextBuilderTest {

    /**
     * Shared so that the phone test and the tablet test check exactly the same fields.
     */
    private void assertBuiltFromEmptyResources() {
        Context context = ApplicationProvider.getApplicationContext();
        ConsentText text = ConsentTextBuilder.create(context, "en", "Publisher", "purpose");
        for (String value : Arrays.asList(text.getHeader(), text.getSubheader(), text.getCaption(), text.getLabel(),
                text.getTitle(), text.getSubtitle(), text.getNote(), text.getBody(), text.getFooterText(), text.getLink())) {
            assertEquals("", value);
        }
        // The message joins its empty parts with one plain space.
        assertEquals(" ", text.getMessage());
    }

    @Test
    public void createOnAPhoneGivesTheTextOfItsEmptyResources() {
        assertBuiltFromEmptyResources();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void createOnATabletGivesTheTextOfItsEmptyResources() {
        assertBuiltFromEmptyResources();
    }
}
