package com.cytalio.blekey.bean;

import java.util.Date;
import java.util.List;

/**
 * A date range, of which only the dates are used, with its daily time windows.
 */
public class DateSection {
	private Date from;
	private Date to;
	/**
	 * A null list stands for the whole day: both setUserKey and setUserKey4 send 0-235959 for it.
	 */
	private List<TimeSection> times;

	public DateSection(Date from, Date to, List<TimeSection> times) {
		this.from = from;
		this.to = to;
		this.times = times;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	public List<TimeSection> getTimes() {
		return times;
	}
}
