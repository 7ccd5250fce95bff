package com.android.pba.skinsteward.ble;

/**
 * Reads the skin tester's notifications, which GattController broadcasts as hex text (extra
 * "value" of "com.android.pba.ble.sucess"): bytes 0-1 hold the raw impedance reading (unsigned,
 * big-endian) and byte 2 the status flags. The flags are returned as an 8-character bit string,
 * read by the test screens from its end: the last character is the low-battery flag, the second
 * to last the open-circuit flag (1: probe off the skin) and the fifth from last the mode flag
 * (0: a measurement is running).
 * The moisture conversion is the straight line through the tester's calibration pairs that the
 * test screens keep (impedance 242 is 35.1 %, 250 is 35.9 %).
 */
public class BleDataParser {

	private static byte[] toBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		hex = hex.trim();
		int length = hex.length() / 2;
		byte[] bytes = new byte[length];
		try {
			for (int i = 0; i < length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return new byte[0];
		}
		return bytes;
	}

	/**
	 * Raw impedance reading; 0 when the notification is too short or not hex.
	 */
	public static double parseValue(String hex) {
		byte[] bytes = toBytes(hex);
		if (bytes.length < 2) {
			return 0;
		}
		return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
	}

	public static double parseRawValue(String hex) {
		return parseValue(hex);
	}

	public static double parseImpedance(String hex) {
		return parseValue(hex);
	}

	/**
	 * Status flags as 8 bits, most significant first; "" when the notification has no status
	 * byte.
	 */
	public static String parseStatus(String hex) {
		byte[] bytes = toBytes(hex);
		if (bytes.length < 3) {
			return "";
		}
		String bits = Integer.toBinaryString(bytes[2] & 0xff);
		while (bits.length() < 8) {
			bits = "0" + bits;
		}
		return bits;
	}

	public static String parseStatusBits(String hex) {
		return parseStatus(hex);
	}

	public static String parseFlags(String hex) {
		return parseStatus(hex);
	}

	/**
	 * Moisture in percent for a raw impedance reading.
	 */
	public static double toMoisture(double impedance) {
		return 0.1 * impedance + 10.9;
	}

	public static double impedanceToMoisture(double impedance) {
		return toMoisture(impedance);
	}

	/**
	 * One decimal, half up, sign kept: 35.26 gives 35.3, -2.04 gives -2.0.
	 */
	public static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}

	public static double toDisplayValue(double value) {
		return round(value);
	}

	public static double convertValue(double value) {
		return round(value);
	}

	/**
	 * Size of a change, one decimal: the callers write its sign themselves.
	 */
	public static double roundValue(double value) {
		return round(Math.abs(value));
	}
}
