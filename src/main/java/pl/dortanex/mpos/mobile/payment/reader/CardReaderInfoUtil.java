/*
 * Reports battery and identity data; PaymentCardReaderManager treats a capacity of -1 as unknown.
 */
package pl.dortanex.mpos.mobile.payment.reader;

public interface CardReaderInfoUtil {

    int getBatteryCapacity();

    boolean isLowBattery();

    boolean isVeryLowBattery();

    String getSerialNumber();

    String getModel();

    boolean isCharging();
}
