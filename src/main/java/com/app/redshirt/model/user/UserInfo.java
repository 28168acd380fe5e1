/*
 * Holds a signed-in user's id, login name, contact, region and token as strings, with plain
 * accessors. It implements Serializable, so whole instances can pass through standard Java
 * serialization.
 */
package com.app.redshirt.model.user;

import java.io.Serializable;

/**
 * 用户类
 */
public class UserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible class changes;
	 * changing the number makes older copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 121100L;
	
	private String recId;//用户ID
	/**
	 * The uniqueness noted beside this field is not enforced here; the setter accepts any value,
	 * including null.
	 */
	private String spUsername;//登录用户名，唯一
	private String ssName;//员工姓名
	private String ssContacts;//员工联系人
	private String contPhone;//联系电话
	private String ssServset;//营业厅归属运营商
	private String city;//归属地所属城市
	/**
	 * Stored as given; nothing here checks whether the token is empty or still valid.
	 */
	private String token;//token
	
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public String getSpUsername() {
		return spUsername;
	}

	public void setSpUsername(String spUsername) {
		this.spUsername = spUsername;
	}

	public String getSsName() {
		return ssName;
	}

	public void setSsName(String ssName) {
		this.ssName = ssName;
	}

	public String getSsContacts() {
		return ssContacts;
	}

	public void setSsContacts(String ssContacts) {
		this.ssContacts = ssContacts;
	}

	public String getContPhone() {
		return contPhone;
	}

	public void setContPhone(String contPhone) {
		this.contPhone = contPhone;
	}

	public String getSsServset() {
		return ssServset;
	}

	public void setSsServset(String ssServset) {
		this.ssServset = ssServset;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
