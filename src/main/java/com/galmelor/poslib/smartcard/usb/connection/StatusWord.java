/*
 * Wraps the two status bytes returned after an APDU as a value that is compared and hashed by both
 * bytes and shown as hex.
 */
package com.galmelor.poslib.smartcard.usb.connection;

import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;

import java.io.Serializable;

/**
 * 2 bytes SW1-SW2 as the response code after an APDU command is executed.
 */
public final class StatusWord implements Serializable {
  private static final long serialVersionUID = -735824987343408119L;
  public byte msb, lsb;

  public StatusWord(byte msb, byte lsb) {
    this.msb = msb;
    this.lsb = lsb;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof StatusWord)) {
      return false;
    }
    StatusWord sw = (StatusWord) o;
    return this.lsb == sw.lsb && this.msb == sw.msb;
  }

  public byte[] getBytes() {
    return new byte[] {msb, lsb};
  }

  public byte getLsb() {
    return lsb;
  }

  public byte getMsb() {
    return msb;
  }

  @Override
  public int hashCode() {
    // Derives the hash from msb and lsb together through HexUtils.getShort, so two words that are
    // equal under equals always hash alike.
    return HexUtils.getShort(new byte[] {msb, lsb}, 0);
  }

  @Override
  public String toString() {
    return HexUtils.hexify(new byte[] {msb, lsb}, true);
  }
}
