package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @aidl class
 * Smart card e-cash log
 *
 */
public class ECCardLog implements Parcelable {

    /** 电子现金TAG */
    public byte[] ECTag;

    /** 电子现金前值 */
    public byte[] preValue;

    /** 电子现金后值 */
    public byte[] aftValue;

    /** 日期标志 */
    public byte dateFlg;

    /** 日期(byte数据) */
    public byte[] date;

    /** 时间标志 */
    public byte timeFlg;

    /** 时间(byte数据) */
    public byte[] time;

    /** 货币代码标志 */
    public byte cntCFlg;

    /** 货币代码(byte数据) */
    public byte[] cntCode;

    /** 上次联机ATC标志 */
    public byte ATCFlg;

    /** 上次联机ATC(byte数据) */
    public byte[] ATC;

    /** 商户名称标志 */
    public byte mchFlg;

    /** 商户名称(byte数据) */
    public byte[] mchName;

    /** tlv */
    public byte[] TLV;

    /**
     * @return the {@link #ATC}
     */
    public byte[] getATC() {
        return ATC;
    }

    /**
     * @return the {@link #ATCFlg}
     */
    public byte getATCFlg() {
        return ATCFlg;
    }

    /**
     * @return the {@link #aftValue}
     */
    public byte[] getAftValue() {
        return aftValue;
    }

    /**
     * @return the {@link #cntCFlg}
     */
    public byte getCntCFlg() {
        return cntCFlg;
    }

    /**
     * @return the {@link #cntCode}
     */
    public byte[] getCntCode() {
        return cntCode;
    }

    /**
     * @return the {@link #date}
     */
    public byte[] getDate() {
        return date;
    }

    /**
     * @return the {@link #dateFlg}
     */
    public byte getDateFlg() {
        return dateFlg;
    }

    /**
     * @return the {@link #ECTag}
     */
    public byte[] getECTag() {
        return ECTag;
    }

    /**
     * @return the {@link #mchFlg}
     */
    public byte getMchFlg() {
        return mchFlg;
    }

    /**
     * @return the {@link #mchName}
     */
    public byte[] getMchName() {
        return mchName;
    }

    /**
     * @return the {@link #preValue}
     */
    public byte[] getPreValue() {
        return preValue;
    }

    /**
     * @return the {@link #TLV}
     */
    public byte[] getTLV() {
        return TLV;
    }

    /**
     * @return the {@link #time}
     */
    public byte[] getTime() {
        return time;
    }

    /**
     * @return the {@link #timeFlg}
     */
    public byte getTimeFlg() {
        return timeFlg;
    }

    /**
     * @param aTC
     *            the {@link #ATC} to set
     */
    public void setATC(byte[] aTC) {
        // Assigned directly because the parameter differs from the field only in case.
        ATC = aTC;
    }

    /**
     * @param aTCFlg
     *            the {@link #ATCFlg} to set
     */
    public void setATCFlg(byte aTCFlg) {
        ATCFlg = aTCFlg;
    }

    /**
     * @param aftValue
     *            the {@link #aftValue} to set
     */
    public void setAftValue(byte[] aftValue) {
        this.aftValue = aftValue;
    }

    /**
     * @param cntCFlg
     *            the {@link #cntCFlg} to set
     */
    public void setCntCFlg(byte cntCFlg) {
        this.cntCFlg = cntCFlg;
    }

    /**
     * @param cntCode
     *            the {@link #cntCode} to set
     */
    public void setCntCode(byte[] cntCode) {
        this.cntCode = cntCode;
    }

    /**
     * @param date
     *            the {@link #date} to set
     */
    public void setDate(byte[] date) {
        this.date = date;
    }

    /**
     * @param dateFlg
     *            the {@link #dateFlg} to set
     */
    public void setDateFlg(byte dateFlg) {
        this.dateFlg = dateFlg;
    }

    /**
     * @param eCTag
     *            the {@link #ECTag} to set
     */
    public void setECTag(byte[] eCTag) {
        ECTag = eCTag;
    }

    /**
     * @param mchFlg
     *            the {@link #mchFlg} to set
     */
    public void setMchFlg(byte mchFlg) {
        this.mchFlg = mchFlg;
    }

    /**
     * @param mchName
     *            the {@link #mchName} to set
     */
    public void setMchName(byte[] mchName) {
        this.mchName = mchName;
    }

    /**
     * @param preValue
     *            the {@link #preValue} to set
     */
    public void setPreValue(byte[] preValue) {
        this.preValue = preValue;
    }

    /**
     * @param tLV
     *            the {@link #TLV} to set
     */
    public void setTLV(byte[] tLV) {
        TLV = tLV;
    }

    /**
     * @param time
     *            the {@link #time} to set
     */
    public void setTime(byte[] time) {
        this.time = time;
    }

    /**
     * @param timeFlg
     *            the {@link #timeFlg} to set
     */
    public void setTimeFlg(byte timeFlg) {
        this.timeFlg = timeFlg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pl, int flags) {
        // Each flag byte is written just before the array it accompanies, and the reader must
        // follow this exact interleaving of bytes and arrays.
        pl.writeByteArray(ECTag);
        pl.writeByteArray(preValue);
        pl.writeByteArray(aftValue);
        pl.writeByte(dateFlg);
        pl.writeByteArray(date);
        pl.writeByte(timeFlg);
        pl.writeByteArray(time);
        pl.writeByte(cntCFlg);
        pl.writeByteArray(cntCode);
        pl.writeByte(ATCFlg);
        pl.writeByteArray(ATC);
        pl.writeByte(mchFlg);
        pl.writeByteArray(mchName);
        pl.writeByteArray(TLV);
    }

    public static final Parcelable.Creator<ECCardLog> CREATOR = new Parcelable.Creator<ECCardLog>() {

        @Override
        public ECCardLog createFromParcel(Parcel source) {
            ECCardLog record = new ECCardLog();
            // Reads mirror writeToParcel order; a mismatch here shifts all later flags and arrays.
            record.setECTag(source.createByteArray());
            record.setPreValue(source.createByteArray());
            record.setAftValue(source.createByteArray());
            // The flag is read as a separate byte; no check ties it to whether the following date
            // array is null or empty.
            record.setDateFlg(source.readByte());
            record.setDate(source.createByteArray());
            record.setTimeFlg(source.readByte());
            record.setTime(source.createByteArray());
            record.setCntCFlg(source.readByte());
            record.setCntCode(source.createByteArray());
            record.setATCFlg(source.readByte());
            record.setATC(source.createByteArray());
            record.setMchFlg(source.readByte());
            record.setMchName(source.createByteArray());
            // TLV is last on both sides, so new fields should be appended after it in both
            // methods.
            record.setTLV(source.createByteArray());
            return record;
        }

        @Override
        public ECCardLog[] newArray(int size) {
            return new ECCardLog[size];
        }

    };
}
