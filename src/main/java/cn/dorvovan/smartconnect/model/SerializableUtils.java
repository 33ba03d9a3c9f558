/*
 * Converts a nullable Boolean to and from one Parcel int, so that all three states, null, true and
 * false, survive parcelling.
 */
package cn.dorvovan.smartconnect.model;

import android.os.Parcel;

import androidx.annotation.Nullable;

public class SerializableUtils {
    public SerializableUtils() {
    }

    // -1 encodes null, 1 true, anything else false
    @Nullable
    public static Boolean readNullableBoolean(Parcel source) {
        int value = source.readInt();
        if (value == -1) {
            return null;
        } else {
            return value == 1;
        }
    }

    public static void writeNullableBoolean(Parcel dest, @Nullable Boolean value) {
        // Writes exactly one int in every case, so later fields in the same parcel stay aligned. A
        // false written here as 0 reads back as false, because 0 is neither -1 nor 1.
        dest.writeInt(value == null ? -1 : (value ? 1 : 0));
    }
}
