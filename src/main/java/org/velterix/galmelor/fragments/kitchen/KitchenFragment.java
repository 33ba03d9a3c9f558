/*
 * Kitchen screen listing main order filters. A tap on a row selects that filter, and the "finish
 * all" button appears only while the first filter is active. The finish-all action walks every
 * order held by the activity's KitchenOrdersHandler and collects the ids of active items and set
 * members that are still enqueued or in progress and whose place type this kitchen supports. It
 * then sends each order's ids to KitchenWebInterface as completed. The adapter is created in
 * onCreate and attached in onViewCreated, after the layout from getLayoutResId has been bound.
 */
package org.velterix.galmelor.fragments.kitchen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.kitchen.KitchenType;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.adapters.KitchenMainAdapter;
import org.velterix.galmelor.adapters.kitchen.KitchenOrdersHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenWebInterface;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;

public class KitchenFragment extends MainFiltersFragment implements OnMainFiltersAdapterListener {
    @BindView(R.id.list) ListView listView;
    @BindView(R.id.finish_kitchen_all) TextView finishKitchenAllTextView;
    /**
     * Built in onCreate from the listener's filter titles. onViewCreated attaches it to the list,
     * and the click listener notifies it after each selection.
     */
    public KitchenMainAdapter adapter;

    @Override
    public String getGroupTitle() {
        return getString(R.string.kitchen_fragment_label);
    }

    @Override
    public int getHeaderIconResId() {
        return R.drawable.progress_status_all_select;
    }

    @Override
    public int getSelectedAdditionalFilter() {
        return getListener().getAdditionalMainFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter titles here are the same list that the item click listener indexes by
        // position.
        adapter = new KitchenMainAdapter(getActivity(), getListener().getMainFiltersTitles());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Show the finish-all button only for the first main filter
        int mainFilter = getListener().getSelectedMainFilter();
        // The same check is repeated in the item click listener for position 0, so the two must
        // change together.
        if (mainFilter == 0)
            finishKitchenAllTextView.setVisibility(View.VISIBLE);
        else
            finishKitchenAllTextView.setVisibility(View.GONE);

        return view;
    }

    @OnClick(R.id.finish_kitchen_all)
    public void onFinishAllKitchenClick() {
        // Walks a copy of the handler's order list taken at the tap: the kitchen queue removes each
        // completed order from that list on its own thread, which would end a walk of the list early.
        synchronized (((KitchenOrdersHandler) ((KitchenActivity) getBistroActivity()).getKitchenHandler()).getOrders()) {
            // The copy is taken while holding the list's monitor, and the whole walk, the web
            // calls and the toast all stay inside the synchronized block.
            for (Order order : new ArrayList<>(((KitchenOrdersHandler) ((KitchenActivity) getBistroActivity()).getKitchenHandler()).getOrders())) {
                List<String> orderItemsIds = new ArrayList<>();

                for (OrderItem item : order.getOrderItems(true)) {
                    // Set members are checked before their parent item. An item A in progress,
                    // with in-progress members S1 and S2, therefore yields the ids S1, S2, A in
                    // that order.
                    for (OrderItem setMember : item.getSetMembers()) {

                        // An item qualifies only when it is active, its status is in_progress or
                        // enqueued, and the kitchen type supports the mode derived from its place
                        // type. Completed or inactive entries are skipped.
                        if ((setMember.getProgressStatus() == ProgressStatus.in_progress || setMember.getProgressStatus() == ProgressStatus.enqueued) &&
                                setMember.isActive()) {
                            KitchenType kitchenType = ((KitchenOrdersHandler) ((KitchenActivity) getBistroActivity()).getKitchenHandler()).getConfigInterface().getKitchenType();
                            if (kitchenType.supportsMode(Mode.fromPlaceType(setMember.getPlaceType())))
                                orderItemsIds.add(setMember.getId().toString());
                        }
                    }

                    // The parent item is judged on its own status, regardless of whether any of
                    // its set members qualified.
                    if ((item.getProgressStatus() == ProgressStatus.in_progress || item.getProgressStatus() == ProgressStatus.enqueued) && item.isActive())
                    {
                        KitchenType kitchenType = ((KitchenOrdersHandler) ((KitchenActivity) getBistroActivity()).getKitchenHandler()).getConfigInterface().getKitchenType();
                        if (kitchenType.supportsMode(Mode.fromPlaceType(item.getPlaceType())))
                            orderItemsIds.add(item.getId().toString());
                    }
                }

                // Orders with no qualifying ids send nothing. Otherwise one call per order marks
                // all of that order's collected ids as completed.
                if(!orderItemsIds.isEmpty()) {
                    KitchenWebInterface webInterface = ((KitchenActivity) getBistroActivity()).getWebInterface();
                    webInterface.actionOrderItem(orderItemsIds.toArray(new String[orderItemsIds.size()]),
                        ProgressStatus.completed.name(), ProgressStatus.completed.name(), false);
                }
            }
            // The toast is shown once after the loop, even when no order sent anything. The list
            // itself is not refreshed here.
            getApp().createToast(R.string.please_wait_for_refresh_list, Toast.LENGTH_SHORT, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter already exists from onCreate; this attaches it once the bound list view is
        // available.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());
    }

    public final AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position doubles as the main filter index. Position 0 is the filter that
                // onCreateView tests through getSelectedMainFilter.
                onMainFilterSelected(position, getListener().getMainFiltersTitles().get(position));
                // Tells the adapter to redraw its rows after the selection changes.
                adapter.notifyDataSetChanged();
                if(position==0)
                    finishKitchenAllTextView.setVisibility(View.VISIBLE);
                else
                    finishKitchenAllTextView.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_kitchen_main;
    }
}
