/*
 * Sends each print command as an HTTP POST to the printer's device address and keeps the reply for
 * read. The constructor picks the media type from the protocol, FLINK or ASPA. initConnection and
 * closeConnection do nothing, because each write opens and completes its own request. read returns
 * the text stored by the most recent write.
 */
package com.galmelor.poslib.printer.connections;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.AbstractPrinterConnection;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.aspa.ASPAAbstractCommand;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpServiceConnection extends AbstractPrinterConnection {

    /**
     * Null until the first write, so read must only be called after a write.
     */
    public String responseText;
    public MediaType mediaType;
    public String url;

    public HttpServiceConnection(Transaction transaction, Printer printer, POSlibApp app, boolean closeAfterQueueEmpty) {
        super(transaction, printer, app, closeAfterQueueEmpty);
        // Protocols other than FLINK and ASPA leave mediaType null.
        if (printer.getProtocol() == Printer.Protocol.FLINK) {
            this.mediaType = MediaType.parse("UTF-8");
        } else if (printer.getProtocol() == Printer.Protocol.ASPA) {
            this.mediaType = MediaType.parse("application/json; charset=utf-8");
        }
        this.url = printer.getDeviceAddress();
    }

    @Override
    public void closeConnection(boolean isMaster) {

    }

    @Override
    public void initConnection(){

    }

    @Override
    public byte[] read() throws Exception {
        return responseText.getBytes();
    }

    @Override
    public void write(AbstractCommand command) throws Exception {
        // A new client is built for each write, allowing 20 s to connect, 30 s to send and 60 s to
        // wait for data.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        Log.e("MESSAGE:",command.getMessage());
        RequestBody body = RequestBody.create(mediaType, command.getMessage());
        Request request = new Request.Builder()
                .url(command instanceof ASPAAbstractCommand ? url + ((ASPAAbstractCommand) command).getURL() : url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        // ASPA keeps the full response body, or "NO" when there is none; other protocols keep only
        // the status code as text, such as "200".
        if (printer.getProtocol() == Printer.Protocol.ASPA) {
            if (response.body() != null) {
                responseText = String.valueOf(response.body().string());
            } else {
                responseText = "NO";
            }
        } else {
            responseText = String.valueOf(response.code());
            response.close();
        }
    }
}
