/*
 * Holds one transaction record read from an EMV card and carries it between processes as a
 * Parcelable. Most values are paired with a flag byte, and the flag is written just ahead of its
 * value, so a reader checks the flag before using the value. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same fixed order. The byte stream has no field
 * tags, so each value is found only by its position, and the two sequences must always be changed
 * together.
 */
package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EMV卡片交易的reccord
 *
 *
 */
public class ICCardLog implements Parcelable {

    public byte amtFlg;
    /**
     * Starts as a zero-filled 6-byte buffer, but setAmount and createFromParcel replace the
     * reference with whatever array they receive, so this length is not enforced.
     */
    public byte[] amount = new byte[6];
    public byte amtOthFlg;
    /**
     * Preallocated to 6 bytes like amount, and replaced the same way by setAmountOth or
     * createFromParcel.
     */
    public byte[] amountOth = new byte[6];
    public byte dateFlg;
    /**
     * Starts null, unlike amount. writeByteArray writes a null array as length -1, and
     * createByteArray turns that back into null, so an unset date stays null after a round trip.
     */
    public byte[] date;
    public byte timeFlg;
    public byte[] time;
    public byte cntCFlg;
    public byte[] cntCode;
    public byte curCFlg;
    /**
     * Preallocated to 2 bytes, and replaced by reference by setCurCode or createFromParcel.
     */
    public byte[] curCode = new byte[2];
    public byte atcFlg;
    public byte[] atc;
    public byte sevFlg;
    /**
     * A single byte rather than an array. Its flag, sevFlg, is written immediately before it.
     */
    public byte serveType;
    public byte mchFlg;
    public byte[] mchName;
    /**
     * Has no flag field of its own, so a caller can tell whether it is set only from null or its
     * length.
     */
    public byte[] tlv;

    /**
     * CREATOR builds records through this constructor. It leaves every flag at 0 and the three
     * preallocated arrays zero-filled until the setters overwrite them.
     */
    public ICCardLog() {
    }

    /**
     * @return 报文.ATC
     */
    public byte[] getATC() {
        // Returns the stored array itself rather than a copy, so any change made through the
        // returned array alters this record. The other array getters work the same way.
        return this.atc;
    }

    /**
     * @return 报文.ATC是否有效。1-有效，0-无效
     */
    public byte getATCFlg() {
        return this.atcFlg;
    }

    /**
     * @return 报文.交易金额
     */
    public byte[] getAmount() {
        return this.amount;
    }

    /**
     * @return 报文.其他交易金额
     */
    public byte[] getAmountOth() {
        return this.amountOth;
    }

    /**
     * @return 报文.交易金额是否有效。1-有效，0-无效
     */
    public byte getAmtFlg() {
        return this.amtFlg;
    }

    /**
     * @return 报文.其他交易金额是否有效。1-有效，0-无效
     */
    public byte getAmtOthFlg() {
        return this.amtOthFlg;
    }

    /**
     * @return 报文.交易国家代码状态
     */
    public byte getCntCFlg() {
        return this.cntCFlg;
    }

    /**
     * @return 报文.交易国家代码
     */
    public byte[] getCntCode() {
        return this.cntCode;
    }

    /**
     * @return 报文.交易货币代码状态
     */
    public byte getCurCFlg() {
        return this.curCFlg;
    }

    /**
     * @return 报文.交易货币代码
     */
    public byte[] getCurCode() {
        return this.curCode;
    }

    /**
     * @return 报文.交易日期
     */
    public byte[] getDate() {
        return this.date;
    }

    /**
     * @return 报文.交易日期是否有效。1-有效，0-无效
     */
    public byte getDateFlg() {
        return this.dateFlg;
    }

    /**
     * @return 报文.交易商户标识标志
     */
    public byte getMchFlg() {
        return this.mchFlg;
    }

    /**
     * @return 报文.交易商户标识
     */
    public byte[] getMchName() {
        return this.mchName;
    }

    /**
     * @return 报文.服务点输入模式
     */
    public byte getServeType() {
        return this.serveType;
    }

    /**
     * @return 报文.服务点输入模式是否有效。1-有效，0-无效
     */
    public byte getSevFlg() {
        return this.sevFlg;
    }

    /**
     * @return TLV数据
     */
    public byte[] getTLV() {
        return this.tlv;
    }

