/*
 * Parses hex-text frames received from one device, stores the decoded values on a single
 * DeviceState, and reports each decoded frame to a caller-supplied listener. startDataAnalysis
 * splits a frame into a start code, a command byte and a payload, then passes the payload to one
 * private parser per command. Each parser reads fixed-width hex fields, converts hours to a
 * 12-hour value with an am/pm marker, writes the results onto the DeviceState and calls the
 * listener with the command code. The DeviceState built in the constructor lives across calls, so
 * fields that a frame does not carry keep the values set by earlier frames.
 */
package com.callatix.smasterFitment.data;

import android.content.Context;

import com.callatix.smasterFitment.utl.NetworkUtils;

import java.io.UnsupportedEncodingException;

/**
 * Holds one DeviceState per helper; the parsers change it in place rather than building a new
 * state for each frame, and every listener callback receives that same object.
 */
public class DataAnalysisHelper {
    /**
     * Created once from the MAC in the constructor and never replaced, so a listener that keeps
     * this reference sees later frames' changes too.
     */
    private DeviceState deviceState;
    private Context con;
    /**
     * Replaced on every startDataAnalysis call, so each parser reports to the listener passed with
     * the frame it is decoding; a null listener makes the parser's final callback throw a
     * NullPointerException after DeviceState has already been updated.
     */
    private UpdateStateListener updateStateListener;

    /**
     * The MAC is handed only to DeviceState, and no frame is parsed here; parsing starts with
     * startDataAnalysis.
     */
    public DataAnalysisHelper(String mac, Context con) {
        this.con = con;
        deviceState = new DeviceState(mac);
    }

    /**
     * Called once at the end of each parser with the lowercase command code ("01" to "09" or "0a")
     * and the shared DeviceState, after all of that frame's fields have been written.
     */
    public interface UpdateStateListener {
        /**
         * @param data 命令状态
         * @param deviceState 设备状态
         */
        void onStartUpdateState(String data, DeviceState deviceState);
    }

    private String strData;

    /**
     * Frame layout as read here: the first eight characters are skipped, characters 8–10 are the
     * start code, 10–12 the command, and the payload runs from 12 up to the first "c5ccca". Codes
     * are compared without regard to case. Frames with an unknown start code or command fall
     * through every branch, so nothing is stored and the listener is not called.
     */
    public void startDataAnalysis(String strData, UpdateStateListener
            updateStateListener) {
        this.strData = strData;
        this.updateStateListener = updateStateListener;
        // The frame must have at least 12 characters, or these substring calls throw
        // StringIndexOutOfBoundsException.
        String startCode = strData.substring(8, 10);
        String cmd = strData.substring(10, 12); // 01
        // If "c5ccca" is missing, indexOf returns -1 and substring throws. If it occurs before
        // index 12, substring also throws. An empty payload is possible when the marker starts at
        // 12, but every parser below then fails on its first substring or parseInt.
        String cmdInfo = strData.substring(12, strData.indexOf("c5ccca"));
        // Under "52", commands "01" to "0a" each have their own parser; "0a" is the only one that
        // decodes a combined payload.
        if (startCode.equalsIgnoreCase("52")) {
            if (cmd.equalsIgnoreCase("01")) {
                // 查询设备基本信息
                this.deviceInfoAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("02")) {
                // 定时器状态
                this.timeAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("03")) {
                // 负离子状态
                this.FuliziAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("04")) {
                // 静油状态
                this.jingYouAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("05")) {
                // 工作时间设定
                this.workTimeAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("06")) {
                // 脉冲间隔设定
                this.workPinAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("07")) {
                // 喷雾量设定
                this.workNongAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("08")) {
                // 开关
                this.onoffAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("09")) {
                // 工作状态
                this.workStateAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("0a")) {
                // 所有状态
                this.allStateAnalysis(cmdInfo);
            }
        } else if (startCode.equalsIgnoreCase("57")) {
            // 不用处理
            if (cmd.equalsIgnoreCase("01")) {

            }
        } else if (startCode.equalsIgnoreCase("53")) {
            // The "53" branch handles the same commands as "52" with the same parsers, except that
            // "01" is ignored and "0a" is not handled, so those frames leave DeviceState unchanged
            // and do not call the listener.
            if (cmd.equalsIgnoreCase("01")) {
                // 查询设备基本信息，不用处理
            } else if (cmd.equalsIgnoreCase("02")) {
                // 定时器状态
                this.timeAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("03")) {
                // 负离子状态
                this.FuliziAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("04")) {
                // 静油状态
                this.jingYouAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("05")) {
                // 工作时间设定
                this.workTimeAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("06")) {
                // 脉冲间隔设定
                this.workPinAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("07")) {
                // 喷雾量设定
                this.workNongAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("08")) {
                // 开关
                this.onoffAnalysis(cmdInfo);
            } else if (cmd.equalsIgnoreCase("09")) {
                // 工作状态
                this.workStateAnalysis(cmdInfo);
            }
        }
    }

