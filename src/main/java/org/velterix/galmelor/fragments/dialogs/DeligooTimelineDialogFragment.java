/*
 * Lists the webhook events of a delivery order in a vertical RecyclerView and closes on OK. The
 * factory keeps the list in a field and also copies it into the arguments. onCreate then replaces
 * the field with the argument copy, and onCreateView hands that list to the adapter.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DeligooOrderWebhooks;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeligooWebhooksAdapter;

public class DeligooTimelineDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * The list is a raw type; the factory also puts it into the arguments, from which onCreate
     * reads it back, so it survives recreation.
     */
    public List webhooks;

    public static DeligooTimelineDialogFragment newInstance(List<DeligooOrderWebhooks> webhooks) {
        DeligooTimelineDialogFragment dialogFragment = new DeligooTimelineDialogFragment();
        dialogFragment.setWebhooks(webhooks);
        Bundle args = new Bundle();
        // Copying into an ArrayList gives the bundle a Serializable list whatever list type the
        // caller passed; a null list throws here.
        args.putSerializable("bundle_webhooks", new ArrayList<>(webhooks));
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Runs on every creation, fresh or restored, so the field always holds the argument copy
        // rather than the caller's list.
        webhooks = (List) getArguments().getSerializable("bundle_webhooks");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The isTm() flag picks between two layouts and is also handed to the adapter, so both
        // depend on the same value.
        final View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_deligoo_timeline_tm : R.layout.dialog_deligoo_timeline, container, false);
        ButterKnife.bind(this, view);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        // The list is looked up directly rather than through a ButterKnife field; the layout must
        // contain R.id.recycler, or setLayoutManager fails on null.
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(new DeligooWebhooksAdapter(webhooks, getBistroActivity().isTm()));

        return view;
    }

    @OnClick(R.id.ok_button)
    public void onConfirmClicked() {
        dismiss();
    }

    public void setWebhooks(List<DeligooOrderWebhooks> webhooks) {
        this.webhooks = webhooks;
    }
}
