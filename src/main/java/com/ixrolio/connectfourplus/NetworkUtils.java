/*
 * Static helpers that read the device's network interfaces. One formats a named interface's
 * hardware address as colon-separated hex; the other lists the non-loopback addresses of one IP
 * family. Both swallow any exception and return null or the addresses collected so far.
 */
package com.ixrolio.connectfourplus;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetworkUtils {

	public static String getMacAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (!intf.getName().equalsIgnoreCase(interfaceName))
					continue;
				byte[] mac = intf.getHardwareAddress();
				// Only the first interface with a matching name is checked; a null hardware
				// address returns at once.
				if (mac == null)
					return null;
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {

		}
		return null;
	}

	public static ArrayList<String> getIpAddresses(boolean useIPv4) {
		ArrayList<String> addresses = new ArrayList<String>();
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = addr instanceof Inet4Address;
						if (useIPv4) {
							if (isIPv4)
								addresses.add(sAddr);
						} else {
							if (!isIPv4) {
								// Drop the IPv6 zone suffix.
								int delim = sAddr.indexOf('%');
								addresses.add(delim < 0 ? sAddr : sAddr.substring(0,
										delim));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return addresses;
	}
}
