/*
 * Pairs one lock id with the index of a time block. The no-argument constructor leaves the id null
 * and the index 0.
 */
package com.cytalio.blekey.bean;

public class LockInfo4 {
	//锁Id
	private String lockId;
	//时段数组的枚举值
	private int timeId;
	
	public LockInfo4(){}
	
	public LockInfo4(String lockId,int timeId){
		this.lockId = lockId;
		this.timeId = timeId;
	}

	public String getLockId() {
		return lockId;
	}

	public void setLockId(String lockId) {
		this.lockId = lockId;
	}

	public int getTimeId() {
		return timeId;
	}

	public void setTimeId(int timeId) {
		this.timeId = timeId;
	}
	
}
