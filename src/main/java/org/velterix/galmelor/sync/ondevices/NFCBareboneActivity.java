/*
 * Receives system intents for NFC tag discovery, a Viva Wallet result deep link and app-to-app
 * payment client responses, passes each to the right consumer, and closes itself at once without
 * showing anything. onCreate picks the branch from the intent action. The NFC branch runs
 * processTag, which hex-encodes the tag ID and hands it to onPANRetrieved to broadcast as a
 * scanned number. The deep link is parsed into a sticky EventBus event, and app-to-app responses
 * go to the payment client of the current terminal. Nothing is processed unless the app reports a
 * logged-in session.
 */
package org.velterix.galmelor.sync.ondevices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.pridalia.app2app.BaseClient;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.viva.VivaWalletResponseEvent;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import org.greenrobot.eventbus.EventBus;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.viewmodels.NFCBareboneViewModel;

public class NFCBareboneActivity extends BistroActivity {

    /**
     * Set in onCreate before any branch runs; onPANRetrieved relies on it for both broadcasts and
     * the vibrator service.
     */
    private POSlibApp app;

    /**
     * invoked when the PAN is available
     * @param pan Formatted hex digits of the PAN
     */
    private void onPANRetrieved(String pan) {
        // The progress broadcast is sent first, then the device vibrates for 500 ms, then the
        // number broadcast follows.
        Intent intent = new Intent();
        intent.setAction("action_find_object_by_scanner_show_progress");
        app.sendBroadcast(intent);
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500L);
        Intent numberIntent = new Intent("process_number");
        // The bundle carries the value and the nfc device type name as its source.
        Bundle bundle = new Bundle(2);
        bundle.putString("bundle_number", pan);
        bundle.putString("bundle_number_source", DeviceType.nfc.name());
        numberIntent.putExtras(bundle);
        app.sendBroadcast(numberIntent);
    };

    /**
     * process a tag detected by the device - in this case, extract the PAN and send a broadcast
     */
    private void processTag(Intent intent) {
        // Uses the tag identifier bytes from EXTRA_ID; a tag intent without an ID is ignored and
        // nothing is broadcast.
        final byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if(id != null) {
            String uid = HexUtils.hexify(id, false);
            onPANRetrieved(uid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        app = getApp();

        // A null intent or a logged-out app skips all handling, but the activity still finishes
        // below.
        if (intent != null && app.isLoggedIn()) {
            String action = intent.getAction();

            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
                processTag(intent);
            } else if(Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri!=null && "posbistroscheme".equals(uri.getScheme()) && "vivaresult".equals(uri.getHost())) {
                    Log.d(LOG_TAG, "vivaresult: " + intent.getData().toString());
                    PaymentTerminalInfo paymentTerminalInfo = VivaWalletConnectionUtils.parseResponse(uri, getApp().getCurrentLocation().getCurrency());
                    VivaWalletResponseEvent message = new VivaWalletResponseEvent(uri, paymentTerminalInfo);
                    EventBus.getDefault().postSticky(message);
                }
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1) {
                if("org.velterix.galmelor.app2app_client".equals(action) || "org.velterix.galmelor.dev.app2app_client".equals(action)) {

                    // If no payment terminal matches the terminal short ID, or it yields no
                    // client, the response intent is dropped.
                    Device terminal = PBLDeviceUtils.getPridaliaPaymentTerminal(getApp().getTerminalShortId());
                    if(terminal!=null) {
                        BaseClient client = getApp().getPridaliaClient(terminal, false);
                        if (client!=null) client.onResponseIntent(intent);
                    }
                }
            }
            // Logs every action seen while logged in, including a null action.
            Log.e("NFCBareboneActivity", "Received intent: " + action);
        }

        // Runs on every path, so the activity never stays on screen.
        finish();
    }

    @Override
    public NFCBareboneViewModel getViewModel() {
        // A ViewModelProvider scoped to this activity returns the same instance on repeated calls
        // during the activity's lifetime.
        return new ViewModelProvider(NFCBareboneActivity.this).get(NFCBareboneViewModel.class);
    }
}
