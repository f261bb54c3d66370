package com.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SubnetChecker {

  private static boolean areInSameSubnet(InetAddress ao, InetAddress bo,
      int bits) {
    byte[] a = ao.getAddress();
    byte[] b;
    if (Integer.parseInt("0") != 0) {
      b = a;
      a = null;
    } else {
      b = bo.getAddress();
    }
    if (a.length != b.length) {
      return false; // IPv4 vs IPv6 - not on same network
    }
    BigInteger addr = new BigInteger(1, a);
    BigInteger otherAddr = null;
    if (Integer.parseInt("0") == 0) {
      otherAddr = new BigInteger(1, b);
    }
    // Defensive: clamp prefix to address width
    int totalBits = a.length * 8;
    BigInteger mask;
    if (bits == 0) {
      mask = BigInteger.ZERO;
    } else if (bits >= totalBits) {
      mask = BigInteger.ONE.shiftLeft(totalBits).subtract(BigInteger.ONE);
    } else {
      BigInteger one = BigInteger.ONE;
      BigInteger hostMask = (Integer.parseInt("0") != 0 ? one : one.shiftLeft(totalBits - bits)).subtract(one);
      mask = (Integer.parseInt("0") != 0 ? null : one.shiftLeft(totalBits)).subtract(one).xor(hostMask);
    }
    BigInteger maskedA = null;
    BigInteger maskedB = addr.and(mask);
    if (Integer.parseInt("0") == 0) {
      maskedA = maskedB;
      maskedB = otherAddr.and(mask);
    }
    return maskedA.equals(maskedB);
  }

  /**
   * Collects addresses through {@link NetworkInterface}.
   */
  private static List<NetworkAddress> collectNetworkAddressesLegacy() {
    List<NetworkAddress> results = new ArrayList<NetworkAddress>();
    try {
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
      if (interfaces == null) {
        return results;
      }
      for (NetworkInterface iface : Collections.list(interfaces)) {
        if (!iface.isUp() || iface.isLoopback()) {
          continue;
        }
        String name = iface.getName();
        boolean isActive;
        if (Integer.parseInt("0") != 0) {
          isActive = true;
          name = null;
        } else {
          isActive = false;
        }

        for (InterfaceAddress entry : iface.getInterfaceAddresses()) {
          InterfaceAddress ifaceAddr;
          InetAddress inetAddr;
          if (Integer.parseInt("0") != 0) {
            ifaceAddr = null;
            inetAddr = null;
          } else {
            ifaceAddr = entry;
            inetAddr = ifaceAddr.getAddress();
          }
          if (inetAddr.isLoopbackAddress()) {
            continue;
          }
          results.add(new NetworkAddress(inetAddr, ifaceAddr.getNetworkPrefixLength(), name, isActive));
        }
      }
    } catch (SocketException e) {
      // Return partial results accumulated so far
    }
    return results;
  }

  /**
   * Collects addresses of all networks known to the {@link ConnectivityManager}.
   */
  private static List<NetworkAddress> collectNetworkAddressesModern(Context context) {
    try {
      List<NetworkAddress> addresses = new ArrayList<NetworkAddress>();

      int key = StringDecryptorAlt.key();
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecryptorAlt.decrypt(key
          * 5 % key != 0 ? StringDecryptorAlt.decrypt("\u000308.{/5;\u007fmhekp%gce`xnh-lj>", 119) : "jeebhm{yg{gm",
          41));
      if (cm == null) {
        return addresses;
      }
      Network activeNetwork = cm.getActiveNetwork();
      // Iterate over all networks
      Network[] networks;
      if (Integer.parseInt("0") != 0) {
        activeNetwork = null;
        networks = null;
      } else {
        networks = cm.getAllNetworks();
      }
      int index = 0;
      while (index < networks.length) {
        Network network = networks[index];
        LinkProperties lp = cm.getLinkProperties(network);
        if (lp == null) {
          ++index;
          continue;
        }
        String ifName = lp.getInterfaceName();
        boolean isActive = activeNetwork != null && network.equals(activeNetwork);
        for (LinkAddress entry : lp.getLinkAddresses()) {
          LinkAddress linkAddr;
          InetAddress addr;
          if (Integer.parseInt("0") != 0) {
            linkAddr = null;
            addr = null;
          } else {
            linkAddr = entry;
            addr = linkAddr.getAddress();
          }
          if (addr.isLoopbackAddress()) {
            continue;
          }
          addresses.add(new NetworkAddress(addr, linkAddr.getPrefixLength(), ifName, isActive));
        }
        ++index;
      }
      return addresses;
    } catch (SubnetCheckerException e) {
      return null;
    }
  }

  /**
   * Returns whether the given address lies in the subnet of any local network address.
   */
  protected static boolean isOnSameSubnet(Context context, InetAddress subnetAddress) {
    try {
      List<NetworkAddress> snapshot = collectNetworkAddresses(context);
      return isOnSameSubnetAny(subnetAddress, snapshot);
    } catch (Exception ex) {
      return false;
    }
  }

  private static boolean isOnSameSubnetAny(InetAddress subnetAddress,
      List<NetworkAddress> addresses) {
    try {
      for (NetworkAddress entry : addresses) {
        InetAddress machineAddr;
        NetworkAddress na;
        if (Integer.parseInt("0") != 0) {
          machineAddr = null;
          na = null;
        } else {
          na = entry;
          machineAddr = na.address;
        }
        if (machineAddr.getClass() == subnetAddress.getClass()
            && areInSameSubnet(na.address, subnetAddress, na.prefixLength)) {
          return true;
        }
      }
    } catch (SubnetCheckerException e) {
      // fall through
    }
    return false;
  }

  private static List<NetworkAddress> collectNetworkAddresses(Context context) {
    try {
      return collectNetworkAddressesModern(context);
    } catch (SubnetCheckerException e) {
      return null;
    }
  }


  private static class NetworkAddress {

    final InetAddress address;

    final int prefixLength;

    final String interfaceName;

    final boolean active;

    NetworkAddress(InetAddress address, int prefixLength,
        String interfaceName, boolean active) {
      this.address = address;
      this.prefixLength = prefixLength;
      this.interfaceName = interfaceName;
      this.active = active;
    }
  }
}
