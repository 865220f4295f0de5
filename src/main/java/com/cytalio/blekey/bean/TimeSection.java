package com.cytalio.blekey.bean;

import java.util.Date;

/**
 * A daily time window; only the time of day of each Date is used.
 */
public class TimeSection {
	/**
	 * When to's time of day is before from's, the window runs past midnight. 22:00-06:30 is sent
	 * as 220000-235959 and 0-63000.
	 */
	private Date from;
	private Date to;

	public TimeSection(Date from, Date to) {
		this.from = from;
		this.to = to;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}
}
