/*
 * Stands for the Mirivo Bluetooth reader type: it reports a fixed code and builds an
 * MPED400PaymentCardReaderManager over the connection's streams.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.dortanex.mpos.mobile.payment.api.filter.DeviceTypeBase;
import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;

/**
 * @brief Device type of Bluetooth Mirivo readers.
 */
public class MirivoDeviceType extends DeviceTypeBase {

	public MirivoDeviceType() {
	}

	@Override
	public PaymentCardReaderManager createPaymentCardReaderManager(InputStream is, OutputStream os,
			CardReaderMessageProvider messageProvider, RKIHostCommunication hostCommunication) throws IOException {
		// Each call builds a new manager from the given streams and the message provider.
		return new MPED400PaymentCardReaderManager(is, os, messageProvider);
	}

	@Override
	public String getCode() {
		// The same fixed code is returned for every instance, whichever device was matched.
		return "BLUEPAD-50";
	}

}
