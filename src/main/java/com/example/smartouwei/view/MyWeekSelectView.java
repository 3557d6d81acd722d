/*
 * Seven-day toggle strip: this LinearLayout inflates R.layout.week_view, and each of its seven
 * TextViews keeps its on/off state as a Boolean tag rather than in a field. A tap flips a tag, and
 * a SetWorkWindowDialog.SelectWeekListener is told the day's position 1–7 only when that day turns
 * on. setNowWeekState and getNowWeekState convert between the tags and a seven-character string of
 * '1' and '0'. After every change, updateShowBg redraws all backgrounds so that adjacent selected
 * days look joined. Both constructors run initUI, which must set the tags before any click or
 * getter, since every reader casts the tag to Boolean.
 */
package com.example.smartouwei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gicisy.aromehomes.R;

public class MyWeekSelectView extends LinearLayout{
	private Context context;
	/**
	 * The seven day cells in string order: m_tv1 matches character 0 of the state string and
	 * R.id.tv1, m_tv7 matches character 6 and R.id.tv7, and each cell's tag is its selected flag.
	 */
	private TextView m_tv1,m_tv2,m_tv3,m_tv4,m_tv5,m_tv6,m_tv7;
	private SetWorkWindowDialog.SelectWeekListener selectWeekListener;
	
