package com.mirivo.biometric;

/**
 * Every getter takes an offset in the ANSI layout. For ISO records, subArray moves offsets of 18
 * or more back by 4 bytes, and getProductIdentifier reads nothing. One set of offsets therefore
 * serves both formats.
 */
public class AnsiIso {

    /**
     * Holds the caller's array itself, not a copy. getData returns this same reference, so a
     * change made through either side shows in the other.
     */
    public byte data[];
    public boolean iso;

    /**
     * Construct new ANSI or ISO object
     *
     * @param data the template or image
     * @param iso flag indicating ANSI or ISO format
     */
    public AnsiIso(byte[] data, boolean iso) {
        this.data = data;
        this.iso = iso;
    }

    /**
     * Converts a byte array to a hexadecimal string.
     *
     * @param data the byte array.
     * @param offset the array offset
     * @param length the array length
     * @return the hexadecimal string.
     */
    public static final String byteArrayToHexString(byte data[], int offset, int length) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        int j = 0;
        // Each byte becomes two upper-case characters, so 3 bytes give 6 characters. A length of 0
        // gives an empty string.
        char buf[] = new char[length * 2];

        for (int i = 0; i < length; i++) {
            // The shift sign-extends negative bytes, and the mask keeps only the high nibble. For
            // example, (byte) 0xF3 >> 4 is -1, and -1 & 0x0f is 15, which gives 'F'.
            buf[j++] = hex[(data[offset + i] >> 4) & 0x0f];
            buf[j++] = hex[(data[offset + i] >> 0) & 0x0f];
        }

