/*
 * Carries the full detail of one order as a mutable JavaBean: delivery and customer contact data,
 * goods description, fees, image sets, status, timing and return-shipment data. It has no
 * behaviour beyond getters and setters, and each of them reads or overwrites exactly one private
 * field with no validation or conversion, so whatever a caller sets is returned unchanged. Fields
 * are independent of each other: counts are not derived from the matching image strings, and
 * status text is not derived from the status code, so callers must keep related fields consistent
 * themselves. Every field is a String, a primitive or a Float, all of which Java serialization can
 * write.
 */
package com.app.redshirt.model.order;

import java.io.Serializable;

/**
 * Every field starts at the Java default (null for objects, 0 for numbers, false for booleans)
 * except pgPack, which starts at "0". A freshly built instance therefore reports imgCount 0 and
 * hasBargain false rather than an "unknown" value.
 */
public class OrderDetail implements Serializable {
    /**
     * ordDvyaddress and ordDvyphone are kept apart from ordGuestaddress and ordGuestphone further
     * down; no accessor copies one pair into the other, so both pairs must be filled separately.
     */
    private String ordDvyaddress;
    private String ordDvyphone;
    private String ordArrivaltime;
    private String ordArrival;
    private String ordLoadno;
    private String ordLogisticsCompany;
    private String ordOther;
    /**
     * ordWeight, ordVolume and ordGdsamt are held as text. Any arithmetic on them needs parsing by
     * the caller, and a null or non-numeric value fails at that parse, not when it is set here.
     */
    private String ordWeight;
    private String ordVolume;
    private String ordGdsamt;
    private String ordGoodsFirst;
    private String ordInnerGdstail;
    /**
     * imgCount is a separate int and is not computed from allGoodsImgUrl. A caller that sets the
     * URL string must set the count too, or the two disagree; a new instance has a null string and
     * a count of 0.
     */
    private String goodsAllName;
    private String allGoodsImgUrl;
    private int imgCount;
    private String ordInsuredPrice;

    private String ordwkName;
    private String ordwkPhone;
    private String recId;
    /**
     * Unlike ordVoucherFee, which is text, this amount is an int. A value such as 12.5 cannot be
     * stored without the caller first rounding or truncating it.
     */
    private int ordTopayFee; // 应付金额
    private String ordVoucherFee; // 代金券金额
    /**
     * Each image group is a String plus its own int count: takeImgs with takeImgCount, otherImgs
     * with otherImgCount, finishImgs with finishImgCount, and returnImgs with returnImgCount
     * below. The setters never cross-check a count against its string.
     */
    private String takeImgs;
    private int takeImgCount;
    private String otherImgs;
    private int otherImgCount;
    private String finishImgs;
    private int finishImgCount;
    /**
     * Read by both getHasBargain and isHasBargain, which return this same field, so the two
     * getters can never disagree; setHasBargain is its only writer.
     */
    private boolean hasBargain;// true 是否已报价

    /**
     * A primitive float, so it cannot be null: an unset fee reads as 0.0, the same as an
     * explicitly set zero.
     */
    private float barFee;// 议价金额

    private boolean hasInvitation;// true 是否已确认 否则预约
    private boolean hasComplain;// true 是否有投诉单 否则无
    private boolean hasOneself;// true 是否自提件

    /**
     * ordEnddate is declared further down. Java lets methods use fields declared later in the
     * class, so moving declarations around does not change behaviour.
     */
    public String getOrdEnddate() {
        return ordEnddate;
    }

    public void setOrdEnddate(String ordEnddate) {
        this.ordEnddate = ordEnddate;
    }

    public boolean isHasInvitation() {
        return hasInvitation;
    }

    public void setHasInvitation(boolean hasInvitation) {
        this.hasInvitation = hasInvitation;
    }

    public String getEsAssignTime() {
        return esAssignTime;
    }

    public void setEsAssignTime(String esAssignTime) {
        this.esAssignTime = esAssignTime;
    }

