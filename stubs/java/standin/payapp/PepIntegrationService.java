/*
 * Stand-in, not the real thing: a plain replacement for the PEP payment app that answers
 * pl.dorlavio.payapp.app2app.PayAppIntegration on the device. It is a bound Service that hands out a
 * Messenger; each request Message (a Bundle with REQUEST_TYPE, AMOUNT, PROTOCOL_VERSION, ...) gets
 * a progress reply (requests with an amount) and then one result reply on msg.replyTo, in the keys PayAppConnection reads.
 * No card is read and no acquirer is asked: every amount is approved with RESULT_CODE SUCCESS unless
 * a test sets resultCode (e.g. "DECLINED", "USER_CANCELLED").
 */
package standin.payapp;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PepIntegrationService extends Service {
    public static final String ACTION = "pl.dorlavio.payapp.app2app.PEP_INTEGRATION_PAYMENT";
    public static final String TERMINAL_ID = "TST00001";
    public static final String MERCHANT_ID = "MERCHANT0001";

    /** Result code of the next payment answers; only a test sets it. */
    public static volatile String resultCode = "SUCCESS";

    /** ADDITIONAL_DATA of the next payment answers ("key:value" pairs separated by ';'); only a test sets it. */
    public static volatile String additionalData;

    private static long nextReference = 1;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle request = msg.getData();
            Messenger replyTo = msg.replyTo;
            if (replyTo == null) {
                return;
            }
            try {
                if (request.containsKey("AMOUNT")) {
                    Bundle progress = new Bundle();
                    progress.putString("PROGRESS_TYPE", "WAITING_FOR_CARD");
                    replyTo.send(reply(progress));
                }
                replyTo.send(reply(answer(request)));
            } catch (RemoteException ignored) {
                // the client is gone
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    static Message reply(Bundle data) {
        Message message = Message.obtain(null, 0);
        message.setData(data);
        return message;
    }

    /** Builds the answer bundle for one request bundle. */
    static Bundle answer(Bundle request) {
        Bundle out = new Bundle();
        String type = request.getString("REQUEST_TYPE");
        if (type == null) {
            out.putString("INTEGRATION_ERROR", "Missing REQUEST_TYPE");
            return out;
        }
        out.putString("REQUEST_TYPE", type);
        out.putLong("PROTOCOL_VERSION", request.getLong("PROTOCOL_VERSION"));
        out.putString("TERMINAL_ID", TERMINAL_ID);
        out.putString("MERCHANT_ID", MERCHANT_ID);
        if ("RECONCILIATION_REQUEST".equals(type)) {
            out.putString("RESULT_CODE", "SUCCESS_IN_BALANCE");
            return out;
        }
        boolean success = resultCode.startsWith("SUCCESS");
        out.putString("RESULT_CODE", resultCode);
        out.putBoolean("IS_SUCCESS", success);
        out.putString("DATE_TIME", new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()));
        out.putBoolean("IS_DCC", false);
        if (request.containsKey("AMOUNT")) {
            out.putLong("AMOUNT", request.getLong("AMOUNT"));
        }
        if (additionalData != null) {
            out.putString("ADDITIONAL_DATA", additionalData);
        }
        if (success) {
            synchronized (PepIntegrationService.class) {
                out.putLong("REFERENCE_NUMBER", request.containsKey("REFERENCE_NUMBER")
                        ? request.getLong("REFERENCE_NUMBER") : nextReference++);
            }
        }
        return out;
    }
}
