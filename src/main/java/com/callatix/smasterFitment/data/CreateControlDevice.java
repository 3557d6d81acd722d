/*
 * Builds hex-text command frames for a device. Each public static method assembles a body that
 * starts with a fixed four-hex-digit header and appends fields as zero-padded hex or decimal
 * digits. It then wraps the body as the leading marker "a5aaac", the result of
 * NetworkUtils.getXORCheck over the body, the body, and the trailing marker "c5ccca". No state is
 * kept between calls, so the methods can be called in any order. Inputs are parsed as given, so
 * malformed times, ids or numbers surface as exceptions from split indexing, substring or
 * Integer.parseInt. The only call made on DeviceInfoCache is getDeviceType.
 */
package com.callatix.smasterFitment.data;

import android.content.Context;
import android.text.format.Time;

import com.callatix.smasterFitment.utl.NetworkUtils;

import java.io.UnsupportedEncodingException;

/**
 * Holder of static frame builders only; it declares no fields and needs no instance.
 */
public class CreateControlDevice {

    /**
     * Reads the current local time from android.text.format.Time and writes year, month, day,
     * hour, minute, second and weekday as hex, in that order, after the header "5702". Time.month
     * counts from 0, hence the +1. Time.weekDay counts from 0 for Sunday.
     */
    public static String setNowTime(Context context) {
        Time time = new Time();
        time.setToNow();
        int year = time.year;
        int month = time.month + 1;
        int day = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;
        int second = time.second;
        int weekday = time.weekDay;
        String yearByte = Integer.toHexString(year);
        String monthByte = Integer.toHexString(month);
        String dayByte = Integer.toHexString(day);
        String hourByte = Integer.toHexString(hour);
        String minuteByte = Integer.toHexString(minute);
        String secondByte = Integer.toHexString(second);
        String weekdayByte = Integer.toHexString(weekday);

        StringBuilder timeBuilder = new StringBuilder(4);
        timeBuilder.append("5702");
        // Pads the year to four hex digits, because formatting 0 with zero-fill width N yields N
        // zeros. For year 2025, whose hex is 7e9, the width is 1 and the field becomes 07e9.
        timeBuilder.append(String.format("%1$0" + (4 - yearByte.length()) + "d", 0));
        timeBuilder.append(yearByte);
        // Each remaining field is one byte. Values below 16 give a single hex digit and get a
        // leading 0, so December becomes 0c and the 5th day becomes 05.
        timeBuilder.append((monthByte.length() < 2) ? ("0" + monthByte) : monthByte);
        timeBuilder.append((dayByte.length() < 2) ? ("0" + dayByte) : dayByte);
        timeBuilder.append((hourByte.length() < 2) ? ("0" + hourByte) : hourByte);
        timeBuilder.append((minuteByte.length() < 2) ? ("0" + minuteByte) : minuteByte);
        timeBuilder.append((secondByte.length() < 2) ? ("0" + secondByte) : secondByte);
        timeBuilder.append((weekdayByte.length() < 2) ? ("0" + weekdayByte) : weekdayByte);
        String timeBody = timeBuilder.toString();

        // The check value is computed on the body alone, before the markers exist, and sits
        // between the leading marker and the body; the body therefore has to be finished first.
        StringBuilder timeBuilderTemp = new StringBuilder(4);
        timeBuilderTemp.append("a5aaac");
        timeBuilderTemp.append(NetworkUtils.getXORCheck(timeBody));
        timeBuilderTemp.append(timeBody);
        timeBuilderTemp.append("c5ccca");
        return timeBuilderTemp.toString();
    }

