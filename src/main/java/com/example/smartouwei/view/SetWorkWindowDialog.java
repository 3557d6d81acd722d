/*
 * Shows a bottom-anchored dialog for editing a device's schedule, either as pairs of numeric
 * values typed into text boxes or as start and stop clock times with on/off switches, plus an
 * optional weekday selector. The caller first sets the show type, the week flag and one of the
 * setListenerBy methods, which store the starting values and the callback; onCreate then calls
 * initUI, which copies those values into the views and shows only the section that matches the
 * type. Tapping a time opens a hour-minute picker that writes "HH:mm APM" text back into the view.
 * On confirm, onClick checks the entered values (numbers by range, times through DataLegal) and
 * passes them with the week string to the stored listener before dismissing. updateWorkTime and
 * updatePinLvValue refresh the views later and need initUI to have run.
 */
package com.example.smartouwei.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnChangeLisener;
import com.codbking.widget.bean.DateType;
import com.callatix.smasterFitment.data.DeviceState;
import com.callatix.smasterFitment.utl.XlinkUtils;

import gicisy.aromehomes.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds every value twice: in plain fields that the setters fill before the views exist, and in
 * the views, which initUI fills from those fields. Confirm reads the views, not the fields, except
 * for the switch flags and the week string.
 */
public class SetWorkWindowDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for getSystemService, for the error message resources and as the parent context of the
     * time picker.
     */
    private Context context;
    private MyWeekSelectView myWeekSelectView;
    private ImageView m_imgOneSwitch, m_imgTwoSwitch, m_imgThreeSwitch, m_imgFourSwitch, m_imgFiveSwitch;
    private TextView m_tvTimeOneStart, m_tvTimeOneStop, m_tvTimeTwoStart, m_tvTimeTwoStop, m_tvTimeThreeStart, m_tvTimeThreeStop,
            m_tvTimeFourStart, m_tvTimeFourStop, m_tvTimeFiveStart, m_tvTimeFiveStop;
    private EditText m_edPinOneStart, m_edPinOneStop, m_edPinTwoStart, m_edPinTwoStop, m_edPinThreeStart, m_edPinThreeStop,
            m_edPinFourStart, m_edPinFourStop, m_edPinFiveStart, m_edPinFiveStop;
    private LinearLayout m_llWorkTime, m_llPinLv, m_llLast3, m_llLastWorkTime3;
    private RelativeLayout m_rlWeekSelect, m_rlWorkTime1, m_rlWorkTime2;
    /**
     * Picks which section initUI shows and which branch confirm runs. It starts empty, which
     * matches no constant, so if setShowType is never called initUI hides nothing and confirm only
     * hides the keyboard and dismisses.
     */
    private String strNowShowType = "";
    /**
     * The three time types show one, two or five rows of start and stop times with switches; each
     * row's start must not come after its stop.
     */
    public static String SHOW_TYPE_WORK_TIME_ONE = "SHOW_TYPE_WORK_TIME_ONE";//定时
    public static String SHOW_TYPE_WORK_TIME_TWO = "SHOW_TYPE_WORK_TIME_TWO";//定时
    public static String SHOW_TYPE_WORK_TIME_FIVE = "SHOW_TYPE_WORK_TIME_FIVE";//定时
    /**
     * The three pair types show one, two or five pairs of numeric values in edit boxes; the
     * single-pair type uses its own boxes in llPinLv1.
     */
    public static String SHOW_TYPE_WORK_PINLV_ONE = "SHOW_TYPE_WORK_PINLV_ONE";//频率1
    public static String SHOW_TYPE_WORK_PINLV_TWO = "SHOW_TYPE_WORK_PINLV_TWO";//频率2
    public static String SHOW_TYPE_WORK_PINLV_FIVE = "SHOW_TYPE_WORK_PINLV_FIVE";//频率5
    private SelectWeekListener selectWeekListener;
    /**
     * When true, the week row gets the "true" border and confirm reads the current state from
     * myWeekSelectView; when false, the value from setListenerByWeek or the default is sent as it
     * is.
     */
    private boolean isWeekSelect = false;
    private DoublePinLvListener doublePinListener;
    private DoubleWorkTimeListener doubleWorkListener;
    private FiveWorkTimeListener fiveWorkTimeListener;
    private FivePinLvListener fivePinLvListener;
    /**
     * Starting text for the multi-pair edit boxes. updatePinLvValue and setListenerByPinLvFive
     * fill them with the device's work and pause values, and setListenerByPinLvTwo fills only the
     * first two pairs.
     */
    private String strPinLvOneStart = "";
    private String strPinLvOneStop = "";
    private String strPinLvTwoStart = "";
    private String strPinLvTwoStop = "";
    private String strPinLvThreeStart = "";
    private String strPinLvThreeStop = "";
    private String strPinLvFourStart = "";
    private String strPinLvFourStop = "";
    private String strPinLvFiveStart = "";
    private String strPinLvFiveStop = "";
    /**
     * Edit boxes of the single-pair section, shown only for SHOW_TYPE_WORK_PINLV_ONE.
     */
    private EditText m_edPinOneStop1, m_edPinOneStart1;
    private LinearLayout m_llPinLv1;
    /**
     * Starting text for the single-pair boxes. Only updatePinLvValue sets these, so before that
     * call the boxes open empty.
     */
    private String strPinLvOneStart1 = "";
    private String strPinLvOneStop1 = "";
    /**
     * Starting text for the ten time views. DataLegal and showDatePickDialog split this text on a
     * space and read index 1, so a value without a space throws when confirmed or tapped.
     */
    private String strWorkOneStart = "";
    private String strWorkOneStop = "";
    private String strWorkTwoStart = "";
    private String strWorkTwoStop = "";
    private String strWorkThreeStart = "";
    private String strWorkThreeStop = "";
    private String strWorkFourStart = "";
    private String strWorkFourStop = "";
    private String strWorkFiveStart = "";
    private String strWorkFiveStop = "";
    /**
     * On/off flags for the five time rows. They are seeded from the device or the caller, flipped
     * by the switch images and sent unchanged to the time listeners on confirm.
     */
    private boolean isOneAction, isTwoAction, isThreeAction, isFourAction, isFiveAction;
    /**
     * Default week state of seven characters. It is passed to MyWeekSelectView in initUI and sent
     * as the first callback argument whenever isWeekSelect is false.
     */
    private String strWeekSelect = "0000000";


    /**
     * Uses the platform's default dialog theme; the overload below takes a theme resource.
     */
    public SetWorkWindowDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SetWorkWindowDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Lays out the content, then stretches the window to full width and pins it to the bottom of
     * the screen, sized to its content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_set_work_value);
        //设置窗口大小
        Window window = getWindow();
        // The attributes are changed after setContentView and written back with setAttributes so
        // they apply to the window that now holds the layout.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);

        // Runs after the layout is set because initUI looks up every view by id; before this point
        // all view fields are null.
        initUI();
    }

    /**
     * Binds views and copies the stored field values into them. Because it runs only once, in
     * onCreate, setter calls made after the dialog is first shown do not reach the views; only
     * updateWorkTime and updatePinLvValue write to them later.
     */
    private void initUI() {
        myWeekSelectView = (MyWeekSelectView) findViewById(R.id.myWeekSelectView);
        // Passes the stored week string to the selector, so setListenerByWeek has to be called
        // before the dialog is created for the selector to show it.
        myWeekSelectView.setNowWeekState(strWeekSelect);
        // Hands over the listener held at this moment. A later setSelectWeekListener call only
        // replaces the field, not the one the view already holds.
        myWeekSelectView.setSelectWeekListener(selectWeekListener);
        m_imgOneSwitch = (ImageView) findViewById(R.id.imgOneSwitch);
        m_imgTwoSwitch = (ImageView) findViewById(R.id.imgTwoSwitch);
        m_imgThreeSwitch = (ImageView) findViewById(R.id.imgThreeSwitch);
        m_imgFourSwitch = (ImageView) findViewById(R.id.imgFourSwitch);
        m_imgFiveSwitch = (ImageView) findViewById(R.id.imgFiveSwitch);
        // Each switch image shows the open or closed drawable from its flag. The same five-way
        // mapping is repeated in updateWorkTime and in the switch taps, so a new drawable has to
        // be changed in all three.
        if (isOneAction) {
            m_imgOneSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgOneSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isTwoAction) {
            m_imgTwoSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgTwoSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isThreeAction) {
            m_imgThreeSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgThreeSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isFourAction) {
            m_imgFourSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgFourSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isFiveAction) {
            m_imgFiveSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgFiveSwitch.setImageResource(R.drawable.img_time_close);
        }
        m_tvTimeOneStart = (TextView) findViewById(R.id.tvTimeOneStart);
        m_tvTimeOneStop = (TextView) findViewById(R.id.tvTimeOneStop);
        m_tvTimeTwoStart = (TextView) findViewById(R.id.tvTimeTwoStart);
        m_tvTimeTwoStop = (TextView) findViewById(R.id.tvTimeTwoStop);
        m_tvTimeThreeStart = (TextView) findViewById(R.id.tvTimeThreeStart);
        m_tvTimeThreeStop = (TextView) findViewById(R.id.tvTimeThreeStop);
        m_tvTimeFourStart = (TextView) findViewById(R.id.tvTimeFourStart);
        m_tvTimeFourStop = (TextView) findViewById(R.id.tvTimeFourStop);
        m_tvTimeFiveStart = (TextView) findViewById(R.id.tvTimeFiveStart);
        m_tvTimeFiveStop = (TextView) findViewById(R.id.tvTimeFiveStop);

        m_edPinOneStart = (EditText) findViewById(R.id.edPinOneStart);
        m_edPinOneStop = (EditText) findViewById(R.id.edPinOneStop);
        m_edPinTwoStart = (EditText) findViewById(R.id.edPinTwoStart);
        m_edPinTwoStop = (EditText) findViewById(R.id.edPinTwoStop);
        m_edPinThreeStart = (EditText) findViewById(R.id.edPinThreeStart);
        m_edPinThreeStop = (EditText) findViewById(R.id.edPinThreeStop);
        m_edPinFourStart = (EditText) findViewById(R.id.edPinFourStart);
        m_edPinFourStop = (EditText) findViewById(R.id.edPinFourStop);
        m_edPinFiveStart = (EditText) findViewById(R.id.edPinFiveStart);
        m_edPinFiveStop = (EditText) findViewById(R.id.edPinFiveStop);
        m_llWorkTime = (LinearLayout) findViewById(R.id.llWorkTime);
        m_llPinLv = (LinearLayout) findViewById(R.id.llPinLv);
        m_rlWeekSelect = (RelativeLayout) findViewById(R.id.rlWeekSelect);
        m_rlWorkTime1 = (RelativeLayout) findViewById(R.id.rlWorkTime1);
        m_rlWorkTime2 = (RelativeLayout) findViewById(R.id.rlWorkTime2);
        m_llLast3 = (LinearLayout) findViewById(R.id.llLast3);
        m_llLastWorkTime3 = (LinearLayout) findViewById(R.id.llLastWorkTime3);

        m_llPinLv1 = (LinearLayout) findViewById(R.id.llPinLv1);
        m_edPinOneStart1 = (EditText) findViewById(R.id.edPinOneStart1);
        m_edPinOneStop1 = (EditText) findViewById(R.id.edPinOneStop1);

        // Fills the time views with the stored text. The pickers and DataLegal later read it back
        // from these views, so it must already have the "HH:mm APM" form.
        m_tvTimeOneStart.setText(strWorkOneStart);
        m_tvTimeOneStop.setText(strWorkOneStop);
        m_tvTimeTwoStart.setText(strWorkTwoStart);
        m_tvTimeTwoStop.setText(strWorkTwoStop);
        m_tvTimeThreeStart.setText(strWorkThreeStart);
        m_tvTimeThreeStop.setText(strWorkThreeStop);
        m_tvTimeFourStart.setText(strWorkFourStart);
        m_tvTimeFourStop.setText(strWorkFourStop);
        m_tvTimeFiveStart.setText(strWorkFiveStart);
        m_tvTimeFiveStop.setText(strWorkFiveStop);

        // Fills the multi-pair boxes. The two-pair and five-pair sections both use the first two
        // boxes, and the five-pair section adds the three rows in llLast3.
        m_edPinOneStart.setText(strPinLvOneStart);
        m_edPinOneStop.setText(strPinLvOneStop);
        m_edPinTwoStart.setText(strPinLvTwoStart);
        m_edPinTwoStop.setText(strPinLvTwoStop);
        m_edPinThreeStart.setText(strPinLvThreeStart);
        m_edPinThreeStop.setText(strPinLvThreeStop);
        m_edPinFourStart.setText(strPinLvFourStart);
        m_edPinFourStop.setText(strPinLvFourStop);
        m_edPinFiveStart.setText(strPinLvFiveStart);
        m_edPinFiveStop.setText(strPinLvFiveStop);

        // The single-pair section gets its own text, so editing it does not change the first pair
        // of the multi-pair section.
        m_edPinOneStart1.setText(strPinLvOneStart1);
        m_edPinOneStop1.setText(strPinLvOneStop1);

        // Moves each cursor to the end of the prefilled text, so typing adds to the value instead
        // of going in front of it.
        m_edPinOneStart.setSelection(m_edPinOneStart.getText().length());
        m_edPinOneStop.setSelection(m_edPinOneStop.getText().length());
        m_edPinTwoStart.setSelection(m_edPinTwoStart.getText().length());
        m_edPinTwoStop.setSelection(m_edPinTwoStop.getText().length());

        m_edPinOneStart1.setSelection(m_edPinOneStart1.getText().length());
        m_edPinOneStop1.setSelection(m_edPinOneStop1.getText().length());

        m_edPinThreeStart.setSelection(m_edPinThreeStart.getText().length());
        m_edPinThreeStop.setSelection(m_edPinThreeStop.getText().length());
        m_edPinFourStart.setSelection(m_edPinFourStart.getText().length());
        m_edPinFourStop.setSelection(m_edPinFourStop.getText().length());
        m_edPinFiveStart.setSelection(m_edPinFiveStart.getText().length());
        m_edPinFiveStop.setSelection(m_edPinFiveStop.getText().length());

        // The border only reflects the flag set before creation; it is not updated while the
        // dialog is open.
        if (isWeekSelect) {
            m_rlWeekSelect.setBackgroundResource(R.drawable.dialog_finddevice_border_week_true);
        } else {
            m_rlWeekSelect.setBackgroundResource(R.drawable.dialog_finddevice_border_week_false);
        }

        // Exactly one section is made visible per type. For example, PINLV_FIVE shows llPinLv and
        // the extra rows in llLast3, while TIME_TWO shows llWorkTime with the first two rows
        // (rlWorkTime1 and rlWorkTime2) and hides llLastWorkTime3.
        if (strNowShowType.equals(SHOW_TYPE_WORK_PINLV_ONE)) {
            m_llPinLv1.setVisibility(View.VISIBLE);
            m_llPinLv.setVisibility(View.GONE);
            m_llWorkTime.setVisibility(View.GONE);
            m_llLast3.setVisibility(View.GONE);
        } else if (strNowShowType.equals(SHOW_TYPE_WORK_PINLV_TWO)) {
            m_llPinLv.setVisibility(View.VISIBLE);
            m_llPinLv1.setVisibility(View.GONE);
            m_llWorkTime.setVisibility(View.GONE);
            m_llLast3.setVisibility(View.GONE);
        } else if (strNowShowType.equals(SHOW_TYPE_WORK_PINLV_FIVE)) {
            m_llPinLv.setVisibility(View.VISIBLE);
            m_llPinLv1.setVisibility(View.GONE);
            m_llWorkTime.setVisibility(View.GONE);
            m_llLast3.setVisibility(View.VISIBLE);
        } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_ONE)) {
            m_llPinLv.setVisibility(View.GONE);
            m_llPinLv1.setVisibility(View.GONE);
            m_llWorkTime.setVisibility(View.VISIBLE);
            m_rlWorkTime1.setVisibility(View.VISIBLE);
            m_rlWorkTime2.setVisibility(View.GONE);
            m_llLast3.setVisibility(View.GONE);
            m_llLastWorkTime3.setVisibility(View.GONE);
        } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_TWO)) {
            m_llPinLv.setVisibility(View.GONE);
            m_llPinLv1.setVisibility(View.GONE);
            m_llWorkTime.setVisibility(View.VISIBLE);
            m_rlWorkTime1.setVisibility(View.VISIBLE);
            m_rlWorkTime2.setVisibility(View.VISIBLE);
            m_llLast3.setVisibility(View.GONE);
            m_llLastWorkTime3.setVisibility(View.GONE);
        } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_FIVE)) {
            m_llPinLv.setVisibility(View.GONE);
            m_llPinLv1.setVisibility(View.GONE);
            m_llWorkTime.setVisibility(View.VISIBLE);
            m_rlWorkTime1.setVisibility(View.VISIBLE);
            m_rlWorkTime2.setVisibility(View.VISIBLE);
            m_llLast3.setVisibility(View.GONE);
            m_llLastWorkTime3.setVisibility(View.VISIBLE);
        }

        // Confirm and a tap on the outer layout both go to onClick; the outer tap only hides the
        // soft keyboard.
        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.llParent).setOnClickListener(this);

        // Every time view opens the hour-minute picker for itself, so these views are edited by
        // tapping and not by typing.
        m_tvTimeOneStart.setOnClickListener(this);
        m_tvTimeOneStop.setOnClickListener(this);
        m_tvTimeTwoStart.setOnClickListener(this);
        m_tvTimeTwoStop.setOnClickListener(this);
        m_tvTimeThreeStart.setOnClickListener(this);
        m_tvTimeThreeStop.setOnClickListener(this);
        m_tvTimeFourStart.setOnClickListener(this);
        m_tvTimeFourStop.setOnClickListener(this);
        m_tvTimeFiveStart.setOnClickListener(this);
        m_tvTimeFiveStop.setOnClickListener(this);

        // The switch taps flip the matching flag and redraw the image right away.
        m_imgOneSwitch.setOnClickListener(this);
        m_imgTwoSwitch.setOnClickListener(this);
        m_imgThreeSwitch.setOnClickListener(this);
        m_imgFourSwitch.setOnClickListener(this);
        m_imgFiveSwitch.setOnClickListener(this);
    }

    /**
     * Must be one of the six SHOW_TYPE constants and set before the dialog is created, because
     * initUI reads it once to pick the section.
     */
    public void setShowType(String type) {
        this.strNowShowType = type;
    }

    /**
     * Read at creation for the border and on every confirm to decide whether the week selector's
     * state is used.
     */
    public void setWeekSelect(boolean isWeekSelect) {
        this.isWeekSelect = isWeekSelect;
    }

    /**
     * Callback forwarded to MyWeekSelectView; its int argument comes from that view.
     */
    public interface SelectWeekListener {
        void onSelectWeekListener(int week);
    }

    /**
     * Must be set before creation; initUI is the only place it is passed to the selector.
     */
    public void setSelectWeekListener(SelectWeekListener selectWeekListener) {
        this.selectWeekListener = selectWeekListener;
    }

    /**
     * Copies all five time rows and switch flags from the device state into the fields and the
     * views at once. It writes the views directly, so it needs onCreate to have run; if it is
     * called earlier the view fields are still null.
     */
    public void updateWorkTime(DeviceState mDeviceState) {
        strWorkOneStart = mDeviceState.getStrWorkTimeOneStart();
        strWorkOneStop = mDeviceState.getStrWorkTimeOneEnd();
        strWorkTwoStart = mDeviceState.getStrWorkTimeTwoStart();
        strWorkTwoStop = mDeviceState.getStrWorkTimeTwoEnd();
        isOneAction = mDeviceState.isOneAction();
        isTwoAction = mDeviceState.isTwoAction();
        strWorkThreeStart = mDeviceState.getStrWorkTimeThreeStart();
        strWorkThreeStop = mDeviceState.getStrWorkTimeThreeEnd();
        isThreeAction = mDeviceState.isThreeAction();
        strWorkFourStart = mDeviceState.getStrWorkTimeFourStart();
        strWorkFourStop = mDeviceState.getStrWorkTimeFourEnd();
        isFourAction = mDeviceState.isFourAction();
        strWorkFiveStart = mDeviceState.getStrWorkTimeFiveStart();
        strWorkFiveStop = mDeviceState.getStrWorkTimeFiveEnd();
        isFiveAction = mDeviceState.isFiveAction();
        // The views are written here as well as the fields, because initUI does not run again for
        // a dialog that is already showing.
        m_tvTimeOneStart.setText(strWorkOneStart);
        m_tvTimeOneStop.setText(strWorkOneStop);
        m_tvTimeTwoStart.setText(strWorkTwoStart);
        m_tvTimeTwoStop.setText(strWorkTwoStop);
        m_tvTimeThreeStart.setText(strWorkThreeStart);
        m_tvTimeThreeStop.setText(strWorkThreeStop);
        m_tvTimeFourStart.setText(strWorkFourStart);
        m_tvTimeFourStop.setText(strWorkFourStop);
        m_tvTimeFiveStart.setText(strWorkFiveStart);
        m_tvTimeFiveStop.setText(strWorkFiveStop);

        // Redraws the switch images from the new flags so they match what confirm will send.
        if (isOneAction) {
            m_imgOneSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgOneSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isTwoAction) {
            m_imgTwoSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgTwoSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isThreeAction) {
            m_imgThreeSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgThreeSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isFourAction) {
            m_imgFourSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgFourSwitch.setImageResource(R.drawable.img_time_close);
        }
        if (isFiveAction) {
            m_imgFiveSwitch.setImageResource(R.drawable.img_time_open);
        } else {
            m_imgFiveSwitch.setImageResource(R.drawable.img_time_close);
        }
    }

    /**
     * Refreshes both the multi-pair boxes and the single-pair boxes from the device state. Like
     * updateWorkTime it writes views directly and so needs the dialog to have been created.
     */
    public void updatePinLvValue(DeviceState mDeviceState) {
        // The single-pair boxes and the first multi-pair boxes are seeded from the same two
        // getters, so both sections open with the device's first work and pause values.
        strPinLvOneStart1 = mDeviceState.getStrPinLvOneWorkTime();
        strPinLvOneStop1 = mDeviceState.getStrPinLvOnePauseTime();
        strPinLvOneStart = mDeviceState.getStrPinLvOneWorkTime();
        strPinLvOneStop = mDeviceState.getStrPinLvOnePauseTime();
        strPinLvTwoStart = mDeviceState.getStrPinLvTwoWorkTime();
        strPinLvTwoStop = mDeviceState.getStrPinLvTwoPauseTime();
        strPinLvThreeStart = mDeviceState.getStrPinLvThreeWorkTime();
        strPinLvThreeStop = mDeviceState.getStrPinLvThreePauseTime();
        strPinLvFourStart = mDeviceState.getStrPinLvFourWorkTime();
        strPinLvFourStop = mDeviceState.getStrPinLvFourPauseTime();
        strPinLvFiveStart = mDeviceState.getStrPinLvFiveWorkTime();
        strPinLvFiveStop = mDeviceState.getStrPinLvFivePauseTime();

        m_edPinOneStart.setText(strPinLvOneStart);
        m_edPinOneStop.setText(strPinLvOneStop);
        m_edPinTwoStart.setText(strPinLvTwoStart);
        m_edPinTwoStop.setText(strPinLvTwoStop);
        m_edPinThreeStart.setText(strPinLvThreeStart);
        m_edPinThreeStop.setText(strPinLvThreeStop);
        m_edPinFourStart.setText(strPinLvFourStart);
        m_edPinFourStop.setText(strPinLvFourStop);
        m_edPinFiveStart.setText(strPinLvFiveStart);
        m_edPinFiveStop.setText(strPinLvFiveStop);

        m_edPinOneStart1.setText(strPinLvOneStart1);
        m_edPinOneStop1.setText(strPinLvOneStop1);
    }

    /**
     * Seeds the first two multi-pair boxes and sets the listener that confirm calls for
     * SHOW_TYPE_WORK_PINLV_TWO. Confirm calls it without a null check, so this must be set before
     * confirming in that mode.
     */
    public void setListenerByPinLvTwo(String strPinLvOneStart, String strPinLvOneStop, String strPinLvTwoStart, String strPinLvTwoStop, DoublePinLvListener doublePinListener) {
        this.strPinLvOneStart = strPinLvOneStart;
        this.strPinLvOneStop = strPinLvOneStop;
        this.strPinLvTwoStart = strPinLvTwoStart;
        this.strPinLvTwoStop = strPinLvTwoStop;
        this.doublePinListener = doublePinListener;
    }

    /**
     * Seeds all five multi-pair boxes from the device state and sets the listener confirm calls
     * for SHOW_TYPE_WORK_PINLV_FIVE. The single-pair boxes are left unchanged.
     */
    public void setListenerByPinLvFive(DeviceState mDeviceState, FivePinLvListener fivePinLvListener) {
        this.strPinLvOneStart = mDeviceState.getStrPinLvOneWorkTime();
        this.strPinLvOneStop = mDeviceState.getStrPinLvOnePauseTime();
        this.strPinLvTwoStart = mDeviceState.getStrPinLvTwoWorkTime();
        this.strPinLvTwoStop = mDeviceState.getStrPinLvTwoPauseTime();
        this.strPinLvThreeStart = mDeviceState.getStrPinLvThreeWorkTime();
        this.strPinLvThreeStop = mDeviceState.getStrPinLvThreePauseTime();
        this.strPinLvFourStart = mDeviceState.getStrPinLvFourWorkTime();
        this.strPinLvFourStop = mDeviceState.getStrPinLvFourPauseTime();
        this.strPinLvFiveStart = mDeviceState.getStrPinLvFiveWorkTime();
        this.strPinLvFiveStop = mDeviceState.getStrPinLvFivePauseTime();
        this.fivePinLvListener = fivePinLvListener;
    }

    /**
     * Seeds the first two time rows and their switch flags and sets the listener confirm calls for
     * SHOW_TYPE_WORK_TIME_TWO. Rows three to five keep their previous text.
     */
    public void setListenerByWorkTimeTwo(String strWorkOneStart, String strWorkOneStop, boolean isOneAction, String strWorkTwoStart, String strWorkTwoStop, boolean isTwoAction, DoubleWorkTimeListener doubleWorkListener) {
        this.strWorkOneStart = strWorkOneStart;
        this.strWorkOneStop = strWorkOneStop;
        this.strWorkTwoStart = strWorkTwoStart;
        this.strWorkTwoStop = strWorkTwoStop;
        this.doubleWorkListener = doubleWorkListener;
        this.isOneAction = isOneAction;
        this.isTwoAction = isTwoAction;
    }

    /**
     * Seeds all five time rows and their switch flags from the device state and sets the listener
     * confirm calls for SHOW_TYPE_WORK_TIME_FIVE.
     */
    public void setListenerByWorkTimeFive(DeviceState mDeviceState, FiveWorkTimeListener fiveWorkTimeListener) {
        this.strWorkOneStart = mDeviceState.getStrWorkTimeOneStart();
        this.strWorkOneStop = mDeviceState.getStrWorkTimeOneEnd();
        this.isOneAction = mDeviceState.isOneAction();
        this.strWorkTwoStart = mDeviceState.getStrWorkTimeTwoStart();
        this.strWorkTwoStop = mDeviceState.getStrWorkTimeTwoEnd();
        this.isTwoAction = mDeviceState.isTwoAction();
        this.strWorkThreeStart = mDeviceState.getStrWorkTimeThreeStart();
        this.strWorkThreeStop = mDeviceState.getStrWorkTimeThreeEnd();
        this.isThreeAction = mDeviceState.isThreeAction();
        this.strWorkFourStart = mDeviceState.getStrWorkTimeFourStart();
        this.strWorkFourStop = mDeviceState.getStrWorkTimeFourEnd();
        this.isFourAction = mDeviceState.isFourAction();
        this.strWorkFiveStart = mDeviceState.getStrWorkTimeFiveStart();
        this.strWorkFiveStop = mDeviceState.getStrWorkTimeFiveEnd();
        this.isFiveAction = mDeviceState.isFiveAction();
        this.fiveWorkTimeListener = fiveWorkTimeListener;
    }

    /**
     * Despite its name, this only stores the week string; it sets no listener. It must come before
     * creation to reach the selector view.
     */
    public void setListenerByWeek(String strWeekSelect) {
        this.strWeekSelect = strWeekSelect;
    }

    public void setListenerBySave() {
    }

    /**
     * Receives the week string and the two pairs exactly as typed, after each value has passed the
     * 5 to 300 check.
     */
    public interface DoublePinLvListener {
        void pinLvDoubleListener(String strWeekSelect, String pinOneStart, String pinOneStop, String pinTwoStart, String pinTwoStop);
    }

    /**
     * Receives the week string and the ten values of the five pairs as typed, after each has
     * passed the 5 to 999 check.
     */
    public interface FivePinLvListener {
        void pinLvFiveListener(String strWeekSelect, String pinOneStart, String pinOneStop, String pinTwoStart, String pinTwoStop
                , String pinThreeStart, String pinThreeStop, String pinFourStart, String pinFourStop, String pinFiveStart, String pinFiveStop);
    }

    /**
     * Receives the week string, then start text, stop text and switch flag for each of the two
     * rows, after DataLegal accepted them.
     */
    public interface DoubleWorkTimeListener {
        void timeDoubleListener(String strWeekSelect, String timeOneStart, String timeOneStop, boolean oneAction, String timeTwoStart, String timeTwoStop, boolean twoAction);
    }

    /**
     * Same layout as the two-row callback, repeated for five rows in order; the flags are the
     * current switch states even for rows the user left alone.
     */
    public interface FiveWorkTimeListener {
        void timeFiveListener(String strWeekSelect, String timeOneStart, String timeOneStop, boolean oneAction, String timeTwoStart, String timeTwoStop, boolean twoAction,
                              String timeThreeStart, String timeThreeStop, boolean threeAction, String timeFourStart, String timeFourStop, boolean fourAction,
                              String timeFiveStart, String timeFiveStop, boolean fiveAction);
    }

    /**
     * 时间设置
     */
    private void showDatePickDialog(DateType type, final TextView tvView) {
        // Parses only the hour and minute. The parse below gets the whole "HH:mm APM" text and
        // reads from its start, so the trailing part is left unread.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date nowDate = null;
        // The text before the first space is checked for a colon to decide whether there is an
        // existing time to start the picker from; empty or colon-less text opens the picker
        // without a start date.
        String timePart = tvView.getText().toString().split(" ")[0];
        // indexOf must be above 0, so a colon in the first position also counts as no time.
        if (timePart.indexOf(":") > 0) {
            //需要默认展示数据
            try {
                // On a parse error the trace is printed and nowDate stays null, so the picker
                // simply opens without a preset.
                nowDate = sdf.parse(tvView.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The picker is built on the stored context, not on this dialog, and shows over it.
        DatePickDialog dialog = new DatePickDialog(context);
        //设置上下年分限制
        dialog.setYearLimt(50);
        //设置标题
        dialog.setTitle("");
        //是否仅显示时间选择器
        dialog.setSimpleVer(true);
        //设置开始日期
        if (nowDate != null) {
            dialog.setStartDate(nowDate);
        }
        // Hands the text after the first space to the picker as its AM/PM value. The text must
        // contain a space; for example "07:30 AM" gives "AM", while "07:30" throws.
        dialog.setAPM(tvView.getText().toString().split(" ")[1]);
        dialog.setType(type);
        //设置日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeLisener(new OnChangeLisener() {
            // Writes the picked time back as hour and minute plus a space and the picker's APM
            // value, for example "07:30 PM", keeping the two-part form that DataLegal and this
            // method read.
            @Override
            public void onChanged(Date date, String APM) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String text = sdf.format(date) + " " + APM;
                tvView.setText(text);
            }
        });
        // Shown without waiting; the text view changes only when the picker reports a change.
        dialog.show();
    }

    /**
     * One handler for every clickable view bound in initUI, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping outside the inputs hides the soft keyboard for this window and leaves the
            // dialog open.
            case R.id.llParent:
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            // Validates the visible section, calls its listener, then hides the keyboard and
            // dismisses. Every failed check shows a tip and returns before the dismiss, so the
            // user can correct the input without losing it.
            case R.id.tvConfirm:
                // The selector's state is read only when the week row is in use; otherwise the
                // stored week string is sent.
                if (isWeekSelect) {
                    strWeekSelect = myWeekSelectView.getNowWeekState();
                }
                // Single pair: checked against the 5 to 300 range shown in the tip; no callback
                // follows in this branch.
                if (strNowShowType.equals(SHOW_TYPE_WORK_PINLV_ONE)) {
                    String editStart1 = m_edPinOneStart1.getText().toString();
                    String editStop1 = m_edPinOneStop1.getText().toString();
                    // Single pair: both values must be between 5 and 300 inclusive. For example, 4,
                    // 301 or an empty box shows the tip and keeps the dialog open.
                    if (editStart1.isEmpty() || editStop1.isEmpty() || Integer.parseInt(editStart1) < 5 || Integer.parseInt(editStop1) < 5) {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.work_time_error_5_300));
                        return;
                    }
                    // The upper bound is checked only after the lower one has passed, and both
                    // failures show the same message.
                    if (Integer.parseInt(editStart1) > 300 || Integer.parseInt(editStop1) > 300) {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.work_time_error_5_300));
                        return;
                    }
                } else if (strNowShowType.equals(SHOW_TYPE_WORK_PINLV_TWO)) {
                    // Two pairs are read from the shared multi-pair boxes, not from the
                    // single-pair ones.
                    String editStart1 = m_edPinOneStart.getText().toString();
                    String editStop1 = m_edPinOneStop.getText().toString();
                    String editStart2 = m_edPinTwoStart.getText().toString();
                    String editStop2 = m_edPinTwoStop.getText().toString();
                    // All isEmpty checks come before any parseInt in this chain, so short-circuit
                    // evaluation stops before an empty string is parsed.
                    if (editStart1.isEmpty() || editStop1.isEmpty() || editStart2.isEmpty() || editStop2.isEmpty()
                            || Integer.parseInt(editStart1) < 5 || Integer.parseInt(editStop1) < 5 || Integer.parseInt(editStart2) < 5 || Integer.parseInt(editStop2) < 5) {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.work_time_error_5_300));
                        return;
                    }
                    // Upper limit of 300 for the two-pair type, the same as the single-pair type.
                    if (Integer.parseInt(editStart1) > 300 || Integer.parseInt(editStop1) > 300 || Integer.parseInt(editStart2) > 300 || Integer.parseInt(editStop2) > 300) {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.work_time_error_5_300));
                        return;
                    }
                    // Passes the raw texts, not parsed numbers, so the receiver gets exactly what
                    // was typed, including any leading zeros.
                    doublePinListener.pinLvDoubleListener(strWeekSelect, editStart1, editStop1, editStart2, editStop2);
                } else if (strNowShowType.equals(SHOW_TYPE_WORK_PINLV_FIVE)) {
                    // Five pairs use the same boxes as two pairs plus the three extra rows.
                    String editStart1 = m_edPinOneStart.getText().toString();
                    String editStop1 = m_edPinOneStop.getText().toString();
                    String editStart2 = m_edPinTwoStart.getText().toString();
                    String editStop2 = m_edPinTwoStop.getText().toString();
                    String editStart3 = m_edPinThreeStart.getText().toString();
                    String editStop3 = m_edPinThreeStop.getText().toString();
                    String editStart4 = m_edPinFourStart.getText().toString();
                    String editStop4 = m_edPinFourStop.getText().toString();
                    String editStart5 = m_edPinFiveStart.getText().toString();
                    String editStop5 = m_edPinFiveStop.getText().toString();
                    // Five pairs: every one of the ten values must be given and at least 5.
                    if (editStart1.isEmpty() || editStop1.isEmpty() || editStart2.isEmpty() || editStop2.isEmpty() || editStart3.isEmpty() || editStop3.isEmpty() ||
                            editStart4.isEmpty() || editStop4.isEmpty() || editStart5.isEmpty() || editStop5.isEmpty() ||
                            Integer.parseInt(editStart1) < 5 || Integer.parseInt(editStop1) < 5 || Integer.parseInt(editStart2) < 5 || Integer.parseInt(editStop2) < 5 ||
                            Integer.parseInt(editStart3) < 5 || Integer.parseInt(editStop3) < 5 || Integer.parseInt(editStart4) < 5 || Integer.parseInt(editStop4) < 5 ||
                            Integer.parseInt(editStart5) < 5 || Integer.parseInt(editStop5) < 5) {
                        // The lower-bound failure reuses the 5 to 300 message even though this
                        // type allows values up to 999.
                        XlinkUtils.shortTips(context.getResources().getString(R.string.work_time_error_5_300));
                        return;
                    }
                    // Upper limit of 999 for the five-pair type. For example, 500 passes here but
                    // would fail in the two-pair branch.
                    if (Integer.parseInt(editStart1) > 999 || Integer.parseInt(editStop1) > 999 || Integer.parseInt(editStart2) > 999 || Integer.parseInt(editStop2) > 999
                            || Integer.parseInt(editStart3) > 999 || Integer.parseInt(editStop3) > 999 || Integer.parseInt(editStart4) > 999 || Integer.parseInt(editStop4) > 999
                            || Integer.parseInt(editStart5) > 999 || Integer.parseInt(editStop5) > 999) {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.work_time_error_5_999));
                        return;
                    }
                    // Sent in pair order, each work value followed by its pause value.
                    fivePinLvListener.pinLvFiveListener(strWeekSelect, editStart1, editStop1, editStart2, editStop2, editStart3, editStop3, editStart4, editStop4, editStart5, editStop5);
                } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_ONE)) {
                    // Time types are checked as a whole by DataLegal, which compares each shown
                    // row's start and stop.
                    String tvStart1 = "";
                    String tvStop1 = "";
                    // The one-row texts are read only after DataLegal passes; no callback follows
                    // in this branch.
                    if (DataLegal()) {
                        tvStart1 = m_tvTimeOneStart.getText().toString();
                        tvStop1 = m_tvTimeOneStop.getText().toString();
                    } else {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.start_time_end_time));
                        return;
                    }
                } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_TWO)) {
                    String tvStart1 = "";
                    String tvStop1 = "";
                    String tvStart2 = "";
                    String tvStop2 = "";
                    // For two rows DataLegal stops at the first row whose start comes after its
                    // stop.
                    if (DataLegal()) {
                        tvStart1 = m_tvTimeOneStart.getText().toString();
                        tvStop1 = m_tvTimeOneStop.getText().toString();
                        tvStart2 = m_tvTimeTwoStart.getText().toString();
                        tvStop2 = m_tvTimeTwoStop.getText().toString();
                    } else {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.start_time_end_time));
                        return;
                    }
                    // The switch flags come from the fields, which the switch taps keep in step
                    // with the images.
                    doubleWorkListener.timeDoubleListener(strWeekSelect, tvStart1, tvStop1, isOneAction, tvStart2, tvStop2, isTwoAction);
                } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_FIVE)) {
                    String tvStart1 = "";
                    String tvStop1 = "";
                    String tvStart2 = "";
                    String tvStop2 = "";
                    String tvStart3 = "";
                    String tvStop3 = "";
                    String tvStart4 = "";
                    String tvStop4 = "";
                    String tvStart5 = "";
                    String tvStop5 = "";
                    // For five rows DataLegal checks all rows before answering, so any row with
                    // malformed text still throws even if an earlier row already failed.
                    if (DataLegal()) {
                        tvStart1 = m_tvTimeOneStart.getText().toString();
                        tvStop1 = m_tvTimeOneStop.getText().toString();
                        tvStart2 = m_tvTimeTwoStart.getText().toString();
                        tvStop2 = m_tvTimeTwoStop.getText().toString();
                        tvStart3 = m_tvTimeThreeStart.getText().toString();
                        tvStop3 = m_tvTimeThreeStop.getText().toString();
                        tvStart4 = m_tvTimeFourStart.getText().toString();
                        tvStop4 = m_tvTimeFourStop.getText().toString();
                        tvStart5 = m_tvTimeFiveStart.getText().toString();
                        tvStop5 = m_tvTimeFiveStop.getText().toString();
                    } else {
                        XlinkUtils.shortTips(context.getResources().getString(R.string.start_time_end_time));
                        return;
                    }
                    // Rows are sent in order, each as start text, stop text and switch flag.
                    fiveWorkTimeListener.timeFiveListener(strWeekSelect, tvStart1, tvStop1, isOneAction, tvStart2, tvStop2, isTwoAction, tvStart3, tvStop3, isThreeAction
                            , tvStart4, tvStop4, isFourAction, tvStart5, tvStop5, isFiveAction);
                }
                // Reached only after the branch for the current type has passed its checks, or
                // when the type matches none of them.
                InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Dismiss is the last step, so the listener has already been called with the
                // values before the dialog closes.
                dismiss();
                break;
            // Each switch tap toggles only its own flag; the new state is reported on confirm, not
            // right away.
            case R.id.imgOneSwitch:
                isOneAction = !isOneAction;
                if (isOneAction) {
                    m_imgOneSwitch.setImageResource(R.drawable.img_time_open);
                } else {
                    m_imgOneSwitch.setImageResource(R.drawable.img_time_close);
                }
                break;
            case R.id.imgTwoSwitch:
                isTwoAction = !isTwoAction;
                if (isTwoAction) {
                    m_imgTwoSwitch.setImageResource(R.drawable.img_time_open);
                } else {
                    m_imgTwoSwitch.setImageResource(R.drawable.img_time_close);
                }
                break;
            case R.id.imgThreeSwitch:
                isThreeAction = !isThreeAction;
                if (isThreeAction) {
                    m_imgThreeSwitch.setImageResource(R.drawable.img_time_open);
                } else {
                    m_imgThreeSwitch.setImageResource(R.drawable.img_time_close);
                }
                break;
            case R.id.imgFourSwitch:
                isFourAction = !isFourAction;
                if (isFourAction) {
                    m_imgFourSwitch.setImageResource(R.drawable.img_time_open);
                } else {
                    m_imgFourSwitch.setImageResource(R.drawable.img_time_close);
                }
                break;
            case R.id.imgFiveSwitch:
                isFiveAction = !isFiveAction;
                if (isFiveAction) {
                    m_imgFiveSwitch.setImageResource(R.drawable.img_time_open);
                } else {
                    m_imgFiveSwitch.setImageResource(R.drawable.img_time_close);
                }
                break;
            // Every time view opens the picker in hour-minute mode and gets the picked value back
            // as text.
            case R.id.tvTimeOneStart:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeOneStart);
                break;
            case R.id.tvTimeOneStop:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeOneStop);
                break;
            case R.id.tvTimeTwoStart:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeTwoStart);
                break;
            case R.id.tvTimeTwoStop:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeTwoStop);
                break;
            case R.id.tvTimeThreeStart:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeThreeStart);
                break;
            case R.id.tvTimeThreeStop:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeThreeStop);
                break;
            case R.id.tvTimeFourStart:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeFourStart);
                break;
            case R.id.tvTimeFourStop:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeFourStop);
                break;
            case R.id.tvTimeFiveStart:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeFiveStart);
                break;
            case R.id.tvTimeFiveStop:
                showDatePickDialog(DateType.TYPE_HM, m_tvTimeFiveStop);
                break;
        }
    }

    /**
     * Returns false if any shown row's start comes after its stop; any type that is not a time
     * type returns true. Each text is split into "HH:mm" and an AM/PM part, and the hour and
     * minute are parsed as integers, so a text without a space or a colon throws instead of
     * returning false.
     */
    private boolean DataLegal() {
        // One row: the same comparison is repeated below for two and five rows.
        if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_ONE)) {
            //定时1的  开始时间需要早于终止时间
            String[] strOneStart = m_tvTimeOneStart.getText().toString().split(" ")[0].split(":");
            // Index 0 of the space split is the clock part and index 1 the AM/PM part; splitting
            // the clock part on ":" gives hour and minute.
            String[] strOneStop = m_tvTimeOneStop.getText().toString().split(" ")[0].split(":");
            String apmStart = m_tvTimeOneStart.getText().toString().split(" ")[1];
            String apmStop = m_tvTimeOneStop.getText().toString().split(" ")[1];
            // Hours are compared as written within the same period, for example 08 against 11.
            int startClock = Integer.parseInt(strOneStart[0]);
            int startMin = Integer.parseInt(strOneStart[1]);
            int endClock = Integer.parseInt(strOneStop[0]);
            int endMin = Integer.parseInt(strOneStop[1]);
            // The comparison is case-insensitive. Within one period the hour decides first and the
            // minute only when the hours are equal; for example "08:30 AM" to "08:15 AM" has equal
            // hours and 30 > 15, so it returns false, while "08:15 AM" to "08:15 AM" passes
            // because equal times are allowed.
            if (apmStart.equalsIgnoreCase(apmStop)) {
                if (startClock != endClock) {
                    if (startClock > endClock) {
                        return false;
                    }
                } else {
                    if (startMin > endMin) {
                        return false;
                    }
                }
            } else {
                // Across periods only a PM start fails: "11:00 PM" to "01:00 AM" returns false,
                // while "10:00 AM" to "02:00 PM" passes. Any period text other than "pm" counts as
                // the earlier one.
                if (apmStart.equalsIgnoreCase("pm")) {
                    return false;
                }
            }


        } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_TWO)) {
            //定时2的 两组时间设定标准同上，每组开始时间需要早于终止时间
            String[] strOneStart = m_tvTimeOneStart.getText().toString().split(" ")[0].split(":");
            // Both rows are parsed before either is compared, so malformed text in row two throws
            // even if row one would fail.
            String[] strOneStop = m_tvTimeOneStop.getText().toString().split(" ")[0].split(":");
            String apmStart = m_tvTimeOneStart.getText().toString().split(" ")[1];
            String apmStop = m_tvTimeOneStop.getText().toString().split(" ")[1];
            int startClock = Integer.parseInt(strOneStart[0]);
            int startMin = Integer.parseInt(strOneStart[1]);
            int endClock = Integer.parseInt(strOneStop[0]);
            int endMin = Integer.parseInt(strOneStop[1]);

            String[] strTwoStart = m_tvTimeTwoStart.getText().toString().split(" ")[0].split(":");
            String[] strTwoStop = m_tvTimeTwoStop.getText().toString().split(" ")[0].split(":");
            String apmStart2 = m_tvTimeTwoStart.getText().toString().split(" ")[1];
            String apmStop2 = m_tvTimeTwoStop.getText().toString().split(" ")[1];
            int startClock2 = Integer.parseInt(strTwoStart[0]);
            int startMin2 = Integer.parseInt(strTwoStart[1]);
            int endClock2 = Integer.parseInt(strTwoStop[0]);
            int endMin2 = Integer.parseInt(strTwoStop[1]);

            // Row one is checked first and returns at once on failure; row two is checked only if
            // row one passes.
            if (apmStart.equalsIgnoreCase(apmStop)) {
                if (startClock != endClock) {
                    if (startClock > endClock) {
                        return false;
                    }
                } else {
                    if (startMin > endMin) {
                        return false;
                    }
                }
            } else {
                if (apmStart.equalsIgnoreCase("pm")) {
                    return false;
                }
            }

            // Same rule for row two. Reaching the end of this branch falls through to the final
            // true.
            if (apmStart2.equalsIgnoreCase(apmStop2)) {
                if (startClock2 != endClock2) {
                    if (startClock2 > endClock2) {
                        return false;
                    }
                } else {
                    if (startMin2 > endMin2) {
                        return false;
                    }
                }
            } else {
                if (apmStart2.equalsIgnoreCase("pm")) {
                    return false;
                }
            }
        } else if (strNowShowType.equals(SHOW_TYPE_WORK_TIME_FIVE)) {
            //五组时间各自检查开始时间是否早于终止时间
            boolean isLegal = true;
            // Unlike the two-row branch, this one records failures in isLegal and checks every
            // row, so all five texts are parsed on every confirm.
            String[] strOneStart = m_tvTimeOneStart.getText().toString().split(" ")[0].split(":");
            String[] strOneStop = m_tvTimeOneStop.getText().toString().split(" ")[0].split(":");
            String apmStart = m_tvTimeOneStart.getText().toString().split(" ")[1];
            String apmStop = m_tvTimeOneStop.getText().toString().split(" ")[1];
            int startClock = Integer.parseInt(strOneStart[0]);
            int startMin = Integer.parseInt(strOneStart[1]);
            int endClock = Integer.parseInt(strOneStop[0]);
            int endMin = Integer.parseInt(strOneStop[1]);
            // Same period: hour first, then minute; a different period fails only for a PM start,
            // exactly as in the one-row rule.
            if (apmStart.equalsIgnoreCase(apmStop)) {
                if (startClock != endClock) {
                    if (startClock > endClock) {
                        isLegal = false;
                    }
                } else {
                    if (startMin > endMin) {
                        isLegal = false;
                    }
                }
            } else {
                if (apmStart.equalsIgnoreCase("pm")) {
                    isLegal = false;
                }
            }

            String[] strTwoStart = m_tvTimeTwoStart.getText().toString().split(" ")[0].split(":");
            String[] strTwoStop = m_tvTimeTwoStop.getText().toString().split(" ")[0].split(":");
            String apmStart2 = m_tvTimeTwoStart.getText().toString().split(" ")[1];
            String apmStop2 = m_tvTimeTwoStop.getText().toString().split(" ")[1];
            int startClock2 = Integer.parseInt(strTwoStart[0]);
            int startMin2 = Integer.parseInt(strTwoStart[1]);
            int endClock2 = Integer.parseInt(strTwoStop[0]);
            int endMin2 = Integer.parseInt(strTwoStop[1]);
            if (apmStart2.equalsIgnoreCase(apmStop2)) {
                if (startClock2 != endClock2) {
                    if (startClock2 > endClock2) {
                        isLegal = false;
                    }
                } else {
                    if (startMin2 > endMin2) {
                        isLegal = false;
                    }
                }
            } else {
                if (apmStart2.equalsIgnoreCase("pm")) {
                    isLegal = false;
                }
            }


            String[] strThreeStart = m_tvTimeThreeStart.getText().toString().split(" ")[0].split(":");
            String[] strThreeStop = m_tvTimeThreeStop.getText().toString().split(" ")[0].split(":");
            String apmStart3 = m_tvTimeThreeStart.getText().toString().split(" ")[1];
            String apmStop3 = m_tvTimeThreeStop.getText().toString().split(" ")[1];
            int startClock3 = Integer.parseInt(strThreeStart[0]);
            int startMin3 = Integer.parseInt(strThreeStart[1]);
            int endClock3 = Integer.parseInt(strThreeStop[0]);
            int endMin3 = Integer.parseInt(strThreeStop[1]);
            if (apmStart3.equalsIgnoreCase(apmStop3)) {
                if (startClock3 != endClock3) {
                    if (startClock3 > endClock3) {
                        isLegal = false;
                    }
                } else {
                    if (startMin3 > endMin3) {
                        isLegal = false;
                    }
                }
            } else {
                if (apmStart3.equalsIgnoreCase("pm")) {
                    isLegal = false;
                }
            }


            String[] strFourStart = m_tvTimeFourStart.getText().toString().split(" ")[0].split(":");
            String[] strFourStop = m_tvTimeFourStop.getText().toString().split(" ")[0].split(":");
            String apmStart4 = m_tvTimeFourStart.getText().toString().split(" ")[1];
            String apmStop4 = m_tvTimeFourStop.getText().toString().split(" ")[1];
            int startClock4 = Integer.parseInt(strFourStart[0]);
            int startMin4 = Integer.parseInt(strFourStart[1]);
            int endClock4 = Integer.parseInt(strFourStop[0]);
            int endMin4 = Integer.parseInt(strFourStop[1]);
            if (apmStart4.equalsIgnoreCase(apmStop4)) {
                if (startClock4 != endClock4) {
                    if (startClock4 > endClock4) {
                        isLegal = false;
                    }
                } else {
                    if (startMin4 > endMin4) {
                        isLegal = false;
                    }
                }
            } else {
                if (apmStart4.equalsIgnoreCase("pm")) {
                    isLegal = false;
                }
            }


            String[] strFiveStart = m_tvTimeFiveStart.getText().toString().split(" ")[0].split(":");
            String[] strFiveStop = m_tvTimeFiveStop.getText().toString().split(" ")[0].split(":");
            String apmStart5 = m_tvTimeFiveStart.getText().toString().split(" ")[1];
            String apmStop5 = m_tvTimeFiveStop.getText().toString().split(" ")[1];
            int startClock5 = Integer.parseInt(strFiveStart[0]);
            int startMin5 = Integer.parseInt(strFiveStart[1]);
            int endClock5 = Integer.parseInt(strFiveStop[0]);
            int endMin5 = Integer.parseInt(strFiveStop[1]);
            if (apmStart5.equalsIgnoreCase(apmStop5)) {
                if (startClock5 != endClock5) {
                    if (startClock5 > endClock5) {
                        isLegal = false;
                    }
                } else {
                    if (startMin5 > endMin5) {
                        isLegal = false;
                    }
                }
            } else {
                if (apmStart5.equalsIgnoreCase("pm")) {
                    isLegal = false;
                }
            }
            // True only if none of the five rows cleared isLegal.
            return isLegal;
        }
        // Reached by the passing one-row and two-row cases and by every type that has no time
        // rows.
        return true;
    }
}
