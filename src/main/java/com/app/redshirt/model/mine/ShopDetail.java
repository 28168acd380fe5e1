/*
 * Holds one service provider's profile as twenty-two nullable strings. They cover a contact name
 * and number, a hotline, and six authentication markers. They also cover collection accounts, a
 * promise id, scores, service class and type, a bound region and a praise rate. The rest are a
 * worker number, a car count, the main service, evaluation info, a city and storage. Every getter
 * and setter only copies the reference. Nothing converts, splits or validates a value, so each
 * caller must interpret the text itself.
 */
package com.app.redshirt.model.mine;

public class ShopDetail {

    /*
        "spSxpopic1": 后台配置热线电话(可空)
        "spUsername": 联系人名字(可空)
        "contacts": 联系号码(可空)
        "spServmobileauthen": 手机认证（字符串约定1为已认证，其他为未认证）(可空)
        "spServidenauthen": 身份证认证（字符串约定1为已认证，其他为未认证）(可空)
        "spServnetauthen": 网络认证(已认证字符串约定1，未认证其他)(可空)
        "spServspotauthen": 现场认证（已认证字符串约定1，未认证其他）(可空)
        "spServsignedauthen": 协议认证（已签定协议字符串约定1,其他未签动字符串）(可空)
        "spServearnestmoney": 铂保认证(铂保费后台字符串约定1)(可空)
        "spServsacc": 在线收款账号，用逗号分隔(可空)
        "servicePromiseId": 可空
        "spSumscore": 可空
        "spServclass": 可空
        "spServtype": 可空
        "scBindRegion": (绑定区域)(可空)
        "praiseRat": (好评率)(可空)

        "workerNumber": (工号)(可空)
        "scCarNumber": (车辆数量)(可空)
        "ssServscore": 主营服务(可空)
        "evalInfo": 可空
        "ssCityName": 可空
        "scStorage": 可空
    * */
    private String spUsername;
    /**
     * The contact number is kept as a String, so leading zeros and symbols survive unchanged.
     */
    private String contacts;
    /**
     * The authentication markers from here through spServearnestmoney use the string 1 for done
     * and anything else, including null, for not done. The class never tests them. A caller
     * compares with "1".equals(value), which is null-safe, rather than value.equals("1").
     */
    private String spServmobileauthen;
    private String spServidenauthen;
    private String spServnetauthen;
    private String spServspotauthen;
    private String spServsignedauthen;
    private String spServearnestmoney;
    /**
     * Several accounts are joined in one comma-separated string. Splitting is left to the caller;
     * for example, "a,b" split on "," gives two entries.
     */
    private String spServsacc;
    private String servicePromiseId;
    /**
     * The summed score is stored as text and must be parsed before numeric use, with null handled
     * first.
     */
    private String spSumscore;
    private String spServclass;
    private String spServtype;
    private String scBindRegion;
    /**
     * The praise rate is also text, so its format and any percent sign depend on what was set.
     */
    private String praiseRat;
    private String workerNumber;
    /**
     * The car count is a String, not an int, so an absent count is null rather than 0.
     */
    private String scCarNumber;
    private String ssServscore;
    private String evalInfo;
    private String ssCityName;
    private String scStorage;
    /**
     * The hotline field is declared last, although the notes above list it first. Field order has
     * no effect on the accessors.
     */
    private String spSxpopic1;

    public String getSpSxpopic1() {
        return spSxpopic1;
    }

    public void setSpSxpopic1(String spSxpopic1) {
        this.spSxpopic1 = spSxpopic1;
    }

    public String getSpUsername() {
        return spUsername;
    }

    public void setSpUsername(String spUsername) {
        this.spUsername = spUsername;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getSpServmobileauthen() {
        return spServmobileauthen;
    }

    public void setSpServmobileauthen(String spServmobileauthen) {
        this.spServmobileauthen = spServmobileauthen;
    }

    public String getSpServidenauthen() {
        return spServidenauthen;
    }

    public void setSpServidenauthen(String spServidenauthen) {
        this.spServidenauthen = spServidenauthen;
    }

    public String getSpServnetauthen() {
        return spServnetauthen;
    }

    public void setSpServnetauthen(String spServnetauthen) {
        this.spServnetauthen = spServnetauthen;
    }

    public String getSpServspotauthen() {
        return spServspotauthen;
    }

    public void setSpServspotauthen(String spServspotauthen) {
        this.spServspotauthen = spServspotauthen;
    }

    public String getSpServsignedauthen() {
        return spServsignedauthen;
    }

    public void setSpServsignedauthen(String spServsignedauthen) {
        this.spServsignedauthen = spServsignedauthen;
    }

    public String getSpServearnestmoney() {
        return spServearnestmoney;
    }

    public void setSpServearnestmoney(String spServearnestmoney) {
        this.spServearnestmoney = spServearnestmoney;
    }

    /**
     * Returns the joined account string exactly as stored, with no splitting.
     */
    public String getSpServsacc() {
        return spServsacc;
    }

    public void setSpServsacc(String spServsacc) {
        this.spServsacc = spServsacc;
    }

    public String getSpSumscore() {
        return spSumscore;
    }

    public void setSpSumscore(String spSumscore) {
        this.spSumscore = spSumscore;
    }

    public String getSpServclass() {
        return spServclass;
    }

    public void setSpServclass(String spServclass) {
        this.spServclass = spServclass;
    }

    public String getSpServtype() {
        return spServtype;
    }

    public void setSpServtype(String spServtype) {
        this.spServtype = spServtype;
    }

    public String getScBindRegion() {
        return scBindRegion;
    }

    public void setScBindRegion(String scBindRegion) {
        this.scBindRegion = scBindRegion;
    }

    public String getPraiseRat() {
        return praiseRat;
    }

    public void setPraiseRat(String praiseRat) {
        this.praiseRat = praiseRat;
    }

    /**
     * The promise id is returned as text and may be null.
     */
    public String getServicePromiseId() {
        return servicePromiseId;
    }

    public void setServicePromiseId(String servicePromiseId) {
        this.servicePromiseId = servicePromiseId;
    }

    public String getEvalInfo() {
        return evalInfo;
    }

    public void setEvalInfo(String evalInfo) {
        this.evalInfo = evalInfo;
    }

    /**
     * The worker number is a String, so any leading zeros are kept.
     */
    public String getWorkerNumber() {
        return workerNumber;
    }

    public void setWorkerNumber(String workerNumber) {
        this.workerNumber = workerNumber;
    }

    public String getScCarNumber() {
        return scCarNumber;
    }

    public void setScCarNumber(String scCarNumber) {
        this.scCarNumber = scCarNumber;
    }

    public String getScStorage() {
        return scStorage;
    }

    public void setScStorage(String scStorage) {
        this.scStorage = scStorage;
    }

    public String getSsCityName() {
        return ssCityName;
    }

    public void setSsCityName(String ssCityName) {
        this.ssCityName = ssCityName;
    }

    public String getSsServscore() {
        return ssServscore;
    }

    public void setSsServscore(String ssServscore) {
        this.ssServscore = ssServscore;
    }
}
