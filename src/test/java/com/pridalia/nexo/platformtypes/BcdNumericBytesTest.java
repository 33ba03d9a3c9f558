package com.pridalia.nexo.platformtypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BcdNumericBytesTest {
    @Test
    public void packsTwoDigitsPerByteAndReadsThemBack() {
        BcdNumericBytes even = new BcdNumericBytes(1234);
        assertArrayEquals(new byte[]{0x12, 0x34}, even.getValue());
        assertEquals(BigInteger.valueOf(1234), new BcdNumericBytes(even.getValue()).getNumber());

        BcdNumericBytes odd = new BcdNumericBytes(507);
        assertEquals(2, odd.getValue().length);
        assertEquals(BigInteger.valueOf(507), new BcdNumericBytes(odd.getValue()).getNumber());
    }
}
