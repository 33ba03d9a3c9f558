/*
 * Holds an immutable snapshot of a driver's identity, position and order summary, and lets Android
 * pass it between components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order and with the same types, or the read values shift into the wrong
 * fields.
 */
package org.velterix.galmelor.utils.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class DriverCoordinates implements Parcelable {

    public final UUID driverId;
    public final String name;
    public final String surname;
    public final String imagePath;
    public final String email;
    public final double longitude;
    public final double latitude;
    public final int orderSize;
    public final String orderInfo;

    public DriverCoordinates(UUID driverId, String name, String surname, String imagePath, String email, double longitude, double latitude, int orderSize, String orderInfo) {
        this.driverId = driverId;
        this.name = name;
        this.surname = surname;
        this.imagePath = imagePath;
        this.email = email;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orderSize = orderSize;
        this.orderInfo = orderInfo;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Prefers "name surname", then whichever part is present, then the email; for example "Ann"
     * and "Lee" give "Ann Lee", and a blank name with surname "Lee" gives "Lee". With none of
     * these set it returns the email, which may be null.
     */
    public String getFullNameOrEmail() {
        if (hasName() && hasSurname()) {
            return this.name+" "+this.surname;
        }
        else if (!hasName() && hasSurname()) {
            return this.surname;
        }
        else if (hasName()) {
            return this.name;
        }
        return this.email;
    }

    public UUID getId() {
        return driverId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public int getOrderSize() {
        return orderSize;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Null and empty strings both count as missing.
     */
    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    public boolean hasSurname() {
        return surname != null && surname.length() > 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so the flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The id is written as its string form, so driverId must not be null here.
        parcel.writeString(this.driverId.toString());
        parcel.writeString(this.name);
        parcel.writeString(this.surname);
        parcel.writeString(this.imagePath);
        parcel.writeString(this.email);
        parcel.writeDouble(this.longitude);
        parcel.writeDouble(this.latitude);
        parcel.writeInt(this.orderSize);
        parcel.writeString(this.orderInfo);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DriverCoordinates> CREATOR = new Creator<DriverCoordinates>() {
        @Override
        public DriverCoordinates createFromParcel(Parcel in) {
            return new DriverCoordinates(in);
        }

        @Override
        public DriverCoordinates[] newArray(int size) {
            return new DriverCoordinates[size];
        }
    };

    /**
     * Reads the fields back in the exact write order; UUID.fromString throws on a null or
     * malformed id string.
     */
    public DriverCoordinates(Parcel parcel) {
        this.driverId = UUID.fromString(parcel.readString());
        this.name = parcel.readString();
        this.surname = parcel.readString();
        this.imagePath = parcel.readString();
        this.email = parcel.readString();
        this.longitude = parcel.readDouble();
        this.latitude = parcel.readDouble();
        this.orderSize = parcel.readInt();
        this.orderInfo = parcel.readString();
    }

}