    /**
     * Times are stored as Strings without parsing. Their format is whatever the source supplied,
     * and comparing or sorting them correctly needs parsing by the caller.
     */
    private String esAssignTime;// 接单时间
    private String esDispatchingTime;// 派单时间
    private String ordEnddate;

    private String goodsVideoUrl;//视频路径
    /**
     * A boxed Float, unlike the primitive barFee, so it can be null. Unboxing a null result of
     * getOrdOutletsfee into a float throws NullPointerException.
     */
    private Float ordOutletsfee;//操作费

    public String getOrdMovefloor() {
        return ordMovefloor;
    }

    public void setOrdMovefloor(String ordMovefloor) {
        this.ordMovefloor = ordMovefloor;
    }

    private String ordMovefloor;

    public String getOrdEntreName() {
        return ordEntreName;
    }

    public void setOrdEntreName(String ordEntreName) {
        this.ordEntreName = ordEntreName;
    }

    private String ordEntreName;

    public String getOrdType() {
        return ordType;
    }

    public void setOrdType(String ordType) {
        this.ordType = ordType;
    }

    private String ordType;

    /**
     * ordType and orderType are two separate fields with separate accessors; setting one leaves
     * the other unchanged.
     */
    private String orderType;
    private String ordNo;
    private String ordGuestname;
    private String ordGuestphone;
    private String ordGuestaddress;
    private String ordFloors;
    private String ordSalesPlatform;
    private String ordServdemand;
    private String ordFee;

    /**
     * An int rather than a boolean, so it defaults to 0 and accepts any value; the class does not
     * limit it to particular codes.
     */
    private int ordIsTopay;//是否需要退补款

    private String ordCustomerOutsidememo;//延时说明

    private String ordEntrememo;//入户详情

    public String getOrdTmallno() {
        return ordTmallno;
    }

    public void setOrdTmallno(String ordTmallno) {
        this.ordTmallno = ordTmallno;
    }

    private String ordTmallno;//订单是来源天猫并且有云鸟订单号

    public String getOrdTmallflag() {
        return ordTmallflag;
    }

    public void setOrdTmallflag(String ordTmallflag) {
        this.ordTmallflag = ordTmallflag;
    }

    /**
     * ordTmallno and ordTmallflag are independent Strings. Nothing here keeps the number present
     * only when the flag is set, or clears it when the flag changes.
     */
    private String ordTmallflag;//订单是否天猫订单

    private String ordOutletmemo;//找不到操作费说明
    /**
     * Held as text, like ordFee and ordVoucherFee, so it must be parsed before it can be added to
     * numeric fees such as barFee or ordOutletsfee.
     */
    private String otherFee; //运费
    private String pgIspick;//是否大件重货

    private String ordProblemType;//问题单件类型
    private String ordProblemRemark;//问题单次备注

    /**
     * The label is not derived from ordStatus. Updating ordStatus alone leaves the previous label
     * in place until setOrdStatusLabel is also called.
     */
    private String ordStatusLabel;//订单状态
    private String ordStatus;//订单状态

    /**
     * orderLogInfo and orderLogDate are one String each, so each setter replaces any earlier value
     * rather than adding to a history.
     */
    private String orderLogInfo;
    private String orderLogDate;

    private String ordEntreMobile;

    private String ordStoptime;
    private String refundOrderId;

    //取货时间
    private String ordEndampm;

    //退回物流单号,退回物流公司
    private String ordReturnLogisticsname;
    private String ordReturnLogisticsno;
    /**
     * returnImgCount is not tied to returnImgs; a caller that replaces the image string must
     * update the count as well.
     */
    private int returnImgCount;
    private String returnImgs;

    private String ordStandard;//下单商品大小件数量

    private String ordReturnReceiver;//退货收货人
    private String ordReturnReceiverPhone;//退货收货人电话
    private String ordReturnReceiverAddr;//退货收货人详细地址
    private String ordReturnPackAsk;//物品包装要求
    private String ordReturnLogisticsphone;//物流电话

    private String ordContact;
    private String ordContactPhone;

