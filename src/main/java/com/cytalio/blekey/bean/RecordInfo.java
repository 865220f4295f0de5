/*
 * Holds one log record read back from a lock: command, flag, lock id, time, status, input value
 * and an extra flag. The 12-argument constructor builds the time from separate date parts. The
 * 6-argument one takes a Date directly and leaves flag1 at 0.
 */
package com.cytalio.blekey.bean;

import java.util.Calendar;
import java.util.Date;

public class RecordInfo {
	//命令码
	private int cmd;
	//记录flag
	private int flag;
	//锁Id
	private String lockid;
	//时间
	private Date time;
	//门状态  cmd为255字段为厂商id
	private int status;
	//键盘输入的密码/指纹/电键/key
	private int finger;
	//当cmd为255时有效
	private int flag1;
	
	public RecordInfo(){}
	
	/**
	 * Stores the given Date object itself, so a caller who later mutates it changes this record's
	 * time.
	 */
	public RecordInfo(int cmd, int flag, String lockid, Date time, int status, int finger) {
		this.cmd = cmd;
		this.flag = flag;
		this.lockid = lockid;
		this.time = time;
		this.status = status;
		this.finger = finger;
	}
	
	public RecordInfo(int cmd, int flag, String lockid, int yyyy, int MM, int dd,
			int HH, int mm, int ss, int status, int finger, int flag1) {
		this.cmd = cmd;
		this.flag = flag;
		this.lockid = lockid;
		
		// Uses the default time zone and a lenient Calendar, so MM=12 becomes month index 11 and
		// out-of-range parts roll over into the next field.
		Calendar cal=Calendar.getInstance();
		// Month is taken as 1-based, so subtract one; milliseconds are cleared, since Calendar.set
		// leaves them untouched.
		cal.set(yyyy,MM-1,dd,HH,mm,ss);
		cal.set(Calendar.MILLISECOND, 0);
		this.time = cal.getTime();
		
		this.status = status;
		this.finger = finger;
		this.flag1 = flag1;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLockid() {
		return lockid;
	}

	public void setLockid(String lockid) {
		this.lockid = lockid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFinger() {
		return finger;
	}

	public void setFinger(int finger) {
		this.finger = finger;
	}

	public int getFlag1() {
		return flag1;
	}

	public void setFlag1(int flag1) {
		this.flag1 = flag1;
	}
	
}
