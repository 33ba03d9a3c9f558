package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;
import com.galmelor.poslib.utils.PBLDbUtils;

import org.velterix.galmelor.R;

/**
 * The card's type asks for an invoice: yes puts the card's client on the order as its invoice
 * client (printInvoice: the invoice is printed), and the screen shows the order again; no leaves
 * the order as it is. Reuses the error layout.
 */
public class AutomaticInvoiceDialogFragment extends BistroDialogFragment {

    public OnAddInvoiceLoyaltyCard listener;
    public LoyaltyCard card;
    public User cashier;
    public boolean printInvoice;

    public static AutomaticInvoiceDialogFragment newInstance(OnAddInvoiceLoyaltyCard listener, LoyaltyCard card, User cashier,
                                                             Order order, boolean printInvoice) {
        AutomaticInvoiceDialogFragment dialog = new AutomaticInvoiceDialogFragment();
        dialog.listener = listener;
        dialog.card = card;
        dialog.cashier = cashier;
        dialog.order = order;
        dialog.printInvoice = printInvoice;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        ((TextView) view.findViewById(R.id.title_label)).setText(R.string.client_invoice);
        ((TextView) view.findViewById(R.id.message_label)).setText(card.getClient().getName());
        view.findViewById(R.id.retry_button).setVisibility(View.GONE);
        Button buttonYes = view.findViewById(R.id.ok_button);
        buttonYes.setText(R.string.yes);
        buttonYes.setOnClickListener(v -> addInvoice());
        Button buttonNo = view.findViewById(R.id.cancel_button);
        buttonNo.setText(R.string.no);
        buttonNo.setOnClickListener(v -> dismissAllowingStateLoss());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public void addInvoice() {
        PBLDbUtils.addOrderClient(order, card.getClient(), OrderClient.OrderClientType.invoice, card, getApp());
        order.setInvoiceCopy(printInvoice);
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onUpdateOrderAfterAddInvoice();
        }
    }
}