    /**
     * @return 报文.交易时间
     */
    public byte[] getTime() {
        return this.time;
    }

    /**
     * @return 报文.交易时间是否有效。1-有效，0-无效
     */
    public byte getTimeFlg() {
        return this.timeFlg;
    }

    public void setATC(byte[] atc) {
        this.atc = atc;
    }

    public void setATCFlg(byte atcFlg) {
        this.atcFlg = atcFlg;
    }

    /**
     * Keeps the caller's array by reference and drops the preallocated 6-byte buffer. The length
     * of the new array is not checked.
     */
    public void setAmount(byte[] amount) {
        this.amount = amount;
    }

    public void setAmountOth(byte[] amountOth) {
        this.amountOth = amountOth;
    }

    public void setAmtFlg(byte amtFlg) {
        this.amtFlg = amtFlg;
    }

    public void setAmtOthFlg(byte amtOthFlg) {
        this.amtOthFlg = amtOthFlg;
    }

    public void setCntCFlg(byte cntCFlg) {
        this.cntCFlg = cntCFlg;
    }

    public void setCntCode(byte[] cntCode) {
        this.cntCode = cntCode;
    }

    public void setCurCFlg(byte curCFlg) {
        this.curCFlg = curCFlg;
    }

    public void setCurCode(byte[] curCode) {
        this.curCode = curCode;
    }

    public void setDate(byte[] date) {
        this.date = date;
    }

    public void setDateFlg(byte dateFlg) {
        this.dateFlg = dateFlg;
    }

    public void setMchFlg(byte mchFlg) {
        this.mchFlg = mchFlg;
    }

    public void setMchName(byte[] mchName) {
        this.mchName = mchName;
    }

    public void setServeType(byte serveType) {
        this.serveType = serveType;
    }

    public void setSevFlg(byte sevFlg) {
        this.sevFlg = sevFlg;
    }

    public void setTLV(byte[] tlv) {
        this.tlv = tlv;
    }

    public void setTime(byte[] time) {
        this.time = time;
    }

    public void setTimeFlg(byte timeFlg) {
        this.timeFlg = timeFlg;
    }

    /**
     * Writes all 19 fields, each flag directly before its value and tlv last. The flags argument
     * is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(amtFlg);
        out.writeByteArray(amount);
        out.writeByte(amtOthFlg);
        out.writeByteArray(amountOth);
        out.writeByte(dateFlg);
        out.writeByteArray(date);
        out.writeByte(timeFlg);
        out.writeByteArray(time);
        out.writeByte(cntCFlg);
        out.writeByteArray(cntCode);
        out.writeByte(curCFlg);
        out.writeByteArray(curCode);
        out.writeByte(atcFlg);
        out.writeByteArray(atc);
        out.writeByte(sevFlg);
        // serveType is written with writeByte, not writeByteArray, so the reader must use readByte
        // at this same position.
        out.writeByte(serveType);
        out.writeByte(mchFlg);
        out.writeByteArray(mchName);
        // tlv is written last with no flag before it, so a null array goes out as length -1.
        out.writeByteArray(tlv);
    }

    public static final Creator<ICCardLog> CREATOR = new Creator<ICCardLog>() {

        // Rebuilds the record by calling the setters in write order. Reading a byte where an array
        // was written, or the reverse, would misalign every field after it.
        public ICCardLog createFromParcel(Parcel in) {
            ICCardLog log = new ICCardLog();
            log.setAmtFlg(in.readByte());
            log.setAmount(in.createByteArray());
            log.setAmtOthFlg(in.readByte());
            log.setAmountOth(in.createByteArray());
            log.setDateFlg(in.readByte());
            log.setDate(in.createByteArray());
            log.setTimeFlg(in.readByte());
            log.setTime(in.createByteArray());
            log.setCntCFlg(in.readByte());
            log.setCntCode(in.createByteArray());
            log.setCurCFlg(in.readByte());
            log.setCurCode(in.createByteArray());
            log.setATCFlg(in.readByte());
            log.setATC(in.createByteArray());
            log.setSevFlg(in.readByte());
            log.setServeType(in.readByte());
            log.setMchFlg(in.readByte());
            log.setMchName(in.createByteArray());
            log.setTLV(in.createByteArray());
            return log;
        }

        public ICCardLog[] newArray(int size) {
            return new ICCardLog[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }
}
