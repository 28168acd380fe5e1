/*
 * Holds four values with a plain getter and setter each and no checks or derived state; the three
 * strings start null and hasPromise starts false until set.
 */
package com.app.redshirt.model.user;

public class Authon {
	private String assessLevel; //审核状态
	private String ssServset;//运营商
	private String servidenauthen;// 身份账号
	private boolean hasPromise;//是否有服务承诺书
	public String getAssessLevel() {
		return assessLevel;
	}
	public void setAssessLevel(String assessLevel) {
		this.assessLevel = assessLevel;
	}
	public String getSsServset() {
		return ssServset;
	}
	public void setSsServset(String ssServset) {
		this.ssServset = ssServset;
	}
	public String getServidenauthen() {
		return servidenauthen;
	}
	public void setServidenauthen(String servidenauthen) {
		this.servidenauthen = servidenauthen;
	}
	/**
	 * The bean "is" prefix on a field already named hasPromise gives isHasPromise, which bean
	 * introspection still reads as the property "hasPromise".
	 */
	public boolean isHasPromise() {
		return hasPromise;
	}
	public void setHasPromise(boolean hasPromise) {
		this.hasPromise = hasPromise;
	}
	
}
