/*
 * Carries one bank account record as six string fields, each read and written through its own
 * getter and setter with no validation, so any field can hold null or an empty string until a
 * caller sets it.
 */
package com.app.redshirt.model.user;

/**
 * 银行卡类
 */
public class BankCard {

	private String saId;//红衫APP营业厅工号
	private String spAccountName;//开户人姓名
	/**
	 * The card number is kept as a String, so leading zeros and numbers longer than a long can
	 * hold survive unchanged.
	 */
	private String spAccountNumber;//银行卡号
	private String spAccountBankname;//开户银行名称
	private String spBankProvince;//银行所在省
	private String spBankCity;//银行所在城市
	/**
	 * Setters store exactly the reference given and touch no other field, so records can be filled
	 * in any order.
	 */
	public String getSaId() {
		return saId;
	}
	public void setSaId(String saId) {
		this.saId = saId;
	}
	
	public String getSpAccountName() {
		return spAccountName;
	}
	public void setSpAccountName(String spAccountName) {
		this.spAccountName = spAccountName;
	}
	public String getSpAccountNumber() {
		return spAccountNumber;
	}
	public void setSpAccountNumber(String spAccountNumber) {
		this.spAccountNumber = spAccountNumber;
	}
	public String getSpAccountBankname() {
		return spAccountBankname;
	}
	public void setSpAccountBankname(String spAccountBankname) {
		this.spAccountBankname = spAccountBankname;
	}
	public String getSpBankProvince() {
		return spBankProvince;
	}
	public void setSpBankProvince(String spBankProvince) {
		this.spBankProvince = spBankProvince;
	}
	public String getSpBankCity() {
		return spBankCity;
	}
	public void setSpBankCity(String spBankCity) {
		this.spBankCity = spBankCity;
	}
	
}
