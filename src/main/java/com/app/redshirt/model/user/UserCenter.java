/*
 * Gathers the values a user-center view shows as independent fields with plain accessors: scores,
 * account, names, picture, deposit, income, personal details and two binding flags. Scores, income
 * and point totals are strings, so any arithmetic happens outside this class. The deposit is the
 * only boxed number, and the two binding flags are primitive booleans that default to false.
 * Fields and accessors are interleaved in no fixed order, so find members by name.
 */
package com.app.redshirt.model.user;

/**
 * 用户详细信息对象类
 */
public class UserCenter {
	
	private String ssServscore;//网络素质信用分
	private String spServsacc;//账号
	private String spUserName;//服务商名称
	private String spSxpopic1;//服务商头像
	private String spSumScore;//信用积分
	/**
	 * Integer rather than int, so a missing deposit stays null, and unboxing it in arithmetic
	 * throws NullPointerException.
	 */
	private Integer spServearnestmoney;//保证金金额
	
	private String contacts;// 联系人
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	/**
	 * Free text; nothing here restricts it to the station kinds listed beside it.
	 */
	private String stationType;// 营业厅类型（服务商，分销商）
	public String getStationType() {
		return stationType;
	}

	public void setStationType(String stationType) {
		this.stationType = stationType;
	}
	/**
	 * Stored as a string, so compare after parsing: as strings "100" sorts before "20".
	 */
	private String totalIncome;// 总收入
	private String integralTotal;// 积分总数
	private String sex;// 性别
	private String birthday;// 生日
	private String deliveryAddress;// 收货地址
	/**
	 * Primitive flag, so an unset value reads false and looks the same as an explicit "not bound".
	 */
	private boolean hasMobileOpenId;// 是否绑定手机
	private boolean hasPubOpenid;//是否绑定微信

	public String getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public String getIntegralTotal() {
		return integralTotal;
	}

	public void setIntegralTotal(String integralTotal) {
		this.integralTotal = integralTotal;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public boolean isHasMobileOpenId() {
		return hasMobileOpenId;
	}

	public void setHasMobileOpenId(boolean hasMobileOpenId) {
		this.hasMobileOpenId = hasMobileOpenId;
	}

	public Integer getSpServearnestmoney() {
		return spServearnestmoney;
	}

	public void setSpServearnestmoney(Integer spServearnestmoney) {
		this.spServearnestmoney = spServearnestmoney;
	}

	public boolean isHasPubOpenid() {
		return hasPubOpenid;
	}

	public void setHasPubOpenid(boolean hasPubOpenid) {
		this.hasPubOpenid = hasPubOpenid;
	}
	
	
	public String getSsServscore() {
		return ssServscore;
	}

	public void setSsServscore(String ssServscore) {
		this.ssServscore = ssServscore;
	}

	public String getSpUserName() {
		return spUserName;
	}

	public void setSpUserName(String spUserName) {
		this.spUserName = spUserName;
	}

	public String getSpSxpopic1() {
		return spSxpopic1;
	}

	public void setSpSxpopic1(String spSxpopic1) {
		this.spSxpopic1 = spSxpopic1;
	}

	public String getSpSumScore() {
		return spSumScore;
	}

	public void setSpSumScore(String spSumScore) {
		this.spSumScore = spSumScore;
	}

	public String getSpServsacc() {
		return spServsacc;
	}

	public void setSpServsacc(String spServsacc) {
		this.spServsacc = spServsacc;
	}

	
}
