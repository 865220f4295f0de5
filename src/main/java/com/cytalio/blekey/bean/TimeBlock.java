package com.cytalio.blekey.bean;

import java.util.List;

/**
 * Six numbers as the key takes them: a date range (year, month, day to year, month, day) whose
 * daily windows are in times, or one window (hour, minute, second to hour, minute, second).
 */
public class TimeBlock {
	private int from1, from2, from3;
	private int to1, to2, to3;
	/**
	 * Read from date blocks only. The tests call windows() on date blocks.
	 */
	private List<TimeBlock> times;

	public TimeBlock(int from1, int from2, int from3, int to1, int to2, int to3) {
		this.from1 = from1;
		this.from2 = from2;
		this.from3 = from3;
		this.to1 = to1;
		this.to2 = to2;
		this.to3 = to3;
	}

	/**
	 * The start as one number that orders like the date or time, e.g. 2021-03-05 gives 20210305.
	 */
	public int getFrom() {
		// Each of from2 and from3 must be 0..99 for the number to order. 22:00:00 gives 220000,
		// and 00:00:00 gives 0.
		return from1 * 10000 + from2 * 100 + from3;
	}

	public int getTo() {
		// Same encoding for the end: 23:59:59 gives 235959.
		return to1 * 10000 + to2 * 100 + to3;
	}

	public List<TimeBlock> getTimes() {
		return times;
	}

	public void setTimes(List<TimeBlock> times) {
		this.times = times;
	}
}
