/*
 * Lists the available payment methods so the user can set or clear the requested payment method of
 * the fragment's order. Loyalty-card methods are left out when the loyalty_cards module is
 * disabled for the current location. When there is an order, an empty PaymentMethod at position 0
 * stands for "no requested method". Any click sets the choice, calls the listener and closes the
 * dialog.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Iterator;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.RecommendedPaymentTypeAdapter;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;

public class RecommendedPaymentTypeDialogFragment extends BistroDialogFragment implements Constants {

    //region fields
    @BindView(R.id.listview_recommended_payment_type) ListView listView;

    /**
     * Called after every item click; it must be set through newInstance or setListener before the
     * user picks an item.
     */
    public OnRefreshRequestedPaymentMethod listener;
    public RecommendedPaymentTypeAdapter adapter;
    //endregion

    //region static methods
    public static RecommendedPaymentTypeDialogFragment newInstance(OnRefreshRequestedPaymentMethod listener) {
        RecommendedPaymentTypeDialogFragment instance = new RecommendedPaymentTypeDialogFragment();
        instance.setListener(listener);
        return instance;
    }
    //endregion

    //region lifecycle
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View detachedView = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_recommended_payment_type_tm :
                R.layout.dialog_recommended_payment_type, container, false);
        ButterKnife.bind(this, detachedView);

        // The returned list is changed in place below, both by the loyalty-card removal and by the
        // placeholder insert.
        final List<PaymentMethod> datas = PaymentMethod.getPaymentMethods();
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, getApp().getCurrentLocation())) {
            // The iterator's remove is used so that items can be dropped while the list is being
            // walked.
            final Iterator<PaymentMethod> iterator = datas.iterator();
            while (iterator.hasNext()) {
                final PaymentMethod paymentMethod = iterator.next();
                if (paymentMethod.isLoyaltyCard()) {
                    iterator.remove();
                }
            }
        }

        PaymentMethod requestedPaymentMethod = null;

        if (getOrder() != null) {
            // The blank placeholder shifts every real method down by one position.
            datas.add(0, new PaymentMethod());
            requestedPaymentMethod = order.getRequestedPaymentMethod();
        }

        // The adapter gets the currently requested method, which is null when there is no order or
        // nothing has been requested yet.
        adapter = new RecommendedPaymentTypeAdapter(getBistroActivity(), datas, requestedPaymentMethod);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                final PaymentMethod item = adapter.getItem(i);

                if (getOrder() != null) {
                    // Position 0 is the placeholder only when an order exists. Without an order
                    // nothing is set, so position 0 is then a real method that changes nothing.
                    if (i == 0)
                        getOrder().setRequestedPaymentMethod(null);
                    else
                        getOrder().setRequestedPaymentMethod(item);
                }

                // The listener runs and the dialog closes even when there is no order to update.
                listener.onRefreshRequestPaymentMethod();
                dismiss();
            }
        });

        return detachedView;
    }
    //endregion

    //region getters/setters
    public void setListener(OnRefreshRequestedPaymentMethod listener) {
        this.listener = listener;
    }
    //endregion

    @Optional
    @OnClick(R.id.close_button)
    public void closeButton() {
        dismiss();
    }
}
