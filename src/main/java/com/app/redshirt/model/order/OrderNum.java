/*
 * Holds one int counter per order state or problem category, each set and read through its own
 * setter and getter with no arithmetic. All counters start at 0, so a category the caller never
 * sets reads as zero rather than as absent. The counters are independent: no total is kept, and
 * nothing checks that related counts, such as handled and waitHandle, add up to anything.
 */
package com.app.redshirt.model.order;

public class OrderNum {

    /**
     * 等待审单
     */
    private int waitExamine;
    /**
     * 退换货
     */
    private int returnGoods;
    /**
     * Every counter is a plain int. Each is capped at Integer.MAX_VALUE, and a negative value is
     * stored as given because the setters do not validate.
     */
    private int quoted;//已报价
    private int waitAppointment;//待预约
    private int waitService;//待服务
    private int finished;//已完成
    private int settled;//已结算
    /**
     * getException and setException are ordinary accessors for this int and have nothing to do
     * with Java exceptions.
     */
    private int exception;//异常15分钟
    private int claimsComplain;//理赔/投诉
    private int refund;//退款

    /**
     * handled and waitHandle are set separately; neither setter adjusts the other.
     */
    private int handled;// 已处理
    private int waitHandle;//待处理
    /**
     * 问题种类
     */
    private int problem;// 地址不详
    private int overdue;// 超时
    /**
     * applyDelay and delay are two separate counters with the same description. Each has its own
     * accessors, so setting one leaves the other unchanged, and a caller must decide which one to
     * fill.
     */
    private int applyDelay;// 申请延时
    private int notNormal;// 退单


    private int delay;//申请延时
    private int handling;//服务中【待处理】
    private int dispatched;//直营单异常单
    /**
     * notArrived and arrived are independent counts; the class does not derive one from the other
     * or from a total.
     */
    private int notArrived;//未上门
    private int arrived;//已上门

    public void setQuoted(int quoted) {
        this.quoted = quoted;
    }

    public int getQuoted() {
        return quoted;
    }

    public void setWaitAppointment(int waitAppointment) {
        this.waitAppointment = waitAppointment;
    }

    public int getWaitAppointment() {
        return waitAppointment;
    }

    public void setWaitService(int waitService) {
        this.waitService = waitService;
    }

    public int getWaitService() {
        return waitService;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getFinished() {
        return finished;
    }

    public void setSettled(int settled) {
        this.settled = settled;
    }

    public int getSettled() {
        return settled;
    }

    public void setException(int exception) {
        this.exception = exception;
    }

    public int getException() {
        return exception;
    }

    public void setClaimsComplain(int claimsComplain) {
        this.claimsComplain = claimsComplain;
    }

    public int getClaimsComplain() {
        return claimsComplain;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getRefund() {
        return refund;
    }

    public int getNotArrived() {
        return notArrived;
    }

    public void setNotArrived(int notArrived) {
        this.notArrived = notArrived;
    }

    public int getArrived() {
        return arrived;
    }

    public void setArrived(int arrived) {
        this.arrived = arrived;
    }

    public int getHandled() {
        return handled;
    }

    public void setHandled(int handled) {
        this.handled = handled;
    }

    public int getWaitHandle() {
        return waitHandle;
    }

    public void setWaitHandle(int waitHandle) {
        this.waitHandle = waitHandle;
    }

    public int getProblem() {
        return problem;
    }

    public void setProblem(int problem) {
        this.problem = problem;
    }

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public int getApplyDelay() {
        return applyDelay;
    }

    public void setApplyDelay(int applyDelay) {
        this.applyDelay = applyDelay;
    }

    public int getWaitExamine() {
        return waitExamine;
    }

    public void setWaitExamine(int waitExamine) {
        this.waitExamine = waitExamine;
    }

    public int getReturnGoods() {
        return returnGoods;
    }

    public void setReturnGoods(int returnGoods) {
        this.returnGoods = returnGoods;
    }

    public int getNotNormal() {
        return notNormal;
    }

    public void setNotNormal(int notNormal) {
        this.notNormal = notNormal;
    }

    public int getHandling() {
        return handling;
    }

    public void setHandling(int handling) {
        this.handling = handling;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDispatched() {
        return dispatched;
    }

    public void setDispatched(int dispatched) {
        this.dispatched = dispatched;
    }
}
