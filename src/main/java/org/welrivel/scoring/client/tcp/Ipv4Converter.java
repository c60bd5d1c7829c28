/*
 * Converts between IPv4 addresses and ints with the first octet in the lowest byte. hostToInt
 * resolves a name first, addressToInt rejects anything that is not four bytes, and intToAddress
 * reverses the packing.
 */
package org.welrivel.scoring.client.tcp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ipv4Converter
{
	public static int hostToInt(String host) throws UnknownHostException
	{
		return addressToInt(InetAddress.getByName(host));
	}

	public static int addressToInt(InetAddress addr)
	{
		byte[] addressBytes = addr.getAddress();

		if (addressBytes.length != 4
		) throw new IllegalArgumentException("Not an IPv4 address");

		return (addressBytes[3] & 0xFF) << 24 |
				(addressBytes[2] & 0xFF) << 16 |
				(addressBytes[1] & 0xFF) << 8 |
				(addressBytes[0] & 0xFF);
	}

	public static InetAddress intToAddress(int addressInt)
	{
		byte[] addressBytes = {(byte) (0xFF & addressInt),
				(byte) (0xFF & (addressInt >> 8)),
				(byte) (0xFF & (addressInt >> 16)),
				(byte) (0xFF & (addressInt >> 24))};
		try
		{
			// getByAddress fails only for an illegal array length, which four bytes never are.
			return InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e)
		{
			// Impossible
			throw new AssertionError();
		}
	}
}
