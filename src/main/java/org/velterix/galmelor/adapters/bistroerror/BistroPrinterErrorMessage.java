/*
 * Holds an error message and an image reference as two strings and lets them travel between
 * Android components either by Java serialization or as a Parcel.
 */
package org.velterix.galmelor.adapters.bistroerror;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BistroPrinterErrorMessage implements Serializable, Parcelable {
    public String message;
    public String image;

    public BistroPrinterErrorMessage(String message, String image) {
        this.message = message;
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written message first, then image; the Parcel constructor must read them in
        // this same order or the two values swap.
        parcel.writeString(this.message);
        parcel.writeString(this.image);
    }

    /**
     * Android uses CREATOR to rebuild single instances and typed arrays when unparcelling.
     */
    public static final Parcelable.Creator<BistroPrinterErrorMessage> CREATOR = new Parcelable.Creator<BistroPrinterErrorMessage>() {
        public BistroPrinterErrorMessage createFromParcel(Parcel parcel) {
            return new BistroPrinterErrorMessage(parcel);
        }

        public BistroPrinterErrorMessage[] newArray(int size) {
            return new BistroPrinterErrorMessage[size];
        }
    };

    public BistroPrinterErrorMessage(Parcel in) {
        message = in.readString();
        image = in.readString();
    }
}