	/**
	 * One listener is shared by all seven cells; the clicked view's id decides which day number is
	 * reported.
	 */
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean wasSelected = (Boolean) v.getTag();
			// Only a cell going from off to on is reported; switching a day off updates the tag
			// and the drawing but calls no listener, so the listener never learns of a
			// deselection.
			if (!wasSelected) {
				if (null != selectWeekListener) {
					switch (v.getId()) {
					case R.id.tv1:
						selectWeekListener.onSelectWeekListener(1);
						break;
					case R.id.tv2:
						selectWeekListener.onSelectWeekListener(2);
						break;
					case R.id.tv3:
						selectWeekListener.onSelectWeekListener(3);
						break;
					case R.id.tv4:
						selectWeekListener.onSelectWeekListener(4);
						break;
					case R.id.tv5:
						selectWeekListener.onSelectWeekListener(5);
						break;
					case R.id.tv6:
						selectWeekListener.onSelectWeekListener(6);
						break;
					case R.id.tv7:
						selectWeekListener.onSelectWeekListener(7);
						break;

					default:
						break;
					}
				}
				
			}
			// The flip happens after the callback, then every cell is redrawn, because a change in
			// one cell alters the joined look of its neighbours.
			v.setTag(!wasSelected);
			updateShowBg();
		}
	};
	
	public void setSelectWeekListener(SetWorkWindowDialog.SelectWeekListener selectWeekListener) {
		this.selectWeekListener = selectWeekListener;
	}
	
	/**
	 * 
	* 描述：设置启动时候闹钟显示
	* @param nowWeek eg：1000000  星期一闹钟开启 
	 */
	public void setNowWeekState(String nowWeek) {
		// Reads one character per day, with '1' meaning on and anything else off; for example
		// "1000001" turns on m_tv1 and m_tv7. The string needs at least seven characters or
		// substring throws, and a null argument throws too.
		boolean tv1State,tv2State,tv3State,tv4State,tv5State,tv6State,tv7State;
		tv1State = nowWeek.substring(0,1).equals("1");
		tv2State = nowWeek.substring(1,2).equals("1");
		tv3State = nowWeek.substring(2,3).equals("1");
		tv4State = nowWeek.substring(3,4).equals("1");
		tv5State = nowWeek.substring(4,5).equals("1");
		tv6State = nowWeek.substring(5,6).equals("1");
		// The last cell takes the whole remainder, so with a longer string such as "00000011" the
		// seventh day stays off, because "11" is not "1".
		tv7State = nowWeek.substring(6).equals("1");
		
		m_tv1.setTag(tv1State);
		m_tv2.setTag(tv2State);
		m_tv3.setTag(tv3State);
		m_tv4.setTag(tv4State);
		m_tv5.setTag(tv5State);
		m_tv6.setTag(tv6State);
		m_tv7.setTag(tv7State);
		
		updateShowBg();
	}
	
	/**
	 * Inverse of setNowWeekState: it builds the string in cell order, so with only m_tv2 and m_tv3
	 * on it returns "0110000".
	 */
	public String getNowWeekState () {
		boolean tv1State,tv2State,tv3State,tv4State,tv5State,tv6State,tv7State;
		tv1State = (Boolean) m_tv1.getTag();
		tv2State = (Boolean) m_tv2.getTag();
		tv3State = (Boolean) m_tv3.getTag();
		tv4State = (Boolean) m_tv4.getTag();
		tv5State = (Boolean) m_tv5.getTag();
		tv6State = (Boolean) m_tv6.getTag();
		tv7State = (Boolean) m_tv7.getTag();
		return (tv1State?"1":"0")+(tv2State?"1":"0")+(tv3State?"1":"0")
				+(tv4State?"1":"0")+(tv5State?"1":"0")+(tv6State?"1":"0")+(tv7State?"1":"0");
	}

	public MyWeekSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		// Attaching the inflated children to this layout is what lets initUI find them with
		// findViewById.
		LayoutInflater.from(context).inflate(R.layout.week_view, this, true);
		initUI();
	}
	public MyWeekSelectView(Context context) {
		super(context);
		this.context =context;
		LayoutInflater.from(context).inflate(R.layout.week_view, this, true);
		initUI();
	}
	private void initUI() {
		m_tv1 = (TextView) findViewById(R.id.tv1);
		m_tv2 = (TextView) findViewById(R.id.tv2);
		m_tv3 = (TextView) findViewById(R.id.tv3);
		m_tv4 = (TextView) findViewById(R.id.tv4);
		m_tv5 = (TextView) findViewById(R.id.tv5);
		m_tv6 = (TextView) findViewById(R.id.tv6);
		m_tv7 = (TextView) findViewById(R.id.tv7);
		
		// Every cell starts off, so the click handler and getNowWeekState can cast the tag even if
		// setNowWeekState is never called.
		m_tv1.setTag(false);
		m_tv2.setTag(false);
		m_tv3.setTag(false);
		m_tv4.setTag(false);
		m_tv5.setTag(false);
		m_tv6.setTag(false);
		m_tv7.setTag(false);
		
		m_tv1.setOnClickListener(viewClickListener);
		m_tv2.setOnClickListener(viewClickListener);
		m_tv3.setOnClickListener(viewClickListener);
		m_tv4.setOnClickListener(viewClickListener);
		m_tv5.setOnClickListener(viewClickListener);
		m_tv6.setOnClickListener(viewClickListener);
		m_tv7.setOnClickListener(viewClickListener);
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		int totalHeight = getHeight();
		int totalWidth = getWidth();
		int itemWidth = totalWidth/7;
		
	}
	
	/**
	 * Chooses each selected cell's background from its neighbours: both on gives img_week_connent,
	 * neither gives img_week_dan, only the left one gives img_week_right, only the right one gives
	 * img_week_left. An unselected cell gets img_week_null. m_tv1 treats m_tv7 as its left
	 * neighbour, which wraps the week.
	 */
	private void updateShowBg()
	{
		boolean tv1State,tv2State,tv3State,tv4State,tv5State,tv6State,tv7State;
		tv7State = (Boolean) m_tv7.getTag();
		tv1State = (Boolean) m_tv1.getTag();
		tv2State = (Boolean) m_tv2.getTag();
		tv3State = (Boolean) m_tv3.getTag();
		tv4State = (Boolean) m_tv4.getTag();
		tv5State = (Boolean) m_tv5.getTag();
		tv6State = (Boolean) m_tv6.getTag();
		
		// m_tv7 checks only m_tv1 as a right neighbour: with both on it gets img_week_left, which
		// pairs with m_tv1's img_week_right when m_tv2 is off.
		if (tv7State) {
			if (tv1State) {
				m_tv7.setBackgroundResource(R.drawable.img_week_left);
			}
			else {
				m_tv7.setBackgroundResource(R.drawable.img_week_dan);
			}
		}
		else {
			m_tv7.setBackgroundResource(R.drawable.img_week_null);
		}
		
		if (tv1State) {
			if (tv7State && tv2State) {
				m_tv1.setBackgroundResource(R.drawable.img_week_connent);
			}
			else if (!tv7State && !tv2State) {
				m_tv1.setBackgroundResource(R.drawable.img_week_dan);
			}
			else if (tv7State && !tv2State) {
				m_tv1.setBackgroundResource(R.drawable.img_week_right);
			}
			else if (!tv7State && tv2State) {
				m_tv1.setBackgroundResource(R.drawable.img_week_left);
			}
		}else {
			m_tv1.setBackgroundResource(R.drawable.img_week_null);
		}
		
		if (tv2State) {
			if (tv1State && tv3State) {
				m_tv2.setBackgroundResource(R.drawable.img_week_connent);
			}
			else if (!tv1State && !tv3State) {
				m_tv2.setBackgroundResource(R.drawable.img_week_dan);
			}
			else if (tv1State && !tv3State) {
				m_tv2.setBackgroundResource(R.drawable.img_week_right);
			}
			else if (!tv1State && tv3State) {
				m_tv2.setBackgroundResource(R.drawable.img_week_left);
			}
		}else {
			m_tv2.setBackgroundResource(R.drawable.img_week_null);
		}
		
		if (tv3State) {
			if (tv2State && tv4State) {
				m_tv3.setBackgroundResource(R.drawable.img_week_connent);
			}
			else if (!tv2State && !tv4State) {
				m_tv3.setBackgroundResource(R.drawable.img_week_dan);
			}
			else if (tv2State && !tv4State) {
				m_tv3.setBackgroundResource(R.drawable.img_week_right);
			}
			else if (!tv2State && tv4State) {
				m_tv3.setBackgroundResource(R.drawable.img_week_left);
			}
		}else {
			m_tv3.setBackgroundResource(R.drawable.img_week_null);
		}
		
		if (tv4State) {
			if (tv3State && tv5State) {
				m_tv4.setBackgroundResource(R.drawable.img_week_connent);
			}
			else if (!tv3State && !tv5State) {
				m_tv4.setBackgroundResource(R.drawable.img_week_dan);
			}
			else if (tv3State && !tv5State) {
				m_tv4.setBackgroundResource(R.drawable.img_week_right);
			}
			else if (!tv3State && tv5State) {
				m_tv4.setBackgroundResource(R.drawable.img_week_left);
			}
		}else {
			m_tv4.setBackgroundResource(R.drawable.img_week_null);
		}
		
		if (tv5State) {
			if (tv4State && tv6State) {
				m_tv5.setBackgroundResource(R.drawable.img_week_connent);
			}
			else if (!tv4State && !tv6State) {
				m_tv5.setBackgroundResource(R.drawable.img_week_dan);
			}
			else if (tv4State && !tv6State) {
				m_tv5.setBackgroundResource(R.drawable.img_week_right);
			}
			else if (!tv4State && tv6State) {
				m_tv5.setBackgroundResource(R.drawable.img_week_left);
			}
		}else {
			m_tv5.setBackgroundResource(R.drawable.img_week_null);
		}
		
		// m_tv6 checks only m_tv5, so it shows img_week_right or img_week_dan whatever m_tv7's
		// state; for example, with m_tv5, m_tv6 and m_tv7 all on it gets img_week_right.
		if (tv6State) {
			if (tv5State) {
				m_tv6.setBackgroundResource(R.drawable.img_week_right);
			}
			else {
				m_tv6.setBackgroundResource(R.drawable.img_week_dan);
			}
		}
		else {
			m_tv6.setBackgroundResource(R.drawable.img_week_null);
		}
	}

}
