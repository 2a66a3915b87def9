/*
 * Holds one alarm record and lets it travel between Android components as a Parcelable. The record
 * has the device type, MAC and alias, the parameter and content that triggered the alarm, its
 * time, a numeric id, a read flag, and three further message, module and time strings.
 * writeToParcel and the Parcel constructor are the two halves of one format, and CREATOR is what
 * the platform calls to rebuild records from that format. Everything else is plain getters and
 * setters, plus a toString for logging.
 */
package com.selbenix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmRecordEntity implements Parcelable {
    private String deviceType;
    private String deviceMac;
    private String deviceAlias;
    private String alarmParam;//触发的参数项
    private String alarmContent;//触发的参数内容
    private String alarmTime;//触发时间
    private long id;
    /**
     * Kept as a byte so it goes straight through writeByte and readByte; the code gives no meaning
     * to particular values.
     */
    private byte isRead;//是否已经查看过


    private String alarmWholeMsg;
    private String alarmWholeModule;
    private String alarmWholeTime;
    /**
     * Parcelable requires this public static field named CREATOR; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<AlarmRecordEntity> CREATOR = new Creator<AlarmRecordEntity>() {
        @Override
        public AlarmRecordEntity createFromParcel(Parcel source) {
            return new AlarmRecordEntity(source);
        }
        @Override
        public AlarmRecordEntity[] newArray(int size) {
            return new AlarmRecordEntity[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: nine strings, then id, then
     * isRead. Moving a read or write on one side only shifts every later field and corrupts the
     * record.
     */
    public AlarmRecordEntity(Parcel source) {
        deviceType = source.readString();
        deviceMac = source.readString();
        deviceAlias = source.readString();
        alarmParam = source.readString();
        alarmContent = source.readString();
        alarmTime = source.readString();

        alarmWholeMsg = source.readString();
        alarmWholeModule = source.readString();
        alarmWholeTime = source.readString();
        // id is declared before the three whole-* fields but is serialised after them, so both
        // methods must keep it in this position.
        id = source.readLong();
        isRead = source.readByte();
    }


    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceType);
        dest.writeString(deviceMac);
        dest.writeString(deviceAlias);
        dest.writeString(alarmParam);
        dest.writeString(alarmContent);
        dest.writeString(alarmTime);

        dest.writeString(alarmWholeMsg);
        dest.writeString(alarmWholeModule);
        dest.writeString(alarmWholeTime);
        dest.writeLong(id);
        dest.writeByte(isRead);
    }

    /**
     * Leaves every string null and id and isRead at 0 until setters are called; writeString
     * accepts null, so such a record still parcels.
     */
    public AlarmRecordEntity() {
    }

    public byte getIsRead() {
        return isRead;
    }

    public void setIsRead(byte isRead) {
        this.isRead = isRead;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getAlarmParam() {
        return alarmParam;
    }

    public void setAlarmParam(String alarmParam) {
        this.alarmParam = alarmParam;
    }

    public String getAlarmContent() {
        return alarmContent;
    }

    public void setAlarmContent(String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmWholeMsg() {
        return alarmWholeMsg;
    }

    public void setAlarmWholeMsg(String alarmWholeMsg) {
        this.alarmWholeMsg = alarmWholeMsg;
    }

    public String getAlarmWholeTime() {
        return alarmWholeTime;
    }

    public void setAlarmWholeTime(String alarmWholeTime) {
        this.alarmWholeTime = alarmWholeTime;
    }

    public String getAlarmWholeModule() {
        return alarmWholeModule;
    }

    public void setAlarmWholeModule(String alarmWholeModule) {
        this.alarmWholeModule = alarmWholeModule;
    }

    /**
     * Lists all eleven fields, with id and isRead printed unquoted as numbers.
     */
    @Override
    public String toString() {
        return "AlarmRecordEntity{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceAlias='" + deviceAlias + '\'' +
                ", alarmParam='" + alarmParam + '\'' +
                ", alarmContent='" + alarmContent + '\'' +
                ", alarmTime='" + alarmTime + '\'' +
                ", alarmWholeMsg='" + alarmWholeMsg + '\'' +
                ", alarmWholeModule='" + alarmWholeModule + '\'' +
                ", alarmWholeTime='" + alarmWholeTime + '\'' +
                ", id=" + id +
                ", isRead=" + isRead +
                '}';
    }
}
