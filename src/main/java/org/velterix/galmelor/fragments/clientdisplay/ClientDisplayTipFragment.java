/*
 * Shows an order's gross total on the client display with no-tip, 5, 10 and 15 percent buttons,
 * and reports the chosen tip through CFDEvent.sendTip together with a terminal id and a Bluetooth
 * server that the owner sets. The click listener and applySelectedTip both work out the tip from
 * the order total and write total plus tip into the price view. The buttons' selected states
 * record which choice is active. Because the instance is retained, onCreateView copies that
 * selection onto the freshly bound buttons. When tipFromServer is set, the local selection is not
 * reapplied, and setServerTip shows a tip supplied from outside instead.
 */
package org.velterix.galmelor.fragments.clientdisplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.sync.ClientDisplayBTServer;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.BistroFragment;

public class ClientDisplayTipFragment extends BistroFragment implements Constants {

    @BindView(R.id.price)
    TextView priceTextView;
    @BindView(R.id.tip_5)
    Button tip5;
    @BindView(R.id.tip_10)
    Button tip10;
    @BindView(R.id.tip_15)
    Button tip15;
    @BindView(R.id.tip_no_tip)
    Button noTip;
    @BindView(R.id.row2)
    View tipRow;
    @BindView(R.id.row3)
    View noTipRow;
    @BindView(R.id.row4)
    View blikRow;

    /**
     * Passed to every sendTip call, so it has to be set through setServer before any tip is sent.
     */
    public ClientDisplayBTServer server;
    /**
     * When true, onCreateView and setOrder skip applySelectedTip, which leaves the price to
     * setServerTip.
     */
    public boolean tipFromServer = false;
    /**
     * Passed as the source terminal id in every sendTip call.
     */
    public String terminalShortIdSource;

    /**
     * Has to be set before a tip button is clicked or setServerTip is called, because both read
     * its gross total; onCreateView accepts it being null.
     */
    public Order order;

    public ClientDisplayTipFragment() {
    }

    /**
     * One listener serves all four buttons. It leaves exactly one of them selected, sends the
     * matching tip and shows total plus tip; no tip sends 0.0 and shows the bare total.
     */
    public final View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(noTip)) {
                noTip.setSelected(true);
                tip5.setSelected(false);
                tip10.setSelected(false);
                tip15.setSelected(false);
                CFDEvent.sendTip(0.0, terminalShortIdSource, server, getApp());
                priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), getApp()));
            } else if (v.equals(tip5)) {
                noTip.setSelected(false);
                tip5.setSelected(true);
                tip10.setSelected(false);
                tip15.setSelected(false);
                double payedTip = calculateTip(order.getGrossPriceTotal(), 5);
                CFDEvent.sendTip(payedTip, terminalShortIdSource, server, getApp());
                priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + payedTip, getApp()));
            } else if (v.equals(tip10)) {
                noTip.setSelected(false);
                tip5.setSelected(false);
                tip10.setSelected(true);
                tip15.setSelected(false);
                double payedTip = calculateTip(order.getGrossPriceTotal(), 10);
                CFDEvent.sendTip(payedTip, terminalShortIdSource, server, getApp());
                priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + payedTip, getApp()));
            } else if (v.equals(tip15)) {
                noTip.setSelected(false);
                tip5.setSelected(false);
                tip10.setSelected(false);
                tip15.setSelected(true);
                double payedTip = calculateTip(order.getGrossPriceTotal(), 15);
                CFDEvent.sendTip(payedTip, terminalShortIdSource, server, getApp());
                priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + payedTip, getApp()));
            }
        }
    };

    public final double calculateTip(double orderGrossPriceTotal, int percentage) {
        // The tip is the given percentage of the total, rounded by PBLUtils.round; for example, 15
        // percent of 20.00 gives 3.0 and 5 percent gives 1.0.
        return PBLUtils.round(percentage * orderGrossPriceTotal / 100.0);
    }

    /**
     * Recomputes the selected percentage tip against the current order total, sends it again and
     * shows total plus tip. If no tip or nothing is selected, it only shows the gross total and
     * sends nothing.
     */
    public final void applySelectedTip() {
        if (tip5.isSelected()) {
            double payedTip = calculateTip(order.getGrossPriceTotal(), 5);
            CFDEvent.sendTip(payedTip, terminalShortIdSource, server, getApp());
            priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + payedTip, getApp()));
        } else if (tip10.isSelected()) {
            double payedTip = calculateTip(order.getGrossPriceTotal(), 10);
            CFDEvent.sendTip(payedTip, terminalShortIdSource, server, getApp());
            priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + payedTip, getApp()));
        } else if (tip15.isSelected()) {
            double payedTip = calculateTip(order.getGrossPriceTotal(), 15);
            CFDEvent.sendTip(payedTip, terminalShortIdSource, server, getApp());
            priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + payedTip, getApp()));
        } else {
            priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), getApp()));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_client_display_tip, container,
                false);
        // Keeps this fragment object, with its order, server and previously bound button fields,
        // across configuration changes, which is why tip5 can be non-null here when the view is
        // re-created.
        setRetainInstance(true);

        // The selection is held by the previous views, so it is carried over to the rebound ones.
        final boolean[] selected = tip5 == null ? null : new boolean[]{noTip.isSelected(),
                tip5.isSelected(), tip10.isSelected(), tip15.isSelected()};

        // Overwrites every bound field with the new layout's views, so the old selection has to be
        // read before this point.
        ButterKnife.bind(this, v);

        if (selected != null) {
            noTip.setSelected(selected[0]);
            tip5.setSelected(selected[1]);
            tip10.setSelected(selected[2]);
            tip15.setSelected(selected[3]);
        }

        // The order may arrive only later, through setOrder.
        if (order != null) {
            priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(),
                    getApp()));
        }

        noTip.setOnClickListener(tipClickListener);
        tip5.setOnClickListener(tipClickListener);
        tip10.setOnClickListener(tipClickListener);
        tip15.setOnClickListener(tipClickListener);

        // With tipping turned off in preferences, the tip row and the no-tip row are hidden.
        if (!PBLPreferencesUtils.isShowTip()) {
            tipRow.setVisibility(View.GONE);
            noTipRow.setVisibility(View.GONE);
        }

        // Sends any carried-over percentage selection again and shows the total with that tip.
        if (order != null && !tipFromServer) {
            applySelectedTip();
        }
        return v;
    }

    public void setOrder(final Order order) {
        this.order = order;
        // Applies only while the fragment is attached; otherwise onCreateView applies the
        // selection once the view is built.
        if (isAdded() && !tipFromServer) {
            applySelectedTip();
        }
    }

    public void setServer(ClientDisplayBTServer server) {
        this.server = server;
    }

    /**
     * Clears all four selections, so a later applySelectedTip sends nothing, and shows total plus
     * the given tip without sending anything. The views have to be bound and the order set before
     * this is called.
     */
    public void setServerTip(double tip) {
        noTip.setSelected(false);
        tip5.setSelected(false);
        tip10.setSelected(false);
        tip15.setSelected(false);

        priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + tip, getApp()));
    }

    public void setTerminalShortIdSource(String terminalShortIdSource) {
        this.terminalShortIdSource = terminalShortIdSource;
    }

    public void setTipFromServer(boolean tipFromServer) {
        this.tipFromServer = tipFromServer;
    }
}
