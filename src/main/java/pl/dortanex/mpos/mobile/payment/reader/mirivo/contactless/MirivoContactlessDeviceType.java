/*
 * Registers the Mirivo contactless device type under the code "BLUEPAD-NFC-50". It creates a
 * PaymentContactlessCardReaderManager from the supplied input and output streams and the message
 * provider.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.dortanex.mpos.mobile.payment.api.filter.DeviceTypeBase;
import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;

public class MirivoContactlessDeviceType extends DeviceTypeBase {
    @Override
    public PaymentCardReaderManager createPaymentCardReaderManager(InputStream input, OutputStream output, CardReaderMessageProvider messageProvider, RKIHostCommunication rkiHostCommunication) throws IOException {
        return new PaymentContactlessCardReaderManager(input, output, messageProvider);
    }

    @Override
    public String getCode() {
        return "BLUEPAD-NFC-50";
    }
}
