/*
 * Represents one colleague entry with five string fields and a hasSelf flag, all exposed through
 * plain getters and setters with no validation.
 */
package com.app.redshirt.model.user;

/**
 * 同事数据类
 */
public class Worker {
	
	private String id;//工号ID，行员登录用户ID
	private String wkName;//行员名字
	private String wkPhone;//手机号码
	private String wkCdid;//所属分公司编码
	private String wkPhoto;//个人头像
	/**
	 * Primitive boolean, so every new entry counts as not self until setHasSelf(true) is called on
	 * it.
	 */
	private boolean hasSelf;//是否是自己
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWkName() {
		return wkName;
	}
	public void setWkName(String wkName) {
		this.wkName = wkName;
	}
	public String getWkPhone() {
		return wkPhone;
	}
	public void setWkPhone(String wkPhone) {
		this.wkPhone = wkPhone;
	}
	public String getWkCdid() {
		return wkCdid;
	}
	public void setWkCdid(String wkCdid) {
		this.wkCdid = wkCdid;
	}
	public String getWkPhoto() {
		return wkPhoto;
	}
	public void setWkPhoto(String wkPhoto) {
		this.wkPhoto = wkPhoto;
	}
	public boolean isHasSelf() {
		return hasSelf;
	}
	public void setHasSelf(boolean hasSelf) {
		this.hasSelf = hasSelf;
	}
}
