package org.velterix.galmelor.fragments.tm.clients;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;

/**
 * Preorder page of the TM client details: shows the client chosen for the preorder, lets it be
 * changed or removed, and holds the order's time and note.
 */
public class TMClientPreorderDetailsFragment extends TMClientAbstractDetailsFragment {
    public View rootView;

    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.client_preorder);
    }

    /** The client the activity holds for this page. */
    public ClientsBasicInterface getSelectedPageClient() {
        return getTMActivity().getSelectedClientPreorder();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tm_client_preorder, container, false);
        ButterKnife.bind(this, rootView);
        rootView.findViewById(R.id.clients_change_client).setOnClickListener(v ->
                getTMActivity().injectFragment(new TMClientListFragment(), R.id.container_item_details, -1, -1, true, false));
        rootView.findViewById(R.id.clients_remove_client).setOnClickListener(v -> getTMActivity().deselectClient());
        chooseTimeButton.setOnClickListener(v -> {
            ChooseKitchenTimeDialogFragment dialog = new ChooseKitchenTimeDialogFragment();
            dialog.setListener(this);
            dialog.show(getParentFragmentManager(), ChooseKitchenTimeDialogFragment.class.getSimpleName());
        });
        onClientSelected(getSelectedPageClient());
        onPredictedTimeInfoRefresh();
        return rootView;
    }

    public void onClientSelected(ClientsBasicInterface bean) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.client_container).setVisibility(bean != null ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.clients_remove_client).setVisibility(bean != null ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.clients_change_client)).setText(bean != null ? R.string.tm_clients_change : R.string.tm_clients_add);
        if (bean != null) {
            String empty = getString(R.string.clients_data_empty);
            ((TextView) rootView.findViewById(R.id.client_name_delivery)).setText(bean.hasName() ? bean.getName() : empty);
            ((TextView) rootView.findViewById(R.id.client_delivery_phone)).setText(bean.hasPhone() ? bean.getPhone() : empty);
            String address = (bean.hasFullStreet() ? bean.getFullStreet() + " " : "")
                    + (bean.hasPostalCode() ? bean.getPostCode() + " " : "")
                    + (bean.hasCity() ? bean.getCity() : "");
            ((TextView) rootView.findViewById(R.id.client_delivery_adress)).setText(address.trim().isEmpty() ? empty : address.trim());
            ((TextView) rootView.findViewById(R.id.client_delivery_note)).setText(bean.hasNote() ? bean.getNote() : empty);
        }
    }

    @Override
    public void onTimeSet(Date selectedDate, int pickTimeDialogId) {
        chooseTimeButton.setText(PBLStringUtils.getDateTimeString(selectedDate));
        for (OnDeliveryCateringUpdateListener listener : onDeliveryCateringUpdateListenerList) {
            listener.onPredictedTimeInfoRefresh();
        }
    }
}
