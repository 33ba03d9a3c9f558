/*
 * Holds one command APDU as a byte array plus a class byte, and offers static helpers that build
 * READ RECORD commands and load application identifiers. getAIDS opens an XML asset and hands the
 * parser to parseAids, which gathers the AID attribute values. A fixed list of prebuilt READ
 * RECORD commands is built once in the static block and shared through getRecords. setBytes must
 * run before getBytes, setLe or toString, because the stored array starts out null.
 */
package com.galmelor.poslib.smartcard.usb.connection;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Apdu {
  public static final byte ISO_CLA = 0;
  public static final byte ISO_SELECT = (byte) 0xa4;
  public static final byte ISO_READ_RECORD = (byte) 0xb2;
  // 'PPSE' (2PAY.SYS.DDF01)
  protected static final byte[] selectFileApduPPSE = new byte[] {(byte) 0x00, (byte) 0xa4,
      (byte) 0x04, (byte) 0x00, (byte) 0x0e, (byte) 0x32, (byte) 0x50, (byte) 0x41, (byte) 0x59,
      (byte) 0x2e, (byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2e, (byte) 0x44, (byte) 0x44,
      (byte) 0x46, (byte) 0x30, (byte) 0x31, (byte) 0x00};
  // 'PSE' by Contact (1PAY.SYS.DDF01)
  protected static final byte[] selectFileApduPSE = new byte[] {(byte) 0x00, (byte) 0xa4,
      (byte) 0x04, (byte) 0x00, (byte) 0x0e, (byte) 0x31, (byte) 0x50, (byte) 0x41, (byte) 0x59,
      (byte) 0x2e, (byte) 0x53, (byte) 0x59, (byte) 0x53, (byte) 0x2e, (byte) 0x44, (byte) 0x44,
      (byte) 0x46, (byte) 0x30, (byte) 0x31, (byte) 0x00};
  protected static final byte[] processingOptions = // 80 A8 00 00 02 83 00 00
      new byte[] {(byte) 0x80, (byte) 0xA8, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x83,
          (byte) 0x00, (byte) 0x00};
  protected static final Byte[] readRecord1 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x01, 0x0c, 0};
  protected static final Byte[] readRecord2 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x01, 0x14, 0};
  protected static final Byte[] readRecord3 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x02, 0x0c, 0};
  protected static final Byte[] readRecord4 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x01, 0x1c, 0};
  protected static final Byte[] readRecord5 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x01, 0x24, 0};
  protected static final Byte[] readRecord6 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x01, 0x2C, 0};
  protected static final Byte[] readRecord7 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x02, 0x2C, 0};
  protected static final Byte[] readRecord8 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x03, 0x2C, 0};
  protected static final Byte[] readRecord9 = new Byte[] {ISO_CLA, ISO_READ_RECORD, 0x03, 0x0c, 0};
  /**
   * Filled once by the static initializer, in order from readRecord1 to readRecord9; getRecords
   * returns this same mutable list, not a copy.
   */
  protected static final List<Byte[]> RECORDS;
  static {
    RECORDS = new ArrayList<Byte[]>();
    RECORDS.add(readRecord1);
    RECORDS.add(readRecord2);
    RECORDS.add(readRecord3);
    RECORDS.add(readRecord4);
    RECORDS.add(readRecord5);
    RECORDS.add(readRecord6);
    RECORDS.add(readRecord7);
    RECORDS.add(readRecord8);
    RECORDS.add(readRecord9);
  }
  protected final byte cla;
  protected byte[] apduBytes = null;

  public Apdu(byte cla) {
    this.cla = cla;
  }

  /**
   * Walks events from the parser's current position to END_DOCUMENT, adding one entry for each
   * Application start tag in document order. Any exception ends the walk, prints its trace and
   * returns the entries gathered so far instead of propagating.
   */
  public static List parseAids(XmlPullParser parser) {
    List list = new ArrayList();
    try {
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        String name = parser.getName();
        switch (eventType) {
          case XmlPullParser.END_TAG:
            break;

          case XmlPullParser.START_TAG:
            // An AID is recorded when an "Application" element opens. Its attribute is read
            // at START_TAG, so elements without an AID attribute may add null entries.
            if (name.equals("Application")) {
              list.add(parser.getAttributeValue(null, "AID"));
            }
            break;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

  public static List<String> getAIDS(POSlibApp app) throws Exception {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    XmlPullParser parser = factory.newPullParser();

    // Namespace processing is turned off before input is set, so getName returns the raw element
    // name that parseAids compares against.
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    // The stream is opened from the app's assets and passed to the parser. It is closed once parsing ends.
    InputStream stream = app.getAssets().open("aidlist.xml");
    try {
      // auto-detect the encoding from the stream
      parser.setInput(stream, null);
      return parseAids(parser);
    } finally {
      stream.close();
    }
  }

  public static List<Byte[]> getRecords() {
    return RECORDS;
  }

  public byte[] getBytes() {
    // Returns a copy, so callers that change the result do not alter the stored command.
    byte[] copy = new byte[apduBytes.length];
    System.arraycopy(apduBytes, 0, copy, 0, apduBytes.length);
    return copy;
  }

  public byte getCla() {
    return cla;
  }

  public void setBytes(byte[] bytes) {
    // The input is copied, so later changes to the caller's array do not reach the stored command;
    // a null argument throws NullPointerException.
    apduBytes = new byte[bytes.length];
    System.arraycopy(bytes, 0, apduBytes, 0, bytes.length);
  }

  public void setLe(byte le) {
    // Overwrites the last byte, so it assumes the stored command ends with an Le byte; an empty
    // array throws ArrayIndexOutOfBoundsException.
    apduBytes[apduBytes.length - 1] = le;
  }

  public static byte[] readRecord(int recordNum, int sfi) {
    if ((recordNum < 1) || (recordNum > 255)) {
      throw new IllegalArgumentException(
          "Argument 'recordNum' must be in the rage 1 to 255. recordNum=" + recordNum);
    }
    if ((sfi < 0) || (sfi > 30)) {
      throw new IllegalArgumentException(
          "Argument 'sfi' must be in the rage 1 to 30. Use 0 for currently selected EF. sfi=" + sfi);
    }
    byte[] bytes = new byte[5];
    bytes[0] = ISO_CLA;
    bytes[1] = ISO_READ_RECORD;
    bytes[2] = (byte) recordNum;
    // P2 holds the SFI in its top five bits and sets bit 0x04: sfi 1 gives (1 << 3) | 0x04 = 0x0C,
    // sfi 30 gives 0xF4, and sfi 0 gives 0x04.
    bytes[3] = (byte) ((sfi << 3) | 0x04);
    // This final byte is Le; under ISO 7816 an Le of zero asks for up to 256 response bytes.
    bytes[4] = 0;
    return bytes;
  }

  @Override
  public String toString() {
    return HexUtils.hexify(getBytes(), true);
  }
}