        String str = new String(buf, 0, j);
        return str;
    }

    /**
     * Copies the specified range of the specified array into a new array.
     *
     * @param offset the initial index of the range to be copied, inclusive
     * @param length the length of the range
     * @return the copied array
     */
    public final byte[] subArray(int offset, int length) {
        // A length of 0 returns an empty array. If the range runs past the end of data after the
        // ISO shift, System.arraycopy throws IndexOutOfBoundsException; nothing is padded.
        byte[] data = new byte[length];

        // ISO records are 4 bytes shorter from offset 18 onwards
        if (iso == true && offset >= 18) {
            offset = offset - 4;
        }

        // The offset may already be shifted at this point. For example, on an ISO record
        // getCaptureDeviceID(18, 2) reads bytes 14 and 15 of data.
        System.arraycopy(this.data, offset, data, 0, data.length);
        return data;
    }

    /**
     * Copies the specified bytes in the specific range of the specified array
     * into a big-endian integer.
     *
     * @param offset the initial index of the range to be copied, inclusive
     * @param length the length of the range
     * @return the int interpretation of the range.
     */
    public final int subArrayToInt(int offset, int length) {
        byte[] data = subArray(offset, length);

        int retval = 0;
        for (int i = 0; i < data.length; i++) {
            // The mask stops sign extension, so bytes 0x01 0x2C give 300. Four bytes fill the int,
            // so a 4-byte value with its top bit set comes out negative. With 6 bytes, as in
            // getRecordLength, the first 2 bytes are shifted out and only the last 4 remain.
            retval = (retval << 8) | ((int) data[i] & 0xff);
        }

        return retval;
    }

    /**
     * Copies the specified bytes in the specific range of the specified array
     * into string.
     *
     * @param offset the initial index of the range to be copied, inclusive
     * @param length the length of the range
     * @return the string interpretation of the range.
     */
    public final String subArrayToString(int offset, int length) {
        byte[] data = subArray(offset, length);
        // Decodes with the platform default charset. trim also drops NUL and other control
        // characters at either end, not just spaces.
        return new String(data).trim();
    }

    /**
     * Gets raw data
     * 
     * @return the data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Gets the Finger Image-Based Data Interchange format record header. 
     * 
     * <p>The ANSI INCITS 381-2004 header size is 50 bytes. The ISO/IEC 
     * 19794-4-2005 header size is 46 bytes.
     *
     * @return the header of the format
     */
    public byte[] getHeader() {
        // Offset 0 is below 18, so neither call is shifted. Each one returns exactly the header
        // length of its format.
        if(iso) {
            return subArray(0, 46);
        }
        else {
            return subArray(0, 50);
        }
    }

    /**
     * Get string representation of the header data.
     *
     * @return the header according to ANSI or ISO standard
     */
    public String getHeaderAsHexString() {
        byte[] header = getHeader();
        return byteArrayToHexString(header, 0, header.length);
    }

    /**
     * Gets format identifier as string.
     *
     * @return the format string
     */
    public String getFormatIdentifierAsString() {
        return subArrayToString(0, 4);
    }

    /**
     * Gets format identifier data. Length 4 bytes.
     *
     * @return the formatIdentifier
     */
    public byte[] getFormatIdentifier() {
        return subArray(0, 4);
    }

    /**
     * Get version number as string.
     *
     * @return the version number
     */
    public String getVersionNumberAsString() {
        return subArrayToString(4, 4);
    }

    /**
     * Get version number as a byte array.
     *
     * @return the version number
     *
     */
    public byte[] getVersionNumber() {
        return subArray(4, 4);
    }

    /**
     * The value is the sum of length of all data of the whole biometric data
     * interchange format file information instance.
     *
     * @return the record length
     */
    public int getRecordLength() {
        return subArrayToInt(8, 6);
    }

    /**
     * Get Product Identifier. For ISO records an empty 4-byte array is returned.
     *
     * @return the product identifier
     */
    public byte[] getProductIdentifier() {
        // The ISO layout has no product identifier at 14..17. A fresh zero-filled array keeps the
        // result 4 bytes long for both formats.
        if(iso == true) {
            return new byte[4];
        }
        else {
            return subArray(14, 4);
        }
    }

    /**
     * Get Product Identifier as string.
     *
     * @return the product hex string
     */
    public String getProductIdentifierAsHexString() {
        byte[] deviceID = getProductIdentifier();
        return byteArrayToHexString(deviceID, 0, deviceID.length);
    }

    /**
     * Gets device ID of the touch chip.
     *
     * @return the capture device identifier
     */
    public byte[] getCaptureDeviceID() {
        return subArray(18, 2);
    }

    /**
     * Gets string representation of the device identifier.
     *
     * @return device identifier
     */
    public String getCaptureDeviceIDAsHexString() {
        byte[] deviceID = getCaptureDeviceID();
        return byteArrayToHexString(deviceID, 0, deviceID.length);
    }

    /**
     * Gets acquisition level integer
     *
     * @return image acquisition level
     */
    public int getImageAsquisionLevel() {
        return subArrayToInt(20, 2);
    }

    /**
     * Gets number of fingers
     *
     * @return number of finger images in this record
     */
    public int getNumberOfFingers() {
        return subArrayToInt(22, 1);
    }

    /**
     * Gets scale units
     *
     * @return the scale units of the scan resolution 1: pixels per inch,
     * pixels/inch 2: pixels per centimeter, pixels/cm
     */
    public int getScaleUnits() {
        return subArrayToInt(23, 1);
    }

    /**
     * Gets the horizontal scan resolution from the sensor
     *
     * @return the horizontal scan resolution
     */
    public int getScanResolutionHorz() {
        return subArrayToInt(24, 2);
    }

    /**
     * Gets the vertical scan resolution from the sensor
     *
     * @return the vertical scan resolution
     */
    public int getScanResolutionVert() {
        return subArrayToInt(26, 2);
    }

    /**
     * Gets the horizontal image resolution.
     *
     * @return the horizontal image resolution
     */
    public int getImageResolutionHorz() {
        return subArrayToInt(28, 2);
    }

    /**
     * Gets the vertical image resolution.
     *
     * @return the vertical image resolution
     */
    public int getImageResolutionVert() {
        return subArrayToInt(30, 2);
    }

    /**
     * Gets the number of bits per pixel.
     *
     * @return the pixel depth
     */
    public int getPixelDepth() {
        return subArrayToInt(32, 1);
    }

    /**
     * Gets the type of compression algorithm used on the image.
     *
     * @return the type of compression algorithm
     */
    public int getImageCompressionAlgorithm() {
        return subArrayToInt(33, 1);
    }

    /**
     * Gets the length of following fingerprint image data block
     *
     * @return the finger image data block length
     */
    public int getFingerDataBlockLength() {
        // The value counts the 14-byte finger header at 36..49 together with the image. This is
        // why getImageData subtracts 14.
        return subArrayToInt(36, 4);
    }

    /**
     * Gets the finger position
     *
     * @return the finger position
     *
     * <p>0: Unknown finger</p>
     * <p>1: Right thumb</p>
     * <p>2: Right index finger</p>
     * <p>3: Right middle finger</p>
     * <p>4: Right ring finger</p>
     * <p>5: Right little finger</p>
     * <p>6: Left thumb</p>
     * <p>7: Left index finger</p>
     * <p>8: Left middle finger</p>
     * <p>9: Left ring finger</p>
     * <p>10: Left little finger</p>
     */
    public int getFingerPosition() {
        return subArrayToInt(40, 1);
    }

    /**
     * Gets number of the finger images
     *
     * @return the count of views
     */
    public int getCountOfViews() {
        return subArrayToInt(41, 1);
    }

    /**
     * Gets the number of fingerprint image
     *
     * @return the number of fingerprint image
     */
    public int getViewNumber() {
        return subArrayToInt(42, 1);
    }

    /**
     * Gets the finger image quality
     * <p/>
     * <p>Table 3 ― Valid value of the finger image quality scores:</p>
     * 
     * <table border="1">
     *     <tr><th>Value(s)</th><th>Quality Level</th><th>Description</th></tr>
     *     <tr><td>0</td><td>Undefined</td><td>Undefined</td></tr>
     *     <tr><td>1 – 20</td><td>Poor</td><td>Inadequate (failure to acquire features)</td></tr>
     *     <tr><td>21 – 40</td><td>Fair</td><td>Marginal</td></tr>
     *     <tr><td>41 – 60</td><td>Good</td><td>Adequate</td></tr>
     *     <tr><td>61 – 80</td><td>Very Good</td><td>Low-moderate false non-match rate (FNMR)</td></tr>
     *     <tr><td>81 – 100</td><td>Excellent</td><td>Very low FNMR</td></tr>
     * </table>
     * 
     * 
     * @return the finger image quality
     */
    public int getFingerImageQuality() {
        return subArrayToInt(43, 1);
    }

    /**
     * Gets the impression type
     *
     * <p>Table 4 — Image acquisition:</p>
     *     
     * <table border="1">
     *     <tr><td colspan="2">Live-scan types</td><td colspan="2">Non-live-scan types</td></tr>
     *     <tr><th>Value(s)</th><th>Impression Type</th><th>Value(s)</th><th>Impression Type</th></tr>
     *     <tr><td>00</td><td>Live-scan plain</td><td>08</td><td>Non-live-scan plain</td></tr>
     *     <tr><td>01</td><td>Live-scan rolled</td><td>09</td><td>Non-live-scan rolled</td></tr>
     *     <tr><td>02</td><td>Live-scan swipe</td><td>0A – FF</td><td>Reserved</td></tr>
     *     <tr><td>03</td><td>Live-scan adhesive placement from white card</td><td></td><td></td></tr>
     *     <tr><td>04</td><td>Live-scan adhesive placement from latent impression</td><td></td><td></td></tr>
     *     <tr><td>05</td><td>Live-scan placement of removable friction skin-to-adhesive cover plate</td><td></td><td></td></tr>
     *     <tr><td>06</td><td>Live-scan placement of friction skin for attachment to glass cover plate</td><td></td><td></td></tr>
     *     <tr><td>07</td><td>Live-scan technique unknown</td><td></td><td></td></tr>
     * </table>
     *     
     * @return the impression type
     */
    public int getImpressionType() {
        return subArrayToInt(44, 1);
    }

    /**
     * Gets the horizontal line length of the following fingerprint image.
     *
     * @return the horizontal line length of image
     */
    public int getHorizontalLineLength() {
        return subArrayToInt(45, 2);
    }

    /**
     * Gets the vertical line length of the following fingerprint image.
     *
     * @return the vertical line length of image
     */
    public int getVerticalLineLength() {
        return subArrayToInt(47, 2);
    }

    /**
     * Gets the image of fingerprint for pattern matching
     *
     * @return image of fingerprint for pattern matching
     */
    public byte[] getImageData() {
        // The image starts right after the finger header: at 50 for ANSI, and at 46 for ISO after
        // the shift. For example, a block length of 30014 gives 30000 image bytes. A block length
        // below 14 gives a negative length, and new byte[] then throws NegativeArraySizeException.
        return subArray(50, getFingerDataBlockLength() - 14);
    }

    /**
     * Get string representation of this format
     *
     * @return the name of the ANSI or ISO record format
     */
    @Override
	public String toString() {
        if(iso) {
            return "ISO/IEC 19794-4-2005 Finger Image-Based Data Interchange Format Record";
        }
        else {
            return "ANSI INCITS 381-2004 Finger Image-Based Data Interchange Format Record";
        }
    }

}
