/*
 * Encodes bytes to padded Base64 text and decodes such text back by pushing the input through a
 * Base64OutputStream, with option 1 from encode and 0 from decode. That stream calls encodeBlock,
 * decodeBlock and getDecodabet here. The static tables are filled once, when the class loads,
 * before any of these calls can run.
 */
package org.welrivel.scoring;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Standard, padded Base64. Encoding and decoding both run through {@link Base64OutputStream},
 * which calls the block methods here.
 */
public class Base64 {

	private static final byte[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

	/**
	 * Decoding table indexed by a 7-bit character: 0..63 for the letters, -1 for '=', -5 for
	 * white space and -9 for anything else.
	 */
	private static final byte[] DECODABET = new byte[128];

	static {
		// Every entry starts as invalid (-9), so only the 64 letters, '=' and the four white-space
		// characters get other values.
		Arrays.fill(DECODABET, (byte) -9);
		for (int i = 0; i < ALPHABET.length; i++) {
			// The index is the letter's ASCII code, so 'A' maps to 0, 'B' to 1 and '/' to 63.
			DECODABET[ALPHABET[i]] = (byte) i;
		}
		DECODABET['='] = -1;
		DECODABET[' '] = DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = -5;
	}

	public static String encode(byte[] source) throws IOException {
		// The encoded output is pure ASCII, so reading it as US-ASCII loses nothing.
		return new String(write(source, 1), "US-ASCII");
	}

	public static byte[] decode(String source) throws IOException {
		return write(source.getBytes("US-ASCII"), 0);
	}

	private static byte[] write(byte[] source, int options) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream stream = new Base64OutputStream(out, options);
		// The whole input goes in as one write, and the result is whatever the stream has put into
		// the byte buffer once it is closed.
		stream.write(source, 0, source.length);
		stream.close();
		return out.toByteArray();
	}

	static byte[] getDecodabet(int options) {
		return DECODABET;
	}

	/**
	 * Encodes the first len (1 to 3) bytes of src into the four characters of b4, padded with
	 * '=', and returns b4.
	 */
	static byte[] encodeBlock(byte[] b4, byte[] src, int len, int options) {
		// Packs up to three bytes into a 24-bit value, with missing bytes as zero; "Ki" (0x4B,
		// 0x69) gives 0x4B6900.
		int bits = (src[0] & 0xff) << 16 | (len > 1 ? (src[1] & 0xff) << 8 : 0)
				| (len > 2 ? src[2] & 0xff : 0);
		for (int i = 0; i < 4; i++) {
			// Character i takes the six bits starting at bit 18-6i, and only len+1 characters
			// carry data; 0x4B6900 with len 2 gives indexes 18, 54, 36, that is "S2k", then '='.
			b4[i] = i <= len ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
		}
		return b4;
	}

	/**
	 * Decodes the four characters at srcOffset into dest and returns the number of bytes
	 * written: 3, or 2 or 1 when the block ends in padding.
	 */
	static int decodeBlock(byte[] src, int srcOffset, byte[] dest, int destOffset, int options)
			throws IOException {
		int bits = 0;
		int chars = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0x7f keeps bytes above 127, which are negative in Java, inside the 128-entry
			// table.
			byte value = DECODABET[src[srcOffset + i] & 0x7f];
			if (value == -1) {
				// '=' ends the block, and the characters after it are not read.
				break;
			}
			bits |= value << (18 - 6 * i);
			chars++;
		}
		// One character holds only six bits and can't make a whole byte, so a block such as "S==="
		// is refused.
		if (chars < 2) {
			throw new IOException("Base64 input not properly padded.");
		}
		// n data characters carry 6n bits, that is n-1 whole bytes; "S2k=" has 3 characters and
		// gives 2 bytes, taken from bits 23..16 and 15..8.
		for (int i = 0; i < chars - 1; i++) {
			dest[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
		}
		return chars - 1;
	}
}
