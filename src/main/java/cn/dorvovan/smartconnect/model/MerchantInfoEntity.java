package cn.dorvovan.smartconnect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Merchant details the payment app returns with a result.
 */
public class MerchantInfoEntity implements Parcelable {
    public MerchantInfoEntity() {
    }

    protected MerchantInfoEntity(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MerchantInfoEntity> CREATOR = new Creator<MerchantInfoEntity>() {
        @Override
        public MerchantInfoEntity createFromParcel(Parcel source) {
            return new MerchantInfoEntity(source);
        }

        @Override
        public MerchantInfoEntity[] newArray(int size) {
            return new MerchantInfoEntity[size];
        }
    };
}
