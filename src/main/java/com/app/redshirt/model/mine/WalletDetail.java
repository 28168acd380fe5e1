/*
 * Records one transaction: time, description, order number, source name, a type flag and the
 * running total. It also records the payment mode, two reference numbers and the amount. Only the
 * amount is numeric; every other value is kept as text exactly as set.
 */
package com.app.redshirt.model.mine;

public class WalletDetail {

	/**
	 * The time is plain text, so ordering entries by it needs parsing unless the format sorts as
	 * text.
	 */
	private String trTime;//时间
	private String trDesc;//描述
	private String trOrdno;//订单号(可空)
	private String trRespmsg;// 来源服务商名称(可空)
	/**
	 * The flag codes mix letters and digits in one String, so compare them with equals, not ==.
	 * Any code outside the listed set is stored unchanged.
	 */
	private String flag;/*交易标识
						i－（充值），m－（提现），p－（易宝充值），q－（易宝提现），
						o－（系统充值），k－（系统提现），f－（冻结），
						n－(解冻)，12-（线下处理异常订单赔偿）,
						1- （解冻定金），2- （系统冻结定金），4- （补偿），s-(佣金增加)*/
	private String trSumMoney;//交易时用户总余额
	/**
	 * The payment mode may be null, since not every transaction type records one.
	 */
	private String trPaymode;//充值方式(可空)
	private String trRespcode;// 微信充值单号(可空)
	private String trFailedRecharge;//线下充值单号(可空)
	/**
	 * The amount is a double, while the running total stays a String. Unset, the amount reads 0.0,
	 * and comparing the two needs the total parsed first.
	 */
	private double trMoney;//交易金额

	public double getTrMoney() {
		return trMoney;
	}

	public void setTrMoney(double trMoney) {
		this.trMoney = trMoney;
	}

	public String getTrTime() {
		return trTime;
	}

	public void setTrTime(String trTime) {
		this.trTime = trTime;
	}

	public String getTrDesc() {
		return trDesc;
	}

	public void setTrDesc(String trDesc) {
		this.trDesc = trDesc;
	}

	public String getTrOrdno() {
		return trOrdno;
	}

	public void setTrOrdno(String trOrdno) {
		this.trOrdno = trOrdno;
	}

	public String getTrRespmsg() {
		return trRespmsg;
	}

	public void setTrRespmsg(String trRespmsg) {
		this.trRespmsg = trRespmsg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTrSumMoney() {
		return trSumMoney;
	}

	public void setTrSumMoney(String trSumMoney) {
		this.trSumMoney = trSumMoney;
	}

	public String getTrPaymode() {
		return trPaymode;
	}

	public void setTrPaymode(String trPaymode) {
		this.trPaymode = trPaymode;
	}

	public String getTrRespcode() {
		return trRespcode;
	}

	public void setTrRespcode(String trRespcode) {
		this.trRespcode = trRespcode;
	}

	public String getTrFailedRecharge() {
		return trFailedRecharge;
	}

	public void setTrFailedRecharge(String trFailedRecharge) {
		this.trFailedRecharge = trFailedRecharge;
	}
}
