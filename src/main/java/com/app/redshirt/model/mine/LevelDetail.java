/*
 * Holds one station's level data: a numeric level with a label and a time text, a validity date,
 * and current and next-level values for two scores. It also holds a deposit amount and two yes/no
 * flags. It only stores what the setters receive. Nothing here compares the scores, derives a
 * level or checks the label against the number. The field notes above mark every entry as
 * nullable. The fields themselves are primitives or Strings, so only the String ones can actually
 * be null.
 */
package com.app.redshirt.model.mine;

public class LevelDetail {


    /*
    * "stationType":(服务站等级)(可空)
    "stationTypeLabel":（等级标签）(可空)
    "stationTypeTime":(火柴人等级时间)(可空)
    "validDate":(有效期)(可空)
    "currentFraction":(当前分数值)(可空)
    "nextFraction":(升到下一级别需要的分数值)(可空)
    "currentServiceScore":(当前品分数值)(可空)
    "nextServiceScore":(升到下一级别需要的品分数值)(可空)
    "deposit":(保证金)(可空)
    "hasDeposit":(是否交了保证金)(可空)
    "hasExam":(是否参加科目一考试)(可空)
    * */

    private int stationType;
    /**
     * The label is set apart from stationType, so nothing keeps the two in step.
     */
    private String stationTypeLabel;
    /**
     * The level time and the validity date are plain text, so any date comparison needs parsing by
     * the caller.
     */
    private String stationTypeTime;
    private String validDate;
    /**
     * The ints and booleans from here down cannot be null. An absent value reads as 0 or false and
     * can't be told apart from a real zero or false.
     */
    private int currentFraction;
    /**
     * Each score has a current and a next value stored side by side. No method relates them, so a
     * caller works out any difference, for example 100 minus 80 gives 20.
     */
    private int nextFraction;
    private int currentServiceScore;
    private int nextServiceScore;
    /**
     * The deposit is a whole-number int, so a deposit with a fractional part cannot be held
     * exactly.
     */
    private int deposit;
    private boolean hasDeposit;
    private boolean hasExam;

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    public int getStationType() {
        return stationType;
    }

    public void setStationTypeLabel(String stationTypeLabel) {
        this.stationTypeLabel = stationTypeLabel;
    }

    public String getStationTypeLabel() {
        return stationTypeLabel;
    }

    public void setStationTypeTime(String stationTypeTime) {
        this.stationTypeTime = stationTypeTime;
    }

    public String getStationTypeTime() {
        return stationTypeTime;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setCurrentFraction(int currentFraction) {
        this.currentFraction = currentFraction;
    }

    public int getCurrentFraction() {
        return currentFraction;
    }

    public void setNextFraction(int nextFraction) {
        this.nextFraction = nextFraction;
    }

    public int getNextFraction() {
        return nextFraction;
    }

    public void setCurrentServiceScore(int currentServiceScore) {
        this.currentServiceScore = currentServiceScore;
    }

    public int getCurrentServiceScore() {
        return currentServiceScore;
    }

    public void setNextServiceScore(int nextServiceScore) {
        this.nextServiceScore = nextServiceScore;
    }

    public int getNextServiceScore() {
        return nextServiceScore;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setHasDeposit(boolean hasDeposit) {
        this.hasDeposit = hasDeposit;
    }

    /**
     * This boolean getter is named getHasDeposit rather than isHasDeposit, as is getHasExam below.
     * Code that finds accessors by name must use this form.
     */
    public boolean getHasDeposit() {
        return hasDeposit;
    }

    public void setHasExam(boolean hasExam) {
        this.hasExam = hasExam;
    }

    public boolean getHasExam() {
        return hasExam;
    }

}
