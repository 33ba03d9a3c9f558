/*
 * Shows a read-only list of webhook records in a dialog with a single OK button. Callers build it
 * through newInstance, which stores the list both in the field and in the arguments. onCreate then
 * reloads the field from the arguments. onCreateView passes that list to a vertical RecyclerView
 * adapter and picks the tm or standard layout from the host activity.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.StavaWebhook;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.StavaWebhooksAdapter;

public class StavaTimelineDialogFragment extends BistroDialogFragment implements Constants {
    /**
     * The factory also puts the list into the arguments bundle, from which onCreate reads it back,
     * so it survives the fragment being recreated by the system.
     */
    public List<StavaWebhook> webhooks;


    /**
     * @param webhooks Stava webhooks data
     */
    public static StavaTimelineDialogFragment newInstance(final List<StavaWebhook> webhooks){
        StavaTimelineDialogFragment stavaHistoryFragment = new StavaTimelineDialogFragment();
        stavaHistoryFragment.setWebhooks(webhooks);
        Bundle args = new Bundle();
        // Copying into a new ArrayList gives the bundle a Serializable list whatever List type the
        // caller passed; a null list throws here.
        args.putSerializable("bundle_webhooks", new ArrayList<>(webhooks));
        stavaHistoryFragment.setArguments(args);
        return stavaHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog window is built, so the dialog gets no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // This replaces whatever setWebhooks stored with the argument copy, so arguments must
        // exist, which they do when the fragment is built through newInstance.
        webhooks = (List<StavaWebhook>) getArguments().getSerializable("bundle_webhooks");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_deligoo_timeline_tm : R.layout.dialog_deligoo_timeline, container, false);
        ButterKnife.bind(this, rootView);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // stava history setup
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        RecyclerView stavaHistoryRecyclerView = rootView.findViewById(R.id.recycler);
        stavaHistoryRecyclerView.setLayoutManager(mLayoutManager);
        // The same isTm flag goes to the adapter, so the rows match the layout variant inflated
        // above.
        stavaHistoryRecyclerView.setAdapter(new StavaWebhooksAdapter(getBistroActivity().getApp(), webhooks, getBistroActivity().isTm()));

        return rootView;
    }

    public void setWebhooks(final List<StavaWebhook> webhooks) {
        this.webhooks = webhooks;
    }

    @OnClick(R.id.ok_button)
    public void onConfirmClicked() {
        // OK only closes the dialog, and nothing is reported back to the caller.
        dismiss();
    }
}