    /**
     * Sends the name as its UTF-8 bytes in hex, so the name can be any length and each non-ASCII
     * character takes more than one byte.
     */
    public static String setDeviceName(String name, String id) { // 57 01 XXXXXXXX + name bytes

        byte[] nameByte = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            nameByte = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Converted before the branch because both id cases append the same name hex after their
        // id field.
        String dataTemp = NetworkUtils.bytesToHexString(nameByte);

        // The id "42424242" is matched exactly and written as the fixed field "2a2a2a2a" instead
        // of being encoded part by part.
        if (id.equals("42424242")) {
            StringBuilder deviceNameBuilder = new StringBuilder(4);
            deviceNameBuilder.append("5701");
            deviceNameBuilder.append("2a2a2a2a");
            deviceNameBuilder.append(dataTemp);
            String deviceNameBody = deviceNameBuilder.toString();

            StringBuilder deviceNameBuilderTemp = new StringBuilder(4);
            deviceNameBuilderTemp.append("a5aaac");
            deviceNameBuilderTemp.append(NetworkUtils.getXORCheck(deviceNameBody));
            deviceNameBuilderTemp.append(deviceNameBody);
            deviceNameBuilderTemp.append("c5ccca");
            return deviceNameBuilderTemp.toString();
        } else {
            StringBuilder deviceID = new StringBuilder(4);
            // Every other id is split into parts written as two decimal digits each. The first
            // three characters are parsed one at a time, so "1234" becomes 01020304. The id needs
            // at least four digit characters, or substring or parseInt throws.
            deviceID.append(String.format("%02d", Integer.parseInt(id.substring(0, 1))));
            deviceID.append(String.format("%02d", Integer.parseInt(id.substring(1, 2))));
            deviceID.append(String.format("%02d", Integer.parseInt(id.substring(2, 3))));
            // The fourth part is everything from index 3 on, so a longer id puts a wider number
            // here. A value of 100 or more gives three or more digits and lengthens the field.
            deviceID.append(String.format("%02d", Integer.parseInt(id.substring(3))));

            StringBuilder deviceNameBuilder = new StringBuilder(4);
            deviceNameBuilder.append("5701");
            deviceNameBuilder.append(deviceID.toString());
            deviceNameBuilder.append(dataTemp);
            String deviceNameBody = deviceNameBuilder.toString();

            StringBuilder deviceNameBuilderTemp = new StringBuilder(4);
            deviceNameBuilderTemp.append("a5aaac");
            deviceNameBuilderTemp.append(NetworkUtils.getXORCheck(deviceNameBody));
            deviceNameBuilderTemp.append(deviceNameBody);
            deviceNameBuilderTemp.append("c5ccca");
            return deviceNameBuilderTemp.toString();
        }
    }

    /**
     * Builds a three-byte query body: header "5205", the index, then the byte "03". The index is
     * written as "0" plus its decimal form, which is two characters only for 0 to 9. An index of
     * 10 would give "010" and shift every later digit.
     */
    public static String getWorkTimeInfo(int i, DeviceInfoCache infoCache) {
        String workTimeInfoID = "0" + i;
        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5205");
        workInfoBuilder.append(workTimeInfoID);
        workInfoBuilder.append("03");
        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }

    /**
     * Same shape as getWorkTimeInfo with header "5206". Both branches leave the last byte as "03",
     * so it is 03 for every device type. infoCache must not be null, because getDeviceType is
     * called on it.
     */
    public static String getPinLvInfo(int i, DeviceInfoCache infoCache) {
        String infoID = "0" + i;
        String workTimeInfoID = "03";

        if (infoCache.getDeviceType().equals("A")) {
            workTimeInfoID = "03";
        }

        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5206");
        workInfoBuilder.append(infoID);
        workInfoBuilder.append(workTimeInfoID);
        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }

    /**
     * Sends a single level field after the header "5707". The level is formatted as decimal
     * digits, so 5 gives 05 and 12 gives 12. Levels above 99 produce three characters.
     */
    public static String setNongLevel(int i) {
        String levelHex = String.format("%02d", i);

        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5707");
        workInfoBuilder.append(levelHex);
        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }

