/*
 * Identifies a kind of card reader by its code. It builds the matching PaymentCardReaderManager
 * over an open connection's input and output streams, using the message provider and RKI host
 * communication object the caller supplies.
 */
package pl.dortanex.mpos.mobile.payment.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;

public interface DeviceType {

	String getCode();

	/**
	 * Declared to throw IOException, so callers must handle failures while the manager is set up
	 * over the streams.
	 */
	PaymentCardReaderManager createPaymentCardReaderManager(InputStream inputStream, OutputStream outputStream,
															CardReaderMessageProvider messageProvider,
															RKIHostCommunication rkiUploader) throws IOException;

}
