package com.pax.neptunelite.serviceinterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Packs a version date, sub-version and level into one big-endian int, and unpacks it again.
 */
public class Version {
    public static Version instance;

    public static synchronized Version getInstance() {
        if (instance == null) {
            instance = new Version();
        }
        return instance;
    }
    /**
     * formate date from string to a short(-32768 to 32767, 2^16) format
     */
    public final short parseDateToDays(String strDate) {
        // Stays 0 if the string does not parse, which formatDaysAsDate turns back into "19700101".
        short result = 0;
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = formatter.parse(strDate);
            Date date0 = formatter.parse("19700101");
            // Both dates are parsed by the same formatter in the same time zone, and the difference
            // is rounded to whole days since 1970-01-01, as a daylight-saving shift can leave it an
            // hour off. For example, "20240101" gives 19723.
            long offset = Math.round((date.getTime() - date0.getTime()) / (60 * 60 * 24 * 1000.0));
            // A short holds day offsets from -32768 to 32767, which is about 89 years on either
            // side of 1970.
            result = (short) offset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * formate back date to string from a short
     * */
    public final String formatDaysAsDate(int offsetDays){
        String result = null;
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date0 = formatter.parse("19700101");
            // The long cast is applied before multiplying, so a large day count does not overflow
            // int milliseconds.
            long millisBasedOnOffsetDays = date0.getTime() + ((long)(offsetDays) * 24 * 60 * 60 * 1000);
            Date date1 = new Date(millisBasedOnOffsetDays);
            result = formatter.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  result;
    }
    /**
     * read a int from byte array
     */
    public final int readInt(byte[] src, int pos) {
        // Reads big-endian. The masks strip the sign extension each byte gets when it is promoted
        // to int.
        return (src[pos] << 24) & 0xff000000 | (src[pos + 1] << 16) & 0x00ff0000 | (src[pos + 2] << 8) & 0x0000ff00
                | src[pos + 3] & 0x000000ff;
    }

    /**
     * read a short from byte array
     */
    public final short readShort(byte[] src, int pos) {
        return (short) ((src[pos] << 8) & 0x0000ff00 | src[pos + 1] & 0x000000ff);
    }

    /**
     * write a int to a byte array
     */
    public final byte[] intToBytes(int value) {
        byte[] des = new byte[4];
        // Writes most significant byte first, matching readInt and readShort.
        des[0] = (byte) ((value >>> 24) & 0xFF);
        des[1] = (byte) ((value >>> 16) & 0xFF);
        des[2] = (byte) ((value >>> 8) & 0xFF);
        des[3] = (byte) ((value) & 0xFF);
        return des;
    }
    /**
     * write a short to a byte array
     */
    public final byte[] shortToBytes(short value) {
        byte[] des = new byte[2];
        des[0] = (byte) ((value >>> 8) & 0xFF);
        des[1] = (byte) ((value) & 0xFF);
        return des;
    }

    /**
     * pack version entity to a int
     */
    public int pack(VersionEntity entity) {
        // The layout is bytes 0-1 for the day offset, byte 2 for subVer and byte 3 for level. For
        // example, 20240101, 2, 3 gives 19723 = 0x4D0B, so the result is 0x4D0B0203.
        short offsetDays = parseDateToDays(entity.getDate());

        byte[] dateBuffer = shortToBytes(offsetDays);

        byte[] buffer = new byte[4];
        buffer[0] = dateBuffer[0];
        buffer[1] = dateBuffer[1];
        // Only the low 8 bits of subVer and level survive packing.
        buffer[2] = (byte) (entity.getSubVer() & 0xff);
        buffer[3] = (byte) (entity.getLevel() & 0xff);

        return readInt(buffer, 0);
    }

    /**
     * unpack int presented version to struct
     */
    public VersionEntity unpack(int version) {
        byte[] buffer = intToBytes(version);

        byte[] dateBuffer = new byte[2];
        dateBuffer[0] = buffer[0];
        dateBuffer[1] = buffer[1];
        // The offset is read back as a signed short, so it has the same range as parseDateToDays.
        short offsetDays = readShort(dateBuffer, 0);
        String date = formatDaysAsDate(offsetDays);

        // buffer[2] and buffer[3] are passed as signed byte values widened to int.
        return new VersionEntity(date, buffer[2], buffer[3]);
    }

    public Version.VersionEntity createEntity(String date, int subVer, int level) {
        return new VersionEntity(date, subVer, level);
    }

    public class VersionEntity {
        //format yyyyMMdd
        public String date;
        public int subVer;
        public int level;

        public VersionEntity(String date, int subVer, int level) {
            this.date = date;
            this.subVer = subVer;
            this.level = level;
        }

        public String getDate() {
            return date;
        }

        public int getLevel() {
            return level;
        }

        public int getSubVer() {
            return subVer;
        }
    }
}
