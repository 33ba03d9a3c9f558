package com.tellalix.cardeasemobile;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contactless configuration the BluePad-50 session loads into the PIN pad, per transaction type. */
@RunWith(RobolectricTestRunner.class)
public class ContactlessConfigTest {

    private static final String CONFIG = "# two application templates\n"
        + "- E7\n"
        + "9F06 A0000000031010\n"
        + "DF8123 000000010000\n"
        + "- E7\n"
        + "9F06 A0000000041010\n"
        + "DF8123 000000010000\n"
        + "DF8121 0000000000\n"
        + "DF8117 60\n";

    @Test
    public void refundsGetTheDefaultLimitsOnlyInMastercardTemplates() {
        Hashtable configs = ContactlessConfigUtil.buildTransactionConfigs(CONFIG, "E7");

        String visa = "e714" + "9f0607a0000000031010" + "df812306000000010000";
        assertEquals(visa + "e722" + "9f0607a0000000041010" + "df812306000000010000" + "df8121050000000000" + "df81170160",
            TlvEncoder.toHex((byte[]) configs.get(TransactionTypeEnum.SALE)));
        assertEquals(visa + "e722" + "9f0607a0000000041010" + "df812306000000000000" + "df812105ffffffffff" + "df81170100",
            TlvEncoder.toHex((byte[]) configs.get(TransactionTypeEnum.REFUND)));
    }

    /** A parameter table with no VERSION line is sent as its templates alone. */
    @Test
    public void aTableWithoutAVersionLineGivesItsTemplates() {
        byte[] bytes = ContactlessConfigUtil.buildConfigBytes("- E1\n"
            + "9F06 A0000000031010\n"
            + "- E1\n"
            + "9F06 A0000000041010\n", "E1");

        assertEquals("e10a" + "9f0607a0000000031010" + "e10a" + "9f0607a0000000041010", TlvEncoder.toHex(bytes));
    }

    @Test
    public void aTemplateStillOpenAtTheEndKeepsItsParent() {
        Hashtable configs = ContactlessConfigUtil.buildTransactionConfigs("- E7\n"
            + "9F06 A0000000031010\n"
            + "-- FF01\n"
            + "DF8123 000000010000\n", "E7");

        assertEquals("e717" + "9f0607a0000000031010" + "ff010a" + "df812306000000010000",
            TlvEncoder.toHex((byte[]) configs.get(TransactionTypeEnum.SALE)));
    }
}
