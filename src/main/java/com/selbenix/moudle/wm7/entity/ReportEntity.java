/*
 * A plain holder for one report point. value and formatValue are independent fields, so a caller
 * that changes the count must also set the text that is shown.
 */
package com.selbenix.moudle.wm7.entity;

/**
 * One point of the usage report: its date label, the count, and the period type and sensor it
 * belongs to; formatValue is the count as shown on the timeline ("5 times").
 */
public class ReportEntity {
    private String date;
    private int value;
    /**
     * The period type as a plain int; no range is checked here.
     */
    private int type;
    /**
     * Written only through setSensorNum; this class has no getter for it.
     */
    private int sensorNum;
    private String formatValue;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSensorNum(int sensorNum) {
        this.sensorNum = sensorNum;
    }

    public String getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(String formatValue) {
        this.formatValue = formatValue;
    }
}
