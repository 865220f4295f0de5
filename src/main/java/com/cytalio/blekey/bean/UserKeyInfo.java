/*
 * Collects the data for adding a user key: time blocks, lock ids, per-lock password lists,
 * LockInfo entries and the isMul flag. Each constructor fills a different subset. Fields it does
 * not take keep their empty-list or false initial values.
 */
package com.cytalio.blekey.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加用户key时的数据类
 */
public class UserKeyInfo {

	//时间段
	private List<DateSection> timeBlocks = new ArrayList<DateSection>();
	//锁Id
	private List<String> lockIds = new ArrayList<String>();
	//密码
	private List<List<String>> pwds = new ArrayList<List<String>>();
	//锁数据
	private List<LockInfo> lockInfos = new ArrayList<LockInfo>();
	
	private boolean isMul = false;
	
	public UserKeyInfo(){ }
	public UserKeyInfo(List<DateSection> timeBlocks,List<String> lockIds){
		this.timeBlocks = timeBlocks;
		this.lockIds = lockIds;
	}
	public UserKeyInfo(List<DateSection> timeBlocks,List<String> lockIds,List<List<String>> pwds){
		this.timeBlocks = timeBlocks;
		this.lockIds = lockIds;
		this.pwds = pwds;
	}
	
	public UserKeyInfo(List<LockInfo> lockInfos,List<DateSection> timeBlocks,List<String> lockIds,boolean isMul){
		this.timeBlocks = timeBlocks;
		this.lockIds = lockIds;
		this.lockInfos = lockInfos;
		this.isMul = isMul;
	}
	/**
	 * Leaves lockIds and pwds as the empty lists from their initializers.
	 */
	public UserKeyInfo(List<LockInfo> lockInfos,List<DateSection> timeBlocks,boolean isMul){
		this.timeBlocks = timeBlocks;
		this.lockInfos = lockInfos;
		this.isMul = isMul;
	}
	
	
	/**
	 * When the field is null this returns a new empty list that is not stored, so items added to
	 * it are lost. getLockIds and getPwds behave the same way.
	 */
	public List<DateSection> getTimeBlocks() {
		return timeBlocks==null? new ArrayList<DateSection>():timeBlocks;
	}

	public void setTimeBlocks(List<DateSection> timeBlocks) {
		this.timeBlocks = timeBlocks;
	}

	public List<String> getLockIds() {
		return lockIds==null?new ArrayList<String>():lockIds;
	}

	public void setLockIds(List<String> lockIds) {
		this.lockIds = lockIds;
	}

	public List<List<String>> getPwds() {
		return pwds==null?new ArrayList<List<String>>():pwds;
	}

	public void setPwds(List<List<String>> pwds) {
		this.pwds = pwds;
	}
	/**
	 * Unlike the three getters above, this returns the field as is, so it can return null.
	 */
	public List<LockInfo> getLockInfos() {
		return lockInfos;
	}

	public void setLockInfos(List<LockInfo> lockInfos) {
		this.lockInfos = lockInfos;
	}
	public boolean isMul() {
		return isMul;
	}

	public void setMul(boolean isMul) {
		this.isMul = isMul;
	}
	
	

}
