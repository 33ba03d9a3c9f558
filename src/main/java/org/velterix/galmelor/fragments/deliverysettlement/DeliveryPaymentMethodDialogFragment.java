/*
 * Dialog that lists the available payment methods. When one is tapped, it rewrites the order's
 * payments to that method, records who changed it and when, asks the listener to refresh and
 * closes. newInstance sets the listener, order and user before the dialog is shown. onCreateView
 * binds the views, fills the list from PaymentMethod.getPaymentMethods and installs the click
 * handler, and changePaymentMethod does the persisting.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeliveryPaymentMethodAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;

public class DeliveryPaymentMethodDialogFragment extends BistroDialogFragment implements Constants {
    public User user;
    public OnRefreshRequestedPaymentMethod listener;
    public DeliveryPaymentMethodAdapter adapter;

    @BindView(R.id.item_name)
    TextView title;
    @BindView(R.id.listview_recommended_payment_type)
    ListView listView;
    @BindView(R.id.payment_method_select)
    TextView desc;

    //region Constructors
    public DeliveryPaymentMethodDialogFragment() {
    }

    /**
     * The listener, order and user must all be set before a row is tapped, since the click handler
     * uses them without checks.
     */
    public static DeliveryPaymentMethodDialogFragment newInstance(OnRefreshRequestedPaymentMethod listener, Order order, User user) {
        final DeliveryPaymentMethodDialogFragment fragment = new DeliveryPaymentMethodDialogFragment();
        fragment.setListener(listener);
        fragment.setOrder(order);
        fragment.setUser(user);
        return fragment;
    }
    //endregion

    //region Utils
    public final void changePaymentMethod(User user, PaymentMethod pm) {
        // One timestamp is reused for every payment and for the order, so all the changes carry
        // the same time.
        final Date date = PBLDateUtils.getDate();
        order.refresh();
        for (Payment p : order.getPaymentsList()) {
            // Only payments of a different type are rewritten. Example: with a cash and a card
            // payment and card chosen, only the cash payment changes, and the card payment keeps
            // its amount and change.
            if (!p.getPaymentType().equals(pm.getType())) {
                p.setPaymentType(pm.getType());
                p.setReceiptType(pm.getReceiptType());
                // Change is reset and the amount set to the subtotal, so each rewritten payment
                // covers exactly its subtotal with no change due.
                p.setChange(0.0d);
                p.setMethodName(pm.getName());
                p.setDepletionType(pm.getDepletionType());
                p.setMethod(pm);
                p.setAmount(p.getSubtotalAmount());
                p.persistWithTime(date);
            }
        }
        // The order is stamped even when no payment needed changing.
        order.setChangedPaymentTypeAt(date);
        order.setChangedPaymentTypeByUser(user);
        order.persistWithTime(date);
    }
    //endregion

    @OnClick(R.id.close_button)
    public void closeButton() {
        dismiss();
    }

    //region Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the layout supplies its own title view.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_recommended_payment_type, container, false);
        // The fields must be bound before they are used below.
        ButterKnife.bind(this, view);

        final List<PaymentMethod> paymentMethodList = PaymentMethod.getPaymentMethods();
        title.setText(R.string.payment_method_title);
        desc.setText(R.string.payment_method_select);
        adapter = new DeliveryPaymentMethodAdapter(getApp(), paymentMethodList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The payments are persisted before the listener refreshes, and the dialog closes
                // last.
                changePaymentMethod(user, adapter.getItem(position));
                listener.onRefreshRequestPaymentMethod();
                dismiss();
            }
        });

        return view;
    }
    //endregion

    //region Getters and setters
    public void setListener(OnRefreshRequestedPaymentMethod listener) {
        this.listener = listener;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
    //endregion
}
