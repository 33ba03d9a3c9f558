package com.kontakt.sdk.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstraction of proximity SDK scanning events.
 */

public class ScanEvent extends Event {

  /**
   * Rebuilds events through the Parcel constructor, so it must read in the order writeToParcel
   * writes.
   */
  public static final Parcelable.Creator<ScanEvent> CREATOR = new Creator<ScanEvent>() {
    @Override
    public ScanEvent createFromParcel(Parcel source) {
      return new ScanEvent(source);
    }

    @Override
    public ScanEvent[] newArray(int size) {
      return new ScanEvent[size];
    }
  };

  private final double rssi;

  /**
   * Default constructor.
   *
   * @param type Corresponds to type of the underlying event.
   * @param timestamp Corresponds to timestamp of the underlying event.
   * @param remoteDeviceID Corresponds to remote device id of the underlying event.
   * @param rssi Signal strength of the device you scanned.
   */
  public ScanEvent(EventType type, long timestamp, String remoteDeviceID, double rssi) {
    super(type, timestamp, remoteDeviceID);
    this.rssi = rssi;
  }

  public ScanEvent(Parcel source) {
    super(source);
    // The superclass fields come first, then the RSSI as a double, mirroring writeToParcel.
    rssi = source.readDouble();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the superclass fields. The reader must use readDouble in the same position.
    dest.writeDouble(rssi);
  }

  /**
   * Returns the signal strength.
   *
   * @return Signal strength of the device you scanned.
   */
  public double getRssi() {
    return rssi;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