    /**
     * The delivery and pay method fields are free text with no fixed set of values enforced here.
     */
    private String ordReturnDeliveryMethod; //运输方式
    private String ordReturnPayMethod;//付款方式


    public String getOrdContact() {
        return ordContact;
    }

    public void setOrdContact(String ordContact) {
        this.ordContact = ordContact;
    }

    public String getOrdContactPhone() {
        return ordContactPhone;
    }

    public void setOrdContactPhone(String ordContactPhone) {
        this.ordContactPhone = ordContactPhone;
    }

    public String getRefundOrderId() {
        return refundOrderId;
    }

    public void setRefundOrderId(String refundOrderId) {
        this.refundOrderId = refundOrderId;
    }

    /**
     * ordGdstail is declared just below and is separate from ordInnerGdstail; the two have
     * independent setters.
     */
    public String getOrdGdstail() {
        return ordGdstail;
    }

    public void setOrdGdstail(String ordGdstail) {
        this.ordGdstail = ordGdstail;
    }

    private String ordGdstail;

    public String getGoodsVideoUrl() {
        return goodsVideoUrl;
    }

    public void setGoodsVideoUrl(String goodsVideoUrl) {
        this.goodsVideoUrl = goodsVideoUrl;
    }

    public String getPgPack() {
        return pgPack;
    }

    public void setPgPack(String pgPack) {
        this.pgPack = pgPack;
    }

    //是否包装
    private String pgPack = "0";

    public String getOrdSignAbnormal() {
        return ordSignAbnormal;
    }

    public void setOrdSignAbnormal(String ordSignAbnormal) {
        this.ordSignAbnormal = ordSignAbnormal;
    }

    public String getOrdGoodsAbnormal() {
        return ordGoodsAbnormal;
    }

    public void setOrdGoodsAbnormal(String ordGoodsAbnormal) {
        this.ordGoodsAbnormal = ordGoodsAbnormal;
    }

    public String getTakeImgUrl() {
        return takeImgUrl;
    }

    public void setTakeImgUrl(String takeImgUrl) {
        this.takeImgUrl = takeImgUrl;
    }

    /**
     * ordSignAbnormal and ordGoodsAbnormal are separate Strings; either can be set without the
     * other.
     */
    private String ordSignAbnormal;//签收异常
    private String ordGoodsAbnormal;//货品异常

    public String getOrdVisitClassify() {
        return ordVisitClassify;
    }

    public void setOrdVisitClassify(String ordVisitClassify) {
        this.ordVisitClassify = ordVisitClassify;
    }

    private String ordVisitClassify;//回访必填(差非投诉单退货原因)
    /**
     * takeImgUrl is distinct from takeImgs and takeImgCount. It has its own setter and is not kept
     * in step with them.
     */
    private String takeImgUrl;//揽件小票回访必填

    public int getReturnImgCount() {
        return returnImgCount;
    }

    public void setReturnImgCount(int returnImgCount) {
        this.returnImgCount = returnImgCount;
    }

    public String getReturnImgs() {
        return returnImgs;
    }

    public void setReturnImgs(String returnImgs) {
        this.returnImgs = returnImgs;
    }

    public void setOrdCustomerOutsidememo(String ordCustomerOutsidememo) {
        this.ordCustomerOutsidememo = ordCustomerOutsidememo;
    }

    public String getOrdCustomerOutsidememo() {
        return ordCustomerOutsidememo;
    }

    public void setOrdEntrememo(String ordEntrememo) {
        this.ordEntrememo = ordEntrememo;
    }

    public String getOrdEntrememo() {
        return ordEntrememo;
    }

    public void setOrdFee(String ordFee) {
        this.ordFee = ordFee;
    }

    public String getOrdFee() {
        return ordFee;
    }

    public void setOrdFloors(String ordFloors) {
        this.ordFloors = ordFloors;
    }

    public String getOrdFloors() {
        return ordFloors;
    }

    public void setOrdSalesPlatform(String ordSalesPlatform) {
        this.ordSalesPlatform = ordSalesPlatform;
    }

