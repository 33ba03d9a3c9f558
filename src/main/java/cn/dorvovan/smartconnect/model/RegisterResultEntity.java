/*
 * Carries a register call's int result code and its transaction id as a Parcelable. writeToParcel
 * writes the int and then the string, and the Parcel constructor, reached through CREATOR, reads
 * them back in that order.
 */
package cn.dorvovan.smartconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterResultEntity implements Parcelable {

    /**
     * Leaves resultCode at 0 and transactionId null until the setters run.
     */
    public RegisterResultEntity() {
    }

    public static final Creator<RegisterResultEntity> CREATOR = new Creator<RegisterResultEntity>() {
        @Override
        public RegisterResultEntity createFromParcel(Parcel in) {
            return new RegisterResultEntity(in);
        }

        @Override
        public RegisterResultEntity[] newArray(int size) {
            return new RegisterResultEntity[size];
        }
    };

    public int getResultCode() {
        return resultCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Swapping these two writes without swapping the reads in the Parcel constructor would make
     * readInt consume bytes that belong to the string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeString(this.transactionId);
    }

    public void readFromParcel(Parcel source) {
    }

    /**
     * Reads resultCode first and transactionId second, matching writeToParcel.
     */
    public RegisterResultEntity(Parcel in) {
        this.resultCode = in.readInt();
        this.transactionId = in.readString();
    }

    int resultCode;
    String transactionId;
}
