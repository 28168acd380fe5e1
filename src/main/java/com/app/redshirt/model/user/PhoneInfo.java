/*
 * Describes one device report: a login flag, a numeric id, a push client id, and device, system,
 * network and app version strings, all behind plain getters and setters. toString joins every
 * field except piIsLogin into one bracketed line.
 */
package com.app.redshirt.model.user;

/**
 * 手机机型类
 */
public class PhoneInfo {
	
	/**
	 * piIsLogin is text rather than a boolean, so it may be null or any string; nothing here
	 * limits its values, and toString leaves it out.
	 */
	private String piIsLogin;
	/**
	 * Boxed Integer, so an unset id reads as null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer piId;//Id
	private String cid;//个推cid
	private String piShopId;//手机串号
	private String piAppVersion;//APP版本
	private String piVersionRelease;//系统版本
	private String piOsDisplay;//系统型号
	private String piCarrieroperator;//运营商
	private String piNetworkStandard;//网络制式
	private String piPhoneModel;//手机型号
	/**
	 * The last upload time stays raw text; nothing here parses it or checks its format.
	 */
	private String piLastDate;//最后一次上传APP信息的时间

	public String getPiIsLogin() {
		return piIsLogin;
	}
	public void setPiIsLogin(String piIsLogin) {
		this.piIsLogin = piIsLogin;
	}
	public Integer getPiId() {
		return piId;
	}
	public void setPiId(Integer piId) {
		this.piId = piId;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getPiShopId() {
		return piShopId;
	}
	public void setPiShopId(String piShopId) {
		this.piShopId = piShopId;
	}
	public String getPiAppVersion() {
		return piAppVersion;
	}
	public void setPiAppVersion(String piAppVersion) {
		this.piAppVersion = piAppVersion;
	}
	public String getPiVersionRelease() {
		return piVersionRelease;
	}
	public void setPiVersionRelease(String piVersionRelease) {
		this.piVersionRelease = piVersionRelease;
	}
	public String getPiOsDisplay() {
		return piOsDisplay;
	}
	public void setPiOsDisplay(String piOsDisplay) {
		this.piOsDisplay = piOsDisplay;
	}
	public String getPiCarrieroperator() {
		return piCarrieroperator;
	}
	public void setPiCarrieroperator(String piCarrieroperator) {
		this.piCarrieroperator = piCarrieroperator;
	}
	public String getPiNetworkStandard() {
		return piNetworkStandard;
	}
	public void setPiNetworkStandard(String piNetworkStandard) {
		this.piNetworkStandard = piNetworkStandard;
	}
	public String getPiPhoneModel() {
		return piPhoneModel;
	}
	public void setPiPhoneModel(String piPhoneModel) {
		this.piPhoneModel = piPhoneModel;
	}
	public String getPiLastDate() {
		return piLastDate;
	}
	public void setPiLastDate(String piLastDate) {
		this.piLastDate = piLastDate;
	}
	@Override
	public String toString() {
		// String concatenation prints unset fields as "null": with only piId set to 5, the output
		// starts "PhoneInfo [piId=5, cid=null, piShopId=null" and ends "piLastDate=null]".
		return "PhoneInfo [piId=" + piId + ", cid=" + cid + ", piShopId="
				+ piShopId + ", piAppVersion=" + piAppVersion
				+ ", piVersionRelease=" + piVersionRelease + ", piOsDisplay="
				+ piOsDisplay + ", piCarrieroperator=" + piCarrieroperator
				+ ", piNetworkStandard=" + piNetworkStandard
				+ ", piPhoneModel=" + piPhoneModel + ", piLastDate="
				+ piLastDate + "]";
	}
	
}
