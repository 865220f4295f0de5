/*
 * Groups an integer guard id with the lock ids and fingerprint ids it applies to, plus a
 * time-block index. The lists are kept by reference, so later changes to a passed list show
 * through here.
 */
package com.cytalio.blekey.bean;

import java.util.ArrayList;
import java.util.List;

public class LockInfo {
	private int guardId;
	//指纹
	private List<Integer> fingerIds = new ArrayList<Integer>();
	//锁Id
	private List<String> lockIds = new ArrayList<String>();
	//时间段枚举值
	private int timeBlockIndex;

	/**
	 * The time-block index defaults to 0. fingerIds is replaced by the argument, which may be
	 * null.
	 */
	public LockInfo(int guardId,List<String> lockIds,List<Integer> fingerIds){
		this.guardId = guardId;
		this.lockIds = lockIds;
		this.timeBlockIndex = 0;
		this.fingerIds = fingerIds;
	}
	public LockInfo(int guardId,List<String> lockIds,List<Integer> fingerIds,int timeBlockIndex){
		this.guardId = guardId;
		this.lockIds = lockIds;
		this.timeBlockIndex = timeBlockIndex;
		this.fingerIds = fingerIds;
	}
	/**
	 * Leaves fingerIds as the empty list from its initializer, not null.
	 */
	public LockInfo(int guardId,List<String> lockIds){
		this.guardId = guardId;
		this.lockIds = lockIds;
		this.timeBlockIndex = 0;
	}
	

	
	public int getGuardId() {
		return guardId;
	}

	public void setGuardId(int guardId) {
		this.guardId = guardId;
	}

	public List<Integer> getFingerIds() {
		return fingerIds;
	}

	public void setFingerIds(List<Integer> fingerIds) {
		this.fingerIds = fingerIds;
	}
	
	public List<String> getLockIds() {
		return lockIds;
	}

	public void setLockIds(List<String> lockIds) {
		this.lockIds = lockIds;
	}

	public int getTimeBlockIndex() {
		return timeBlockIndex;
	}

	public void setTimeBlockIndex(int timeBlockIndex) {
		this.timeBlockIndex = timeBlockIndex;
	}

	

	
}