    /**
     * Builds a schedule body with header "5705": a weekday mask byte, a device byte "03", then two
     * time windows. Each window holds start hour, start minute, end hour, end minute and a flag of
     * 01 or 00 taken from model1 or model2. Every time string must look like "h:mm am" or "h:mm
     * pm", with one space before the suffix.
     */
    public static String setWorkTime(DeviceInfoCache infoCache, String yesOrNo, String time1, String time2, boolean model1, String time3, String time4, boolean model2) {
        // The mask string starts with a 0 bit and then takes the first seven characters of yesOrNo
        // from last to first. For example, "1010000" becomes "00000101" before hex conversion.
        // yesOrNo must hold at least seven characters.
        String dayBits = "0";
        for (int j = 7; j > 0; j--) {
            dayBits = dayBits + yesOrNo.substring(j - 1, j);
        }
        String yesOrNoString = NetworkUtils.binaryString2hexString(dayBits);

        String isA = "03";
        if (infoCache.getDeviceType().equals("A")) {
            isA = "03";
        }

        // Any suffix other than pm, in any letter case, is treated as am and adds nothing to the
        // hour.
        String time1SMa = time1.split(" ")[1];
        String time2SMa = time2.split(" ")[1];
        int time1A = 0;
        int time2A = 0;
        if (time1SMa.equalsIgnoreCase("pm")) {
            time1A = 12;
        }
        if (time2SMa.equalsIgnoreCase("pm")) {
            time2A = 12;
        }
        // Hour and minute come from the part before the space, split at the colon, and both must
        // parse as decimal integers.
        String time1AH = time1.split(" ")[0].split(":")[0];
        String time1AM = time1.split(" ")[0].split(":")[1];
        String time2AH = time2.split(" ")[0].split(":")[0];
        String time2AM = time2.split(" ")[0].split(":")[1];
        // Flag byte for the first window, appended after its end time.
        String time1T = model1 ? "01" : "00";

        // Hour and minute are each sent as one hex byte. For example, "7:05 pm" gives 7 + 12 = 19,
        // which is sent as "13" and "05"; hour 12 counts as 0, so "12:30 am" sends hour 0 and
        // "12:30 pm" hour 12. The length check pads values below 16. Hours up to 23 and minutes up
        // to 59 fit in two digits.
        time1AH = Integer.toHexString(time1A + Integer.parseInt(time1AH) % 12);
        if (time1AH.length() != 2) {
            time1AH = "0" + time1AH;
        }
        time1AM = Integer.toHexString(Integer.parseInt(time1AM));
        if (time1AM.length() != 2) {
            time1AM = "0" + time1AM;
        }
        time2AH = Integer.toHexString(time2A + Integer.parseInt(time2AH) % 12);
        if (time2AH.length() != 2) {
            time2AH = "0" + time2AH;
        }
        time2AM = Integer.toHexString(Integer.parseInt(time2AM));
        if (time2AM.length() != 2) {
            time2AM = "0" + time2AM;
        }

        // The second window repeats the first window's conversion for time3 and time4, and model2
        // supplies its flag.
        String time3SMa = time3.split(" ")[1];
        String time4SMa = time4.split(" ")[1];
        int time3A = 0;
        int time4A = 0;
        if (time3SMa.equalsIgnoreCase("pm")) {
            time3A = 12;
        }
        if (time4SMa.equalsIgnoreCase("pm")) {
            time4A = 12;
        }
        String time3AH = time3.split(" ")[0].split(":")[0];
        String time3AM = time3.split(" ")[0].split(":")[1];
        String time4AH = time4.split(" ")[0].split(":")[0];
        String time4AM = time4.split(" ")[0].split(":")[1];
        String time2T = model2 ? "01" : "00";

        time3AH = Integer.toHexString(time3A + Integer.parseInt(time3AH) % 12);
        if (time3AH.length() != 2) {
            time3AH = "0" + time3AH;
        }
        time3AM = Integer.toHexString(Integer.parseInt(time3AM));
        if (time3AM.length() != 2) {
            time3AM = "0" + time3AM;
        }
        time4AH = Integer.toHexString(time4A + Integer.parseInt(time4AH) % 12);
        if (time4AH.length() != 2) {
            time4AH = "0" + time4AH;
        }
        time4AM = Integer.toHexString(Integer.parseInt(time4AM));
        if (time4AM.length() != 2) {
            time4AM = "0" + time4AM;
        }


        // Body order is header, mask, device byte, then for each window start hour, start minute,
        // end hour, end minute and flag. When the mask converts to two hex digits, that is 2 + 1 +
        // 1 + 2 × 5 = 14 bytes, or 28 hex characters.
        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5705");
        workInfoBuilder.append(yesOrNoString);
        workInfoBuilder.append(isA);
        workInfoBuilder.append(time1AH);
        workInfoBuilder.append(time1AM);
        workInfoBuilder.append(time2AH);
        workInfoBuilder.append(time2AM);
        workInfoBuilder.append(time1T);
        workInfoBuilder.append(time3AH);
        workInfoBuilder.append(time3AM);
        workInfoBuilder.append(time4AH);
        workInfoBuilder.append(time4AM);
        workInfoBuilder.append(time2T);

        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }

