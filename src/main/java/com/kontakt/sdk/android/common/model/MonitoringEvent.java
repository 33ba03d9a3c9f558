package com.kontakt.sdk.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstraction of proximity SDK monitoring events.
 */
public class MonitoringEvent extends Event {

  /**
   * Rebuilds events through the Parcel constructor, so it must read in the order writeToParcel
   * writes.
   */
  public static final Parcelable.Creator<MonitoringEvent> CREATOR =
      new Creator<MonitoringEvent>() {
        @Override public MonitoringEvent createFromParcel(Parcel source) {
          return new MonitoringEvent(source);
        }

        @Override public MonitoringEvent[] newArray(int size) {
          return new MonitoringEvent[size];
        }
      };

  /**
   * Monitoring event battery level.
   */
  private final int batteryLevel;

  /**
   * Default constructor.
   *
   * @param type Corresponds to type of the underlying event.
   * @param timestamp Corresponds to timestamp of the underlying event.
   * @param remoteDeviceID Corresponds to remote device id of the underlying event.
   * @param batteryLevel Battery level of the device you scanned.
   */
  public MonitoringEvent(EventType type, long timestamp, String remoteDeviceID, int batteryLevel) {
    super(type, timestamp, remoteDeviceID);
    this.batteryLevel = batteryLevel;
  }

  /**
   * The superclass fields are read first, then the battery level, mirroring writeToParcel.
   */
  public MonitoringEvent(Parcel source) {
    super(source);
    batteryLevel = source.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the superclass fields. Changing this order breaks the Parcel constructor.
    dest.writeInt(batteryLevel);
  }

  /**
   * Returns the battery level.
   *
   * @return Battery level of the device you scanned.
   */
  public int getBatteryLevel() {
    return batteryLevel;
  }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written.
    return 0;
  }
}
