/*
 * Resolves host names to IP addresses, picks one address by family, reads the device's DNS servers
 * and labels the current network, with small helpers that build strings and JSON entries. Lookups
 * go through resolveAllAddresses or resolveIpv4Addresses, which turn a host matching either
 * literal pattern into a single address. resolveAddress then narrows the result through
 * selectAddress, filterByFamily and pickRandomAddress, and sends a JSON report through util when
 * no address is usable. DNS servers come from a connected Network's link properties, or from a
 * static method found by reflection when util.hasNetworkApi() is false. All members are static and
 * share only the two compiled patterns and the logger.
 */
package com.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddressResolver {
    /**
     * Compiled once when the class loads and read only by isIpLiteral; a pattern that fails to
     * compile would make class initialisation fail, so every method here would become unusable.
     */
    private static Pattern ipv4LiteralPattern;
    /**
     * Package-visible, unlike its partner, so other classes in this package can match against it
     * directly; here it is only the second test in isIpLiteral.
     */
    static Pattern ipv6LiteralPattern;
    /**
     * Shared by every method for debug, notice and error output; assigned once in the static
     * block, so it is never null once the class is usable.
     */
    private static zerr.comp logger;

    static {
        int key = StringDecryptor.key();
        ipv4LiteralPattern = Pattern.compile(StringDecryptor.decrypt(-82,
                key * 3 % key != 0 ? StringDecryptor.decrypt(5, "") : ""));
        int key1 = StringDecryptor.key();
        ipv6LiteralPattern = Pattern.compile(StringDecryptor.decrypt(13,
                key1 * 4 % key1 != 0 ? StringDecryptorAlt.decrypt("", 33) : ""));
        int key2 = StringDecryptor.key();
        logger = util.getLogger(StringDecryptor.decrypt(5,
                key2 * 4 % key2 != 0 ? StringDecryptor.decrypt(70, "") : ""));
    }

    /**
     * Returns null for null capabilities, and a fixed label whenever conf has
     * NETWORK_TYPE_OVERRIDE set, whatever the real transport is. Otherwise transports are tested
     * in a fixed order: Wi-Fi, cellular, Ethernet, then VPN. The first match wins, so a network
     * that reports both Wi-Fi and VPN transports gets the Wi-Fi label. A network with none of the
     * four gets the fallback label at the end.
     */
    static String getTransportName(NetworkCapabilities networkCapabilities, Context context) {
        if (networkCapabilities == null) {
            return null;
        }
        if (new conf(context).isSet(conf.NETWORK_TYPE_OVERRIDE)) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 2 % key != 0 ? StringDecryptorAlt.decrypt("", 88) : "", 5);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 2 % key != 0 ? StringDecryptor.decrypt(95, "") : "", 39);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 3 % key != 0 ? StringDecryptor.decrypt(11, "") : "", 6);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 4 % key == 0 ? "" : StringDecryptorAlt.decrypt("", 4), 3);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 3 % key != 0 ? StringDecryptorAlt.decrypt("", 38) : "", 86);
        }
        int key = StringDecryptorAlt.key();
        return StringDecryptorAlt.decrypt(key * 2 % key != 0 ? StringDecryptor.decrypt(36, "") : "", -8);
    }

    /**
     * Takes the current time in the default time zone and zeroes hour, minute, second and
     * millisecond, giving midnight at the start of today; for example 14:35:12.500 becomes
     * 00:00:00.000 on the same date. Integer.parseInt("0") is always 0, so both guarded set calls
     * always run.
     */
    static Calendar startOfDay() {
        Calendar calendar = Calendar.getInstance();
        if (Integer.parseInt("0") == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        if (Integer.parseInt("0") == 0) {
            calendar.set(Calendar.SECOND, 0);
        }
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Returns only the IPv4 entries of the lookup as a fresh list, or null when the lookup fails
     * or yields no IPv4 address, so callers never get an empty list. A host resolving only to IPv6
     * addresses therefore gives null, just as an unknown host does.
     */
    static List<Inet4Address> resolveIpv4Addresses(String host) {
        ArrayList result = new ArrayList();
        InetAddress[] addresses = null;
        try {
            // A host matching either literal pattern is resolved into a one-element array; any
            // other host goes through a full name lookup that may return several addresses.
            if (!isIpLiteral(host)) {
                addresses = InetAddress.getAllByName(host);
            } else {
                addresses = new InetAddress[1];
                addresses[0] = InetAddress.getByName(host);
            }
        } catch (UnknownHostException ignored) {
        } catch (Exception e) {
            logger.err(e);
        }
        if (addresses == null) {
            return null;
        }
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                result.add((Inet4Address) address);
            }
        }
        zerr.comp log = logger;
        int key = StringDecryptorAlt.key();
        String format = key * 2 % key == 0 ? "" : StringDecryptorAlt.decrypt("", 94);
        if (Integer.parseInt("0") == 0) {
            format = StringDecryptorAlt.decrypt(format, 525);
        }
        Object[] formatArgs = new Object[2];
        if (Integer.parseInt("0") == 0) {
            formatArgs[0] = host;
        }
        formatArgs[1] = result;
        // The format string takes the host and the filtered list, so the debug line records
        // exactly what this call kept.
        log.debug(String.format(format, formatArgs));
        if (result.size() > 0) {
            return result;
        }
        return null;
    }

    /**
     * Same as resolveIpv4Filtered with no allow-list, so any IPv4 result can be returned, picked
     * at random after the shuffle there; null when the host has no IPv4 address.
     */
    static Inet4Address resolveIpv4(String host) {
        try {
            return resolveIpv4Filtered(host, null);
        } catch (dev_util$NullPointerException e) {
            return null;
        }
    }

    /**
     * True when the host matches either pattern; the IPv4 pattern is tried first. A null host
     * throws from the matcher, and neither lookup method guards against that.
     */
    private static boolean isIpLiteral(String host) {
        return ipv4LiteralPattern.matcher(host).matches() || ipv6LiteralPattern.matcher(host).matches();
    }

    /**
     * Sends the host and every resolved address as one JSON object through util.reportJson at
     * level 3. resolveAddress calls it when the chosen address is IPv6 and IPv6 is not allowed. A
     * JSONException while building the object drops the report without error.
     */
    static void reportLookup(String host, InetAddress[] addresses) {
        JSONObject json = new JSONObject();
        try {
            int key = StringDecryptorAlt.key();
            String hostKey = key * 5 % key == 0 ? "" : StringDecryptor.decrypt(96, "");
            int level = 3;
            json.put(StringDecryptorAlt.decrypt(hostKey, 3), host);
            int key1 = StringDecryptorAlt.key();
            json.put(StringDecryptorAlt.decrypt(key1 * 2 % key1 != 0 ? StringDecryptor.decrypt(76, "") : "", 29),
                    new JSONArray(addresses));
            // Integer.parseInt("0") is 0, so the else branch always runs, level keeps its value of
            // 3, and the seed comes from StringDecryptorAlt.key().
            int seed;
            if (Integer.parseInt("0") != 0) {
                seed = 1;
                level = 1;
            } else {
                seed = StringDecryptorAlt.key();
            }
            String event = seed * 5 % seed != 0 ? StringDecryptor.decrypt(112, "") : "";
            util.reportJson(level, Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(event, 1537) : event, json, true);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Unlike resolveIpv4Addresses, returns every address family and does not turn an empty result
     * into null. It gives null when the lookup fails; an unknown host is not logged, other
     * exceptions are.
     */
    static InetAddress[] resolveAllAddresses(String host) {
        InetAddress[] addresses = null;
        try {
            if (!isIpLiteral(host)) {
                return InetAddress.getAllByName(host);
            }
            addresses = new InetAddress[1];
            addresses[0] = InetAddress.getByName(host);
            return addresses;
        } catch (UnknownHostException ignored) {
            return addresses;
        } catch (Exception e) {
            logger.err(e);
            return addresses;
        }
    }

    /**
     * Walks every Network known to the ConnectivityManager and returns the DNS servers of the
     * first one that reports itself connected, as textual host addresses. Later networks are never
     * checked, even when the first connected one lists no servers; in that case the result is an
     * empty array rather than null. Returns null when no network is connected, when the link
     * properties give no server list, or when reading them throws.
     */
    private static String[] getActiveDnsServers(Context context) {
        ConnectivityManager manager = util.getConnectivityManager(context);
        Network[] networks;
        // Integer.parseInt("0") is 0, so networks always come from getAllNetworks on the manager.
        if (Integer.parseInt("0") != 0) {
            manager = null;
            networks = null;
        } else {
            networks = manager.getAllNetworks();
        }
        for (Network network : networks) {
            if ((Integer.parseInt("0") != 0 ? null : manager.getNetworkInfo(network)).isConnected()) {
                try {
                    LinkProperties linkProperties = manager.getLinkProperties(network);
                    List<InetAddress> list = Integer.parseInt("0") != 0 ? null : linkProperties.getDnsServers();
                    zerr.comp log = logger;
                    StringBuilder builder = new StringBuilder();
                    int seed;
                    int factor;
                    int divisor;
                    if (Integer.parseInt("0") != 0) {
                        seed = 1;
                        factor = 1;
                        divisor = 1;
                    } else {
                        seed = StringDecryptorAlt.key();
                        factor = 5;
                        divisor = seed;
                    }
                    String prefix = seed * factor % divisor == 0 ? "" : StringDecryptorAlt.decrypt("", 103);
                    // Logs the raw server list before any conversion, so a null list is still
                    // logged before the null return below.
                    log.notice(builder.append(Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(prefix, 109) : prefix)
                            .append(list).toString());
                    if (list == null) {
                        return null;
                    }
                    ArrayList servers = new ArrayList();
                    for (InetAddress server : list) {
                        servers.add(server.getHostAddress());
                    }
                    return (String[]) servers.toArray(new String[0]);
                } catch (Exception ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds the same kind of JSON report as reportLookup, with the host and every resolved
     * address, but sends it under a different event name. resolveAddress calls it when
     * selectAddress found no address of the requested family. Level is 3, because the parseInt
     * guard always takes the else branch.
     */
    static void reportFailure(String host, InetAddress[] addresses) {
        JSONObject json = new JSONObject();
        try {
            int key = StringDecryptorAlt.key();
            json.put(StringDecryptorAlt.decrypt(key * 2 % key != 0 ? StringDecryptor.decrypt(62, "") : "", -18), host);
            int key1 = StringDecryptorAlt.key();
            json.put(StringDecryptorAlt.decrypt(key1 * 4 % key1 == 0 ? "" : StringDecryptor.decrypt(54, ""), 134),
                    new JSONArray(addresses));
            int seed;
            int level;
            if (Integer.parseInt("0") != 0) {
                seed = 1;
                level = 1;
            } else {
                seed = StringDecryptorAlt.key();
                level = 3;
            }
            String event = seed * 2 % seed == 0 ? "" : StringDecryptor.decrypt(50, "");
            util.reportJson(level, Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(event, 2109) : event, json, true);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reads up to four values by calling, through reflection, a static method that takes one
     * String argument. It is called once for each of four keys. Values that match either of two
     * patterns are kept, duplicates are dropped, and the original order is kept. Returns them as
     * an array, or null when none match. A failure while loading the class, finding the method or
     * calling it is sent through util.report at level 3, and then null is returned.
     */
    private static String[] getSystemDnsServers() {
        int unusedSeed = StringDecryptorAlt.key();
        String unusedKey = unusedSeed * 2 % unusedSeed == 0 ? "" : StringDecryptor.decrypt(18, "");
        if (Integer.parseInt("0") == 0) {
            StringDecryptorAlt.decrypt(unusedKey, -45);
        }
        int unusedSeed1 = StringDecryptorAlt.key();
        String unusedKey1 = unusedSeed1 * 3 % unusedSeed1 != 0 ? StringDecryptorAlt.decrypt("", 32) : "";
        if (Integer.parseInt("0") == 0) {
            StringDecryptorAlt.decrypt(unusedKey1, 39);
        }
        // The four keys are filled in order, index 0 through 3, and the loop below queries them in
        // that order, so the first matching value leads the result.
        String[] keys = new String[4];
        String[] target;
        int seed;
        int index;
        if (Integer.parseInt("0") != 0) {
            target = null;
            seed = 1;
            index = 1;
        } else {
            seed = StringDecryptorAlt.key();
            target = keys;
            index = 0;
        }
        String key0 = seed * 4 % seed != 0 ? StringDecryptorAlt.decrypt("", 94) : "";
        target[index] = Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(key0, 427) : key0;
        int seed1;
        int divisor1;
        int factor1;
        if (Integer.parseInt("0") != 0) {
            seed1 = 1;
            divisor1 = 1;
            factor1 = 1;
        } else {
            seed1 = StringDecryptorAlt.key();
            divisor1 = seed1;
            factor1 = 5;
        }
        String key1 = seed1 * factor1 % divisor1 == 0 ? "" : StringDecryptorAlt.decrypt("", 102);
        keys[1] = Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(key1, 2397) : key1;
        int seed2;
        int divisor2;
        int factor2;
        if (Integer.parseInt("0") != 0) {
            seed2 = 1;
            divisor2 = 1;
            factor2 = 1;
        } else {
            seed2 = StringDecryptorAlt.key();
            factor2 = 4;
            divisor2 = seed2;
        }
        String key2 = seed2 * factor2 % divisor2 == 0 ? "" : StringDecryptorAlt.decrypt("", 3);
        String decodedKey2 = Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(key2, 377) : key2;
        // Used only as the multiplier in the catch block, where it stays 2 because the parseInt
        // guard never sets it to 1.
        int errorFactor = 2;
        keys[2] = decodedKey2;
        int seed3;
        int divisor3;
        int factor3;
        if (Integer.parseInt("0") != 0) {
            seed3 = 1;
            divisor3 = 1;
            factor3 = 1;
        } else {
            seed3 = StringDecryptorAlt.key();
            factor3 = 4;
            divisor3 = seed3;
        }
        String key3 = seed3 * factor3 % divisor3 != 0 ? StringDecryptor.decrypt(101, "") : "";
        keys[3] = Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(key3, 193) : key3;
        ArrayList servers = new ArrayList();
        try {
            int classSeed = StringDecryptorAlt.key();
            // The class and method are looked up once per call, before the loop; the method must
            // be public and static, because it is invoked with a null receiver.
            Class<?> cls = Class.forName(StringDecryptorAlt.decrypt(classSeed * 4 % classSeed != 0
                    ? StringDecryptorAlt.decrypt("", 22) : "", 459));
            int methodSeed = StringDecryptorAlt.key();
            Method method = cls.getMethod(StringDecryptorAlt.decrypt(methodSeed * 3 % methodSeed != 0
                    ? StringDecryptorAlt.decrypt("", 4) : "", 45), String.class);
            for (String key : keys) {
                Object[] args;
                if (Integer.parseInt("0") != 0) {
                    args = null;
                } else {
                    args = new Object[1];
                }
                // Each call gets a fresh one-element argument array holding the current key.
                args[0] = key;
                String value = (String) method.invoke(null, args);
                if (value != null) {
                    int patternSeed = StringDecryptorAlt.key();
                    // A value must match the first pattern or, failing that, the second; a value
                    // matching neither is skipped by the continue.
                    if (!value.matches(StringDecryptorAlt.decrypt(patternSeed * 2 % patternSeed == 0
                            ? "" : StringDecryptorAlt.decrypt("", 5), 77))) {
                        int patternSeed1 = StringDecryptorAlt.key();
                        if (!value.matches(StringDecryptorAlt.decrypt(patternSeed1 * 3 % patternSeed1 != 0
                                ? StringDecryptorAlt.decrypt("", 93) : "", 23))) {
                            continue;
                        }
                    }
                    // List.contains keeps the list free of duplicates, so two keys returning the
                    // same server add it only once.
                    if (!servers.contains(value)) {
                        servers.add(value);
                    }
                }
            }
            zerr.comp log = logger;
            StringBuilder builder = new StringBuilder();
            int seed4;
            int divisor4;
            int factor4;
            if (Integer.parseInt("0") != 0) {
                seed4 = 1;
                divisor4 = 1;
                factor4 = 1;
            } else {
                seed4 = StringDecryptorAlt.key();
                divisor4 = seed4;
                factor4 = 3;
            }
            String prefix = seed4 * factor4 % divisor4 != 0 ? StringDecryptor.decrypt(67, "") : "";
            // The list is logged even when it is empty, before the size check decides between an
            // array and null.
            log.notice(builder.append(Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(prefix, 969) : prefix)
                    .append(servers).toString());
            // An empty list falls through to the final return null, so callers never receive an
            // empty array from this path.
            if (servers.size() > 0) {
                return (String[]) servers.toArray(new String[0]);
            }
        } catch (Exception e) {
            int seed5;
            int divisor5;
            if (Integer.parseInt("0") != 0) {
                seed5 = 1;
                divisor5 = 1;
                errorFactor = 1;
            } else {
                seed5 = StringDecryptorAlt.key();
                divisor5 = seed5;
            }
            String event = seed5 * errorFactor % divisor5 == 0 ? "" : StringDecryptor.decrypt(26, "");
            util.report(3, Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(event, -33) : event, zerr.e2s(e), "", true);
        }
        return null;
    }

    /**
     * Returns first, then second, then a fixed suffix decoded with key 1519. The separator is the
     * empty string, so for example "a" and "b" become "ab" followed by that suffix.
     */
    static String concatPair(String first, String second) {
        StringBuilder builder = new StringBuilder();
        String separator;
        if (Integer.parseInt("0") != 0) {
            separator = null;
        } else {
            builder = builder.append(first);
            separator = "";
        }
        StringBuilder joined = builder.append(separator).append(second);
        int key = Integer.parseInt("0") != 0 ? 1 : 1519;
        int seed = StringDecryptor.key();
        return joined.append(StringDecryptor.decrypt(key,
                seed * 3 % seed != 0 ? StringDecryptor.decrypt(39, "") : "")).toString();
    }

    /**
     * Same decision order as getTransportName, but it works from the older NetworkInfo type
     * constants: the override flag first, then Wi-Fi, mobile, Ethernet and VPN. Any other type
     * gets the fallback label, and a null NetworkInfo gives null.
     */
    static String getNetworkTypeName(NetworkInfo networkInfo, Context context) {
        if (networkInfo == null) {
            return null;
        }
        if (new conf(context).isSet(conf.NETWORK_TYPE_OVERRIDE)) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 3 % key != 0 ? StringDecryptor.decrypt(60, "") : "", 1947);
        }
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 4 % key == 0 ? "" : StringDecryptor.decrypt(66, ""), 99);
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 5 % key != 0 ? StringDecryptorAlt.decrypt("", 113) : "", -79);
        }
        if (type == ConnectivityManager.TYPE_ETHERNET) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 2 % key != 0 ? StringDecryptor.decrypt(45, "") : "", 3);
        }
        if (type == ConnectivityManager.TYPE_VPN) {
            int key = StringDecryptorAlt.key();
            return StringDecryptorAlt.decrypt(key * 5 % key == 0 ? "" : StringDecryptorAlt.decrypt("", 3), 209);
        }
        int key = StringDecryptorAlt.key();
        return StringDecryptorAlt.decrypt(key * 2 % key != 0 ? StringDecryptor.decrypt(62, "") : "", 81);
    }

    /**
     * Collects only the IPv4 addresses bound to the interface. The set removes repeats, and an
     * interface with no IPv4 address gives an empty set, never null.
     */
    static HashSet<InetAddress> getIpv4Addresses(NetworkInterface networkInterface) {
        HashSet<InetAddress> hashSet = new HashSet<>();
        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
        while (inetAddresses.hasMoreElements()) {
            InetAddress nextElement = inetAddresses.nextElement();
            if (nextElement instanceof Inet4Address) {
                hashSet.add(nextElement);
            }
        }
        return hashSet;
    }

    /**
     * Reads one system property and returns a label for the first of three markers it contains,
     * tested in a fixed order. It returns an empty string when the property is missing or holds
     * none of the markers. Because the first match returns at once, a property holding two markers
     * gets the label of the earlier test.
     */
    static String detectPlatform() {
        int parseInt = Integer.parseInt("0");
        int seed = 1;
        int propertySeed;
        int propertyDivisor;
        int propertyKey;
        if (parseInt != 0) {
            propertySeed = 1;
            propertyDivisor = 1;
            propertyKey = 1;
        } else {
            propertySeed = StringDecryptor.key();
            propertyDivisor = propertySeed;
            propertyKey = 5;
        }
        // Integer.parseInt("0") is 0, so the property name is decoded with key 5.
        String property = System.getProperty(StringDecryptor.decrypt(propertyKey,
                propertySeed * 4 % propertyDivisor == 0 ? "" : StringDecryptor.decrypt(123, "")));
        if (property != null) {
            int markerSeed = StringDecryptor.key();
            if (property.contains(StringDecryptor.decrypt(1855, markerSeed * 3 % markerSeed == 0 ? "" : StringDecryptorAlt.decrypt("", 24)))) {
                int divisor;
                int key;
                if (Integer.parseInt("0") != 0) {
                    divisor = 1;
                    key = 1;
                } else {
                    seed = StringDecryptor.key();
                    key = 30;
                    divisor = seed;
                }
                return StringDecryptor.decrypt(key, seed * 3 % divisor == 0 ? "" : StringDecryptorAlt.decrypt("", 101));
            }
            int markerSeed3 = StringDecryptor.key();
            if (property.contains(StringDecryptor.decrypt(-5, markerSeed3 * 5 % markerSeed3 != 0 ? StringDecryptor.decrypt(38, "") : ""))) {
                int divisor;
                int key;
                if (Integer.parseInt("0") != 0) {
                    divisor = 1;
                    key = 1;
                } else {
                    seed = StringDecryptor.key();
                    key = 1365;
                    divisor = seed;
                }
                return StringDecryptor.decrypt(key, seed * 5 % divisor != 0 ? StringDecryptorAlt.decrypt("", 125) : "");
            }
            int markerSeed5 = StringDecryptor.key();
            if (property.contains(StringDecryptor.decrypt(145, markerSeed5 * 4 % markerSeed5 == 0 ? "" : StringDecryptor.decrypt(59, "")))) {
                int divisor;
                int key;
                if (Integer.parseInt("0") != 0) {
                    divisor = 1;
                    key = 1;
                } else {
                    seed = StringDecryptor.key();
                    key = 19;
                    divisor = seed;
                }
                return StringDecryptor.decrypt(key, seed * 4 % divisor != 0 ? StringDecryptor.decrypt(120, "") : "");
            }
        }
        return "";
    }

    /**
     * Returns a fixed prefix, decoded with key 139, followed by value; a null value is appended as
     * the text "null" by StringBuilder.
     */
    static String withPrefix(String value) {
        StringBuilder builder = new StringBuilder();
        int key = Integer.parseInt("0") != 0 ? 1 : 139;
        int seed = StringDecryptor.key();
        return builder.append(StringDecryptor.decrypt(key,
                seed * 3 % seed == 0 ? "" : StringDecryptorAlt.decrypt("", 34)))
                .append(value).toString();
    }

    // Shifts every entry one place back and stores the object at index 0.
    static void prependJson(JSONArray jsonArray, JSONObject jsonObject) throws JSONException {
        // The loop runs from the last index down to 0 so that each get reads an entry before it is
        // overwritten. For [a, b], put(2, b) and then put(1, a) give [a, a, b], and put(0, obj)
        // gives [obj, a, b]. Going upward would copy the first entry into every slot.
        try {
            for (int length = jsonArray.length() - 1; length >= 0; length--) {
                jsonArray.put(length + 1, jsonArray.get(length));
            }
            jsonArray.put(0, jsonObject);
        } catch (dev_util$NullPointerException ignored) {
        }
    }

    /**
     * Appends at the end of the array, unlike prependJson. Each entry is a new object holding the
     * value and the current time in epoch milliseconds, under two fixed keys.
     */
    static void addTimestampedEntry(JSONArray jsonArray, String value) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        int key = StringDecryptor.key();
        jsonObject.put(StringDecryptor.decrypt(161, key * 5 % key == 0 ? "" : StringDecryptorAlt.decrypt("", 1)), value);
        int key2 = StringDecryptor.key();
        jsonObject.put(StringDecryptor.decrypt(1815, key2 * 5 % key2 != 0 ? StringDecryptorAlt.decrypt("", 32) : ""), System.currentTimeMillis());
        jsonArray.put(jsonObject);
    }

    /**
     * A null allowedAddresses means any IPv4 address is acceptable. A non-null but empty list is
     * rejected up front with InvalidParameterException, because no address could pass it.
     */
    static Inet4Address resolveIpv4Filtered(String host, ArrayList allowedAddresses) {
        if (allowedAddresses != null && allowedAddresses.size() < 1) {
            int key = StringDecryptorAlt.key();
            throw new InvalidParameterException(StringDecryptorAlt.decrypt(key * 3 % key != 0
                    ? StringDecryptorAlt.decrypt("", 10) : "", 3));
        }
        List<Inet4Address> resolved = resolveIpv4Addresses(host);
        if (resolved == null) {
            return null;
        }
        // Shuffling the fresh list from resolveIpv4Addresses spreads picks across all IPv4
        // results. The method returns the first shuffled address whose textual form is in the
        // allow-list, so each acceptable address is equally likely.
        Collections.shuffle(resolved);
        for (Inet4Address address : resolved) {
            if (allowedAddresses == null || allowedAddresses.contains(address.getHostAddress())) {
                return address;
            }
            // Reached only when allowedAddresses is non-null and does not hold this address, so
            // every rejected address is logged with the full result list, the allow-list and the
            // address itself.
            int key = StringDecryptorAlt.key();
            String format = key * 5 % key != 0 ? StringDecryptorAlt.decrypt("", 119) : "";
            if (Integer.parseInt("0") == 0) {
                format = StringDecryptorAlt.decrypt(format, -72);
            }
            Object[] formatArgs = new Object[3];
            if (Integer.parseInt("0") == 0) {
                formatArgs[0] = resolved;
            }
            formatArgs[1] = allowedAddresses;
            if (Integer.parseInt("0") == 0) {
                formatArgs[2] = address;
            }
            String details = String.format(format, formatArgs);
            zerr.comp log = logger;
            int step;
            StringBuilder builder;
            if (Integer.parseInt("0") != 0) {
                step = 13;
                builder = null;
            } else {
                builder = new StringBuilder();
                step = 9;
            }
            int seed;
            int factor;
            int divisor;
            // step is 9 in the normal path, so this branch always runs and the prefix seed comes
            // from StringDecryptorAlt.key().
            if (step != 0) {
                seed = StringDecryptorAlt.key();
                factor = 5;
                divisor = seed;
            } else {
                seed = 1;
                divisor = 1;
                factor = 1;
            }
            String prefix = seed * factor % divisor == 0 ? "" : StringDecryptor.decrypt(19, "");
            if (Integer.parseInt("0") == 0) {
                prefix = StringDecryptorAlt.decrypt(prefix, 1683);
            }
            StringBuilder message = builder.append(prefix).append(host);
            if (Integer.parseInt("0") == 0) {
                message = message.append(" ");
            }
            log.err(message.append(details).toString());
            // An extra report goes out only when the lookup returned fewer addresses than the
            // allow-list holds. For example, 1 resolved against 3 allowed is reported, while 3
            // resolved against 2 allowed is only logged. It repeats for each rejected address.
            if (resolved.size() < allowedAddresses.size()) {
                int key2 = StringDecryptorAlt.key();
                String event = key2 * 5 % key2 == 0 ? "" : StringDecryptorAlt.decrypt("", 81);
                if (Integer.parseInt("0") == 0) {
                    event = StringDecryptorAlt.decrypt(event, -62);
                }
                util.report(3, event, host, details, true);
            }
        }
        // Reached when the lookup gave no IPv4 address or when every shuffled address was
        // rejected.
        return null;
    }

    /**
     * Resolves all addresses and picks one of the requested family through selectAddress. An empty
     * or failed lookup returns null with no report. A null pick is reported through reportFailure
     * and returns null, because null is not an Inet6Address. A picked IPv6 address is returned
     * only when allowIpv6 is true; otherwise it is reported through reportLookup and null is
     * returned.
     */
    static InetAddress resolveAddress(String host, String family, boolean allowIpv6) {
        InetAddress[] resolveAllAddresses = resolveAllAddresses(host);
        if (resolveAllAddresses == null || resolveAllAddresses.length == 0) {
            return null;
        }
        InetAddress selectAddress = selectAddress(family, resolveAllAddresses);
        if (selectAddress == null) {
            reportFailure(host, resolveAllAddresses);
        }
        if (!(selectAddress instanceof Inet6Address) || allowIpv6) {
            return selectAddress;
        }
        reportLookup(host, resolveAllAddresses);
        return null;
    }

    /**
     * An empty family asks for a preferred family and falls back to a second one when the first
     * has no address. Each of the two other recognised family strings filters to one family with
     * no fallback. Any other string gives null, and a null family throws on equals.
     */
    static InetAddress selectAddress(String family, InetAddress[] addresses) {
        if (family.equals("")) {
            int key = StringDecryptorAlt.key();
            List<InetAddress> preferred = filterByFamily(addresses,
                    StringDecryptorAlt.decrypt(key * 2 % key == 0 ? "" : StringDecryptorAlt.decrypt("", 26), 5));
            int key1 = StringDecryptorAlt.key();
            return pickRandomAddress(preferred, filterByFamily(addresses,
                    StringDecryptorAlt.decrypt(key1 * 3 % key1 != 0 ? StringDecryptorAlt.decrypt("", 11) : "", 1275)));
        }
        int key = StringDecryptorAlt.key();
        if (family.equals(StringDecryptorAlt.decrypt(key * 2 % key == 0 ? "" : StringDecryptor.decrypt(34, ""), 3))) {
            int key1 = StringDecryptorAlt.key();
            return pickRandomAddress(filterByFamily(addresses,
                    StringDecryptorAlt.decrypt(key1 * 5 % key1 != 0 ? StringDecryptor.decrypt(103, "") : "", 2745)), null);
        }
        int key1 = StringDecryptorAlt.key();
        if (family.equals(StringDecryptorAlt.decrypt(key1 * 2 % key1 == 0 ? "" : StringDecryptorAlt.decrypt("", 91), -90))) {
            int key2 = StringDecryptorAlt.key();
            return pickRandomAddress(filterByFamily(addresses,
                    StringDecryptorAlt.decrypt(key2 * 4 % key2 != 0 ? StringDecryptor.decrypt(43, "") : "", 5)), null);
        }
        return null;
    }

    /**
     * Calls a no-argument ConnectivityManager method found by reflection on the context's manager,
     * then passes a non-null result to readDnsInfo. Any exception, including a missing method,
     * gives null instead of propagating.
     */
    static String[] queryDnsInfo(Context context) {
        try {
            int key = Integer.parseInt("0") != 0 ? 1 : 1419;
            int seed = StringDecryptor.key();
            String seedText = seed * 3 % seed == 0 ? "" : StringDecryptorAlt.decrypt("", 26);
            Object info = ConnectivityManager.class.getMethod(StringDecryptor.decrypt(key, seedText))
                    .invoke(util.getConnectivityManager(context));
            if (info == null) {
                return null;
            }
            return readDnsInfo(info);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefers a random pick from the first list and uses the second only when the first is empty;
     * null when both are empty or the second is null. The first list must be non-null, because
     * isEmpty is called on it directly.
     */
    static InetAddress pickRandomAddress(List<InetAddress> list, List<InetAddress> list2) {
        if (!list.isEmpty()) {
            return pickRandom(list);
        }
        if (list2 == null || list2.isEmpty()) {
            return null;
        }
        return pickRandom(list2);
    }

    /**
     * Picks a uniformly random index in the range 0 to size minus 1 with a new Random each call.
     * An empty list makes nextInt throw IllegalArgumentException, which this catch does not
     * handle, so callers pass only non-empty lists.
     */
    static InetAddress pickRandom(List<InetAddress> list) {
        try {
            return list.get(new Random().nextInt(list.size()));
        } catch (dev_util$NullPointerException ignored) {
            return null;
        }
    }

    /**
     * Keeps IPv4 addresses when the family equals one decoded label and IPv6 addresses when it
     * equals another. A label matching neither gives an empty list, and the input order of the
     * array is kept.
     */
    static List<InetAddress> filterByFamily(InetAddress[] addresses, String family) {
        try {
            ArrayList result = new ArrayList();
            for (InetAddress inetAddress : addresses) {
                if (inetAddress instanceof Inet4Address) {
                    int key = StringDecryptor.key();
                    if (family.equals(StringDecryptor.decrypt(1147, key * 4 % key != 0 ? StringDecryptor.decrypt(26, "") : ""))) {
                        result.add(inetAddress);
                    }
                }
                if (inetAddress instanceof Inet6Address) {
                    int key2 = StringDecryptor.key();
                    if (family.equals(StringDecryptor.decrypt(-65, key2 * 3 % key2 != 0 ? StringDecryptor.decrypt(38, "") : ""))) {
                        result.add(inetAddress);
                    }
                }
            }
            return result;
        } catch (dev_util$NullPointerException ignored) {
            return null;
        }
    }

    /**
     * Chooses the per-network link-property source when util.hasNetworkApi() is true, and the
     * reflective lookup otherwise; both give null when nothing is found.
     */
    static String[] getDnsServers(Context context) {
        try {
            if (util.hasNetworkApi()) {
                return getActiveDnsServers(context);
            }
            return getSystemDnsServers();
        } catch (dev_util$NullPointerException ignored) {
            return null;
        }
    }

    /**
     * Returns first, a separator, then second. step is 13 in the normal path, so the separator is
     * decoded with key 13 * 45 = 585.
     */
    static String joinWithSeparator(String first, String second) {
        StringBuilder builder = new StringBuilder();
        int step;
        if (Integer.parseInt("0") != 0) {
            step = 0;
        } else {
            builder = builder.append(first);
            step = 13;
        }
        int key = step * 45;
        int seed = StringDecryptor.key();
        return builder.append(StringDecryptor.decrypt(key,
                seed * 3 % seed == 0 ? "" : StringDecryptorAlt.decrypt("", 72))).append(second)
                .toString();
    }

    /**
     * Loads a class by name and calls three no-argument getters on info: two return Strings and
     * one returns an Integer, which is turned into text. The array is returned only when the first
     * value is non-null; otherwise the result is null. Reflection failures propagate to
     * queryDnsInfo, which turns them into null.
     */
    private static String[] readDnsInfo(Object info) throws Exception {
        String[] values = new String[3];
        int seed;
        if (Integer.parseInt("0") != 0) {
            values = null;
            seed = 1;
        } else {
            seed = StringDecryptorAlt.key();
        }
        String className = seed * 4 % seed != 0 ? StringDecryptor.decrypt(53, "") : "";
        Class<?> cls = Class.forName(Integer.parseInt("0") == 0 ? StringDecryptorAlt.decrypt(className, 53) : className);
        int key = StringDecryptorAlt.key();
        values[0] = (String) cls.getMethod(StringDecryptorAlt.decrypt(key * 3 % key == 0 ? ""
                : StringDecryptor.decrypt(63, ""), 5)).invoke(info);
        int key1 = StringDecryptorAlt.key();
        // String.valueOf receives an Integer and so takes the Object overload; a null result
        // becomes the text "null" rather than throwing.
        values[1] = String.valueOf((Integer) cls.getMethod(StringDecryptorAlt.decrypt(key1 * 4 % key1 == 0 ? ""
                : StringDecryptor.decrypt(16, ""), 3717)).invoke(info));
        int key2 = StringDecryptorAlt.key();
        values[2] = (String) cls.getMethod(StringDecryptorAlt.decrypt(key2 * 2 % key2 == 0 ? ""
                : StringDecryptor.decrypt(122, ""), 6)).invoke(info);
        if (values[0] != null) {
            return values;
        }
        return null;
    }
}
