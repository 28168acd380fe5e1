/*
 * Describes one order as a serializable JavaBean: customer contact data, identifiers, status and
 * label, several time fields, goods summaries, counts, a fee, labels and a search flag. Every
 * setter stores its argument unchanged and every getter returns the stored value, so the object
 * does no formatting, parsing or validation. All fields start as null except search, which starts
 * as false. Because counts, times and the fee are all Strings, any arithmetic or date comparison
 * must happen in the code that reads them.
 */
package com.app.redshirt.model.order;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding,
 * removing or retyping a field changes that value, and previously serialized Order instances then
 * fail to deserialize with InvalidClassException.
 */
public class Order implements Serializable {
    private  String ordStatus;
    private String ordGuestphone;
    private String ordGuestaddress;
    private String ordLoadno;

    private String ordNo;
    private String ordGuestname;
    private String ordArrivaltime;
    private String ordType;
    /**
     * Not derived from ordStatus; the two are set independently, so a caller that updates the
     * status must also update the label.
     */
    private String ordStatusLabel;
    private String recId;
    private String ordTmallflag;
    /**
     * The setter keeps the caller's array and the getter hands back that same array, so changes
     * made through either reference are seen by this Order; a null array is stored as is.
     */
    private String[] ordLabels;
    private String ordStoptime;
    private String ordGoodsFirst;
    private String ordInnerGdsTail;
    /**
     * Counts are kept as Strings, so an empty or non-numeric value is accepted here and only fails
     * when some caller parses it.
     */
    private String bargainCount;
    private String goodsImgCount;
    private String ordCityName;//城市名

    private String ordEnddate; // 送货完成时间
    private String ordShopendtime;//门店卸货完成时间
    private String esHbxendTime;//提取华宝箱时间
    /**
     * A fee held as text, with no numeric type or scale, so any totals must be computed by the
     * caller after parsing.
     */
    private String ordOutletsfee;//出仓费

    /**
     * A primitive boolean that defaults to false; its getter is named isSearch, the JavaBean form
     * for boolean properties.
     */
    private boolean search;
    private String esAssignTime;//预约时间

    public String getOrdStatus() {
        return ordStatus;
    }

    public void setOrdStatus(String ordStatus) {
        this.ordStatus = ordStatus;
    }

    public String getOrdGuestphone() {
        return ordGuestphone;
    }

    public void setOrdGuestphone(String ordGuestphone) {
        this.ordGuestphone = ordGuestphone;
    }

    public String getOrdGuestaddress() {
        return ordGuestaddress;
    }

    public void setOrdGuestaddress(String ordGuestaddress) {
        this.ordGuestaddress = ordGuestaddress;
    }

    public String getOrdLoadno() {
        return ordLoadno;
    }

    public void setOrdLoadno(String ordLoadno) {
        this.ordLoadno = ordLoadno;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getOrdGuestname() {
        return ordGuestname;
    }

    public void setOrdGuestname(String ordGuestname) {
        this.ordGuestname = ordGuestname;
    }

    public String getOrdArrivaltime() {
        return ordArrivaltime;
    }

    public void setOrdArrivaltime(String ordArrivaltime) {
        this.ordArrivaltime = ordArrivaltime;
    }

    public String getOrdType() {
        return ordType;
    }

    public void setOrdType(String ordType) {
        this.ordType = ordType;
    }

    public String getOrdStatusLabel() {
        return ordStatusLabel;
    }

    public void setOrdStatusLabel(String ordStatusLabel) {
        this.ordStatusLabel = ordStatusLabel;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getOrdTmallflag() {
        return ordTmallflag;
    }

    public void setOrdTmallflag(String ordTmallflag) {
        this.ordTmallflag = ordTmallflag;
    }

    public String[] getOrdLabels() {
        return ordLabels;
    }

    public void setOrdLabels(String[] ordLabels) {
        this.ordLabels = ordLabels;
    }

    public String getOrdStoptime() {
        return ordStoptime;
    }

    public void setOrdStoptime(String ordStoptime) {
        this.ordStoptime = ordStoptime;
    }

    public String getOrdGoodsFirst() {
        return ordGoodsFirst;
    }

    public void setOrdGoodsFirst(String ordGoodsFirst) {
        this.ordGoodsFirst = ordGoodsFirst;
    }

    public String getOrdInnerGdsTail() {
        return ordInnerGdsTail;
    }

    public void setOrdInnerGdsTail(String ordInnerGdsTail) {
        this.ordInnerGdsTail = ordInnerGdsTail;
    }

    public String getBargainCount() {
        return bargainCount;
    }

    public void setBargainCount(String bargainCount) {
        this.bargainCount = bargainCount;
    }

    public String getGoodsImgCount() {
        return goodsImgCount;
    }

    public void setGoodsImgCount(String goodsImgCount) {
        this.goodsImgCount = goodsImgCount;
    }

    public String getOrdCityName() {
        return ordCityName;
    }

    public void setOrdCityName(String ordCityName) {
        this.ordCityName = ordCityName;
    }

    public String getOrdEnddate() {
        return ordEnddate;
    }

    public void setOrdEnddate(String ordEnddate) {
        this.ordEnddate = ordEnddate;
    }

    public String getOrdShopendtime() {
        return ordShopendtime;
    }

    public void setOrdShopendtime(String ordShopendtime) {
        this.ordShopendtime = ordShopendtime;
    }

    public String getEsHbxendTime() {
        return esHbxendTime;
    }

    public void setEsHbxendTime(String esHbxendTime) {
        this.esHbxendTime = esHbxendTime;
    }

    public String getOrdOutletsfee() {
        return ordOutletsfee;
    }

    public void setOrdOutletsfee(String ordOutletsfee) {
        this.ordOutletsfee = ordOutletsfee;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public String getEsAssignTime() {
        return esAssignTime;
    }

    public void setEsAssignTime(String esAssignTime) {
        this.esAssignTime = esAssignTime;
    }
}
