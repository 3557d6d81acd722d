package com.callatix.smasterFitment.utl;

import android.content.Context;
import android.text.InputFilter;

import java.util.regex.Pattern;

/**
 * Hex helpers for the device frames ("a5aaac" + check + body + "c5ccca", all lower-case, two
 * digits a byte) and small text helpers.
 */
public class NetworkUtils {

	/**
	 * XOR of every byte of the hex body, as two lower-case digits: "520a" gives "58".
	 */
	public static String getXORCheck(String hex) {
		int check = 0;
		for (byte b : hexStringToBytes(hex)) {
			check ^= b & 0xff;
		}
		return String.format("%02x", check);
	}

	/**
	 * Each byte as two lower-case hex digits; an empty array gives "".
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}

	/**
	 * Each pair of hex digits (either case) as one byte; "" gives an empty array.
	 */
	public static byte[] hexStringToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Each pair of hex digits as the character with that code: "41" gives "A".
	 */
	public static String convertHexToString(String hex) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return builder.toString();
	}

	/**
	 * Eight binary digits as two lower-case hex digits: "00000011" gives "03".
	 */
	public static String binaryString2hexString(String binary) {
		return String.format("%02x", Integer.parseInt(binary, 2));
	}

	/**
	 * Limits a name to max characters.
	 */
	public static InputFilter[] getTextFilter(int max) {
		return new InputFilter[] { new InputFilter.LengthFilter(max) };
	}

	/**
	 * True when the UI language is Chinese. Configuration.locale, as minSdkVersion 21 has no
	 * getLocales().
	 */
	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	public static boolean isContainChinese(String str) {
		return CHINESE.matcher(str).find();
	}
}
