/*
 * Encodes bytes as Base64 text over the '+' and '/' alphabet with '=' padding and no line breaks,
 * and decodes such text back. The static block fills ENCODE_TABLE (index 0 to 63 to character) and
 * DECODE_TABLE (character code to index, -1 outside the alphabet) before any method runs. encode
 * works in 3-byte groups and handles a 1- or 2-byte tail separately; decode works in 4-character
 * groups and sizes its output from the number of non-pad characters.
 */
package app.crypto;

public final class Base64 {

	private static final int MASK_BYTE = 0xFF;
	private static final int ALPHABET_SIZE = 64;
	private static final int BITS_PER_GROUP = 24;
	private static final int BYTES_PER_GROUP = 4;
	private static final int BITS_PER_BYTE = 8;
	private static final int BITS_PER_TWO_BYTES = 16;
	private static final int SIGN_BIT_MASK = -128;
	private static final byte PAD = '=';

	/**
	 * Indexed by character code; entries outside the alphabet stay -1, the value isBase64Byte
	 * treats as not Base64.
	 */
	private static byte[] DECODE_TABLE = new byte[MASK_BYTE];

	private static byte[] ENCODE_TABLE = new byte[ALPHABET_SIZE];

	static {

		for (int i = 0; i < MASK_BYTE; i++)
			DECODE_TABLE[i] = (byte) -1;
		for (int i = 'Z'; i >= 'A'; i--)
			DECODE_TABLE[i] = (byte) (i - 'A');
		for (int i = 'z'; i >= 'a'; i--)
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		for (int i = '9'; i >= '0'; i--)
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (byte) ('A' + i);
		for (int i = 0, j = 26; i <= 25; i++, j++)
			ENCODE_TABLE[j] = (byte) ('a' + i);
		for (int i = 0, j = 52; i <= 9; i++, j++)
			ENCODE_TABLE[j] = (byte) ('0' + i);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	public static boolean isBase64Byte(byte input) {
		// The input >= 0 test keeps negative bytes from indexing the table and classes them as not
		// Base64.
		return (input == PAD) || (input >= 0 && DECODE_TABLE[input] != -1);
	}

	/**
	 * Output holds 4 characters per started 3-byte group: 5 bytes are 40 bits, so group 1 and rem
	 * 16, giving 8 characters.
	 */
	public static byte[] encode(byte[] raw) {
		int bits = raw.length * BITS_PER_BYTE;
		int rem = bits % BITS_PER_GROUP;
		int group = bits / BITS_PER_GROUP;
		byte[] newData = (rem != 0) ? new byte[BYTES_PER_GROUP * (group + 1)] : new byte[BYTES_PER_GROUP * group];

		for (int i = 0; i < group; i++) {
			byte a = raw[(3 * i)];
			byte b = raw[(3 * i + 1)];
			byte c = raw[(3 * i + 2)];

			byte d = (byte) (a >> 2);

			boolean msb = (a & 0x80) != 0;
			// Shifting a negative byte right copies the sign bit, so XOR with 192 clears the two
			// copied bits and keeps d in 0 to 63: 0xFF >> 2 is -1, and -1 ^ 192 gives 63.
			d = msb ? (d ^= 192) : d;

			byte e = (byte) (b >> 4);
			msb = (b & 0x80) != 0;
			// Same clean-up for the 4 copied sign bits of b >> 4, and in f for the 6 copied bits
			// of c >> 6.
			e = msb ? (e ^= 240) : e;

			byte e1 = (byte) (e | (a & 0x3) << 4);
			msb = (c & 0x80) != 0;

			byte f = (byte) (msb ? c >> 6 ^ 0xFC : c >> 6);
			byte f1 = (byte) (f | (b & 0xF) << 2);

			byte g = (byte) (c & 0x3F);

			// For "Man" (77, 97, 110) the indices come out as 19, 22, 5 and 46, written as "TWFu".
			newData[(i * 4)] = ENCODE_TABLE[d];
			newData[(i * 4 + 1)] = ENCODE_TABLE[e1];
			newData[(i * 4 + 2)] = ENCODE_TABLE[f1];
			newData[(i * 4 + 3)] = ENCODE_TABLE[g];
		}

		int i = group * 3;
		int d2 = group * 4;
		// rem 8 means one leftover byte, written as two characters and two '=' (61); rem 16 means
		// two leftover bytes, written as three characters and one '='.
		if (rem == 8) {
			byte a = raw[i];

			byte e = (byte) (a & 0x3);

			byte d = (byte) (a >> 2);
			d = ((a & 0x80) != 0) ? (d ^= 192) : d;

			newData[(d2++)] = ENCODE_TABLE[d];

			// The last two bits of the byte move to the top of a 6-bit index whose lower four bits
			// are zero.
			newData[(d2++)] = ENCODE_TABLE[(e << 4)];

			newData[(d2++)] = 61;

			newData[(d2++)] = 61;
		} else if (rem == 16) {
			byte a = raw[i];
			byte b = raw[(i + 1)];

			byte g = (byte) ((b & 0xF) << 2);

			byte f = (byte) (a & 0x3);

			byte e = (byte) (a >> 2);
			e = ((a & 0x80) != 0) ? (e ^= 192) : e;

			byte g1 = (byte) (b >> 4);
			g1 = ((b & 0x80) != 0) ? (g1 ^= 240) : g1;
			byte g2 = (byte) (f << 4 | g1);

			newData[(d2++)] = ENCODE_TABLE[e];

			newData[(d2++)] = ENCODE_TABLE[g2];

			newData[(d2++)] = ENCODE_TABLE[g];

			newData[(d2++)] = 61;
		}
		return newData;
	}

	/**
	 * Each 4-character group yields up to 3 bytes, so raw has one byte fewer per group than there
	 * are non-pad characters: "TQ==" gives base 2 and 1 byte, "TWE=" gives 2.
	 */
	public static byte[] decode(byte[] encoded) {
		if (encoded.length == 0) {
			return new byte[0];
		}
		int groups = encoded.length / BYTES_PER_GROUP;
		int base = encoded.length;
		// Strips trailing '=' to find base; input made only of '=' returns an empty array.
		while (encoded[(base - 1)] == PAD)
			if (--base == 0)
				return new byte[0];
		byte[] raw = new byte[base - groups];
		for (int i = 0, j = 0; i < groups; i++, j += 3) {
			byte c = encoded[(i * 4 + 2)];
			byte d = encoded[(i * 4 + 3)];

			byte a = DECODE_TABLE[encoded[(i * 4)]];
			byte b = DECODE_TABLE[encoded[(i * 4 + 1)]];

			// '=' in the third position means the group carries one byte; '=' only in the fourth
			// means two.
			if ((c == 61) || (d == 61)) {
				if (c == 61) {

					raw[j] = (byte) (a << 2 | b >> 4);

				} else if (d == 61) {
					c = DECODE_TABLE[c];

					raw[j] = (byte) (a << 2 | b >> 4);

					raw[(j + 1)] = (byte) ((b & 0xF) << 4 | c >> 2 & 0xF);
				}
			} else {
				c = DECODE_TABLE[c];
				d = DECODE_TABLE[d];

				raw[j] = (byte) (a << 2 | b >> 4);

				raw[(j + 1)] = (byte) ((b & 0xF) << 4 | c >> 2 & 0xF);

				raw[(j + 2)] = (byte) (c << 6 | d);
			}
		}
		return raw;
	}
}
