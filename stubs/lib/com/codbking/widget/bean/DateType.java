// Replaces the codbking date/time picker library, which no registry serves: written from the app's two callers.
package com.codbking.widget.bean;

/**
 * Part of the small replacement of the codbking date picker library (see DatePickDialog).
 * TYPE_HM: hours and minutes.
 */
public enum DateType {
	TYPE_HM
}
