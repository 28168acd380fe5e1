/*
 * Models one work order through plain getters and setters: id, type code, three category levels,
 * urgency, previous and next handling steps, order and work order numbers, handling login name,
 * times, remark, feedback state and two status strings. Some strings start as "" while the rest
 * start null, so readers must handle both. No setter validates or links fields to one another.
 */
package com.app.redshirt.model.wo;

import java.io.Serializable;

/**
 * 工单类
 */
public class WorkOrder implements Serializable {
	
	private String recId;//工单Id
	/**
	 * The codes 0, 1 and 2 are only documented, not checked; any Integer, including null, can be
	 * stored.
	 */
	private Integer woType; // 工单状态，0：接受移动工单；2：接受电信工单；1：接受联通工单(工单是否反馈)
	
	/**
	 * Defaulting to "" means a new order returns an empty string rather than null from the level
	 * getters, until null is passed to a setter.
	 */
	private String firstLevel = ""; // 工单一级分类：咨询、申请、故障、投诉/建议、升级降级、其他；
	private String secondLevel = ""; // 工单二级分类：政策类、业务类、规则类、APP类等；
	private String thirdLevel = ""; // 工单三级分类：业务相关(上网提醒服务配置)、APP相关(入网、绑定)
	/**
	 * A lower number means more urgent: 0 ranks above 1 and 1 above 2, so an ascending sort puts
	 * the most urgent orders first.
	 */
	private Integer emergent; // 工单紧急程度，0：紧急；1：普通(重要不紧急)；2：一般(无时限)
	/**
	 * Unlike prevDepartment, this starts null, so the two handling steps need different empty
	 * checks.
	 */
	private String nextDepartment; // 工单下一个处理环节
	private String ordNo; // 业务订单号
	private String woNo; // 用户的工单号
	private String prevDepartment = "";//上一环节
	private String businessUsername;//营业厅登录名
	/**
	 * Times are raw strings and are never parsed, so ordering by them only works if every value
	 * uses one fixed-width format.
	 */
	private String woTime;//接单时间
	private String woUpdateTime;//更新时间
	private String woRemark;//备注
	/**
	 * Boxed Integer, so null can stand for an unknown feedback state; unboxing it throws
	 * NullPointerException.
	 */
	private Integer woSolve;//反馈状态
	/**
	 * Both status strings default to "" and have no value set defined in this class.
	 */
	private String woBusinessStatus = "";
	private String woStationStatus = "";
	
	
	
	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public Integer getWoType() {
		return woType;
	}

	public void setWoType(Integer woType) {
		this.woType = woType;
	}

	public String getFirstLevel() {
		return firstLevel;
	}

	public void setFirstLevel(String firstLevel) {
		this.firstLevel = firstLevel;
	}

	public String getSecondLevel() {
		return secondLevel;
	}

	public void setSecondLevel(String secondLevel) {
		this.secondLevel = secondLevel;
	}

	public String getThirdLevel() {
		return thirdLevel;
	}

	public void setThirdLevel(String thirdLevel) {
		this.thirdLevel = thirdLevel;
	}

	public Integer getEmergent() {
		return emergent;
	}

	public void setEmergent(Integer emergent) {
		this.emergent = emergent;
	}

	public String getNextDepartment() {
		return nextDepartment;
	}

	public void setNextDepartment(String nextDepartment) {
		this.nextDepartment = nextDepartment;
	}

	public String getOrdNo() {
		return ordNo;
	}

	public void setOrdNo(String ordNo) {
		this.ordNo = ordNo;
	}

	public String getWoNo() {
		return woNo;
	}

	public void setWoNo(String woNo) {
		this.woNo = woNo;
	}

	public String getPrevDepartment() {
		return prevDepartment;
	}

	public void setPrevDepartment(String prevDepartment) {
		this.prevDepartment = prevDepartment;
	}

	public String getBusinessUsername() {
		return businessUsername;
	}

	public void setBusinessUsername(String businessUsername) {
		this.businessUsername = businessUsername;
	}

	public String getWoTime() {
		return woTime;
	}

	public void setWoTime(String woTime) {
		this.woTime = woTime;
	}
	
	public String getWoUpdateTime() {
		return woUpdateTime;
	}

	public void setWoUpdateTime(String woUpdateTime) {
		this.woUpdateTime = woUpdateTime;
	}

	public String getWoRemark() {
		return woRemark;
	}

	public void setWoRemark(String woRemark) {
		this.woRemark = woRemark;
	}

	public Integer getWoSolve() {
		return woSolve;
	}

	public void setWoSolve(Integer woSolve) {
		this.woSolve = woSolve;
	}
	
	public String getWoBusinessStatus() {
		return woBusinessStatus;
	}

	public void setWoBusinessStatus(String woBusinessStatus) {
		this.woBusinessStatus = woBusinessStatus;
	}

	public String getWoStationStatus() {
		return woStationStatus;
	}

	public void setWoStationStatus(String woStationStatus) {
		this.woStationStatus = woStationStatus;
	}
}
