/*
 * Pairs a list of time blocks with LockInfo4 entries, each tying a lock id to a time index.
 */
package com.cytalio.blekey.bean;

import java.util.ArrayList;
import java.util.List;

public class UserKeyInfo4 {

	//时间段
	private List<DateSection> timeBlocks = new ArrayList<DateSection>();
	//锁Id，TimeId
	private List<LockInfo4> locks = new ArrayList<LockInfo4>();
	
	
	public UserKeyInfo4(){ }
	/**
	 * Both lists are stored by reference. Unlike UserKeyInfo, the getters return null when a null
	 * list was passed here.
	 */
	public UserKeyInfo4(List<DateSection> timeBlocks,List<LockInfo4> locks){
		this.timeBlocks = timeBlocks;
		this.locks = locks;
	}
	
	public List<DateSection> getTimeBlocks() {
		return timeBlocks;
	}

	public void setTimeBlocks(List<DateSection> timeBlocks) {
		this.timeBlocks = timeBlocks;
	}

	public List<LockInfo4> getLocks() {
		return locks;
	}

	public void setLocks(List<LockInfo4> locks) {
		this.locks = locks;
	}
	
	

}
