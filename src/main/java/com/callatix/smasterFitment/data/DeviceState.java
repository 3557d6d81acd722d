/*
 * Holds one device's settings and status in memory, keyed by a MAC string: clock fields, on/off
 * and work state, concentration, five numbered on/off time slots with active flags, five pump-mode
 * strings, five work/pause interval pairs, and name, password and type strings. Nearly every
 * member is a plain getter or setter that stores values as given, with no parsing, range checks or
 * copying. Only getStrNong and getNowTime derive anything, turning stored numbers and strings into
 * display text through an Android Context's string resources. Fields the constructor does not set
 * keep Java defaults (null, 0, false) until a setter is called, so callers should fill the fields
 * before reading derived text.
 */
package com.callatix.smasterFitment.data;

import android.content.Context;

import gicisy.aromehomes.R;

/**
 * A mutable bean with no synchronization. If one instance is read and written from different
 * threads, the callers must coordinate those calls.
 */
public class DeviceState {
    /**
     * These three values are compared against iWorkState. They are public static but not final, so
     * any code can reassign them, and the change then affects every comparison made in the
     * program.
     */
    public static int WORK_STATE_WAIT = 0;//等待
    public static int WORK_STATE_WORKING = 1;//工作中
    public static int WORK_STATE_PAUSE = 2;//暂停
    /**
     * This is the only field the constructor sets. setStrMac can replace it later, so it is not a
     * fixed key for the instance.
     */
    private String strMac;//Mac
    /**
     * The date and time parts are kept as strings exactly as supplied and are joined without
     * padding in getNowTime, so "5" stays "5" and is not shown as "05". Any part still unset
     * appears as "null".
     */
    private String strYear;//年
    private String strMonth;//月
    private String strDay;//日
    private String strHour;//时
    private String strMin;//分
    private String strSecond;//秒
    /**
     * Only the values 1 to 7 produce a weekday name in getNowTime. The default 0, or any other
     * number, yields an empty weekday.
     */
    private int iWeek;//星期
    private boolean isFuLizi;//是否有负离子
    private int iJingYou;//精油
    /**
     * Any value other than 1 or 2, including the unset default 0, falls through to the C text in
     * getStrNong.
     */
    private int iNong;//浓度 1 A 2 B 其他 C
    private boolean isOpen;//是否开启设备
    /**
     * The initial 0 equals the starting value of WORK_STATE_WAIT, so a new instance reads as
     * waiting until a state is set.
     */
    private int iWorkState=0;//工作状态
    /**
     * Both timings are plain ints with no unit or range enforced here. A setter accepts negative
     * values too.
     */
    private int iWorkTime=0;//工作时间
    private int iPauseTime=0;//暂停时间
    /**
     * This suffix is appended as the last part of getNowTime's output. It stays "AM" unless
     * setStrTimeAPM changes it.
     */
    private String strTimeAPM="AM";//AM PM
    /**
     * This field is separate from strHour (note the case). getNowTime reads strHour, never this
     * one, so setting strHOUR does not change the formatted time.
     */
    private String strHOUR="";
    private String strQiBengOne;//气泵开启模式1
    private String strQiBengTwo;//气泵开启模式2
    private String strQiBengThree;//气泵开启模式3
    private String strQiBengFour;//气泵开启模式4
    private String strQiBengFive;//气泵开启模式5
    /**
     * Each of the five slots is a start string, an end string and an active flag, e.g.
     * strWorkTimeOneStart, strWorkTimeOneEnd and isOneAction. The class never checks that a start
     * comes before its end or that a slot has both parts.
     */
    private String strWorkTimeOneStart;//开启时间1
    private String strWorkTimeOneEnd;//关闭时间1
    /**
     * The five active flags start false, so a slot counts as inactive until its setter is called,
     * even if its times are filled.
     */
    private boolean isOneAction=false;//是否激活
    private String strWorkTimeTwoStart;//开启时间2
    private String strWorkTimeTwoEnd;//关闭时间2
    private boolean isTwoAction=false;//是否激活
    private String strWorkTimeThreeStart;//开启时间3
    private String strWorkTimeThreeEnd;//关闭时间3
    private boolean isThreeAction=false;//是否激活
    private String strWorkTimeFourStart;//开启时间4
    private String strWorkTimeFourEnd;//关闭时间4
    private boolean isFourAction=false;//是否激活
    private String strWorkTimeFiveStart;//开启时间5
    private String strWorkTimeFiveEnd;//关闭时间5
    private boolean isFiveAction=false;//是否激活
    /**
     * The five work-time strings pair by number with the five pause-time strings on the next line.
     * They start as null and are stored without any format check.
     */
    private String strPinLvOneWorkTime,strPinLvTwoWorkTime,strPinLvThreeWorkTime,strPinLvFourWorkTime,strPinLvFiveWorkTime;
    private String strPinLvOnePauseTime,strPinLvTwoPauseTime,strPinLvThreePauseTime,strPinLvFourPauseTime,strPinLvFivePauseTime;
    /**
     * This flag is only stored and returned through isFiveData and setFiveData. No other code in
     * this class reads it.
     */
    private boolean isFiveData=false;
    /**
     * Name, password and type start as empty strings rather than null, unlike most of the other
     * String fields.
     */
    private String strName="";
    private String strPwd="";
    private String strType="";