    // 01指令是获取设备信息的参数。
    private void deviceInfoAnalysis(String cmdInfo) {
        // Payload layout: two hex characters of type, eight of password (four bytes) and the rest
        // as the name. The payload must have at least 10 characters.
        String typeHex = cmdInfo.substring(0, 2);
        String pwdHex = cmdInfo.substring(2, 10);
        String nameHex = cmdInfo.substring(10);
        // Each password byte becomes its decimal value, and the four values are concatenated with
        // no padding or separator. For example "01020a0b" gives "1" + "2" + "10" + "11" =
        // "121011". The string concatenation works left to right because the expression starts
        // with "".
        String intPwd = "" + Integer.parseInt(pwdHex.substring(0, 2), 16) +
                Integer.parseInt(pwdHex.substring(2, 4), 16) +
                Integer.parseInt(pwdHex.substring(4, 6), 16) +
                Integer.parseInt(pwdHex.substring(6), 16);
        // The single type byte goes through NetworkUtils.convertHexToString, and its result is
        // stored unchanged as the device type.
        String type = NetworkUtils.convertHexToString(typeHex);
        String deviceName = "";
        try {
            // The name bytes are decoded as UTF-8, so a multibyte name made of whole byte pairs
            // comes out as real characters. If decoding fails in the catch below, the name stays
            // "".
            deviceName = new String(NetworkUtils.hexStringToBytes(nameHex),
                    "UTF-8");
        } catch (
                UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // All three fields are written before the callback, so the listener sees name, password
        // and type from the same frame.
        deviceState.setStrName(deviceName);
        deviceState.setStrPwd(intPwd);
        deviceState.setStrType(type);
        updateStateListener.onStartUpdateState("01", deviceState);
    }

    // 时间
    private void timeAnalysis(String cmdInfo) {
        // Payload layout: year as four hex digits, then month, day, hour, minute, second and
        // weekday as two hex digits each, 16 characters in all.
        String strYear = cmdInfo.substring(0, 4);
        String strMonth = cmdInfo.substring(4, 6);
        String strDay = cmdInfo.substring(6, 8);
        String strHour = cmdInfo.substring(8, 10);
        String strMin = cmdInfo.substring(10, 12);
        String strSecond = cmdInfo.substring(12, 14);
        String strWeek = cmdInfo.substring(14, 16);
        String apmStr = "AM";
        // The hour arrives as 0–23. Values of 12 and above drop by 12 and set "PM", so 0x0f (15)
        // is stored as "03" with "PM", and 0x09 stays "09" with "AM".
        int hour24 = Integer.parseInt(strHour, 16);
        if (hour24 >= 12) {
            hour24 = hour24 - 12;
            apmStr = "PM";
        }
        // "%02d" pads only to two digits, so a four-digit year field such as "0010" becomes "16",
        // while a larger value keeps all its digits.
        String year = String.format("%02d", Integer.parseInt(strYear, 16));
        String month = String.format("%02d", Integer.parseInt(strMonth,
                16));
        String day = String.format("%02d", Integer.parseInt(strDay, 16));
        String hour = String.format("%02d", hour24);
        String minute = String.format("%02d", Integer.parseInt(strMin,
                16));
        String seconds = String.format("%02d", Integer.parseInt
                (strSecond, 16));
        // The weekday is kept as the raw integer, with no range check.
        int week = Integer.parseInt(strWeek, 16);
        deviceState.setStrYear(year);
        deviceState.setStrMonth(month);
        deviceState.setStrDay(day);
        deviceState.setStrHour(hour);
        deviceState.setStrMin(minute);
        deviceState.setStrSecond(seconds);
        deviceState.setiWeek(week);
        deviceState.setStrTimeAPM(apmStr);
        updateStateListener.onStartUpdateState("02", deviceState);
    }

    // 负离子状态
    private void FuliziAnalysis(String cmdInfo) {
        // The whole payload is one hex number. Only a value of exactly 1 turns the flag on; 0, 2
        // or any other value turns it off. Text that is not hex throws NumberFormatException,
        // which is not caught here.
        int status = Integer.parseInt(cmdInfo, 16);
        if (status == 1) {
            deviceState.setFuLizi(true);
        } else {
            deviceState.setFuLizi(false);
        }
        updateStateListener.onStartUpdateState("03", deviceState);
    }

    // 静油
    private void jingYouAnalysis(String cmdInfo) {
        // Unlike the other single-value parsers, this one catches bad hex. The old stored value is
        // then kept, but the listener is still called with "04", so a malformed frame looks like
        // an update that changed nothing.
        int value = 0;
        try {
            value = Integer.parseInt(cmdInfo, 16);
            deviceState.setiJingYou(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        updateStateListener.onStartUpdateState("04", deviceState);
    }

    // 工作时间如：0100171801181701 00 00 00 00
    private void workTimeAnalysis(String cmdInfo) {
        // Characters 0–2 are skipped. Characters 2–4 give a count code that decides how many time
        // slots follow. Each slot is five bytes: start hour, start minute, end hour, end minute
        // and an action byte. Slot one is always read from 4–14.
        int timeDeviceNum = Integer.parseInt(cmdInfo.substring(2, 4), 16);
        int timeOneStartHour = Integer.parseInt(cmdInfo.substring(4, 6), 16);
        int timeOneStartMin = Integer.parseInt(cmdInfo.substring(6, 8),
                16);
        int timeOneEndHour = Integer.parseInt(cmdInfo.substring(8, 10)
                , 16);
        int timeOneEndMin = Integer.parseInt(cmdInfo.substring(10, 12)
                , 16);
        int timeOneAction = Integer.parseInt(cmdInfo.substring(12, 14)
                , 16);
        int timeTwoStartHour, timeTwoStartMin, timeTwoEndHour, timeTwoEndMin,
                timeTwoAction, timeThreeStartHour, timeThreeStartMin,
                timeThreeEndHour, timeThreeEndMin, timeThreeAction,
                timeFourStartHour, timeFourStartMin, timeFourEndHour,
                timeFourEndMin, timeFourAction, timeFiveStartHour,
                timeFiveStartMin, timeFiveEndHour, timeFiveEndMin,
                timeFiveAction;
        // Slots not present in the frame default to 0, so they end up as "00:00 am" with action
        // off instead of keeping earlier values.
        timeTwoStartHour = timeTwoStartMin = timeTwoEndHour =
                timeTwoEndMin = timeTwoAction = timeThreeStartHour =
                        timeThreeStartMin = timeThreeEndHour =
                                timeThreeEndMin = timeThreeAction =
                                        timeFourStartHour =
                                                timeFourStartMin =
                                                        timeFourEndHour =
                                                                timeFourEndMin = timeFourAction = timeFiveStartHour =
                                                                timeFiveStartMin =
                                                                        timeFiveEndHour =
                                                                                timeFiveEndMin = timeFiveAction = 0;
        // A code of 3 reads slot two (14–24) and clears the five-slot flag. A code of 31 reads
        // slots two to five (14–54) and sets the flag. Any other code reads only slot one and
        // leaves the flag as it was. The payload must be long enough for the slots its code asks
        // for.
        if (timeDeviceNum == 3) {
            deviceState.setFiveData(false);
            timeTwoStartHour = Integer.parseInt(cmdInfo.substring(14, 16),
                    16);
            timeTwoStartMin = Integer.parseInt(cmdInfo.substring(16, 18),
                    16);
            timeTwoEndHour = Integer.parseInt(cmdInfo.substring(18, 20),
                    16);
            timeTwoEndMin = Integer.parseInt(cmdInfo.substring(20, 22),
                    16);
            timeTwoAction = Integer.parseInt(cmdInfo.substring(22, 24),
                    16);
        } else if (timeDeviceNum == 31) {
            deviceState.setFiveData(true);
            timeTwoStartHour = Integer.parseInt(cmdInfo.substring(14, 16),
                    16);
            timeTwoStartMin = Integer.parseInt(cmdInfo.substring(16, 18),
                    16);
            timeTwoEndHour = Integer.parseInt(cmdInfo.substring(18, 20),
                    16);
            timeTwoEndMin = Integer.parseInt(cmdInfo.substring(20, 22),
                    16);
            timeTwoAction = Integer.parseInt(cmdInfo.substring(22, 24),
                    16);
            timeThreeStartHour = Integer.parseInt(cmdInfo.substring(24,
                    26), 16);
            timeThreeStartMin = Integer.parseInt(cmdInfo.substring(26,
                    28), 16);
            timeThreeEndHour = Integer.parseInt(cmdInfo.substring(28, 30)
                    , 16);
            timeThreeEndMin = Integer.parseInt(cmdInfo.substring(30, 32)
                    , 16);
            timeThreeAction = Integer.parseInt(cmdInfo.substring(32, 34)
                    , 16);
            timeFourStartHour = Integer.parseInt(cmdInfo.substring(34,
                    36), 16);
            timeFourStartMin = Integer.parseInt(cmdInfo.substring(36,
                    38), 16);
            timeFourEndHour = Integer.parseInt(cmdInfo.substring(38, 40)
                    , 16);
            timeFourEndMin = Integer.parseInt(cmdInfo.substring(40, 42)
                    , 16);
            timeFourAction = Integer.parseInt(cmdInfo.substring(42, 44)
                    , 16);
            timeFiveStartHour = Integer.parseInt(cmdInfo
                    .substring(44, 46), 16);
            timeFiveStartMin = Integer.parseInt(cmdInfo.substring(46, 48),
                    16);
            timeFiveEndHour = Integer.parseInt(cmdInfo.substring(48, 50),
                    16);
            timeFiveEndMin = Integer.parseInt(cmdInfo.substring(50, 52),
                    16);
            timeFiveAction = Integer.parseInt(cmdInfo.substring(52, 54),
                    16);
        }
        String timeOneStartStr;
        String timeOneEndStr;
        String timeTwoStartStr;
        String timeTwoEndStr;
        String timeThreeStartStr;
        String timeThreeEndStr;
        String timeFourStartStr;
        String timeFourEndStr;
        String timeFiveStartStr;
        String timeFiveEndStr;
        //判断上下午
        String oneStartApm = "am";
        String twoStartApm = "am";
        String threeStartApm = "am";
        String fourStartApm = "am";
        String fiveStartApm = "am";
        String oneEndApm = "am";
        String twoEndApm = "am";
        String threeEndApm = "am";
        String fourEndApm = "am";
        String fiveEndApm = "am";
        // Each hour of 12 or above becomes hour − 12 with "pm". Example: slot one "081e140001"
        // gives start 8:30 as "08:30 am", end 0x14 = 20 as "08:00 pm", and action 1 as true.
        if (timeOneStartHour >= 12) {
            oneStartApm = "pm";
            timeOneStartHour = timeOneStartHour - 12;
        }
        if (timeTwoStartHour >= 12) {
            twoStartApm = "pm";
            timeTwoStartHour = timeTwoStartHour - 12;
        }
        if (timeThreeStartHour >= 12) {
            threeStartApm = "pm";
            timeThreeStartHour = timeThreeStartHour - 12;
        }
        if (timeFourStartHour >= 12) {
            fourStartApm = "pm";
            timeFourStartHour = timeFourStartHour - 12;
        }
        if (timeFiveStartHour >= 12) {
            fiveStartApm = "pm";
            timeFiveStartHour = timeFiveStartHour - 12;
        }
        if (timeOneEndHour >= 12) {
            oneEndApm = "pm";
            timeOneEndHour = timeOneEndHour - 12;
        }
        if (timeTwoEndHour >= 12) {
            twoEndApm = "pm";
            timeTwoEndHour = timeTwoEndHour - 12;
        }
        if (timeThreeEndHour >= 12) {
            threeEndApm = "pm";
            timeThreeEndHour = timeThreeEndHour - 12;
        }
        if (timeFourEndHour >= 12) {
            fourEndApm = "pm";
            timeFourEndHour = timeFourEndHour - 12;
        }
        if (timeFiveEndHour >= 12) {
            fiveEndApm = "pm";
            timeFiveEndHour = timeFiveEndHour - 12;
        }

        // Start and end strings use the form "hh:mm am", with a space before the marker.
        timeOneStartStr = String.format("%02d", timeOneStartHour) + ":"
                + String.format("%02d", timeOneStartMin) + " " + oneStartApm;
        timeOneEndStr = String.format("%02d", timeOneEndHour) + ":" +
                String.format("%02d", timeOneEndMin) + " " + oneEndApm;
        // Only an action byte of exactly 1 counts as on; every other value, including the 0
        // default, counts as off.
        boolean isOneAction = (timeOneAction == 1);
        timeTwoStartStr = String.format("%02d", timeTwoStartHour) +
                ":" + String.format("%02d", timeTwoStartMin) + " " + twoStartApm;
        timeTwoEndStr = String.format("%02d", timeTwoEndHour) + ":"
                + String.format("%02d", timeTwoEndMin) + " " + twoEndApm;
        boolean isTwoAction = (timeTwoAction == 1);
        timeThreeStartStr = String.format("%02d", timeThreeStartHour) +
                ":" + String.format("%02d", timeThreeStartMin) + " " + threeStartApm;
        timeThreeEndStr = String.format("%02d", timeThreeEndHour) + ":"
                + String.format("%02d", timeThreeEndMin) + " " + threeEndApm;
        boolean isThreeAction = (timeThreeAction == 1);
        timeFourStartStr = String.format("%02d", timeFourStartHour) +
                ":" + String.format("%02d", timeFourStartMin) + " " + fourStartApm;
        timeFourEndStr = String.format("%02d", timeFourEndHour) + ":"
                + String.format("%02d", timeFourEndMin) + " " + fourEndApm;
        boolean isFourAction = (timeFourAction == 1);
        timeFiveStartStr = String.format("%02d", timeFiveStartHour) +
                ":" + String.format("%02d", timeFiveStartMin) + " " + fiveStartApm;
        timeFiveEndStr = String.format("%02d", timeFiveEndHour) + ":"
                + String.format("%02d", timeFiveEndMin) + " " + fiveEndApm;
        boolean isFiveAction = (timeFiveAction == 1);
        // All five slots are always written, including the zero defaults for slots the frame did
        // not carry.
        deviceState.setStrWorkTimeOneStart(timeOneStartStr);
        deviceState.setStrWorkTimeOneEnd(timeOneEndStr);
        deviceState.setOneAction(isOneAction);
        deviceState.setStrWorkTimeTwoStart(timeTwoStartStr);
        deviceState.setStrWorkTimeTwoEnd(timeTwoEndStr);
        deviceState.setTwoAction(isTwoAction);
        deviceState.setStrWorkTimeThreeStart(timeThreeStartStr);
        deviceState.setStrWorkTimeThreeEnd(timeThreeEndStr);
        deviceState.setThreeAction(isThreeAction);
        deviceState.setStrWorkTimeFourStart(timeFourStartStr);
        deviceState.setStrWorkTimeFourEnd(timeFourEndStr);
        deviceState.setFourAction(isFourAction);
        deviceState.setStrWorkTimeFiveStart(timeFiveStartStr);
        deviceState.setStrWorkTimeFiveEnd(timeFiveEndStr);
        deviceState.setFiveAction(isFiveAction);
        updateStateListener.onStartUpdateState("05", deviceState);
    }

    // 脉冲间隔设定信息00 00 00 00 00 00 00 00 00 00 00 00
    private void workPinAnalysis(String cmdInfo) {
        // Characters 2–4 hold the same count code as in workTimeAnalysis, 3 or 31. Each level is a
        // four-hex-digit work time followed by a four-hex-digit pause time, for example "012c" =
        // 300. Level one is always read from 4–12.
        int isFive = Integer.parseInt(cmdInfo.substring(2, 4), 16);
        int sysPinLvOneWorkTime = Integer.parseInt(cmdInfo.substring(4,
                8), 16);
        int sysPinLvOnePauseTime = Integer.parseInt(cmdInfo.substring(8
                , 12), 16);
        int sysPinLvTwoWorkTime;
        int sysPinLvTwoPauseTime;
        int sysPinLvThreeWorkTime;
        int sysPinLvThreePauseTime;
        int sysPinLvFourWorkTime;
        int sysPinLvFourPauseTime;
        int sysPinLvFiveWorkTime;
        int sysPinLvFivePauseTime;
        sysPinLvTwoWorkTime = sysPinLvTwoPauseTime = sysPinLvThreeWorkTime
                = sysPinLvThreePauseTime = sysPinLvFourWorkTime =
                sysPinLvFourPauseTime =
                sysPinLvFiveWorkTime = sysPinLvFivePauseTime = 0;
        // Code 3 also reads level two (12–20) and clears the five-level flag. Code 31 reads levels
        // two to five (12–44) and sets it. Any other code leaves the flag unchanged and sets
        // levels two to five to 0.
        if (isFive == 3) {
            deviceState.setFiveData(false);
            sysPinLvTwoWorkTime = Integer.parseInt(cmdInfo.substring(12,
                    16), 16);
            sysPinLvTwoPauseTime = Integer.parseInt(cmdInfo.substring(16
                    , 20), 16);
        } else if (isFive == 31) {
            deviceState.setFiveData(true);
            sysPinLvTwoWorkTime = Integer.parseInt(cmdInfo.substring(12,
                    16), 16);
            sysPinLvTwoPauseTime = Integer.parseInt(cmdInfo.substring(16
                    , 20), 16);
            sysPinLvThreeWorkTime = Integer.parseInt(cmdInfo.substring
                    (20, 24), 16);
            sysPinLvThreePauseTime = Integer.parseInt(cmdInfo.substring
                    (24, 28), 16);
            sysPinLvFourWorkTime = Integer.parseInt(cmdInfo.substring(28
                    , 32), 16);
            sysPinLvFourPauseTime = Integer.parseInt(cmdInfo.substring(32
                    , 36), 16);
            sysPinLvFiveWorkTime = Integer.parseInt(cmdInfo.substring(36
                    , 40), 16);
            sysPinLvFivePauseTime = Integer.parseInt(cmdInfo.substring(40
                    , 44), 16);
        }
        // Values are stored as decimal strings with no unit or padding, so 0x012c is stored as
        // "300".
        deviceState.setStrPinLvOneWorkTime("" + sysPinLvOneWorkTime);
        deviceState.setStrPinLvOnePauseTime("" + sysPinLvOnePauseTime);
        deviceState.setStrPinLvTwoWorkTime("" + sysPinLvTwoWorkTime);
        deviceState.setStrPinLvTwoPauseTime("" + sysPinLvTwoPauseTime);
        deviceState.setStrPinLvThreeWorkTime("" + sysPinLvThreeWorkTime);
        deviceState.setStrPinLvThreePauseTime("" + sysPinLvThreePauseTime);
        deviceState.setStrPinLvFourWorkTime("" + sysPinLvFourWorkTime);
        deviceState.setStrPinLvFourPauseTime("" + sysPinLvFourPauseTime);
        deviceState.setStrPinLvFiveWorkTime("" + sysPinLvFiveWorkTime);
        deviceState.setStrPinLvFivePauseTime("" + sysPinLvFivePauseTime);
        updateStateListener.onStartUpdateState("06", deviceState);
    }

    // 喷雾量
    private void workNongAnalysis(String cmdInfo) {
        // The whole payload is read as one hex integer and stored unchanged, with no range limit.
        int progress = Integer.parseInt(cmdInfo, 16);
        deviceState.setiNong(progress);
        updateStateListener.onStartUpdateState("07", deviceState);
    }

    // 开关
    private void onoffAnalysis(String cmdInfo) {
        // Any nonzero value counts as open; only 0 counts as closed.
        if (Integer.parseInt(cmdInfo, 16) == 0) {
            deviceState.setOpen(false);
        } else {
            deviceState.setOpen(true);
        }
        updateStateListener.onStartUpdateState("08", deviceState);
    }

    // 工作状态
    private void workStateAnalysis(String cmdInfo) {
        // Payload layout: one state byte, a four-hex-digit work time and a four-hex-digit pause
        // time (10 characters), optionally followed by four bytes giving a start and end hour and
        // minute.
        int workState = Integer.parseInt(cmdInfo.substring(0, 2), 16);
        int workTime = Integer.parseInt(cmdInfo.substring(2, 6), 16);
        int pauseTime = Integer.parseInt(cmdInfo.substring(6, 10), 16);
        int startHour = 0;
        int startMin = 0;
        int endHour = 0;
        int endMin = 0;
        // The time range is parsed only when the payload is longer than 10 characters, and it then
        // needs at least 18. Without it both ends stay 0 and the string becomes "00:00am -
        // 00:00am".
        if (cmdInfo.length() > 10) {
            startHour = Integer.parseInt(cmdInfo.substring(10, 12), 16);
            startMin = Integer.parseInt(cmdInfo.substring(12, 14), 16);
            endHour = Integer.parseInt(cmdInfo.substring(14, 16), 16);
            endMin = Integer.parseInt(cmdInfo.substring(16, 18), 16);
        }
        String hourStr;
        String startApm = "am";
        String endApm = "am";
        if (startHour >= 12) {
            startApm = "pm";
            startHour = startHour - 12;
        }
        if (endHour >= 12) {
            endApm = "pm";
            endHour = endHour - 12;
        }
        // Unlike workTimeAnalysis, there is no space before am/pm. For example, bytes 0e 1e 0f 00
        // give "02:30pm - 03:00pm".
        hourStr = String.format("%02d", startHour) + ":" + String.format
                ("%02d",
                        startMin) + startApm + " - " + String.format("%02d", endHour) +
                ":" +
                String.format("%02d", endMin) + endApm;
        deviceState.setiWorkState(workState);
        deviceState.setiWorkTime(workTime);
        deviceState.setiPauseTime(pauseTime);
        deviceState.setStrHOUR(hourStr);
        updateStateListener.onStartUpdateState("09", deviceState);
    }

    // 所有状态
    private void allStateAnalysis(String cmdInfo) {
        // 时间
        String strYear = cmdInfo.substring(0, 4);
        String strMonth = cmdInfo.substring(4, 6);
        String strDay = cmdInfo.substring(6, 8);
        String strHour = cmdInfo.substring(8, 10);
        String strMin = cmdInfo.substring(10, 12);
        String strSecond = cmdInfo.substring(12, 14);
        String strWeek = cmdInfo.substring(14, 16);
        String year = String.format("%02d", Integer.parseInt(strYear, 16));
        String month = String.format("%02d", Integer.parseInt(strMonth,
                16));
        String day = String.format("%02d", Integer.parseInt(strDay, 16));
        // As in timeAnalysis, the hour goes to the 12-hour clock with its AM/PM.
        int hour24 = Integer.parseInt(strHour, 16);
        deviceState.setStrTimeAPM(hour24 >= 12 ? "PM" : "AM");
        // Taking hour24 % 12 gives the same value as subtracting 12 for any hour from 0 to 23, so
        // 0x0f (15) becomes "03".
        String hour = String.format("%02d", hour24 % 12);
        String minute = String.format("%02d", Integer.parseInt(strMin,
                16));
        String seconds = String.format("%02d", Integer.parseInt
                (strSecond, 16));
        int week = Integer.parseInt(strWeek, 16);
        deviceState.setStrYear(year);
        deviceState.setStrMonth(month);
        deviceState.setStrDay(day);
        deviceState.setStrHour(hour);
        deviceState.setStrMin(minute);
        deviceState.setStrSecond(seconds);
        deviceState.setiWeek(week);
        // 负离子状态
        int status = Integer.parseInt(cmdInfo.substring(16, 18), 16);
        if (status == 1) {
            deviceState.setFuLizi(true);
        } else {
            deviceState.setFuLizi(false);
        }
        // 静油
        int jingyou = Integer.parseInt(cmdInfo.substring(18, 20), 16);
        deviceState.setiJingYou(jingyou);
        int nong = Integer.parseInt(cmdInfo.substring(20, 22), 16);
        deviceState.setiNong(nong);
        if (Integer.parseInt(cmdInfo.substring(22, 24), 16) == 0) {
            deviceState.setOpen(false);
        } else {
            deviceState.setOpen(true);
        }
        // The state byte, work time and pause time sit at 24–34, with the same widths as in
        // workStateAnalysis.
        int workState = Integer.parseInt(cmdInfo.substring(24, 26), 16);
        int workTime = Integer.parseInt(cmdInfo.substring(26, 30), 16);
        int pauseTime = Integer.parseInt(cmdInfo.substring(30, 34), 16);
        int startHour = 0;
        int startMin = 0;
        int endHour = 0;
        int endMin = 0;
        // The optional time range starts at 34 and needs characters up to 42. Without it the range
        // string becomes "00:00am - 00:00am".
        if (cmdInfo.length() > 34) {
            startHour = Integer.parseInt(cmdInfo.substring(34, 36), 16);
            startMin = Integer.parseInt(cmdInfo.substring(36, 38), 16);
            endHour = Integer.parseInt(cmdInfo.substring(38, 40), 16);
            endMin = Integer.parseInt(cmdInfo.substring(40, 42), 16);
        }
        String hourStr;
        String startApm = "am";
        String endApm = "am";
        if (startHour >= 12) {
            startApm = "pm";
            startHour = startHour - 12;
        }
        if (endHour >= 12) {
            endApm = "pm";
            endHour = endHour - 12;
        }
        // The range uses the same no-space format as workStateAnalysis, so the listener sees the
        // same text whichever command supplied it.
        hourStr = String.format("%02d", startHour) + ":" + String.format
                ("%02d",
                        startMin) + startApm + " - " + String.format("%02d", endHour) +
                ":" +
                String.format("%02d", endMin) + endApm;
        deviceState.setiWorkState(workState);
        deviceState.setiWorkTime(workTime);
        deviceState.setiPauseTime(pauseTime);
        deviceState.setStrHOUR(hourStr);
        // A single "0a" callback reports time, flags, levels and work state together. Listeners
        // that react only to individual codes do not see these fields under their own codes.
        updateStateListener.onStartUpdateState("0a", deviceState);
    }

}
