/*
 * Carries the secret pair and the password list used to register a key. The password list is never
 * null right after any constructor.
 */
package com.cytalio.blekey.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册到密钥模式
 */
public class RegisterKeyInfo {

	//私密/空密
	private SecretInfo secretInfo;
	//密码
	private List<String> pwds = new ArrayList<String>();

	/**
	 * Leaves secretInfo null and pwds as an empty list.
	 */
	public RegisterKeyInfo() {}

	public RegisterKeyInfo(SecretInfo secretInfo) {
		this.secretInfo = secretInfo;
	}
	
	public RegisterKeyInfo(SecretInfo secretInfo,List<String> pwds) {
		this.secretInfo = secretInfo;
		this.pwds = pwds == null? new ArrayList<String>() : pwds; 
	}


	public SecretInfo getSecretInfo() {
		return secretInfo;
	}

	public void setSecretInfo(SecretInfo secretInfo) {
		this.secretInfo = secretInfo;
	}

	public List<String> getPwds() {
		return pwds;
	}

	/**
	 * Unlike the two-argument constructor, this stores null as given.
	 */
	public void setPwds(List<String> pwds) {
		this.pwds = pwds;
	}

}