    /**
     * Only the MAC is required. Everything else, including the clock fields read by getNowTime,
     * must be set afterwards, or the formatted time will contain "null" parts.
     */
    public DeviceState(String strMac){
        this.strMac=strMac;
    }

    public String getStrTimeAPM() {
        return strTimeAPM;
    }

    public void setStrTimeAPM(String strTimeAPM) {
        this.strTimeAPM = strTimeAPM;
    }

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public String getStrPwd() {
        return strPwd;
    }

    public void setStrPwd(String strPwd) {
        this.strPwd = strPwd;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrMac() {
        return strMac;
    }

    public void setStrMac(String strMac) {
        this.strMac = strMac;
    }

    public String getStrYear() {
        return strYear;
    }

    public void setStrYear(String strYear) {
        this.strYear = strYear;
    }

    public String getStrMonth() {
        return strMonth;
    }

    public void setStrMonth(String strMonth) {
        this.strMonth = strMonth;
    }

    public String getStrDay() {
        return strDay;
    }

    public void setStrDay(String strDay) {
        this.strDay = strDay;
    }

    public String getStrHour() {
        return strHour;
    }

    public void setStrHour(String strHour) {
        this.strHour = strHour;
    }

    public String getStrMin() {
        return strMin;
    }

    public void setStrMin(String strMin) {
        this.strMin = strMin;
    }

    public String getStrSecond() {
        return strSecond;
    }

    public void setStrSecond(String strSecond) {
        this.strSecond = strSecond;
    }

    public int getiWeek() {
        return iWeek;
    }

    public void setiWeek(int iWeek) {
        this.iWeek = iWeek;
    }

    public boolean isFuLizi() {
        return isFuLizi;
    }

    public void setFuLizi(boolean fuLizi) {
        isFuLizi = fuLizi;
    }

    public int getiJingYou() {
        return iJingYou;
    }

    public void setiJingYou(int iJingYou) {
        this.iJingYou = iJingYou;
    }

    public int getiNong() {
        return iNong;
    }

    /**
     * Maps the stored code to a localized label, so the text follows the Context's current locale
     * and resources.
     */
    public String getStrNong(Context context) {
        // Worked cases: iNong 1 gives nong_a, 2 gives nong_b, and 0, 3 or -1 all give nong_c.
        if(iNong==1){
            return context.getString(R.string.nong_a);
        }else if(iNong==2){
            return context.getString(R.string.nong_b);
        }else {
            return context.getString(R.string.nong_c);
        }
    }

    /**
     * No range check is made here, so any int is accepted. Out-of-range values later read as C in
     * getStrNong.
     */
    public void setiNong(int iNong) {
        this.iNong = iNong;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getiWorkState() {
        return iWorkState;
    }

    /**
     * Any int is accepted, not just the three WORK_STATE values.
     */
    public void setiWorkState(int iWorkState) {
        this.iWorkState = iWorkState;
    }

    public int getiWorkTime() {
        return iWorkTime;
    }

    public void setiWorkTime(int iWorkTime) {
        this.iWorkTime = iWorkTime;
    }

    public int getiPauseTime() {
        return iPauseTime;
    }

    public void setiPauseTime(int iPauseTime) {
        this.iPauseTime = iPauseTime;
    }

    public String getStrHOUR() {
        return strHOUR;
    }

    public void setStrHOUR(String strHOUR) {
        this.strHOUR = strHOUR;
    }

    public String getStrWorkTimeOneStart() {
        return strWorkTimeOneStart;
    }

    public void setStrWorkTimeOneStart(String strWorkTimeOneStart) {
        this.strWorkTimeOneStart = strWorkTimeOneStart;
    }

    public String getStrWorkTimeOneEnd() {
        return strWorkTimeOneEnd;
    }

    public void setStrWorkTimeOneEnd(String strWorkTimeOneEnd) {
        this.strWorkTimeOneEnd = strWorkTimeOneEnd;
    }

    public boolean isOneAction() {
        return isOneAction;
    }

    public void setOneAction(boolean oneAction) {
        isOneAction = oneAction;
    }

    public String getStrWorkTimeTwoStart() {
        return strWorkTimeTwoStart;
    }

    public void setStrWorkTimeTwoStart(String strWorkTimeTwoStart) {
        this.strWorkTimeTwoStart = strWorkTimeTwoStart;
    }

    public String getStrWorkTimeTwoEnd() {
        return strWorkTimeTwoEnd;
    }

    public void setStrWorkTimeTwoEnd(String strWorkTimeTwoEnd) {
        this.strWorkTimeTwoEnd = strWorkTimeTwoEnd;
    }

    public boolean isTwoAction() {
        return isTwoAction;
    }

    public void setTwoAction(boolean twoAction) {
        isTwoAction = twoAction;
    }

    public String getStrPinLvOneWorkTime() {
        return strPinLvOneWorkTime;
    }

    public void setStrPinLvOneWorkTime(String strPinLvOneWorkTime) {
        this.strPinLvOneWorkTime = strPinLvOneWorkTime;
    }

    public String getStrPinLvTwoWorkTime() {
        return strPinLvTwoWorkTime;
    }

    public void setStrPinLvTwoWorkTime(String strPinLvTwoWorkTime) {
        this.strPinLvTwoWorkTime = strPinLvTwoWorkTime;
    }

    public String getStrPinLvOnePauseTime() {
        return strPinLvOnePauseTime;
    }

    public void setStrPinLvOnePauseTime(String strPinLvOnePauseTime) {
        this.strPinLvOnePauseTime = strPinLvOnePauseTime;
    }

    public String getStrPinLvTwoPauseTime() {
        return strPinLvTwoPauseTime;
    }

    public void setStrPinLvTwoPauseTime(String strPinLvTwoPauseTime) {
        this.strPinLvTwoPauseTime = strPinLvTwoPauseTime;
    }

    /**
     * Builds the display text in the form year/month/day weekday hour:minute AM-or-PM. The weekday
     * name comes from the Context's resources, and the other parts are the stored strings
     * unchanged.
     */
    public String getNowTime(Context context){
        // Starting empty means an unmatched iWeek leaves no weekday text. The output then has two
        // spaces between the day and the hour.
        String strWeek="";
        // Example: iWeek 3 selects xingqi_3, and with the other fields set the result reads day,
        // weekday, hour:minute, then the AM/PM suffix. With iWeek 0 or 8 no case matches, and no
        // exception is raised.
        switch (iWeek){
            case 1:
                strWeek=context.getString(R.string.xingqi_1);
                break;
            case 2:
                strWeek=context.getString(R.string.xingqi_2);
                break;
            case 3:
                strWeek=context.getString(R.string.xingqi_3);
                break;
            case 4:
                strWeek=context.getString(R.string.xingqi_4);
                break;
            case 5:
                strWeek=context.getString(R.string.xingqi_5);
                break;
            case 6:
                strWeek=context.getString(R.string.xingqi_6);
                break;
            case 7:
                strWeek=context.getString(R.string.xingqi_7);
                break;
        }
        return strYear+"/"+strMonth+"/"+strDay+" "+strWeek+" "+strHour+":"+strMin+" "+strTimeAPM;
    }

    public String getStrQiBengOne() {
        return strQiBengOne;
    }

    public void setStrQiBengOne(String strQiBengOne) {
        this.strQiBengOne = strQiBengOne;
    }

    public String getStrQiBengTwo() {
        return strQiBengTwo;
    }

    public void setStrQiBengTwo(String strQiBengTwo) {
        this.strQiBengTwo = strQiBengTwo;
    }

    public String getStrQiBengThree() {
        return strQiBengThree;
    }

    public void setStrQiBengThree(String strQiBengThree) {
        this.strQiBengThree = strQiBengThree;
    }

    public String getStrQiBengFour() {
        return strQiBengFour;
    }

    public void setStrQiBengFour(String strQiBengFour) {
        this.strQiBengFour = strQiBengFour;
    }

    public String getStrQiBengFive() {
        return strQiBengFive;
    }

    public void setStrQiBengFive(String strQiBengFive) {
        this.strQiBengFive = strQiBengFive;
    }

    public String getStrWorkTimeThreeStart() {
        return strWorkTimeThreeStart;
    }

    public void setStrWorkTimeThreeStart(String strWorkTimeThreeStart) {
        this.strWorkTimeThreeStart = strWorkTimeThreeStart;
    }

    public String getStrWorkTimeThreeEnd() {
        return strWorkTimeThreeEnd;
    }

    public void setStrWorkTimeThreeEnd(String strWorkTimeThreeEnd) {
        this.strWorkTimeThreeEnd = strWorkTimeThreeEnd;
    }

    public boolean isThreeAction() {
        return isThreeAction;
    }

    public void setThreeAction(boolean threeAction) {
        isThreeAction = threeAction;
    }

    public String getStrWorkTimeFourStart() {
        return strWorkTimeFourStart;
    }

    public void setStrWorkTimeFourStart(String strWorkTimeFourStart) {
        this.strWorkTimeFourStart = strWorkTimeFourStart;
    }

    public String getStrWorkTimeFourEnd() {
        return strWorkTimeFourEnd;
    }

    public void setStrWorkTimeFourEnd(String strWorkTimeFourEnd) {
        this.strWorkTimeFourEnd = strWorkTimeFourEnd;
    }

    public boolean isFourAction() {
        return isFourAction;
    }

    public void setFourAction(boolean fourAction) {
        isFourAction = fourAction;
    }

    public String getStrWorkTimeFiveStart() {
        return strWorkTimeFiveStart;
    }

    public void setStrWorkTimeFiveStart(String strWorkTimeFiveStart) {
        this.strWorkTimeFiveStart = strWorkTimeFiveStart;
    }

    public String getStrWorkTimeFiveEnd() {
        return strWorkTimeFiveEnd;
    }

    public void setStrWorkTimeFiveEnd(String strWorkTimeFiveEnd) {
        this.strWorkTimeFiveEnd = strWorkTimeFiveEnd;
    }

    public boolean isFiveAction() {
        return isFiveAction;
    }

    public void setFiveAction(boolean fiveAction) {
        isFiveAction = fiveAction;
    }

    public String getStrPinLvThreeWorkTime() {
        return strPinLvThreeWorkTime;
    }

    public void setStrPinLvThreeWorkTime(String strPinLvThreeWorkTime) {
        this.strPinLvThreeWorkTime = strPinLvThreeWorkTime;
    }

    public String getStrPinLvThreePauseTime() {
        return strPinLvThreePauseTime;
    }

    public void setStrPinLvThreePauseTime(String strPinLvThreePauseTime) {
        this.strPinLvThreePauseTime = strPinLvThreePauseTime;
    }

    public String getStrPinLvFourWorkTime() {
        return strPinLvFourWorkTime;
    }

    public void setStrPinLvFourWorkTime(String strPinLvFourWorkTime) {
        this.strPinLvFourWorkTime = strPinLvFourWorkTime;
    }

    public String getStrPinLvFourPauseTime() {
        return strPinLvFourPauseTime;
    }

    public void setStrPinLvFourPauseTime(String strPinLvFourPauseTime) {
        this.strPinLvFourPauseTime = strPinLvFourPauseTime;
    }

    public String getStrPinLvFiveWorkTime() {
        return strPinLvFiveWorkTime;
    }

    public void setStrPinLvFiveWorkTime(String strPinLvFiveWorkTime) {
        this.strPinLvFiveWorkTime = strPinLvFiveWorkTime;
    }

    public String getStrPinLvFivePauseTime() {
        return strPinLvFivePauseTime;
    }

    public void setStrPinLvFivePauseTime(String strPinLvFivePauseTime) {
        this.strPinLvFivePauseTime = strPinLvFivePauseTime;
    }

    /**
     * The flag's meaning is set by callers. Its default is false.
     */
    public boolean isFiveData() {
        return isFiveData;
    }

    public void setFiveData(boolean fiveData) {
        isFiveData = fiveData;
    }
}
