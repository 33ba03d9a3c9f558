package com.mirivo.smartcard;

/**
 * The last two bytes are SW1 and SW2. Any bytes before them are the response data, which may be
 * empty.
 */
public final class ResponseAPDU
{
    public byte[] mAPDU = null;

    /**
     * Create data class object from source array.
     */
    public ResponseAPDU(byte[] src)
    {
        if (src == null)
        {
            throw new NullPointerException("The apdu is null");
        }

        if (src.length < 2)
        {
            throw new IllegalArgumentException("The apdu.length is less than 2");
        }

        // Copied so later changes to src do not affect this object.
        mAPDU = new byte[src.length];
        System.arraycopy(src, 0, mAPDU, 0, mAPDU.length);
    }

    /**
     * Return the data from the APDU response.
     */
    public byte[] getData()
    {
        byte[] data = new byte[mAPDU.length - 2];
        System.arraycopy(mAPDU, 0, data, 0, data.length);
        return data;
    }

    /**
     * Returns the first status byte.
     */
    public int getSW1()
    {
        return ((int)mAPDU[mAPDU.length - 2]) & 0xff;
    }

    /**
     * Returns the second status byte.
     */
    public int getSW2()
    {
        return ((int)mAPDU[mAPDU.length - 1]) & 0xff;
    }

    /**
     * Returns the 16-bit status word (SW1 << 8 | SW2) 
     */
    public int getSW()
    {
        // For example, SW1 0x90 and SW2 0x00 give 0x9000.
        return (getSW1() << 8) + getSW2() ;
    }

    /**
     * Returns the response APDU bytes.
     */
    public byte[] getBytes()
    {
        byte[] copyAPDU = new byte[mAPDU.length];
        System.arraycopy(mAPDU, 0, copyAPDU, 0, copyAPDU.length);
        return copyAPDU;
    }

    /**
     * Returns string representation of the Response APDU object.
     */
    @Override
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        // Adding 0x10000 pads to four hex digits: 0x6A82 gives 16A82, cut to 6A82.
        str.append("SW=" + Integer.toHexString((int)(getSW() & 0xffff) + 0x10000).toUpperCase().substring(1));
        if (mAPDU.length > 2)
        {
            str.append(",ADPU=");
            for(int i=0; i < mAPDU.length - 2; i++) {
                str.append(Integer.toHexString((int)(mAPDU[i] & 0xff) + 0x100).toUpperCase().substring(1));
            }
        }
        return str.toString();
    }
}