    /**
     * Uses the same header "5705" and layout as setWorkTime, but with five windows: time1 and
     * time2 with model1, through time9 and time10 with model5. Every time string follows the same
     * "h:mm am" or "h:mm pm" rule, and each window uses the same hour and minute conversion.
     */
    public static String setWorkTimeFive(DeviceInfoCache infoCache, String yesOrNo, String time1, String time2, boolean model1, String time3, String time4, boolean model2, String time5, String time6, boolean model3, String time7, String time8, boolean model4, String time9, String time10, boolean model5) {
        // Built the same way as in setWorkTime, so the mask is encoded identically for two and
        // five windows.
        String dayBits = "0";
        for (int j = 7; j > 0; j--) {
            dayBits = dayBits + yesOrNo.substring(j - 1, j);
        }
        String yesOrNoString = NetworkUtils.binaryString2hexString(dayBits);

        String isA = "03";
        if (infoCache.getDeviceType().equals("A")) {
            isA = "03";
        }

        String time1SMa = time1.split(" ")[1];
        String time2SMa = time2.split(" ")[1];
        int time1A = 0;
        int time2A = 0;
        if (time1SMa.equalsIgnoreCase("pm")) {
            time1A = 12;
        }
        if (time2SMa.equalsIgnoreCase("pm")) {
            time2A = 12;
        }
        String time1AH = time1.split(" ")[0].split(":")[0];
        String time1AM = time1.split(" ")[0].split(":")[1];
        String time2AH = time2.split(" ")[0].split(":")[0];
        String time2AM = time2.split(" ")[0].split(":")[1];
        String time1T = model1 ? "01" : "00";

        time1AH = Integer.toHexString(time1A + Integer.parseInt(time1AH) % 12);
        if (time1AH.length() != 2) {
            time1AH = "0" + time1AH;
        }
        time1AM = Integer.toHexString(Integer.parseInt(time1AM));
        if (time1AM.length() != 2) {
            time1AM = "0" + time1AM;
        }
        time2AH = Integer.toHexString(time2A + Integer.parseInt(time2AH) % 12);
        if (time2AH.length() != 2) {
            time2AH = "0" + time2AH;
        }
        time2AM = Integer.toHexString(Integer.parseInt(time2AM));
        if (time2AM.length() != 2) {
            time2AM = "0" + time2AM;
        }

        // From the second window on, hour and minute are split out before the suffix is read. The
        // order makes no difference because both steps only read the input strings.
        String time2AH1 = time3.split(" ")[0].split(":")[0];
        String time2AM1 = time3.split(" ")[0].split(":")[1];
        String time2AH2 = time4.split(" ")[0].split(":")[0];
        String time2AM2 = time4.split(" ")[0].split(":")[1];
        String time2T = model2 ? "01" : "00";

        String time3SMa = time3.split(" ")[1];
        String time4SMa = time4.split(" ")[1];
        int time3A = 0;
        int time4A = 0;
        if (time3SMa.equalsIgnoreCase("pm")) {
            time3A = 12;
        }
        if (time4SMa.equalsIgnoreCase("pm")) {
            time4A = 12;
        }

        // Each end point's own suffix decides its 12-hour offset, so a window may start in the
        // morning and end in the afternoon.
        time2AH1 = Integer.toHexString(time3A + Integer.parseInt(time2AH1) % 12);
        if (time2AH1.length() != 2) {
            time2AH1 = "0" + time2AH1;
        }
        time2AM1 = Integer.toHexString(Integer.parseInt(time2AM1));
        if (time2AM1.length() != 2) {
            time2AM1 = "0" + time2AM1;
        }
        time2AH2 = Integer.toHexString(time4A + Integer.parseInt(time2AH2) % 12);
        if (time2AH2.length() != 2) {
            time2AH2 = "0" + time2AH2;
        }
        time2AM2 = Integer.toHexString(Integer.parseInt(time2AM2));
        if (time2AM2.length() != 2) {
            time2AM2 = "0" + time2AM2;
        }

        String time3AH1 = time5.split(" ")[0].split(":")[0];
        String time3AM1 = time5.split(" ")[0].split(":")[1];
        String time3AH2 = time6.split(" ")[0].split(":")[0];
        String time3AM2 = time6.split(" ")[0].split(":")[1];
        String time3T = model3 ? "01" : "00";

        String time5SMa = time5.split(" ")[1];
        String time6SMa = time6.split(" ")[1];
        int time5A = 0;
        int time6A = 0;
        if (time5SMa.equalsIgnoreCase("pm")) {
            time5A = 12;
        }
        if (time6SMa.equalsIgnoreCase("pm")) {
            time6A = 12;
        }

        time3AH1 = Integer.toHexString(time5A + Integer.parseInt(time3AH1) % 12);
        if (time3AH1.length() != 2) {
            time3AH1 = "0" + time3AH1;
        }
        time3AM1 = Integer.toHexString(Integer.parseInt(time3AM1));
        if (time3AM1.length() != 2) {
            time3AM1 = "0" + time3AM1;
        }
        time3AH2 = Integer.toHexString(time6A + Integer.parseInt(time3AH2) % 12);
        if (time3AH2.length() != 2) {
            time3AH2 = "0" + time3AH2;
        }
        time3AM2 = Integer.toHexString(Integer.parseInt(time3AM2));
        if (time3AM2.length() != 2) {
            time3AM2 = "0" + time3AM2;
        }

        // Fourth window, built from time7 and time8, with model4 as its flag byte.
        String time7AH1 = time7.split(" ")[0].split(":")[0];
        String time7AM1 = time7.split(" ")[0].split(":")[1];
        String time7AH2 = time8.split(" ")[0].split(":")[0];
        String time7AM2 = time8.split(" ")[0].split(":")[1];
        String time4T = model4 ? "01" : "00";

        String time7SMa = time7.split(" ")[1];
        String time8SMa = time8.split(" ")[1];
        int time7A = 0;
        int time8A = 0;
        if (time7SMa.equalsIgnoreCase("pm")) {
            time7A = 12;
        }
        if (time8SMa.equalsIgnoreCase("pm")) {
            time8A = 12;
        }

        time7AH1 = Integer.toHexString(time7A + Integer.parseInt(time7AH1) % 12);
        if (time7AH1.length() != 2) {
            time7AH1 = "0" + time7AH1;
        }
        time7AM1 = Integer.toHexString(Integer.parseInt(time7AM1));
        if (time7AM1.length() != 2) {
            time7AM1 = "0" + time7AM1;
        }
        time7AH2 = Integer.toHexString(time8A + Integer.parseInt(time7AH2) % 12);
        if (time7AH2.length() != 2) {
            time7AH2 = "0" + time7AH2;
        }
        time7AM2 = Integer.toHexString(Integer.parseInt(time7AM2));
        if (time7AM2.length() != 2) {
            time7AM2 = "0" + time7AM2;
        }

        // Fifth and last window, built from time9 and time10, with model5 as its flag byte.
        String time9AH1 = time9.split(" ")[0].split(":")[0];
        String time9AM1 = time9.split(" ")[0].split(":")[1];
        String time9AH2 = time10.split(" ")[0].split(":")[0];
        String time9AM2 = time10.split(" ")[0].split(":")[1];
        String time5T = model5 ? "01" : "00";


        String time9SMa = time9.split(" ")[1];
        String time10SMa = time10.split(" ")[1];
        int time9A = 0;
        int time10A = 0;
        if (time9SMa.equalsIgnoreCase("pm")) {
            time9A = 12;
        }
        if (time10SMa.equalsIgnoreCase("pm")) {
            time10A = 12;
        }

        time9AH1 = Integer.toHexString(time9A + Integer.parseInt(time9AH1) % 12);
        if (time9AH1.length() != 2) {
            time9AH1 = "0" + time9AH1;
        }
        time9AM1 = Integer.toHexString(Integer.parseInt(time9AM1));
        if (time9AM1.length() != 2) {
            time9AM1 = "0" + time9AM1;
        }
        time9AH2 = Integer.toHexString(time10A + Integer.parseInt(time9AH2) % 12);
        if (time9AH2.length() != 2) {
            time9AH2 = "0" + time9AH2;
        }
        time9AM2 = Integer.toHexString(Integer.parseInt(time9AM2));
        if (time9AM2.length() != 2) {
            time9AM2 = "0" + time9AM2;
        }

        // Five windows of five bytes each, 50 hex characters, follow the mask and device byte in
        // argument order. The fields carry no tags or lengths, so only their position identifies
        // them.
        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5705");
        workInfoBuilder.append(yesOrNoString);
        workInfoBuilder.append(isA);
        workInfoBuilder.append(time1AH);
        workInfoBuilder.append(time1AM);
        workInfoBuilder.append(time2AH);
        workInfoBuilder.append(time2AM);
        workInfoBuilder.append(time1T);
        workInfoBuilder.append(time2AH1);
        workInfoBuilder.append(time2AM1);
        workInfoBuilder.append(time2AH2);
        workInfoBuilder.append(time2AM2);
        workInfoBuilder.append(time2T);
        workInfoBuilder.append(time3AH1);
        workInfoBuilder.append(time3AM1);
        workInfoBuilder.append(time3AH2);
        workInfoBuilder.append(time3AM2);
        workInfoBuilder.append(time3T);
        workInfoBuilder.append(time7AH1);
        workInfoBuilder.append(time7AM1);
        workInfoBuilder.append(time7AH2);
        workInfoBuilder.append(time7AM2);
        workInfoBuilder.append(time4T);
        workInfoBuilder.append(time9AH1);
        workInfoBuilder.append(time9AM1);
        workInfoBuilder.append(time9AH2);
        workInfoBuilder.append(time9AM2);
        workInfoBuilder.append(time5T);

        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }

