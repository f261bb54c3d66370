/*
 * Robolectric tests that pin the behaviour of several network and consent classes in this package.
 * Two tests show the CustomConsent dialog fragment in a real activity through the show helper and
 * read each setting back from the inflated views and window attributes. They then click a button
 * and read the stored choice through BrightApi. The rest call static helpers directly: IP address
 * checks, subnet detection, address resolution and formatting, and the length-prefixed framing of
 * DataCapsule.
 */
package com.android.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.ByteBufferList;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

    /**
     * setup runs the activity through create, start and resume, so its fragment manager can commit
     * the dialog.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CustomConsent show(Activity activity, CustomConsentSettings settings) {
        CustomConsent consent = CustomConsent.newInstance(settings);
        // show commits asynchronously, so executePendingTransactions runs the commit now and
        // getView and getDialog are set. Idling the main looper then runs work posted while the
        // dialog window comes up.
        consent.show(activity.getFragmentManager(), "consent");
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return consent;
    }

    @Test
    public void customConsentAppliesItsSettingsToTheLayout_acceptOptsIn() {
        // Each setter below maps to one view or window property that is asserted after the dialog
        // is shown.
        CustomConsentSettings settings = new CustomConsentSettings();
        settings.setBodyBackgroundColor("#FF112233");
        settings.setConsentTextColor("#FF445566");
        settings.setConsentTextLinksColor("#FF00FF00");
        settings.setPrivacyMessageTextColor("#FF0000FF");
        settings.setPrivacyMessageLinksColor("#FFFF0000");
        settings.setAgreeButtonTextColor("#FFFFFF00");
        settings.setAgreeButtonTextSize(20f);
        settings.setAgreeButtonImageResource(android.R.drawable.btn_default);
        settings.setHideDisagreeButtonDefaultText(true);
        settings.setHeaderImageResource(android.R.drawable.ic_menu_add);
        settings.setHeaderBackgroundColor("#FF778899");
        settings.setHeaderScaleType(ImageView.ScaleType.CENTER_CROP);
        settings.setScreenDimAmount(0.3f);
        Activity activity = activity();
        CustomConsent consent = show(activity, settings);

        View view = consent.getView();
        assertEquals(Color.parseColor("#FF112233"), ((ColorDrawable) view.findViewById(R.id.constrainLayoutContent).getBackground()).getColor());
        TextView consentText = view.findViewById(R.id.consentTextView);
        assertEquals(Color.parseColor("#FF445566"), consentText.getCurrentTextColor());
        assertEquals(Color.parseColor("#FF00FF00"), consentText.getLinkTextColors().getDefaultColor());
        TextView links = view.findViewById(R.id.linksTextView);
        assertEquals(Color.parseColor("#FF0000FF"), links.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFFF0000"), links.getLinkTextColors().getDefaultColor());
        Button agree = view.findViewById(R.id.btn_peer);
        assertEquals(Color.parseColor("#FFFFFF00"), agree.getCurrentTextColor());
        // The size is given in sp, so the button holds 20 × scaledDensity pixels; at a
        // scaledDensity of 1.5 that is 30 px.
        assertEquals(20f * activity.getResources().getDisplayMetrics().scaledDensity, agree.getTextSize(), 0.01f);
        assertEquals(android.R.drawable.btn_default, shadowOf(agree.getBackground()).getCreatedFromResId());
        assertEquals("Accept", agree.getText().toString());
        // Hiding the decline button's default text leaves it empty, while the agree button keeps
        // its Accept label.
        assertEquals("", ((Button) view.findViewById(R.id.btn_not_peer)).getText().toString());
        ImageView header = view.findViewById(R.id.header);
        assertEquals(android.R.drawable.ic_menu_add, shadowOf(header.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#FF778899"), ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(ImageView.ScaleType.CENTER_CROP, header.getScaleType());

        Dialog dialog = consent.getDialog();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(0.3f, attributes.dimAmount, 0.001f);
        // A phone: the whole screen.
        assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, attributes.width);
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, attributes.height);

        // Idling the main looper lets work posted by the click run before the stored choice and
        // the dialog's state are read.
        agree.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, BrightApi.getChoice(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customConsentOnATelevisionTakesTheSettingsPercents_declineOptsOut_badColourThrows() {
        Activity activity = activity();
        // With the UI mode set to television, the dialog sizes itself from the settings percents
        // instead of filling the screen as in the phone test.
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        CustomConsentSettings settings = new CustomConsentSettings();
        settings.setDialogWidthPercent(0.5f);
        settings.setDialogHeightPercent(0.25f);
        CustomConsent consent = show(activity, settings);

        // Portrait: the percents are swapped.
        WindowManager.LayoutParams attributes = consent.getDialog().getWindow().getAttributes();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);
        // With a width percent of 0.5 and a height percent of 0.25, a 1080 × 1920 portrait screen
        // gives a window 270 pixels wide and 960 pixels high. The int cast drops any fraction.
        assertEquals((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.25f), attributes.width);
        assertEquals((int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.5f), attributes.height);

        consent.getView().findViewById(R.id.btn_not_peer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, BrightApi.getChoice(activity));
        // After dismissal getDialog may already be null, so null counts as not showing.
        assertFalse(consent.getDialog() != null && consent.getDialog().isShowing());

        CustomConsentSettings bad = new CustomConsentSettings();
        bad.setConsentTextColor("not a colour");
        // Color.parseColor throws IllegalArgumentException on the bad string, and the exception
        // reaches the caller of show. A new activity keeps this check apart from the dismissed
        // dialog.
        assertThrows(IllegalArgumentException.class, () -> show(activity(), bad));
    }

    @Test
    public void ipAddressValidatorRejectsEverySpecialRangeAndAcceptsPublicAddresses() throws Exception {
        List<String> special = Arrays.asList(
                "127.0.0.1", "169.254.1.1", "10.1.2.3", "172.16.0.1", "192.168.1.1", "224.0.0.1", "0.0.0.0",
                "100.64.0.1", "100.127.255.255", "192.0.0.8", "192.0.2.1", "192.88.99.1", "198.18.0.1", "198.19.255.1",
                "198.51.100.7", "203.0.113.9", "240.0.0.1", "255.255.255.255",
                "::1", "fe80::1", "fec0::1", "ff02::1", "::", "64:ff9b::1", "100::1", "2001::1", "2001:0:1::1",
                "2001:2::1", "2001:db8::1", "2002:c000:201::1", "fc00::1", "fd12::1");
        for (String address : special) {
            assertFalse(address, IpAddressValidator.isGloballyRoutable(address));
        }
        // Builds an IPv4-mapped IPv6 address: ten zero bytes, two 0xFF bytes, then four IPv4
        // bytes.
        byte[] mapped = new byte[16];
        mapped[10] = (byte) 0xFF;
        mapped[11] = (byte) 0xFF;
        mapped[12] = 8;
        mapped[13] = 8;
        // Inet6Address.getByAddress keeps the mapped bytes as an IPv6 object, where
        // InetAddress.getByAddress would turn them into an Inet4Address. This checks that the IPv6
        // path refuses the mapped form.
        assertFalse(IpAddressValidator.isGloballyRoutable(Inet6Address.getByAddress(null, mapped, -1)));

        for (String address : Arrays.asList("8.8.8.8", "1.1.1.1", "100.128.0.1", "198.20.0.1", "2606:4700:4700::1111", "2a00:1450:4001::1")) {
            // Checking both the String overload and the InetAddress overload shows that they agree
            // on each public address.
            assertTrue(address, IpAddressValidator.isGloballyRoutable(address));
            assertTrue(address, IpAddressValidator.isGloballyRoutable(InetAddress.getByName(address)));
        }
        // The .invalid top-level name is reserved never to resolve, so this shows that a lookup
        // failure yields false rather than an exception.
        assertFalse(IpAddressValidator.isGloballyRoutable("no-such-host.invalid"));
    }

    @Test
    public void subnetCheckerFindsNoNetworkUnderItsHiddenServiceName() throws Exception {
        // Even the loopback address is not reported as being on the same subnet.
        assertFalse(SubnetChecker.isOnSameSubnet(activity(), InetAddress.getByName("127.0.0.1")));
    }

    @Test
    public void addressResolverResolvesSelectsAndFormatsAsCoded() throws Exception {
        Context context = activity();
        assertEquals(InetAddress.getByName("127.0.0.1"), AddressResolver.resolveIpv4("localhost"));
        assertEquals(InetAddress.getByName("127.0.0.1"), AddressResolver.resolveIpv4("127.0.0.1"));
        // A filter list without the resolved address gives null. An empty filter list throws
        // InvalidParameterException instead of returning null.
        assertNull(AddressResolver.resolveIpv4Filtered("localhost", new ArrayList<>(Collections.singletonList("10.0.0.1"))));
        assertThrows(InvalidParameterException.class, () -> AddressResolver.resolveIpv4Filtered("localhost", new ArrayList<>()));

        assertEquals(InetAddress.getByName("127.0.0.1"), AddressResolver.resolveAddress("127.0.0.1", "", false));
        // The boolean argument gates IPv6: the same ::1 literal gives null with false and gives
        // the address with true.
        assertNull(AddressResolver.resolveAddress("::1", "", false));
        assertEquals(InetAddress.getByName("::1"), AddressResolver.resolveAddress("::1", "", true));
        InetAddress[] both = {InetAddress.getByName("127.0.0.1"), InetAddress.getByName("::1")};
        assertNull(AddressResolver.selectAddress("other", both));
        assertEquals(Arrays.asList(both), AddressResolver.filterByFamily(both, ""));
        // With the first list empty, the pick falls to the second argument: null when it is null,
        // and its only element when it holds one.
        assertNull(AddressResolver.pickRandomAddress(new ArrayList<>(), null));
        assertEquals(both[1], AddressResolver.pickRandomAddress(new ArrayList<>(), Collections.singletonList(both[1])));
        // NetworkInterface reads the interfaces of the machine running the test, so this needs an
        // interface named lo that carries 127.0.0.1.
        assertTrue(AddressResolver.getIpv4Addresses(NetworkInterface.getByName("lo")).contains(InetAddress.getByName("127.0.0.1")));

        Calendar start = AddressResolver.startOfDay();
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        // None of the four fields can be negative, so their sum is 0 only when each one is 0, that
        // is, when the calendar sits exactly at midnight.
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND) + start.get(Calendar.MILLISECOND));

        JSONArray array = new JSONArray().put(1).put(2);
        // Prepending puts the object at index 0 and shifts the rest: [1,2] becomes [{"a":0},1,2].
        AddressResolver.prependJson(array, new JSONObject().put("a", 0));
        assertEquals("[{\"a\":0},1,2]", array.toString());
        JSONArray entries = new JSONArray();
        AddressResolver.addTimestampedEntry(entries, "value");
        // Both keys are hidden and empty, so the timestamp takes the value's place.
        assertTrue(Math.abs(System.currentTimeMillis() - entries.getJSONObject(0).getLong("")) < 60_000);

        assertEquals("ab", AddressResolver.concatPair("a", "b"));
        assertEquals("ab", AddressResolver.joinWithSeparator("a", "b"));
        assertEquals("v", AddressResolver.withPrefix("v"));
        // Null capabilities give null, while capabilities with no transports give an empty string.
        assertNull(AddressResolver.getTransportName(null, context));
        assertEquals("", AddressResolver.getTransportName(ShadowNetworkCapabilities.newInstance(), context));
        assertNull(AddressResolver.getNetworkTypeName(null, context));
        // Only checked to return without throwing; the result is not inspected.
        AddressResolver.getDnsServers(context);
        assertNull(AddressResolver.queryDnsInfo(context));
        // System.getProperty refuses the hidden, empty property name.
        assertThrows(IllegalArgumentException.class, AddressResolver::detectPlatform);
    }

    @Test
    public void dataCapsuleFramesItsPayloadWithABigEndianLength() {
        byte[] payload = new byte[300];
        payload[0] = 7;
        payload[299] = 9;
        ByteBufferList framed = new DataCapsule(payload).getByteBufferList();
        // 302 is the 300 payload bytes plus a two-byte length prefix.
        assertEquals(302, framed.remaining());
        // The prefix is big-endian: 0x01, 0x2C is 1 × 256 + 44 = 300. A second capsule is framed
        // here because getAllByteArray reads the bytes out of its list, which would leave framed
        // empty for extractPayload.
        assertArrayEquals(new byte[] {0x01, 0x2C}, Arrays.copyOf(new DataCapsule(payload).getByteBufferList().getAllByteArray(), 2));
        assertArrayEquals(payload, DataCapsule.extractPayload(framed));
        // The length is unsigned: 40000 bytes come back whole; more than two bytes can count is refused.
        byte[] large = new byte[40000];
        large[39999] = 5;
        assertArrayEquals(large, DataCapsule.extractPayload(new DataCapsule(large).getByteBufferList()));
        // 40000 is past 32767, so a signed two-byte reading would turn negative. 70000 is past
        // 65535, the largest two-byte count.
        assertThrows(IllegalArgumentException.class, () -> new DataCapsule(new byte[70000]));

        DataCapsule capsule = new DataCapsule(10);
        assertEquals(10, capsule.getRemaining());
        // Writing three bytes from offset 1 takes remaining from 10 to 7 and sets the length to 3.
        capsule.write(new byte[] {1, 2, 3, 4}, 1, 3);
        assertEquals(7, capsule.getRemaining());
        assertEquals(3, capsule.getLength());
        // The length follows the latest write and becomes 2, while remaining keeps falling by each
        // write's size: 7 − 2 = 5.
        capsule.write(new byte[] {5, 6}, 0, 2);
        assertEquals(5, capsule.getRemaining());
        assertEquals(2, capsule.getLength());
        capsule.resetPosition();
        assertEquals(2, capsule.getLength());
        // This capsule's list holds only the last written bytes, with no length prefix, unlike a
        // capsule built from a payload.
        assertArrayEquals(new byte[] {5, 6}, capsule.getByteBufferList().getAllByteArray());
    }
}
