package org.velterix.galmelor.fragments.clientdisplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.sync.ClientDisplayBTServer;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

/**
 * Customer display of a BLIK payment: shows the amount and takes the six digit code, which goes
 * to the paired POS with blik_wait and blik_finish; cancel sends blik_finish without a code.
 */
public class ClientDisplayBLIKFragment extends BistroFragment {
    public ClientDisplayBTServer server;
    public String terminalShortIdSource;
    public double amount;
    public TextView priceView;
    public EditText codeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_client_display_blik, container, false);
        priceView = v.findViewById(R.id.price);
        codeView = v.findViewById(R.id.value);
        v.findViewById(R.id.button_ok).setOnClickListener(view -> onOkClicked());
        v.findViewById(R.id.button_cancel).setOnClickListener(view -> sendCode(""));
        refreshAmount();
        return v;
    }

    public final void onOkClicked() {
        String code = codeView.getText().toString();
        if (code.length() == 6) {
            CFDEvent.sendBLIKWait(terminalShortIdSource, server, getApp());
            sendCode(code);
        }
    }

    public final void sendCode(String code) {
        CFDEvent.sendBLIKFinish(code, amount, terminalShortIdSource, server, getApp());
        clear();
    }

    /** Empties the code field, so no code stays on the display. */
    public void clear() {
        if (codeView != null) {
            codeView.setText("");
        }
    }

    public void setServer(ClientDisplayBTServer server) {
        this.server = server;
    }

    public void setTerminalShortIdSource(String terminalShortIdSource) {
        this.terminalShortIdSource = terminalShortIdSource;
    }

    public void setAmount(double amount) {
        this.amount = amount;
        refreshAmount();
    }

    public final void refreshAmount() {
        if (priceView != null) {
            priceView.setText(PBLStringUtils.getMoneyString(amount, getApp()));
        }
    }
}
