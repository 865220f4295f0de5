package com.cytalio.blekey.bean;

/**
 * The answer to one command: ret and code tell success (code 0) or the failure (a negative
 * ErrorCode), and obj carries what the command read, when it reads something.
 */
public class Result<T> {
	/**
	 * True only with code 0. With no connection, every command answers code -4103 and msg
	 * "Unconnect ble".
	 */
	private boolean ret;
	private int code;
	private String msg;
	private T obj;

	public Result(boolean ret, int code, String msg) {
		this.ret = ret;
		this.code = code;
		this.msg = msg;
	}

	public Result(boolean ret, int code, String msg, T obj) {
		this(ret, code, msg);
		this.obj = obj;
	}

	public boolean isRet() {
		return ret;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getObj() {
		return obj;
	}
}
