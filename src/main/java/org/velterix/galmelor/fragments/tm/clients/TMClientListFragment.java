/*
 * Shows the client list as a pinned recent group followed by one group per initial letter, with
 * paging, search, add, edit and soft delete. A load task for clients, or for deposits in
 * settle-deposit mode, is subscribed to this fragment and calls back onClientsLoaded. That handler
 * rebuilds or extends the shared groupNames list and clientGroups map that the adapter was given,
 * then redraws. The scroll listener, the search callbacks and the reload paths share the offset,
 * canLoadMore and task fields, and every load first cancels the task in flight. The result handler
 * uses the adapter and list view that onCreateView sets up.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.tm.TMClientListAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnLoadClientDepositsTaskListener;
import org.velterix.galmelor.interfaces.OnLoadClientsTaskListener;
import org.velterix.galmelor.interfaces.tm.OnTMClientsListListener;
import org.velterix.galmelor.tasks.LoadClientsDepositsTask;
import org.velterix.galmelor.tasks.LoadClientsTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;
import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;

public class TMClientListFragment
    extends BistroFragment
    implements OnLoadClientsTaskListener, OnTMClientsListListener, SearchView.OnQueryTextListener, OnLoadClientDepositsTaskListener {

    /**
     * Filled by ButterKnife.bind in onCreateView.
     */
    @BindView(R.id.clients_list)
    ExpandableSwipeListView clientsList;

    /**
     * Start index of the next page to request: 0 on each reload and 40 more after each merged
     * page, so the third page starts at 80.
     */
    public int offset;
    public String filterText;
    public TMClientListAdapter clientsAdapter;
    public LoadClientsTask clientsTask;
    public LoadClientsDepositsTask depositsTask;
    /**
     * offset is still 0 when this initializer runs, so this starts true and bottom-of-list paging
     * is allowed until a response reports no next page.
     */
    public boolean canLoadMore = offset == 0;
    /**
     * True while the latest request asks for a further page rather than a fresh first page.
     */
    public boolean appending = false;
    /**
     * Group name to its clients. It keeps the order in which groups were first created, and the
     * adapter is given this same instance.
     */
    public final LinkedHashMap clientGroups = new LinkedHashMap();
    /**
     * Group names in display order. The swipe listener walks this list, not the map keys, to turn
     * a flat position into a client.
     */
    public final List groupNames = new ArrayList();

    public final SwipeListViewListener swipeListener = new BistroSwipeListViewListener() {
        // Both click handlers resolve the row the same way, hand the client to the activity, then
        // redraw.
        @Override
        public void onClickFrontView(int position) {
            // Map the flat list position (group headers included) to a client
            int counter = -1;
            Client clientToBeEdited = null;
            // Each header and each client advance counter by one. For groups A [c1, c2] and B [c3]
            // the flat positions are 0 A, 1 c1, 2 c2, 3 B, 4 c3. This matches the list while every
            // group is expanded, which expandAllGroups restores after each change.
            for (String groupName : (List<String>)groupNames) {
                counter++;
                for (Client client : (ArrayList<Client>)clientGroups.get(groupName)) {
                    counter++;
                    if (counter == position) {
                        clientToBeEdited = client;
                    }
                }
            }
            // A position that lands on a group header leaves clientToBeEdited null, so the click
            // is ignored.
            if (clientToBeEdited != null) {
                getTMActivity().onClickOnClient(clientToBeEdited);
                clientsAdapter.notifyDataSetChanged();
            }
        }

        // Same mapping as onClickFrontView, so a tap on the revealed back view also selects the
        // client.
        @Override
        public void onClickBackView(int position) {
            int counter = -1;
            Client clientToBeEdited = null;
            for (String groupName : (List<String>)groupNames) {
                counter++;
                for (Client client : (ArrayList<Client>)clientGroups.get(groupName)) {
                    counter++;
                    if (counter == position) {
                        clientToBeEdited = client;
                    }
                }
            }
            if (clientToBeEdited != null) {
                getTMActivity().onClickOnClient(clientToBeEdited);
                clientsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns null when no search text has been set, so the task loads without a filter.
     */
    private Bundle getFilterBundle() {
        if (filterText == null) {
            return null;
        }

        Bundle b = new Bundle();
        b.putString("bundle_filter", filterText);
        return b;
    }

    /**
     * Requests clients: a fresh first page when reloading is true, else the next page at the
     * current offset. It does nothing when the fragment is detached, because the response handler
     * needs the activity and string resources.
     */
    private void loadClients(final boolean reloading) {
        if (!isAdded()) {
            return;
        }

        // Unsubscribing the previous task keeps an older response from being merged after a newer
        // request has started.
        if (clientsTask != null) {
            clientsTask.unsubscribe();
        }

        if (reloading) {
            offset = 0;
            appending = false;
        } else {
            appending = true;
        }

        // offset is read after the reset above, so a reload always asks from 0.
        clientsTask = new LoadClientsTask(getFilterBundle(), null, offset, reloading);
        clientsTask.subscribe(this);
    }

    /**
     * Deposit-mode twin of loadClients with the same cancel and offset rules. Its result arrives
     * in onClientDepositsLoaded, which reuses the client merge.
     */
    private void loadDeposits(final boolean reloading) {
        if (!isAdded()) {
            return;
        }

        if (depositsTask != null) {
            depositsTask.unsubscribe();
        }

        if (reloading) {
            offset = 0;
            appending = false;
        } else {
            appending = true;
        }

        depositsTask = new LoadClientsDepositsTask(getApp(), getFilterBundle(), null, offset, reloading);
        depositsTask.subscribe(this);
    }

    /**
     * Expands every group by index so the visible rows line up with the flat positions the swipe
     * listener counts.
     */
    private void expandAllGroups() {
        for (int i = 0; i < groupNames.size(); i++) {
            clientsList.expandGroup(i);
        }
    }

    /**
     * The first load starts here, after onCreateView has built the adapter that the result handler
     * notifies.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getTMActivity().isSettleDeposit()) {
            loadDeposits(true);
        } else {
            loadClients(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);
    }

    /**
     * Merges one page into the groups. On clearList the groups are emptied, and the activity's
     * selected clients are appended to the response so they land in the recent group even when the
     * page lacks them.
     */
    @Override
    public void onClientsLoaded(LoadClientsTaskResponse response) {
        if (response.clearList) {
            clientGroups.clear();
            groupNames.clear();
        }
        if (response.clearList && response.clients != null) {
            if (getTMActivity().getSelectedClient() != null) {
                response.clients.add(getTMActivity().getSelectedClient());
            }
            if (getTMActivity().getSelectedClientRecipient() != null) {
                response.clients.add(getTMActivity().getSelectedClientRecipient());
            }
            if (getTMActivity().getSelectedClientInvoice() != null) {
                response.clients.add(getTMActivity().getSelectedClientInvoice());
            }
            if (getTMActivity().getSelectedClientPreorder() != null) {
                response.clients.add(getTMActivity().getSelectedClientPreorder());
            }
            if (getTMActivity().getSelectedClientCatering() != null) {
                response.clients.add(getTMActivity().getSelectedClientCatering());
            }
            if (getTMActivity().getSelectedClientTakeout() != null) {
                response.clients.add(getTMActivity().getSelectedClientTakeout());
            }
        }

        // Creating the recent group while the map is empty gives it the first slot in both the map
        // and groupNames. It is dropped again below if it stays empty.
        if (clientGroups.isEmpty()) {
            ArrayList list = new ArrayList();
            clientGroups.put(getString(R.string.tm_clients_recent), list);
            groupNames.add(getString(R.string.tm_clients_recent));
        }

        // A null client list counts as a connection failure. An error toast is shown and the
        // current groups are redrawn without changing offset or canLoadMore.
        if (response.clients == null && getApp() != null) {
            showToast(R.string.error_connection_api_title, 2);
            clientsAdapter.notifyDataSetChanged();
            return;
        }

        // A client that equals any of the six selected clients goes to the recent group. Any other
        // client goes to the group of its initial, and a blank initial falls into "-".
        for (Client client : response.clients) {
            String name = groupKeyOf(client);
            if (client.equals(getTMActivity().getSelectedClient())
                || client.equals(getTMActivity().getSelectedClientRecipient())
                || client.equals(getTMActivity().getSelectedClientInvoice())
                || client.equals(getTMActivity().getSelectedClientPreorder())
                || client.equals(getTMActivity().getSelectedClientCatering())
                || client.equals(getTMActivity().getSelectedClientTakeout())) {
                name = getString(R.string.tm_clients_recent);
            } else {
                if (TextUtils.isEmpty(name)) {
                    name = "-";
                }
            }

            // A new initial appends its group to groupNames, so letter groups follow the order in
            // which they first appear in the server data.
            if (clientGroups.get(name) == null) {
                ArrayList list = new ArrayList();
                list.add(client);
                clientGroups.put(name, list);
                groupNames.add(name);
            } else {
                // contains uses Client.equals, so a selected client added above that the server
                // also returns is listed once.
                if (!((ArrayList<Client>)clientGroups.get(name)).contains(client)) {
                    ((ArrayList<Client>)clientGroups.get(name)).add(client);
                }
            }
        }

        // Removes the recent group when nothing was placed in it, so no empty header shows.
        if (!clientGroups.containsKey(getString(R.string.tm_clients_recent))
            || ((ArrayList)clientGroups.get(getString(R.string.tm_clients_recent))).isEmpty()) {
            clientGroups.remove(getString(R.string.tm_clients_recent));
            groupNames.remove(getString(R.string.tm_clients_recent));
        }

        clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();
        // Advances by a fixed page of 40 whether or not the page was full.
        offset += 40;
        // Paging stops once the server reports no next page, and the scroll listener checks this
        // flag.
        canLoadMore = response.hasNextPage;
        expandAllGroups();
    }

    @Override
    public void onClientDepositsLoaded(LoadClientsTaskResponse response) {
        onClientsLoaded(response);
    }

    /**
     * Takes the upper-cased first character of the name, or of the street when orderByName is
     * false, so "baker street" gives "B". A blank field gives "", which onClientsLoaded turns into
     * "-".
     */
    public final String groupKeyOf(Client client) {
        String value = "";
        if (orderByName()) {
            if (!TextUtils.isEmpty(client.getName())) {
                value = client.getName().substring(0, 1).toUpperCase();
            }
        } else {
            if (!TextUtils.isEmpty(client.getStreet())) {
                value = client.getStreet().substring(0, 1).toUpperCase();
            }
        }

        return value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tm_client_list, container, false);
        ButterKnife.bind(this, view);

        // The adapter gets the same groupNames and clientGroups instances that the handlers
        // mutate, and each mutation is followed by notifyDataSetChanged.
        clientsAdapter = new TMClientListAdapter(getTMActivity(), groupNames, clientGroups, this,
                                                   getTMActivity().isSettleDeposit());
        clientsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll closes rows that were swiped open.
                clientsList.closeOpenedItems();
                // Reaching the bottom loads the next page only when the list is non-empty, neither
                // task is still running and the last response reported more pages. This keeps
                // repeated scroll events from firing duplicate requests.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (totalItemCount != 0
                        && (clientsTask == null || clientsTask.isFinished())
                        && (depositsTask == null || depositsTask.isFinished())) {
                        if (canLoadMore) {
                            if (getTMActivity().isSettleDeposit()) {
                                loadDeposits(false);
                            } else {
                                loadClients(false);
                            }
                        }
                    }
                }
            }
        });
        clientsList.setAdapter(clientsAdapter);
        clientsList.setChoiceMode(ExpandableSwipeListView.CHOICE_MODE_SINGLE);
        clientsList.setSwipeListViewListener(swipeListener);
        // Consuming the click and expanding again keeps groups from collapsing, so the swipe
        // listener's position counting stays valid.
        clientsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                clientsList.expandGroup(groupPosition);
                return true;
            }
        });

        // The search view and add button belong to the activity. This fragment takes them over
        // while its view exists, and onDestroyView hands them back.
        getTMActivity().findViewById(R.id.search_view).setVisibility(View.VISIBLE);
        ((SearchView)getTMActivity().findViewById(R.id.search_view)).setOnQueryTextListener(this);
        getTMActivity().findViewById(R.id.add_new_client).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TMClientNewFragment newClientFragment = new TMClientNewFragment(TMClientListFragment.this);
                getBistroActivity().injectFragment(newClientFragment, R.id.container_item_details,
                                                        -1, -1, true,
                                                        false);
            }
        });
        return view;
    }

    /**
     * Cancels both tasks so no response arrives after the view is gone, hides the search view and
     * restores the activity's own add-client handler.
     */
    @Override
    public void onDestroyView() {
        if (clientsTask != null) {
            clientsTask.unsubscribe();
        }
        if (depositsTask != null) {
            depositsTask.unsubscribe();
        }

        getTMActivity().findViewById(R.id.search_view).setVisibility(View.GONE);
        getTMActivity().findViewById(R.id.add_new_client)
                   .setOnClickListener(((TMClientsActivity)getBistroActivity()).onAddNewClientClick);
        super.onDestroyView();
    }

    /**
     * Sets the filter and reloads from the first page. Returning false leaves the SearchView's
     * default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        filterText = s;
        if (getTMActivity().isSettleDeposit()) {
            loadDeposits(true);
        } else {
            loadClients(true);
        }
        return false;
    }

    /**
     * Each text change, deletions included, starts a reload and cancels the previous one, so only
     * the latest filter's result is merged.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        filterText = s;
        if (getTMActivity().isSettleDeposit()) {
            loadDeposits(true);
        } else {
            loadClients(true);
        }
        return false;
    }

    /**
     * When the activity requires permission to delete this client, the lock pattern screen opens
     * with the client attached and deletion continues in handleRemoveResult. Otherwise the current
     * cashier is recorded as the deleting user at once.
     */
    @Override
    public void removeClient(Client client) {
        if (getTMActivity().shouldAskForPermission(
            "destroy", "Client", client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(getTMActivity()))) {
            Intent patternIntent
                = LockPatternActivity
                  .getOpeningIntent(getTMActivity(), getTMActivity().getString(R.string.pattern_operation_delete_client),
                                    null, "destroy", "Client",
                                    client.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(getTMActivity()));
            patternIntent.putExtra("selected_client_id", client);
            openActivityForResult(patternIntent, LockPatternActivity.class, data -> handleRemoveResult(data));
        } else {
            onRemoveClientConfirmed(getTMActivity().getCurrentCashier(), client);
        }
    }

    /**
     * Reads the authorising user and the client back from the result intent under the keys used
     * when it was opened.
     */
    public final void handleRemoveResult(Intent data) {
        onRemoveClientConfirmed((User)data.getSerializableExtra("user"),
                                (Client)data.getSerializableExtra("selected_client_id"));
    }

    /**
     * Soft delete: the client is deselected everywhere in the activity and marked inactive. One
     * timestamp is used both for updatedAt and for the persisted time, then the list reloads from
     * the first page.
     */
    public void onRemoveClientConfirmed(User user, Client client) {
        getTMActivity().deselectClientFromAll(client);
        final Date now = PBLDateUtils.getDate();
        client.setActive(false);
        client.setUpdatedAt(now);
        client.setDeletedByUser(user);
        client.persistWithTime(now);
        if (getTMActivity().isSettleDeposit()) {
            loadDeposits(true);
        } else {
            loadClients(true);
        }
    }

    /**
     * With fetchFromServer false this only redraws the existing groups.
     */
    @Override
    public void refreshList(boolean fetchFromServer) {
        if (fetchFromServer) {
            if (getTMActivity().isSettleDeposit()) {
                loadDeposits(true);
            } else {
                loadClients(true);
            }
        } else {
            clientsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a newly saved client to the recent group without a server request and ignores null. No
     * duplicate check is made here.
     */
    @Override
    public void onClientAdded(Client client) {
        if (client == null) {
            return;
        }
        String name = getString(R.string.tm_clients_recent);

        // With no groups yet, the recent group is created empty and then filled by the else branch
        // below.
        if (clientGroups.isEmpty()) {
            ArrayList list = new ArrayList();
            clientGroups.put(name, list);
            groupNames.add(name);
        }

        // When other groups exist but the recent one does not, it is created with the client and
        // put first in groupNames, even though the map appends the key last.
        if ((ArrayList<Client>)clientGroups.get(name) == null) {
            ArrayList list = new ArrayList();
            list.add(client);
            clientGroups.put(name, list);
            groupNames.add(0, name);
        } else {
            ((ArrayList<Client>)clientGroups.get(name)).add(client);
        }

        clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();
        expandAllGroups();
    }

    /**
     * Casts the host activity. Any other host throws ClassCastException, and before the fragment
     * is attached getActivity returns null.
     */
    public TMClientsActivity getTMActivity() {
        return (TMClientsActivity)getActivity();
    }

    /**
     * Reuses the new-client form in the details container and passes the client under
     * "selected_client_id" for editing.
     */
    @Override
    public void editClient(Client client) {
        Fragment newClientFragment = new TMClientNewFragment(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_client_id", client);
        newClientFragment.setArguments(bundle);
        getTMActivity().injectFragment(newClientFragment, R.id.container_item_details,
                                           -1, -1, true, false);
    }

    /**
     * True, grouping by name, unless the current tab title equals the page name of an existing
     * delivery or catering details fragment. In that case grouping uses the street initial.
     */
    @Override
    public boolean orderByName() {
        TMClientsActivity activity = getTMActivity();
        CharSequence currentTabTitle = activity.getAdapter()
                                           .getPageTitle(activity.getTabLayout().getCurrentItem());

        TMClientDeliveryDetailsFragment tmClientDeliveryDetailsFragment
            = activity.getTmClientDeliveryDetailsFragment();
        TMClientCateringDetailsFragment tmClientCateringDetailsFragment
            = activity.getTmClientCateringDetailsFragment();

        return (tmClientDeliveryDetailsFragment == null
                   || !currentTabTitle.equals(tmClientDeliveryDetailsFragment.getPageName(activity)))
               && (tmClientCateringDetailsFragment == null
                      || !currentTabTitle.equals(tmClientCateringDetailsFragment.getPageName(activity)));
    }
}
