package com.android.volley.ex;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Volley extension's IP look-up, which is not in public Volley: asks the system
 * resolver for the host's addresses. Gives an empty list when none are found.
 */
public class IpGetter {

	public List<String> getIPs(String host) {
		List<String> ips = new ArrayList<String>();
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				ips.add(address.getHostAddress());
			}
		} catch (Exception e) {
			// unknown host: no addresses
		}
		return ips;
	}
}
