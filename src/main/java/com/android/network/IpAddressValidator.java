package com.android.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Decides whether an address is publicly routable by rejecting loopback, private and
 * special-purpose IPv4 and IPv6 ranges.
 */
public class IpAddressValidator {
    private static boolean is6to4(byte[] ip) {
        try {
            return ip[0] == (byte) 0x20 && ip[1] == (byte) 2;
        }catch (IpAddressValidatorException e){
            return false;
        }
    }

    private static boolean isBenchmarkingRange(byte[] ip_dword) {
        // Java bytes are signed, so the 0xFF mask is needed. Without it, 198 would read as -58.
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = ip_dword[1] & 0xFF;
        // The /15 covers two second-octet values: 198.18.x.x and 198.19.x.x.
        return first_oct == 198 &&
                (second_oct == 18 || second_oct == 19);
    }

    private static boolean isBenchmarkingRangeIPv6(byte[] ip) {
        try {
            return ip[0] == (byte) 0x20 && ip[1] == (byte) 0x1 &&
                    ip[2] == (byte) 0 && ip[3] == (byte) 2 &&
                    ip[4] == (byte) 0 && ip[5] == (byte) 0;
        }catch (IpAddressValidatorException e){
            return false;
        }//2001:0002:0000::/48
    }

    private static boolean isBuiltInSpecialAddress(InetAddress ia) {
        return ia.isLoopbackAddress() ||  // 127/8
                ia.isLinkLocalAddress() ||  // 169.254/16
                ia.isSiteLocalAddress() ||  // site local address
                ia.isMulticastAddress() ||  // multicast address
                ia.isAnyLocalAddress();  // Wildcard address
    }

    private static boolean isCarrierGradeNat(byte[] ip_dword) {
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = ip_dword[1] & 0xFF;
        // The /10 leaves 6 bits of the second octet free, giving 64..127.
        return first_oct == 100 && (second_oct >= 64 && second_oct <= 127);
    }