    /**
     * Builds a body with header "5706", the weekday mask, the device byte, and ten values s1 to
     * s10. Each value is a decimal string sent as a two-byte hex field. The mask and device byte
     * are produced the same way as in setWorkTime.
     */
    public static String setWorkPinLvFive(DeviceInfoCache infoCache, String yesOrNo, String s1, String s2, String s3,
                                          String s4, String s5, String s6, String s7, String s8, String s9, String s10) {
        String dayBits = "0";
        for (int j = 7; j > 0; j--) {
            dayBits = dayBits + yesOrNo.substring(j - 1, j);
        }
        String yesOrNoString = NetworkUtils.binaryString2hexString(dayBits);

        String isA = "03";
        if (infoCache.getDeviceType().equals("A")) {
            isA = "03";
        }

        // Each value must be a decimal integer string, or parseInt throws NumberFormatException.
        int s1L = Integer.parseInt(s1);
        int s2L = Integer.parseInt(s2);
        int s3L = Integer.parseInt(s3);
        int s4L = Integer.parseInt(s4);
        int s5L = Integer.parseInt(s5);
        int s6L = Integer.parseInt(s6);
        int s7L = Integer.parseInt(s7);
        int s8L = Integer.parseInt(s8);
        int s9L = Integer.parseInt(s9);
        int s10L = Integer.parseInt(s10);

        String s1Hex = Integer.toHexString(s1L);
        String s2Hex = Integer.toHexString(s2L);
        String s3Hex = Integer.toHexString(s3L);
        String s4Hex = Integer.toHexString(s4L);
        String s5Hex = Integer.toHexString(s5L);
        String s6Hex = Integer.toHexString(s6L);
        String s7Hex = Integer.toHexString(s7L);
        String s8Hex = Integer.toHexString(s8L);
        String s9Hex = Integer.toHexString(s9L);
        String s10Hex = Integer.toHexString(s10L);

        // Pads each hex value to four digits with the same zero-width format used for the year.
        // For example, 300 is 12c, the width is 1, and the field becomes 012c; 5 becomes 0005.
        // This holds for values from 0 to 4095, whose hex is one to three digits.
        s1Hex = String.format("%1$0" + (4 - s1Hex.length()) + "d", 0) + s1Hex;
        s2Hex = String.format("%1$0" + (4 - s2Hex.length()) + "d", 0) + s2Hex;
        s3Hex = String.format("%1$0" + (4 - s3Hex.length()) + "d", 0) + s3Hex;
        s4Hex = String.format("%1$0" + (4 - s4Hex.length()) + "d", 0) + s4Hex;
        s5Hex = String.format("%1$0" + (4 - s5Hex.length()) + "d", 0) + s5Hex;
        s6Hex = String.format("%1$0" + (4 - s6Hex.length()) + "d", 0) + s6Hex;
        s7Hex = String.format("%1$0" + (4 - s7Hex.length()) + "d", 0) + s7Hex;
        s8Hex = String.format("%1$0" + (4 - s8Hex.length()) + "d", 0) + s8Hex;
        s9Hex = String.format("%1$0" + (4 - s9Hex.length()) + "d", 0) + s9Hex;
        s10Hex = String.format("%1$0" + (4 - s10Hex.length()) + "d", 0) + s10Hex;

        // Ten fields of four hex digits add 40 characters after the mask and device byte.
        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5706");
        workInfoBuilder.append(yesOrNoString);
        workInfoBuilder.append(isA);
        workInfoBuilder.append(s1Hex);
        workInfoBuilder.append(s2Hex);
        workInfoBuilder.append(s3Hex);
        workInfoBuilder.append(s4Hex);
        workInfoBuilder.append(s5Hex);
        workInfoBuilder.append(s6Hex);
        workInfoBuilder.append(s7Hex);
        workInfoBuilder.append(s8Hex);
        workInfoBuilder.append(s9Hex);
        workInfoBuilder.append(s10Hex);
        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }

