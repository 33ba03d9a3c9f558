/*
 * Holds a name and the identifier taken from a map's "id" entry, and can travel in a Parcel or
 * through Java serialization. Parcel writing and the Parcel constructor must keep the same field
 * order, name then identifier.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

class IdentifiedItem implements Parcelable, Serializable
{
    private static final long serialVersionUID = -1992015582666400103L;

    public String name;
    public String identifier;

    public IdentifiedItem(String name, HashMap values)
    {
        this.name = name;
        // A missing "id" key gives a null identifier; a value that is not a String throws
        // ClassCastException.
        this.identifier = (String)values.get("id");
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(identifier);
    }

    /**
     * createFromParcel and newArray delegate to the Parcel constructor and to a plain array of the
     * requested size.
     */
    public static final Creator CREATOR = new Creator()
    {
        public Object createFromParcel(Parcel source)
        {
            return readFromParcel(source);
        }

        public Object[] newArray(int size)
        {
            return createArray(size);
        }

        public IdentifiedItem readFromParcel(Parcel source)
        {
            return new IdentifiedItem(source);
        }

        public IdentifiedItem[] createArray(int size)
        {
            return new IdentifiedItem[size];
        }
    };

    public IdentifiedItem(Parcel source)
    {
        name = source.readString();
        identifier = source.readString();
    }
}