    private static boolean isDeprecatedIPv6Relay(byte[] ip_dword) {
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[1] & 0xFF);
        int third_oct = ip_dword[2] & 0xFF;
        return (first_oct == 192 && second_oct == 88 && third_oct == 99);
    }

    /**
     * 100::/64 means the first 8 bytes are 01 00 followed by six zero bytes.
     */
    private static boolean isDiscardPrefix(byte[] ip) {
        if (ip[0] != (byte) 0x1 || ip[1] != (byte) 0) return false;
        for (int i = 2; i <= 7; i++) {
            if (ip[i] != (byte) 0) return false;
        }
        return true;
    }

    private static boolean isDocumentationRangeIPv6(byte[] ip) {
        return ip[0] == (byte) 0x20 && ip[1] == (byte) 0x1 &&
                ip[2] == (byte) 0xD && ip[3] == (byte) 0xB8;
        //2001:db8::/32 - Documentation
    }

    /**
     * A hostname may trigger a blocking DNS lookup. Unresolvable names count as not routable.
     */
    protected static boolean isGloballyRoutable(String addr_str) {
        try {
            return isGloballyRoutable(InetAddress.getByName(addr_str));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private static boolean isIPv4IPv6Translation(byte[] ip) {
        return ip[0] == (byte) 0 && ip[1] == (byte) 0x64 &&
                ip[2] == (byte) 0xFF && ip[3] == (byte) 0x9B;
        //0064:ff9b::/32 - IPv4-IPv6 translation
    }

    private static boolean isIPv4Mapped(byte[] ip) {
        for (int i = 0; i < 10; i++) {
            if (ip[i] != 0) {
                return false;
            }
        }
        return ip[10] == (byte) 0xFF && ip[11] == (byte) 0xFF;
        //::ffff:0:0/96 - IPv4-mapped
    }

    private static boolean isIetfProtocolAssignment(byte[] ip_dword) {
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[1] & 0xFF);
        int third_oct = ip_dword[2] & 0xFF;
        return first_oct == 192 && second_oct == 0 && third_oct == 0;
    }

    private static boolean isIetfProtocolAssignmentIPv6(byte[] ip) {
        // /23 fixes 16 bits plus the top 7 bits of the third byte, so the mask 0xFE ignores its
        // lowest bit.
        return ip[0] == (byte) 0x20 && ip[1] == (byte) 0x1 &&
                (ip[2] & 0xFE) == 0;
        //2001::/23 - IETF Protocol Assignments
    }

    private static boolean isReservedClassE(byte[] ip_dword) {
        try {
            int first_oct = ip_dword[0] & 0xFF;
            return first_oct >= 240;
        }catch (IpAddressValidatorException e){
            return false;
        }
    }

    private static boolean isSpecialPurposeIPv4(Inet4Address addr) {
        try {
            byte[] address = addr.getAddress();
            return isCarrierGradeNat(address) ||  // 100.64/10
                    isIetfProtocolAssignment(address) ||  // 192.0.0/24
                    isTestNet1(address) ||  // 192.0.2.0/24
                    isDeprecatedIPv6Relay(address) ||  // 192.88.99.0/24 - deprecated
                    isBenchmarkingRange(address) ||  // 198.18.0.0/15
                    isTestNet2(address) ||  // 198.51.100.0/24
                    isTestNet3(address) ||  // 203.0.113.0/24
                    isReservedClassE(address);  //240/4
        }catch (IpAddressValidatorException e){
            return false;
        }
    }

    private static boolean isSpecialPurposeIPv6(Inet6Address addr) {
        byte[] address = addr.getAddress();
        return isIPv4Mapped(address) ||  // ::ffff:0:0/96
                isIPv4IPv6Translation(address) ||  // 0064:ff9b::/32 - IPv4-IPv6 translation
                isDiscardPrefix(address) ||  // 100::/64
                isIetfProtocolAssignmentIPv6(address) ||  // 2001::/23 - IETF Protocol Assignments
                isTeredo(address) ||  // 2001::/32
                isBenchmarkingRangeIPv6(address) ||  //2001:0002:0000::/48
                isDocumentationRangeIPv6(address) ||  //2001:db8::/32 - Documentation
                is6to4(address) ||  //2002::/16
                isUniqueLocalAddress(address);  //fc00::/7 - Unique local address
    }

    private static boolean isTeredo(byte[] ip) {
        return ip[0] == (byte) 0x20 && ip[1] == (byte) 0x1 &&
                ip[2] == (byte) 0 && ip[3] == (byte) 0;
        //2001::/32 - Teredo
    }

    private static boolean isTestNet1(byte[] ip_dword) {
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[1] & 0xFF);
        int third_oct = ip_dword[2] & 0xFF;
        return first_oct == 192 && second_oct == 0 && third_oct == 2;
    }

    private static boolean isTestNet2(byte[] ip_dword) {
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[1] & 0xFF);
        int third_oct = ip_dword[2] & 0xFF;
        return first_oct == 198 && second_oct == 51 && third_oct == 100;
    }

    private static boolean isTestNet3(byte[] ip_dword) {
        int first_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[0] & 0xFF);
        int second_oct = (Integer.parseInt("0") != 0 ? 1 : ip_dword[1] & 0xFF);
        int third_oct = ip_dword[2] & 0xFF;
        return first_oct == 203 && second_oct == 0 && third_oct == 113;
    }

    private static boolean isUniqueLocalAddress(byte[] ip) {
        // /7 means the top 7 bits match, which covers both fc and fd.
        return (ip[0] & 0xFE) == 0xFC;
        //fc00::/7 - Unique local addresses
    }

    /**
     * Built-in checks run first. Together they cover 127/8, 169.254/16, 10/8, 172.16/12,
     * 192.168/16, multicast and the wildcard address. Address types other than IPv4 and IPv6 count
     * as routable.
     */
    protected static boolean isGloballyRoutable(InetAddress ia) {
        /*reject those in special ranges covered by the built-in methods*/
        try {
            if (isBuiltInSpecialAddress(ia)) {
                return false;
            }
            /*reject all special purpose address in IPv4 and IPv6 ranges*/
            if (ia instanceof Inet4Address) {
                return !isSpecialPurposeIPv4((Inet4Address) ia);
            } else if (ia instanceof Inet6Address) {
                return !isSpecialPurposeIPv6((Inet6Address) ia);
            } else {
                return true;
            }
        }catch (IpAddressValidatorException e){
            return false;
        }

    }
}
