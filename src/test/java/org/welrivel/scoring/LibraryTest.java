/*
 * Checks small helpers on their own: Base64 round trips, padding, line breaks and bad input;
 * ServerSsid parcelling; the ResponseText line helpers; and Ipv4Converter. The Robolectric runner
 * provides a working Parcel.
 */
package org.welrivel.scoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welrivel.scoring.client.tcp.Ipv4Converter;
import org.welrivel.scoring.settings.server.security.ServerSsid;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void base64EncodesAndDecodes() throws IOException {
		// Three, two and one input bytes give zero, one and two '=' characters.
		assertEquals("S2lt", Base64.encode("Kim".getBytes()));
		assertEquals("S2k=", Base64.encode("Ki".getBytes()));
		assertEquals("Sw==", Base64.encode("K".getBytes()));
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		// All 256 byte values, including those above 127, survive the round trip.
		assertArrayEquals(all, Base64.decode(Base64.encode(all)));
		// White space inside and around the text is skipped while decoding.
		assertArrayEquals("Ki".getBytes(), Base64.decode(" S2\nk= "));
	}

	@Test
	public void base64StreamBreaksLinesAndRefusesBadInput() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoding with option 8 added breaks lines: 60 bytes become 80 characters, split after
		// 76.
		Base64OutputStream stream = new Base64OutputStream(out, 1 | 8);
		stream.write(new byte[60]);
		stream.close();
		String[] lines = out.toString().split("\n");
		assertEquals(76, lines[0].length());
		assertEquals(4, lines[1].length());

		// '*' is not a Base64 character, and "S2l" lacks its fourth character.
		assertThrows(IOException.class, () -> Base64.decode("S2*t"));
		assertThrows(IOException.class, () -> Base64.decode("S2l"));
	}

	@Test
	public void serverSsidParcels() {
		// The parcel holds a length and then the bytes, as the helper below writes them.
		ServerSsid ssid = ServerSsid.CREATOR.createFromParcel(parcel("Dojo ü".getBytes()));
		Parcel parcel = Parcel.obtain();
		ssid.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals("Dojo ü", ServerSsid.CREATOR.createFromParcel(parcel).toString());
		assertEquals("", ServerSsid.CREATOR.createFromParcel(parcel(new byte[3])).toString());
	}

	private static Parcel parcel(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(bytes.length);
		parcel.writeByteArray(bytes);
		parcel.setDataPosition(0);
		return parcel;
	}

	@Test
	public void responseTextAndAddresses() throws Exception {
		// Trailing empty lines are skipped; an empty input has no non-empty line and gives null.
		assertEquals("b", ResponseText.lastNonEmptyLine("a\nb\n\n"));
		assertNull(ResponseText.lastNonEmptyLine(""));
		assertEquals("1|ACK_MSG", ResponseText.cleanResponse("1|ACK_MSG\r\n"));
		assertEquals("", ResponseText.trimTrailingNewline("\n"));
		assertEquals("", ResponseText.cleanResponse(""));

		int address = Ipv4Converter.hostToInt("192.168.0.1");
		// The first octet lands in the lowest byte of the int and the last octet in the highest.
		assertEquals(0x0100A8C0, address);
		assertEquals(InetAddress.getByName("192.168.0.1"), Ipv4Converter.intToAddress(address));
		// An IPv6 address can't be packed into an int, so it is refused.
		assertThrows(IllegalArgumentException.class, () -> Ipv4Converter.addressToInt(InetAddress.getByName("::1")));
	}
}
