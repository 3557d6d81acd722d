/*
 * Turns text into lower-case, toneless pinyin with pinyin4j, one character at a time.
 */
package com.callatix.smasterFitment.utl;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYin {

	/**
	 * Each Chinese character as its first reading in lower-case pinyin without tones ("深圳" gives
	 * "shenzhen"); other characters are kept.
	 */
	public static String getPinYin(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as "v", so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder builder = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] readings = null;
			try {
				// pinyin4j returns null for a character that is not Chinese, and several readings
				// for one with more than one sound. Only the first is taken.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				builder.append(readings[0]);
			} else {
				// Letters, digits and other non-Chinese characters pass through unchanged.
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
