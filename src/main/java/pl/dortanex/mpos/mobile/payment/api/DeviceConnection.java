/*
 * An open transport to a paired reader, exposing its byte streams and a way to close it.
 */
package pl.dortanex.mpos.mobile.payment.api;

import java.io.InputStream;
import java.io.OutputStream;

public interface DeviceConnection {

	PairedDevice getPairedDevice();

	void close();

	InputStream getInputStream();

	OutputStream getOutputStream();

}
