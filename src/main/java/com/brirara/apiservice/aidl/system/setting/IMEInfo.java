/*
 * Describes one input method as a Parcelable made of eleven fields. The wire layout is seven
 * strings (id, packageName, serviceName, className, settingsActivity, shortClassName, permission),
 * then two ints (subtypeCount, and enabled stored as 1 or 0), then two strings (label,
 * subtypeDisplayName). CREATOR fills a new object through the static assign helpers, while
 * readFromParcel refills an existing one directly. writeToParcel produces the layout both of them
 * expect. Inserting, removing or reordering a field means changing all three places in step.
 */
package com.brirara.apiservice.aidl.system.setting;

import android.os.Parcel;
import android.os.Parcelable;

public class IMEInfo implements Parcelable {
    public String id;
    public String packageName;

    public String serviceName;
    public String className;
    public String settingsActivity;
    public String shortClassName;

    public String permission;


    /**
     * Copied as a plain int, with no range check on write or read.
     */
    public int subtypeCount;
    /**
     * Travels as an int because it is written with writeInt rather than as a boolean.
     */
    public boolean enabled;

    public String label;
    public String subtypeDisplayName;

    /**
     * Each assign helper writes one field of the given object and returns the value it wrote.
     * CREATOR calls them for their side effect and ignores the return value.
     */
    public static String assignId(IMEInfo IMEInfo, String value) {
        IMEInfo.id = value;
        return value;
    }

    public static String assignPackageName(IMEInfo IMEInfo, String value) {
        IMEInfo.packageName = value;
        return value;
    }

    public static String assignServiceName(IMEInfo IMEInfo, String value) {
        IMEInfo.serviceName = value;
        return value;
    }

    public static String assignClassName(IMEInfo IMEInfo, String value) {
        IMEInfo.className = value;
        return value;
    }


    public static String assignSettingsActivity(IMEInfo IMEInfo, String value) {
        IMEInfo.settingsActivity = value;
        return value;
    }

    public static String assignShortClassName(IMEInfo IMEInfo, String value) {
        IMEInfo.shortClassName = value;
        return value;
    }

    public static String assignPermission(IMEInfo IMEInfo, String value) {
        IMEInfo.permission = value;
        return value;
    }

    public static String assignSubtypeDisplayName(IMEInfo IMEInfo, String value) {
        IMEInfo.subtypeDisplayName = value;
        return value;
    }

    public static int assignSubtypeCount(IMEInfo IMEInfo, int value) {
        IMEInfo.subtypeCount = value;
        return value;
    }

    public static boolean assignEnabled(IMEInfo IMEInfo, boolean value) {
        IMEInfo.enabled = value;
        return value;
    }

    public static String assignLabel(IMEInfo IMEInfo, String value) {
        IMEInfo.label = value;
        return value;
    }

    /**
     * CREATOR relies on this no-argument constructor to make an empty object before filling it
     * field by field.
     */
    public IMEInfo() {
    }

    public static final Creator<IMEInfo> CREATOR = new Creator<IMEInfo>() {
        @Override
        public IMEInfo createFromParcel(Parcel source) {
            // The local variable shares the class name. Inside this method, IMEInfo refers to the
            // instance, while the static assign calls still resolve to the class methods.
            IMEInfo IMEInfo = new IMEInfo();
            assignId(IMEInfo, source.readString());
            assignPackageName(IMEInfo, source.readString());
            assignServiceName(IMEInfo, source.readString());
            assignClassName(IMEInfo, source.readString());
            assignSettingsActivity(IMEInfo, source.readString());
            assignShortClassName(IMEInfo, source.readString());
            assignPermission(IMEInfo, source.readString());

            // The two ints sit between the seventh and eighth strings. Reading them anywhere else
            // would shift every later value.
            assignSubtypeCount(IMEInfo, source.readInt());
            // Only the value 1 gives true. Any other int, for example 2 or -1, reads as false.
            assignEnabled(IMEInfo, source.readInt() == 1);

            assignLabel(IMEInfo, source.readString());
            assignSubtypeDisplayName(IMEInfo, source.readString());

            return IMEInfo;
        }

        @Override
        public IMEInfo[] newArray(int size) {
            return new IMEInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassName() {
        return this.className;
    }

    public String getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPermission() {
        return this.permission;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getSettingsActivity() {
        return this.settingsActivity;
    }

    public String getShortClassName() {
        return this.shortClassName;
    }

    public int getSubtypeCount() {
        return this.subtypeCount;
    }

    public String getSubtypeDisplayName() {
        return this.subtypeDisplayName;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Fills this existing object in the same order as CREATOR but assigns the fields directly. It
     * uses the same rule as CREATOR that only 1 means enabled.
     */
    public void readFromParcel(Parcel parcel) {
        this.id = parcel.readString();
        this.packageName = parcel.readString();
        this.serviceName = parcel.readString();
        this.className = parcel.readString();
        this.settingsActivity = parcel.readString();
        this.shortClassName = parcel.readString();
        this.permission = parcel.readString();
        this.subtypeCount = parcel.readInt();
        this.enabled = parcel.readInt() == 1;
        this.label = parcel.readString();
        this.subtypeDisplayName = parcel.readString();
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSettingsActivity(String settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public void setShortClassName(String shortClassName) {
        this.shortClassName = shortClassName;
    }

    public void setSubtypeCount(int subtypeCount) {
        this.subtypeCount = subtypeCount;
    }

    public void setSubtypeDisplayName(String subtypeDisplayName) {
        this.subtypeDisplayName = subtypeDisplayName;
    }

    /**
     * The flags argument i is ignored. enabled is written as 1 for true and 0 for false, which is
     * the encoding both readers compare against 1.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.packageName);
        parcel.writeString(this.serviceName);
        parcel.writeString(this.className);
        parcel.writeString(this.settingsActivity);
        parcel.writeString(this.shortClassName);
        parcel.writeString(this.permission);
        parcel.writeInt(this.subtypeCount);
        parcel.writeInt(this.enabled ? 1 : 0);
        parcel.writeString(this.label);
        parcel.writeString(this.subtypeDisplayName);
    }
}
