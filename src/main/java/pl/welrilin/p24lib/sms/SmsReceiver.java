package pl.welrilin.p24lib.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.HashMap;
import java.util.Map;

import pl.welrilin.p24lib.tools.Logger;

public class SmsReceiver extends BroadcastReceiver {
    public static final String TAG = "c";

    public PasswordHandler listener;
    public IntentFilter filter;

    public static SmsReceiver createDefault() {
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        SmsReceiver result = new SmsReceiver(filter);
        return result;
    }

    public final boolean forwardBody(PasswordHandler handler, String buffer, String sender) {
        buffer = buffer.replace("\r\n", "");
        buffer = buffer.replace("\n", "");

        if (handler.findAndHandle(buffer)) {
            return true;
        } else {
            return false;
        }
    }

    public void setListener(PasswordHandler listener) {
        this.listener = listener;
    }

    public IntentFilter getFilter() {
        return filter;
    }

    public SmsReceiver(IntentFilter filter) {
        this.filter = filter;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.log(TAG, "onRecieve()");
        try {
            PasswordHandler zListener = this.listener;
            if (zListener != null) {
                Bundle bundle = intent.getExtras();        //---get the SMS message passed in--- 
                //---retrieve the SMS message received---
                Object[] pdusWrapper = (Object[]) bundle.get("pdus");
                Map<String, StringBuilder> contents = new HashMap<String, StringBuilder>();
                for (int i = 0; i < pdusWrapper.length; i++) {
                	SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdusWrapper[i]);
                	String sender = sms.getOriginatingAddress().trim();
                	StringBuilder buffer = new StringBuilder(sms.getMessageBody());
                	if (contents.containsKey(sender)){
                		StringBuilder old = contents.get(sender);
                		old.append(buffer);
                	} else {
                		contents.put(sender, buffer);
                	}
                }
                for (String sender : contents.keySet()) {
                	StringBuilder buffer = contents.get(sender);
                	String content = buffer.toString().trim();
                	boolean ok = this.forwardBody(zListener, content, sender);
                	if (ok) break;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "problem z odebranie sms'a", e);
        }
    }
}
