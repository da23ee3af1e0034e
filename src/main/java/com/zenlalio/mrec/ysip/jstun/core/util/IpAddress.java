/*
 * Holds an IPv4 address as four octets, each checked to lie in 0..255 when built, and converts it
 * to dotted text, a four-byte array or an InetAddress. Equality compares the byte forms, and the
 * hash packs the octets into one int.
 */
package com.zenlalio.mrec.ysip.jstun.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address.
 * 
 */
public class IpAddress {
	int octet1;
	int octet2;
	int octet3;
	int octet4;

	/**
	 * Any octet below 0 or above 255 throws before a field is set, so a constructed object holds
	 * only in-range octets; for example, 256 in the third place fails.
	 */
	public IpAddress(int octet1, int octet2, int octet3, int octet4) throws UtilityException {
		if (octet1 < 0 || octet1 > 255) {
			throw new UtilityException("Address is malformed.");
		}
		if (octet2 < 0 || octet2 > 255) {
			throw new UtilityException("Address is malformed.");
		}
		if (octet3 < 0 || octet3 > 255) {
			throw new UtilityException("Address is malformed.");
		}
		if (octet4 < 0 || octet4 > 255) {
			throw new UtilityException("Address is malformed.");
		}
		this.octet1 = octet1;
		this.octet2 = octet2;
		this.octet3 = octet3;
		this.octet4 = octet4;
	}

	@Override
	public String toString() {
		return octet1 + "." + octet2 + "." + octet3 + "." + octet4;
	}

	/**
	 * Returns this address as network-ordered bytes (i.e. big-endian).
	 */
	public byte[] toBytes() throws UtilityException {
		// Byte order follows the fields, octet1 first.
		byte[] result = { Utility.intToByte(octet1), Utility.intToByte(octet2), Utility.intToByte(octet3), Utility.intToByte(octet4) };
		return result;
	}
	
	public InetAddress toInetAddress() throws UtilityException, UnknownHostException {
		byte[] addr = {Utility.intToByte(octet1), Utility.intToByte(octet2), Utility.intToByte(octet3), Utility.intToByte(octet4)};
		return InetAddress.getByAddress(addr);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IpAddress)) {
			return false;
		}
		try {
			byte[] lhs = this.toBytes();
			byte[] rhs = ((IpAddress) o).toBytes();
			return lhs[0] == rhs[0] && lhs[1] == rhs[1] && lhs[2] == rhs[2] && lhs[3] == rhs[3];
		} catch (UtilityException ue) {
			// A conversion failure counts as unequal.
			return false;
		}
	}

	@Override
	public int hashCode() {
		return (octet1 << 24) + (octet2 << 16) + (octet3 << 8) + octet4;
	}
}
