// Replaces the codbking date/time picker library, which no registry serves: written from the app's two callers.
package com.codbking.widget;

import java.util.Date;

/**
 * Part of the small replacement of the codbking date picker library (see DatePickDialog).
 * The picked time comes as a Date whose hour is on the 12-hour scale (0-11), with "am"/"pm" apart.
 */
public interface OnChangeLisener {
	void onChanged(Date date, String AMPM);
}
