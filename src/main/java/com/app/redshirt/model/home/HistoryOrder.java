/*
 * Carries one order record as strings: ids, type, a status code with its display name, address,
 * time and fee. It adds an Integer flag and has getters and setters only.
 */
package com.app.redshirt.model.home;

public class HistoryOrder {

	private String orderId;
	private String bargainId;
	private String orderType;
	private String orderStatus;
	/**
	 * The status name is set apart from orderStatus, so the name and the code can disagree unless
	 * the caller sets both.
	 */
	private String orderStatusName;
	private String guestAddress;
	private String barTime;
	/**
	 * The fee is text, so any arithmetic on it needs parsing first, and a null fee must be
	 * handled.
	 */
	private String barFee;
	/**
	 * The flag is a boxed Integer, unlike the other fields. It stays null until set, and unboxing
	 * it to an int while null throws NullPointerException.
	 */
	private Integer flag;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setBargainId(String bargainId) {
		this.bargainId = bargainId;
	}

	public String getBargainId() {
		return bargainId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setGuestAddress(String guestAddress) {
		this.guestAddress = guestAddress;
	}

	public String getGuestAddress() {
		return guestAddress;
	}

	public void setBarTime(String barTime) {
		this.barTime = barTime;
	}

	public String getBarTime() {
		return barTime;
	}

	public void setBarFee(String barFee) {
		this.barFee = barFee;
	}

	public String getBarFee() {
		return barFee;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}
}