    /**
     * Four-value form of setWorkPinLvFive. It uses the same header "5706", mask, device byte and
     * padding, but carries only s1 to s4, so the body is 12 bytes shorter.
     */
    public static String setWorkPinLv(DeviceInfoCache infoCache, String yesOrNo, String s1, String s2, String s3, String s4) {
        String dayBits = "0";
        for (int j = 7; j > 0; j--) {
            dayBits = dayBits + yesOrNo.substring(j - 1, j);
        }
        String yesOrNoString = NetworkUtils.binaryString2hexString(dayBits);

        String isA = "03";
        if (infoCache.getDeviceType().equals("A")) {
            isA = "03";
        }

        int s1L = Integer.parseInt(s1);
        int s2L = Integer.parseInt(s2);
        int s3L = Integer.parseInt(s3);
        int s4L = Integer.parseInt(s4);
        String s1Hex = Integer.toHexString(s1L);
        String s2Hex = Integer.toHexString(s2L);
        String s3Hex = Integer.toHexString(s3L);
        String s4Hex = Integer.toHexString(s4L);
        // For example, "60" parses to 60, which is hex 3c and is padded to 003c.
        s1Hex = String.format("%1$0" + (4 - s1Hex.length()) + "d", 0) + s1Hex;
        s2Hex = String.format("%1$0" + (4 - s2Hex.length()) + "d", 0) + s2Hex;
        s3Hex = String.format("%1$0" + (4 - s3Hex.length()) + "d", 0) + s3Hex;
        s4Hex = String.format("%1$0" + (4 - s4Hex.length()) + "d", 0) + s4Hex;


        // The body is the header, mask and device byte, then four two-byte values in argument
        // order.
        StringBuilder workInfoBuilder = new StringBuilder(4);
        workInfoBuilder.append("5706");
        workInfoBuilder.append(yesOrNoString);
        workInfoBuilder.append(isA);
        workInfoBuilder.append(s1Hex);
        workInfoBuilder.append(s2Hex);
        workInfoBuilder.append(s3Hex);
        workInfoBuilder.append(s4Hex);
        String workInfoBody = workInfoBuilder.toString();

        StringBuilder workInfoBuilderTemp = new StringBuilder(4);
        workInfoBuilderTemp.append("a5aaac");
        workInfoBuilderTemp.append(NetworkUtils.getXORCheck(workInfoBody));
        workInfoBuilderTemp.append(workInfoBody);
        workInfoBuilderTemp.append("c5ccca");
        return workInfoBuilderTemp.toString();
    }
}