    public String getOrdSalesPlatform() {
        return ordSalesPlatform;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getRecId() {
        return recId;
    }

    public void setOrdGuestaddress(String ordGuestaddress) {
        this.ordGuestaddress = ordGuestaddress;
    }

    public String getOrdGuestaddress() {
        return ordGuestaddress;
    }

    public void setOrdGuestname(String ordGuestname) {
        this.ordGuestname = ordGuestname;
    }

    public String getOrdGuestname() {
        return ordGuestname;
    }

    public void setOrdGuestphone(String ordGuestphone) {
        this.ordGuestphone = ordGuestphone;
    }

    public String getOrdGuestphone() {
        return ordGuestphone;
    }

    public void setOrderLogInfo(String orderLogInfo) {
        this.orderLogInfo = orderLogInfo;
    }

    public String getOrderLogInfo() {
        return orderLogInfo;
    }

    public void setOrderLogDate(String orderLogDate) {
        this.orderLogDate = orderLogDate;
    }

    public String getOrderLogDate() {
        return orderLogDate;
    }

    public void setHasBargain(boolean hasBargain) {
        this.hasBargain = hasBargain;
    }

    /**
     * Returns the same field as isHasBargain further down, so callers using either getter style
     * see the same value.
     */
    public boolean getHasBargain() {
        return this.hasBargain;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
    }

    public String getOrdStatus() {
        return ordStatus;
    }

    public void setOrdStatusLabel(String ordStatusLabel) {
        this.ordStatusLabel = ordStatusLabel;
    }

    public String getOrdStatusLabel() {
        return ordStatusLabel;
    }

    public void setOrdServdemand(String ordServdemand) {
        this.ordServdemand = ordServdemand;
    }

    public String getOrdServdemand() {
        return ordServdemand;
    }

    public void setOrdOther(String ordOther) {
        this.ordOther = ordOther;
    }

    public String getOrdOther() {
        return ordOther;
    }

    public void setOrdStoptime(String ordStoptime) {
        this.ordStoptime = ordStoptime;
    }

    public String getOrdStoptime() {
        return ordStoptime;
    }

    /**
     * Stores the value as given; a negative or unexpected code is accepted without complaint.
     */
    public void setOrdIsTopay(int ordIsTopay) {
        this.ordIsTopay = ordIsTopay;
    }

    public int getOrdIsTopay() {
        return ordIsTopay;
    }

    /**
     * Stores an int amount; there is no overflow check, so the value is limited to the int range.
     */
    public void setOrdTopayFee(int ordTopayFee) {
        this.ordTopayFee = ordTopayFee;
    }

    public int getOrdTopayFee() {
        return ordTopayFee;
    }

    public void setOrdVoucherFee(String ordVoucherFee) {
        this.ordVoucherFee = ordVoucherFee;
    }

    public String getOrdVoucherFee() {
        return ordVoucherFee;
    }

    /**
     * Accepts null, which then comes back from getOrdOutletsfee; callers doing arithmetic must
     * check for null first.
     */
    public void setOrdOutletsfee(Float ordOutletsfee) {
        this.ordOutletsfee = ordOutletsfee;
    }

    public Float getOrdOutletsfee() {
        return ordOutletsfee;
    }

    public void setOtherFee(String otherFee) {
        this.otherFee = otherFee;
    }

    public String getOtherFee() {
        return otherFee;
    }

    public void setTakeImgCount(int takeImgCount) {
        this.takeImgCount = takeImgCount;
    }

    public int getTakeImgCount() {
        return takeImgCount;
    }

    public void setTakeImgs(String takeImgs) {
        this.takeImgs = takeImgs;
    }

    public String getTakeImgs() {
        return takeImgs;
    }

    public void setFinishImgCount(int finishImgCount) {
        this.finishImgCount = finishImgCount;
    }

    public int getFinishImgCount() {
        return finishImgCount;
    }

    public void setFinishImgs(String finishImgs) {
        this.finishImgs = finishImgs;
    }

    public String getFinishImgs() {
        return finishImgs;
    }

    public void setOtherImgCount(int otherImgCount) {
        this.otherImgCount = otherImgCount;
    }

    public int getOtherImgCount() {
        return otherImgCount;
    }

    public void setOtherImgs(String otherImgs) {
        this.otherImgs = otherImgs;
    }

    public String getOtherImgs() {
        return otherImgs;
    }

    public void setOrdGoodsFirst(String ordGoodsFirst) {
        this.ordGoodsFirst = ordGoodsFirst;
    }

    public String getOrdGoodsFirst() {
        return ordGoodsFirst;
    }

    public void setOrdInnerGdstail(String ordInnerGdstail) {
        this.ordInnerGdstail = ordInnerGdstail;
    }

    public String getOrdInnerGdstail() {
        return ordInnerGdstail;
    }

    public void setOrdVolume(String ordVolume) {
        this.ordVolume = ordVolume;
    }

    public String getOrdVolume() {
        return ordVolume;
    }

    public void setOrdWeight(String ordWeight) {
        this.ordWeight = ordWeight;
    }

    public String getOrdWeight() {
        return ordWeight;
    }

    public void setOrdGdsamt(String ordGdsamt) {
        this.ordGdsamt = ordGdsamt;
    }

    public String getOrdGdsamt() {
        return ordGdsamt;
    }

    /**
     * Only stores the count; it does not read or change allGoodsImgUrl.
     */
    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setGoodsAllName(String goodsAllName) {
        this.goodsAllName = goodsAllName;
    }

    public String getGoodsAllName() {
        return goodsAllName;
    }

    public void setAllGoodsImgUrl(String allGoodsImgUrl) {
        this.allGoodsImgUrl = allGoodsImgUrl;
    }

    public String getAllGoodsImgUrl() {
        return allGoodsImgUrl;
    }

    public void setOrdLogisticsCompany(String ordLogisticsCompany) {
        this.ordLogisticsCompany = ordLogisticsCompany;
    }

    public String getOrdLogisticsCompany() {
        return ordLogisticsCompany;
    }

    public void setOrdLoadno(String ordLoadno) {
        this.ordLoadno = ordLoadno;
    }

    public String getOrdLoadno() {
        return ordLoadno;
    }

    public void setOrdDvyphone(String ordDvyphone) {
        this.ordDvyphone = ordDvyphone;
    }

    public String getOrdDvyphone() {
        return ordDvyphone;
    }

    public void setOrdDvyaddress(String ordDvyaddress) {
        this.ordDvyaddress = ordDvyaddress;
    }

    public String getOrdDvyaddress() {
        return ordDvyaddress;
    }

    public void setOrdArrivaltime(String ordArrivaltime) {
        this.ordArrivaltime = ordArrivaltime;
    }

    public String getOrdArrivaltime() {
        return ordArrivaltime;
    }

    public void setOrdArrival(String ordArrival) {
        this.ordArrival = ordArrival;
    }

    public String getOrdArrival() {
        return ordArrival;
    }

    public boolean isHasBargain() {
        return hasBargain;
    }

    public boolean isHasOneself() {
        return hasOneself;
    }

    public void setHasOneself(boolean hasOneself) {
        this.hasOneself = hasOneself;
    }

    /**
     * A float holds 24 bits of precision, so large amounts lose exactness: for example, 16777217f
     * reads back as 16777216.0.
     */
    public float getBarFee() {
        return barFee;
    }

    public void setBarFee(float barFee) {
        this.barFee = barFee;
    }

    public String getOrdwkName() {
        return ordwkName;
    }

    public void setOrdwkName(String ordwkName) {
        this.ordwkName = ordwkName;
    }

    public String getOrdwkPhone() {
        return ordwkPhone;
    }

    public void setOrdwkPhone(String ordwkPhone) {
        this.ordwkPhone = ordwkPhone;
    }

    public String getPgIspick() {
        return pgIspick;
    }

    public void setPgIspick(String pgIspick) {
        this.pgIspick = pgIspick;
    }

    public String getOrdProblemRemark() {
        return ordProblemRemark;
    }

    public void setOrdProblemRemark(String ordProblemRemark) {
        this.ordProblemRemark = ordProblemRemark;
    }

    public String getOrdOutletmemo() {
        return ordOutletmemo;
    }

    public void setOrdOutletmemo(String ordOutletmemo) {
        this.ordOutletmemo = ordOutletmemo;
    }

    public boolean isHasComplain() {
        return hasComplain;
    }

    public void setHasComplain(boolean hasComplain) {
        this.hasComplain = hasComplain;
    }

    public String getOrdEntreMobile() {
        return ordEntreMobile;
    }

    public void setOrdEntreMobile(String ordEntreMobile) {
        this.ordEntreMobile = ordEntreMobile;
    }

    public String getEsDispatchingTime() {
        return esDispatchingTime;
    }

    public void setEsDispatchingTime(String esDispatchingTime) {
        this.esDispatchingTime = esDispatchingTime;
    }

    public String getOrdProblemType() {
        return ordProblemType;
    }

    public void setOrdProblemType(String ordProblemType) {
        this.ordProblemType = ordProblemType;
    }

    /**
     * Stored as text, separately from ordEnddate, so the two are not combined or checked against
     * each other here.
     */
    public String getOrdEndampm() {
        return ordEndampm;
    }

    public void setOrdEndampm(String ordEndampm) {
        this.ordEndampm = ordEndampm;
    }

    public String getOrdReturnLogisticsname() {
        return ordReturnLogisticsname;
    }

    public void setOrdReturnLogisticsname(String ordReturnLogisticsname) {
        this.ordReturnLogisticsname = ordReturnLogisticsname;
    }

    public String getOrdReturnLogisticsno() {
        return ordReturnLogisticsno;
    }

    public void setOrdReturnLogisticsno(String ordReturnLogisticsno) {
        this.ordReturnLogisticsno = ordReturnLogisticsno;
    }


    public String getOrdStandard() {
        return ordStandard;
    }

    public void setOrdStandard(String ordStandard) {
        this.ordStandard = ordStandard;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrdReturnReceiver() {
        return ordReturnReceiver;
    }

    public void setOrdReturnReceiver(String ordReturnReceiver) {
        this.ordReturnReceiver = ordReturnReceiver;
    }

    public String getOrdReturnReceiverPhone() {
        return ordReturnReceiverPhone;
    }

    public void setOrdReturnReceiverPhone(String ordReturnReceiverPhone) {
        this.ordReturnReceiverPhone = ordReturnReceiverPhone;
    }

    public String getOrdReturnReceiverAddr() {
        return ordReturnReceiverAddr;
    }

    public void setOrdReturnReceiverAddr(String ordReturnReceiverAddr) {
        this.ordReturnReceiverAddr = ordReturnReceiverAddr;
    }

    public String getOrdReturnPackAsk() {
        return ordReturnPackAsk;
    }

    public void setOrdReturnPackAsk(String ordReturnPackAsk) {
        this.ordReturnPackAsk = ordReturnPackAsk;
    }

    public String getOrdReturnLogisticsphone() {
        return ordReturnLogisticsphone;
    }

    public void setOrdReturnLogisticsphone(String ordReturnLogisticsphone) {
        this.ordReturnLogisticsphone = ordReturnLogisticsphone;
    }

    public String getOrdInsuredPrice() {
        return ordInsuredPrice;
    }

    /**
     * The insured price is text like the other fees, so numeric checks are left to the caller.
     */
    public void setOrdInsuredPrice(String ordInsuredPrice) {
        this.ordInsuredPrice = ordInsuredPrice;
    }

    public String getOrdReturnDeliveryMethod() {
        return ordReturnDeliveryMethod;
    }

    public void setOrdReturnDeliveryMethod(String ordReturnDeliveryMethod) {
        this.ordReturnDeliveryMethod = ordReturnDeliveryMethod;
    }

    public String getOrdReturnPayMethod() {
        return ordReturnPayMethod;
    }

    public void setOrdReturnPayMethod(String ordReturnPayMethod) {
        this.ordReturnPayMethod = ordReturnPayMethod;
    }
}
