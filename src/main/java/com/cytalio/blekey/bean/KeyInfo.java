/*
 * Holds the values reported for one key. Its long constructor turns raw protocol fields into typed
 * ones: separate date-time parts become a Date, a numeric mode becomes a KeyMode, and an integer
 * voltage in hundredths becomes a float.
 */
package com.cytalio.blekey.bean;

import java.util.Calendar;
import java.util.Date;

public class KeyInfo {
	//KEY的编号 
	private String keyId;
	//设备号
	private int device;
	//固件版本
	private int protocol;
	//系统时间
	private Date time;
	//KEY版本
	private int ver;
	//KEY类型 
	private KeyMode mode;
	//KEY签名
	private String sign;
	//是否在黑名单 
	private boolean blocklistflag;
	//电压
	private float voltage;
	//在线还是离线 
	private boolean online;
	//key支持的种类 
	private int keytype;
	
	public KeyInfo() {
		
	}

	/**
	 * Takes the month as 1 to 12 and the voltage in hundredths. An unknown mode code leaves mode
	 * null instead of failing.
	 */
	public KeyInfo(String keyId, int device, int protocol, int yyyy, int MM, int dd,
			int HH, int mm, int ss, int ver, int mode, String sign, boolean blocklistflag,
			int voltage,boolean online,int keytype) {
		this.keyId = keyId;
		this.device = device;
		this.protocol = protocol;
		
		// The Calendar uses the default time zone, so the same fields give another instant on a
		// machine set to a different zone. It is lenient, so out-of-range parts roll over: dd=32
		// with MM=1 gives February 1.
		Calendar cal=Calendar.getInstance();
		//月份值从0开，0代表1月 
		cal.set(yyyy,MM-1,dd,HH,mm,ss);
		// set() leaves milliseconds untouched. Without this line the time would carry the
		// milliseconds of the moment getInstance ran, and two identical readings would not compare
		// equal.
		cal.set(Calendar.MILLISECOND, 0);
		this.time = cal.getTime();
		this.ver = ver;
		this.mode = KeyMode.valueOf(mode);
		this.sign = sign;
		this.blocklistflag = blocklistflag;
		//将获取到的电压*。0.01 int    获取到的是float  例如：330 => 3.3
		this.voltage = (float)(voltage*1.0/100) ;
		this.online = online;
		this.keytype = keytype;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public KeyMode getMode() {
		return mode;
	}

	public void setMode(KeyMode mode) {
		this.mode = mode;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * This getter and isBlocklistflag return the same field.
	 */
	public boolean getBlocklistflag() {
		return blocklistflag;
	}

	public void setBlocklistflag(boolean blocklistflag) {
		this.blocklistflag = blocklistflag;
	}
	
	public boolean isBlocklistflag() {
		return blocklistflag;
	}

	public float getVoltage() {
		return voltage;
	}

	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public int getKeytype() {
		return keytype;
	}

	public void setKeytype(int keytype) {
		this.keytype = keytype;
	}

	
	
}
