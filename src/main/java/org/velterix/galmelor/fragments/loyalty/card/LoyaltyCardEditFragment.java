/*
 * Lets staff create a loyalty card or edit an existing one: pick the card's client from a paged,
 * filterable list or enter a new client, choose a card type and expiry, and remove points. A
 * ViewFlipper switches between the list (child 0) and the client editor (child 1). Saving runs
 * trySaveClient when the editor is shown, then saveCard, which checks the form through fillCard
 * and hands a create or update request to an async task. selectedClient and loyaltyCard are the
 * state every step reads. setCard must run before onCreateView for edit mode to apply.
 */
package org.velterix.galmelor.fragments.loyalty.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.OnLoyaltyCardPointsChanged;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardChargeRequest;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardCreateRequest;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardUpdateRequest;
import com.galmelor.poslib.tasks.LoyaltyCardChangePointsTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.adapters.ClientGroupSpinnerAdapter;
import org.velterix.galmelor.adapters.ClientsForLoyaltyCardArrayAdapter;
import org.velterix.galmelor.adapters.LoyaltyCardTypeAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.LoyaltyCardExpiredTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;
import org.velterix.galmelor.interfaces.OnLoadClientsTaskListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnEditCardListener;
import org.velterix.galmelor.tasks.LoadClientsTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardEditAsyncTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;
import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;
import org.velterix.galmelor.views.AsyncLoadOnScrollListener;
import org.welroria.generated.LoyaltyCardTypeTableWelroRia;

/**
 * Acts as the listener for its own client loading, paged scrolling, points changes, card saving,
 * search queries and expiry picking, so each of those results comes back to this instance. The
 * seven card and points callbacks check isAdded before touching the UI.
 */
public class LoyaltyCardEditFragment extends BistroFragment implements OnLoadClientsTaskListener, OnAsyncLazyLoadScrollListener, OnLoyaltyCardPointsChanged, OnEditCardListener, SearchView.OnQueryTextListener, LoyaltyCardExpiredTimeDialogFragment.OnPickDateListener {


    /**
     * Hidden in onCreateView right after binding and not shown again in this class.
     */
    @BindView(R.id.button_nip_number_get)
    View btnNipNumberGet;
    /**
     * Tapping the front or the back of a row toggles the selection. The scroll listener wrapped
     * around its touch listener decides when another page loads.
     */
    @BindView(R.id.clients_list)
    SwipeListView clientsList;
    /** Filter for client list */
    @BindView(R.id.edit_clients_filter)
    @Nullable
    EditText editFilterClient;
    public View rootView;

    /**
     * Built over the clients list, so that list is changed in place and notifyDataSetChanged
     * follows each change. It also holds the client marked for removal, which
     * onRemoveClientConfirmed reads.
     */
    public ClientsForLoyaltyCardArrayAdapter clientsAdapter;
    /**
     * Shared with the adapter and passed to LoadClientsTask. It is cleared only when a response
     * carries clearList; otherwise each page is appended.
     */
    public List<Client> clients = new ArrayList<>();
    /**
     * Row offset of the next page. A clearing load resets it to 0 and every response adds 40, so a
     * clearing load followed by two appending loads leaves it at 120.
     */
    public int offset;
    @BindView(R.id.btn_find_client)
    @Nullable
    Button btnFindClient;
    @BindView(R.id.btn_new_client)
    View btnNewClient;
    /**
     * The save button reads the shown child to decide whether the editor must be saved before the
     * card.
     */
    @BindView(R.id.viewFlipper1)
    ViewFlipper flipper1;
    @BindView(R.id.edit_client_name)
    EditText editNewClientName;
    @BindView(R.id.edit_client_phone)
    EditText editNewClientPhone;
    @BindView(R.id.edit_client_nip)
    EditText editNewClientNipNumber;
    @BindView(R.id.edit_client_email)
    EditText editNewClientEmail;
    @BindView(R.id.edit_client_city)
    EditText editNewClientCity;
    @BindView(R.id.edit_client_street)
    EditText editNewClientStreet;
    @BindView(R.id.edit_client_postcode)
    EditText editNewClientPostCode;
    @BindView(R.id.edit_client_note)
    EditText editNewClientNote;
    @BindView(R.id.edit_client_floor)
    EditText editNewClientFloor;
    @BindView(R.id.edit_client_building)
    EditText editNewClientBuilding;
    @BindView(R.id.edit_client_apartment)
    EditText editNewClientApartment;
    @BindView(R.id.button_add_new_client)
    View btnAddNewClient;
    @BindView(R.id.button_client_cancel)
    @Nullable
    Button btnClientCancel;
    /**
     * Group picker for the client being edited. Its listener keeps selectedClientGroup in step
     * with the chosen position.
     */
    @BindView(R.id.group_client_spinner)
    Spinner groupClientSpinner;
    @BindView(R.id.clients_remove_client)
    @Nullable
    Button btnClientRemove;
    @BindView(R.id.clients_change_client)
    @Nullable
    Button btnClientsChange;
    @BindView(R.id.client_name)
    @Nullable
    TextView txtClientName;
    @BindView(R.id.client_nip)
    @Nullable
    TextView txtClientNip;
    @BindView(R.id.client_phone)
    @Nullable
    TextView txtClientPhone;
    @BindView(R.id.client_email)
    @Nullable
    TextView txtClientEmail;
    @BindView(R.id.client_adress)
    @Nullable
    TextView txtClientAdress;
    @BindView(R.id.clients_info_note)
    @Nullable
    TextView txtClientNote;
    @BindView(R.id.close_button)
    @Nullable
    ImageButton closeButton;
    /**
     * Loaded once in onCreateView. The spinner adapter is built from this same list, so spinner
     * positions index straight into it.
     */
    public List<ClientGroup> clientGroups;
    // Client currently assigned to the card
    public Client selectedClient = null;
    @BindView(R.id.search_view_client)
    @Nullable
    SearchView searchView;
    @BindView(R.id.client_container)
    @Nullable
    LinearLayout clientContainer;
    @BindView(R.id.edit_client_linear)
    @Nullable
    View editClientContainer;
    /**
     * Read only for new cards in fillCard. For an existing card it is disabled and only shows the
     * card's number.
     */
    @BindView(R.id.edit_card_number)
    EditText editCardNumber;
    @BindView(R.id.button_pick_expiry)
    @Nullable
    View btnExpiryDate;
    /**
     * Lists the active card types. Its adapter reports the chosen type to fillCard.
     */
    @BindView(R.id.card_type)
    RecyclerView cardTypeRecycler;
    /**
     * Copied from the last response's hasNextPage. While it is false, reaching the end of the list
     * starts no load, but a filter change still reloads from the start.
     */
    public boolean hasMorePages = true;
    /**
     * True while the latest load appends a page, which makes onClientsLoaded leave the scroll
     * position alone.
     */
    public boolean isAppendingLoad = false;
    /**
     * Current filter. Null means no filter, and getFilterBundle then gives the load task no
     * bundle.
     */
    public String filterText;
    /**
     * Null while a new card is being created. fillCard stores the card it filled here, and a
     * failed create sets it back to null so the next save tries a create again.
     */
    public LoyaltyCard loyaltyCard;
    public ClientGroup selectedClientGroup;
    public LoadClientsTask loadTask;
    public TextWatcher filterWatcher;
    @BindView(R.id.button_save_top)
    @Nullable
    TextView btnSaveTop;
    @BindView(R.id.button_save)
    Button btnSave;
    @BindView(R.id.button_cancel)
    Button btnCancel;
    @BindView(R.id.text_point_amount)
    TextView txtPointAmount;
    @BindView(R.id.points_edit_text)
    EditText editPoints;
    @BindView(R.id.button_delete_points)
    Button btnDeletePoints;
    /**
     * Replaced by every save and unsubscribed in onDestroy.
     */
    public LoyaltyCardEditAsyncTask editTask;
    /**
     * Set when the editor was opened from a card info screen. Cancel then hands the card back to
     * it and pops the back stack instead of closing the activity.
     */
    public LoyaltyCardInfoFragment cardInfoFragment;
    /**
     * Passed as the user in the charge request built by chargePoints.
     */
    public User user;
    /**
     * Instance state kept from onCreateView until the restored selected row is on screen.
     * onClientsLoaded clears it at that point.
     */
    public Bundle savedState = null;
    /**
     * fillCard writes this date to the card only when it is not null, so a card keeps its old
     * expiry unless a date is picked.
     */
    public Date expiryDate;
    public LoyaltyCardTypeAdapter cardTypeAdapter;
    /**
     * Set by the date picker. It lets fillCard accept an existing card whose client and type have
     * not changed.
     */
    public boolean expiryChanged = false;

    /**
     * One listener serves the buttons wired in onCreateView and dispatches on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens an editor filled from the filter text and drops the current selection, so
                // saving creates a new client instead of changing the selected one.
                case R.id.btn_new_client:
                    newOrEditClientEditor(ClientsPopupActivity.ClientEditorType.ADD_NEW, null);
                    assignSelectedClient(null);
                    flipper1.setDisplayedChild(1);

                    break;
                case R.id.button_add_new_client:
                    // On the TM layout only the client is saved. The list then reloads from the
                    // start and the client layout is hidden, which leaves the card save to the
                    // save button.
                    if (getBistroActivity().isTm()) {
                        if (trySaveClient()) {
                            loadClients(true);
                            onNavigationActionButtonClick();
                        }
                    } else if (getLoyaltyCard() != null && getLoyaltyCard().getNumber() != null && !getLoyaltyCard().getNumber().isEmpty()
                            || getLoyaltyCard() == null && !editCardNumber.getText().toString().isEmpty()) {
                        // Runs only when a card number exists. Because && binds tighter than ||,
                        // the test passes for an existing card with a non-empty number, or for a
                        // new card whose typed number is non-empty. The card is saved only if the
                        // client save succeeds.
                        if (trySaveClient()) {
                            loadClients(true);
                            flipper1.setDisplayedChild(0);
                            saveCard();
                        }
                    } else {
                        // Neither the card nor the field has a number, so nothing is saved.
                        showToast(R.string.loyalty_card_add_card_number, 2);
                    }
                    break;
                case R.id.button_client_cancel:
                    flipper1.setDisplayedChild(0);
                    break;
                case R.id.btn_find_client:
                    flipper1.setDisplayedChild(0);
                    break;
                case R.id.button_clear_client_filter:
                    menuFilterChanged(null, true);
                    //clear filter click
                    break;
                case R.id.close_button:
                case R.id.button_cancel:
                    // Cancel works in stages. If the points panel is open, it is closed and its
                    // input cleared, and nothing else happens. The panel becomes GONE on TM and
                    // INVISIBLE elsewhere, as in onPointsChanged.
                    if (rootView.findViewById(R.id.relativeLayout_points).getVisibility() == View.VISIBLE) {
                        editPoints.setText("");
                        rootView.findViewById(R.id.relativeLayout_points).setVisibility(getBistroActivity().isTm() ? View.GONE : View.INVISIBLE);
                        btnDeletePoints.setVisibility(View.VISIBLE);
                        return;
                    }
                    // When opened from an info fragment with a card, that card is handed back
                    // before leaving. It includes any expiry already set through onExpiryDateSet.
                    if (getCardInfoFragment() != null && getLoyaltyCard() != null) {
                        getCardInfoFragment().setCard(getLoyaltyCard());
                        getParentFragmentManager().popBackStack();
                        return;
                    }
                    // Otherwise the host activity closes the editor, provided it is a
                    // LoyaltyCardActivity.
                    if (getBistroActivity() instanceof LoyaltyCardActivity) {
                        ((LoyaltyCardActivity) getBistroActivity()).onCloseClicked();
                    }
                    break;
                case R.id.button_delete_points:
                    // When the permission check requires it, the lock pattern screen must succeed
                    // before the points panel opens; otherwise the panel opens at once.
                    // getLoyaltyCard() must be non-null here.
                    if (shouldAskForPermission("remove_loyalty_card_points", "LoyaltyCard",
                            getLoyaltyCard().getNumberTrimmedToDisplay())) {
                        openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_loyalty_card_points), null,
                                "remove_loyalty_card_points", "LoyaltyCard", getLoyaltyCard().getNumberTrimmedToDisplay()),
                                LockPatternActivity.class, intent -> onUnlockSucceeded(intent));
                    } else {
                        showPointsEditor();
                    }
                    break;
                case R.id.button_save_top:
                case R.id.button_save:
                    // With the points panel open, save charges points instead. From the list view
                    // the card is saved directly. From the editor the client is saved first, and
                    // short-circuiting skips saveCard when that save fails.
                    if (rootView.findViewById(R.id.relativeLayout_points).getVisibility() == View.VISIBLE) {
                        chargePoints();
                    } else if (flipper1.getDisplayedChild() == 0 || (flipper1.getDisplayedChild() == 1 && trySaveClient())) {
                        saveCard();
                    }
                    break;
                case R.id.button_pick_expiry:
                    // The picker opens on the card's expiry, or on the current date when there is
                    // no card or the card has no expiry. The chosen date comes back through
                    // onExpiryDateSet.
                    Bundle b = new Bundle();
                    if (getLoyaltyCard() != null) {
                        b.putSerializable("date", getLoyaltyCard().getExpiresAt() != null ? getLoyaltyCard().getExpiresAt() : PBLDateUtils.getDate());
                    } else {
                        b.putSerializable("date", PBLDateUtils.getDate());
                    }

                    LoyaltyCardExpiredTimeDialogFragment lcdetdf = new LoyaltyCardExpiredTimeDialogFragment();

                    lcdetdf.setListener(LoyaltyCardEditFragment.this);

                    showDialogFragment(lcdetdf, b);

                    break;
            }
        }

        // Result callback of the lock pattern activity. The intent is not read.
        private void onUnlockSucceeded(Intent intent) {
            showPointsEditor();
        }
    };

    /**
     * For example, after the clear-filter button filterText is null and no bundle is built.
     */
    public Bundle getFilterBundle() {
        if (filterText == null) {
            return null;
        }

        Bundle filterBundle = new Bundle();
        filterBundle.putString("bundle_filter", filterText);

        return filterBundle;
    }

    public Client getSelectedClient() {
        return selectedClient;
    }


    /**
     * A clearing load resets the offset to 0 and marks the load as non-appending. An appending
     * load keeps the offset of the next page. The progress layout covers the list until
     * onClientsLoaded hides it. loadTask is kept so the scroll listener can tell whether a load is
     * still running.
     */
    public void loadClients(boolean clearList) {
        if (clearList) {
            offset = 0;
            isAppendingLoad = false;
        } else {
            isAppendingLoad = true;
        }

        showProgressLayout(null, clientsList);

        loadTask = new LoadClientsTask(getFilterBundle(), clients, offset, clearList);
        loadTask.subscribe(this);
    }

    @Override
    public void onClientsLoaded(LoadClientsTaskResponse response) {
        // The list is cleared on the response, not when the load starts, so the old rows stay
        // visible until the new page arrives.
        if (response.clearList) {
            clients.clear();
        }

        clients.addAll(response.clients);

        hideProgressLayout(clientsList);


        clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();

        // The offset and the more-pages flag change only here, so the next appending load starts
        // after the rows just added.
        this.offset = this.offset + 40;
        this.hasMorePages = response.hasNextPage;

        // After a recreation, the selected row is restored once layout has run. The listener runs
        // on every layout pass until the row is on screen or missing from the adapter, and then
        // removes itself.
        if (savedState != null && savedState.containsKey("client_listview_state")) {
            clientsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int position = clientsAdapter.getItemPosition(selectedClient);
                    if (position < 0) {
                        // The client is not in the loaded list, so there is nothing to restore.
                        clientsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    clientsList.setSelection(position);

                    // Make sure selected position is visible on list
                    position = position - (clientsList.getFirstVisiblePosition() - clientsList.getHeaderViewsCount());
                    if (position >= 0 && position < clientsList.getChildCount()) {
                        // Yes its displayed, so we can remove OnGlobalLayoutListener.
                        clientsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        savedState = null;
                    }
                }

            });
        }

        // With no typed filter, a clearing load scrolls to the selected client, while appending
        // loads leave the scroll where it is. The check also passes when the layout has no filter
        // field.
        if (editFilterClient == null ||
                editFilterClient.getText().toString().equals("")) {
            if (selectedClient != null && !isAppendingLoad) {
                clientsList.setSelection(clientsAdapter.getItemPosition(selectedClient));
            }
        }

        // The swipe listener is set again after each response. Front and back taps both lead to
        // the same selection toggle.
        clientsList.setSwipeListViewListener(new BistroSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                onClientClicked(position);
            }

            @Override
            public void onClickBackView(int position) {
                onClientClicked(position);
            }

        });

    }

    private void onClientClicked(int position) {
        toggleClientSelection(position);
    }

    /**
     * Tapping the selected client again clears the selection, and tapping any other row selects
     * it. Ids are compared, not objects, so a reloaded copy of the selected client still counts as
     * the same client.
     */
    private void toggleClientSelection(int position) {
        clientsList.closeOpenedItems();

        if (selectedClient != null) {
            Client item = clientsAdapter.getItem(position);
            if (item != null && selectedClient.getId().equals(item.getId())) {
                selectedClient = null;
                onClientSelected(null);
            } else {
                selectedClient = item;
                selectRow(position);
            }
        } else {
            selectedClient = clientsAdapter.getItem(position);
            selectRow(position);
        }
        // The list state is saved before notifyDataSetChanged and restored after it, so the
        // refresh keeps the scroll position.
        Parcelable mListViewState = clientsList.onSaveInstanceState();
        clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();
        clientsList.onRestoreInstanceState(mListViewState);
    }

    /**
     * Updates the client header only when the row is on screen, using the same child-index test as
     * onClientsLoaded. For an off-screen row, selectedClient stays set but only an error is
     * logged.
     */
    private void selectRow(int i) {
        // Make sure selected is visible
        int position = i;
        int selectedPosition = position - (clientsList.getFirstVisiblePosition() - clientsList.getHeaderViewsCount());
        if (selectedPosition >= 0 && selectedPosition < clientsList.getChildCount()) {
            // Yes its displayed, so we can select it.
            onClientSelected(selectedClient);
            Parcelable mListViewState = clientsList.onSaveInstanceState();
            clientsAdapter.notifyDataSetChanged();
            clientsList.closeOpenedItems();
            clientsList.onRestoreInstanceState(mListViewState);
        } else {
            Log.e(BistroFragment.LOG_TAG, "selected row is not displayed");
        }
    }

    /**
     * Loads the next page when the last row is visible, for example first 30 plus 10 visible
     * equals 40 total. An empty list never triggers it, and a running task or a false hasMorePages
     * blocks a second load.
     */
    @Override
    public void onScrollJobToDo(AbsListView view, int firstVisibleItem,
                                int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
            if ((loadTask == null || loadTask.isFinished()) && hasMorePages) {
                loadClients(false);
            }
        }
    }

    /**
     * A non-null filter replaces filterText and reloads from the start. A null filter with changed
     * true clears the filter and reloads; with changed false nothing happens.
     */
    public void menuFilterChanged(String filter, boolean changed) {
        if (filter != null) {
            filterText = filter;
            loadClients(true);
        } else if (changed) {
            filterText = null;
            if (editFilterClient != null) {
                // The watcher is removed while the field is emptied, because setText would
                // otherwise run onTextChanged and call this method again with a second reload.
                editFilterClient.removeTextChangedListener(filterWatcher);
                editFilterClient.setText("");
                editFilterClient.addTextChangedListener(filterWatcher);
            }
            loadClients(true);
        }
    }

    /**
     * Fills the client editor and shows flipper child 1. ADD_NEW puts the filter text into one
     * field and clears the rest. EDIT makes client the selection and copies all its fields,
     * showing null values as empty text. The group spinner then moves to the client's group, or to
     * the default group when client is null.
     */
    public void newOrEditClientEditor(ClientsPopupActivity.ClientEditorType type, Client client) {
        String filterText = "";

        switch (type) {
            case ADD_NEW:
                if (editFilterClient != null) {
                    filterText = editFilterClient.getText().toString();
                } else if (searchView != null) {
                    filterText = searchView.getQuery().toString();
                }

                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(filterText);

                if (editClientContainer != null) {
                    editClientContainer.setVisibility(View.VISIBLE);
                }

                // The filter text goes into one field: ten characters that pass the NIP check fill
                // NIP, all-digit text fills phone, and anything else fills name. For example,
                // 12345 fills phone, while Anna 12 fills name because matches needs the whole text
                // to be digits.
                if (!filterText.equals("")) {
                    if (filterText.length() == 10 && PBLUtils.checkNipCorrectness(filterText)) {
                        editNewClientNipNumber.setText(filterText);
                        editNewClientName.setText("");
                        editNewClientPhone.setText("");
                    } else if (matcher.matches()) {
                        editNewClientPhone.setText(filterText);
                        editNewClientNipNumber.setText("");
                        editNewClientName.setText("");
                    } else {
                        editNewClientName.setText(filterText);
                        editNewClientPhone.setText("");
                        editNewClientNipNumber.setText("");
                    }
                } else {
                    editNewClientPhone.setText("");
                    editNewClientName.setText("");
                    editNewClientNipNumber.setText("");
                }

                editNewClientEmail.setText("");
                editNewClientStreet.setText("");
                editNewClientApartment.setText("");
                editNewClientFloor.setText("");
                editNewClientBuilding.setText("");
                editNewClientCity.setText("");
                editNewClientPostCode.setText("");
                editNewClientNote.setText("");
                break;
            case EDIT:
                if (client != null) {
                    selectedClient = client;

                    // The container is shown only when the client belongs to the current location
                    // and is hidden otherwise.
                    if (editClientContainer != null) {
                        editClientContainer.setVisibility(getApp().getCurrentLocation().equals(client.getLocation()) ? View.VISIBLE : View.GONE);
                    }

                    editNewClientName.setText(client.getName() == null ? "" : client.getName());
                    editNewClientPhone.setText(client.getPhone() == null ? "" : client.getPhone());
                    editNewClientNipNumber.setText(client.getNip() == null ? "" : client.getNip());
                    editNewClientEmail.setText(client.getEmail() == null ? "" : client.getEmail());
                    editNewClientStreet.setText(client.getStreet() == null ? "" : client.getStreet());
                    editNewClientCity.setText(client.getCity() == null ? "" : client.getCity());
                    editNewClientPostCode.setText(client.getPostCode() == null ? "" : client.getPostCode());
                    editNewClientNote.setText(client.getNote() == null ? "" : client.getNote());
                    editNewClientFloor.setText(client.getFloorNumber() == null ? "" : client.getFloorNumber());
                    editNewClientApartment.setText(client.getApartamentNumber() == null ? "" : client.getApartamentNumber());
                    editNewClientBuilding.setText(client.getBuildingNumber() == null ? "" : client.getBuildingNumber());
                }
                break;
        }

        flipper1.setDisplayedChild(1);

        // Stops at the first matching group. If none matches, the spinner keeps its position and
        // selectedClientGroup keeps whatever the spinner listener last set.
        for (int i = 0; i < clientGroups.size(); i++) {
            if (client != null) {
                if (clientGroups.get(i).equals(client.getClientGroup())) {
                    groupClientSpinner.setSelection(i);
                    selectedClientGroup = clientGroups.get(i);
                    return;
                }
            } else {
                if (clientGroups.get(i).isDefaultGroup()) {
                    groupClientSpinner.setSelection(i);
                    selectedClientGroup = clientGroups.get(i);
                    return;
                }
            }
        }
    }

    /**
     * The host must be a LoyaltyCardActivity, because the cast fails for any other activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LoyaltyCardActivity) getBistroActivity()).disableFilterSelected();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TM and default layouts differ, so fields marked @Nullable may be missing after
        // binding and are checked for null before use.
        rootView = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_loyalty_card_edit_tm : R.layout.fragment_loyalty_card_edit, container, false);
        ButterKnife.bind(this, rootView);
        initializeProgressLayout(rootView);

        btnNipNumberGet.setVisibility(View.GONE);

        Bundle args = getArguments();
        if (args != null) {
            // A card number passed in the arguments fills the number field. An empty or absent
            // number leaves the field as the layout has it.
            String cardNumber = args.getString("bundle_loyalty_card_number");

            if (cardNumber != null && !cardNumber.isEmpty()) {
                editCardNumber.setText(cardNumber);
            }
        }
        // setFilters replaces any filters set by the layout, so each client field keeps only the
        // emoji filter.
        editNewClientName.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientCity.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientEmail.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientNipNumber.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientNote.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientPhone.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientPostCode.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientStreet.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientBuilding.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientFloor.setFilters(new InputFilter[]{ emojiFilter });
        editNewClientApartment.setFilters(new InputFilter[]{ emojiFilter });

        clientGroups = PBLDbUtils.getClientGroups();

        groupClientSpinner.setAdapter(new ClientGroupSpinnerAdapter(getBistroActivity(), clientGroups, true));
        groupClientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The adapter is built from clientGroups, so the spinner position maps one to one
                // onto that list.
                selectedClientGroup = clientGroups.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (editFilterClient != null) {
            editFilterClient.setFilters(new InputFilter[]{emojiFilter});
        }

        // After a recreation, the selected client comes back through the id saved in
        // onSaveInstanceState, and the editor texts are read back by index.
        if (savedInstanceState != null) {
            // Selected client
            if (savedInstanceState.containsKey("selected_client_id")) {
                selectedClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_id"));
            }

            savedState = savedInstanceState;

            // Indexes 0 to 10 must follow the order onSaveInstanceState writes: name, phone, NIP,
            // email, street, city, post code, note, floor, apartment, building.
            ArrayList<String> values = savedInstanceState.getStringArrayList("client_for_edit_controls");

            if (values != null) {
                editNewClientName.setText(values.get(0));
                editNewClientPhone.setText(values.get(1));
                editNewClientNipNumber.setText(values.get(2));
                editNewClientEmail.setText(values.get(3));
                editNewClientStreet.setText(values.get(4));
                editNewClientCity.setText(values.get(5));
                editNewClientPostCode.setText(values.get(6));
                editNewClientNote.setText(values.get(7));
                editNewClientFloor.setText(values.get(8));
                editNewClientApartment.setText(values.get(9));
                editNewClientBuilding.setText(values.get(10));
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBistroActivity());
        cardTypeRecycler.setLayoutManager(layoutManager);

        // Only active types are listed, sorted by name. For an existing card the preselected index
        // is the position of its type, which is -1 when that type is not among the active ones; a
        // new card preselects index 0.
        List<LoyaltyCardType> cardTypes = LoyaltyCardTypeTableWelroRia.get("active=1", "name ASC");
        int preSelected = loyaltyCard != null ? cardTypes.indexOf(loyaltyCard.getCardType()) : 0;

        cardTypeRecycler.setNestedScrollingEnabled(false);
        cardTypeAdapter = new LoyaltyCardTypeAdapter(cardTypes, this, preSelected);
        cardTypeRecycler.setAdapter(cardTypeAdapter);

        if (btnFindClient != null) {
            btnFindClient.setOnClickListener(clickListener);
        }
        btnNewClient.setOnClickListener(clickListener);
        btnDeletePoints.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        /* Text watchers */
        filterWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Blank or whitespace-only text clears the filter. Any other text becomes the filter
            // untrimmed, so each keystroke starts a clearing reload.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String f = s.toString();
                menuFilterChanged(f.trim().isEmpty() ? null : f, true);
            }
        };

        // Disables the add button when name, street, city, email, post code, note and phone all
        // equal the selected client's values, or when all seven are empty, and enables it
        // otherwise. Null client values count as empty.
        TextWatcher addClientWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (selectedClient != null &&
                        editNewClientName.getEditableText().toString().equals(selectedClient.getName() == null ? "" : selectedClient.getName()) &&
                        editNewClientStreet.getEditableText().toString().equals(selectedClient.getStreet() == null ? "" : selectedClient.getStreet()) &&
                        editNewClientCity.getEditableText().toString().equals(selectedClient.getCity() == null ? "" : selectedClient.getCity()) &&
                        editNewClientEmail.getEditableText().toString().equals(selectedClient.getEmail() == null ? "" : selectedClient.getEmail()) &&
                        editNewClientPostCode.getEditableText().toString().equals(selectedClient.getPostCode() == null ? "" : selectedClient.getPostCode()) &&
                        editNewClientNote.getEditableText().toString().equals(selectedClient.getNote() == null ? "" : selectedClient.getNote()) &&
                        editNewClientPhone.getEditableText().toString().equals(selectedClient.getPhone() == null ? "" : selectedClient.getPhone())) {
                    btnAddNewClient.setEnabled(false);
                } else if (editNewClientName.getEditableText().toString().equals("") &&
                        editNewClientStreet.getEditableText().toString().equals("") &&
                        editNewClientCity.getEditableText().toString().equals("") &&
                        editNewClientEmail.getEditableText().toString().equals("") &&
                        editNewClientPostCode.getEditableText().toString().equals("") &&
                        editNewClientNote.getEditableText().toString().equals("") &&
                        editNewClientPhone.getEditableText().toString().equals("")) {

                    btnAddNewClient.setEnabled(false);

                } else {
                    btnAddNewClient.setEnabled(true);
                }
            }
        };
        // Watches the NIP field only. If the fields match the selected client, the button is
        // disabled. A non-empty valid NIP enables it. A non-empty invalid NIP disables it and,
        // outside TM, gives the field the error background. An empty NIP enables the button when
        // name, street or phone has text.
        TextWatcher editNipNumber = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (selectedClient != null &&
                        editNewClientName.getEditableText().toString().equals(selectedClient.getName() == null ? "" : selectedClient.getName()) &&
                        editNewClientStreet.getEditableText().toString().equals(selectedClient.getStreet() == null ? "" : selectedClient.getStreet()) &&
                        editNewClientPhone.getEditableText().toString().equals(selectedClient.getPhone() == null ? "" : selectedClient.getPhone()) &&
                        editNewClientNipNumber.getEditableText().toString().equals(selectedClient.getNip() == null ? "" : selectedClient.getNip())
                ) {
                    btnAddNewClient.setEnabled(false);
                    if (!getBistroActivity().isTm()) {
                        editNewClientNipNumber.setBackgroundResource(R.drawable.edit_text_cash);
                    }
                } else if (!s.toString().equals("") && PBLUtils.checkNipCorrectness(s.toString())) {
                    btnAddNewClient.setEnabled(true);
                    if (!getBistroActivity().isTm()) {
                        editNewClientNipNumber.setBackgroundResource(R.drawable.edit_text_cash);
                    }
                } else if (!s.toString().equals("") && !PBLUtils.checkNipCorrectness(s.toString())) {
                    btnAddNewClient.setEnabled(false);
                    if (!getBistroActivity().isTm()) {
                        editNewClientNipNumber.setBackgroundResource(R.drawable.edit_text_cash_wrong_text);
                    }
                } else {
                    if (editNewClientName.getEditableText().toString().equals("")
                            && editNewClientStreet.getEditableText().toString().equals("")
                            && editNewClientPhone.getEditableText().toString().equals("")) {
                        btnAddNewClient.setEnabled(false);
                    } else {
                        btnAddNewClient.setEnabled(true);
                    }
                    if (!getBistroActivity().isTm()) {
                        editNewClientNipNumber.setBackgroundResource(R.drawable.edit_text_cash);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        /* Filter watchers */
        if (editFilterClient != null) {
            editFilterClient.addTextChangedListener(filterWatcher);
        }

        clientsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        SwipeListView touchListener = clientsList;
        // The paging listener wraps the swipe list's own scroll listener and is given this
        // fragment, whose onScrollJobToDo decides when pages load.
        clientsList.setOnScrollListener(new AsyncLoadOnScrollListener(touchListener.getTouchListener().makeScrollListener(), this));
        clientsAdapter = new ClientsForLoyaltyCardArrayAdapter(getBistroActivity(), 0, clients, this);

        clientsList.setAdapter(clientsAdapter);

        loadClients(true);
        // The editor watchers are attached only after the saved texts are restored above, so that
        // restore does not run them. They do run when newOrEditClientEditor fills the editor
        // below.
        editNewClientName.addTextChangedListener(addClientWatcher);
        editNewClientPhone.addTextChangedListener(addClientWatcher);
        editNewClientCity.addTextChangedListener(addClientWatcher);
        editNewClientEmail.addTextChangedListener(addClientWatcher);
        editNewClientNote.addTextChangedListener(addClientWatcher);
        editNewClientPostCode.addTextChangedListener(addClientWatcher);
        editNewClientNipNumber.addTextChangedListener(editNipNumber);
        editNewClientStreet.addTextChangedListener(addClientWatcher);
        editNewClientBuilding.addTextChangedListener(addClientWatcher);
        editNewClientApartment.addTextChangedListener(addClientWatcher);
        editNewClientFloor.addTextChangedListener(addClientWatcher);
        btnAddNewClient.setOnClickListener(clickListener);

        // In edit mode the card's client is rebuilt from its id and refreshed before it fills the
        // editor. The points area and delete button are shown and the card number is locked.
        // loyaltyCard.getClient() must be non-null here.
        if (loyaltyCard != null) {
            Client client = new Client(loyaltyCard.getClient().getId());
            client.refresh();

            newOrEditClientEditor(ClientsPopupActivity.ClientEditorType.EDIT, client);
            refreshPointsInfo();
            rootView.findViewById(R.id.relativeLayout_points_button).setVisibility(View.VISIBLE);
            btnDeletePoints.setVisibility(View.VISIBLE);
            editCardNumber.setEnabled(false);
        }

        // On TM the header is drawn at once from the current selection, which may be a client
        // restored from saved state.
        if (getBistroActivity().isTm()) {
            if (searchView != null) {
                searchView.setOnQueryTextListener(this);
            }
            if (btnSaveTop != null) {
                btnSaveTop.setOnClickListener(clickListener);
            }
            if (closeButton != null) {
                closeButton.setOnClickListener(clickListener);
            }

            onClientSelected(selectedClient);
            clientsAdapter.notifyDataSetChanged();
        } else {
            // The clear-filter button is looked up directly, so it must exist in the non-TM
            // layout.
            rootView.findViewById(R.id.button_clear_client_filter).setOnClickListener(clickListener);
            if (btnClientCancel != null) {
                btnClientCancel.setOnClickListener(clickListener);
            }
        }

        if (btnExpiryDate != null) {
            btnExpiryDate.setOnClickListener(clickListener);
        }

        return rootView;
    }

    /**
     * Returns what PBLStringUtils.filterEmoji gives for the typed text. As an instance field it is
     * set before onCreateView uses it.
     */
    public final InputFilter emojiFilter = (source, start, end, dest, dstart, dend) -> PBLStringUtils.filterEmoji(source);

    /**
     * Unsubscribes from any load and save task before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
        if (editTask != null) {
            editTask.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean orderByName() {
        return true;
    }

    // CRUD
    public final boolean saveNewClient() {
        // Creates or updates the client from the editor and returns whether it was stored. With no
        // selection, a new client gets a random id and the current location. At least one of name,
        // street, phone and NIP must be non-empty, and a non-empty NIP must pass the check;
        // otherwise a toast is shown and false is returned.
        boolean newClientFlag = false;

        if (selectedClient == null) {
            selectedClient = new Client();
            selectedClient.setId(UUID.randomUUID());
            selectedClient.setLocation(getApp().getCurrentLocation());
            newClientFlag = true;
        }

        if (!editNewClientName.getEditableText().toString().equals("") ||
                !editNewClientStreet.getEditableText().toString().equals("") ||
                !editNewClientPhone.getEditableText().toString().equals("") ||
                !editNewClientNipNumber.getEditableText().toString().equals("")) {
            selectedClient.setName(editNewClientName.getEditableText().toString());
            selectedClient.setEmail(editNewClientEmail.getEditableText().toString()); // field not required
            selectedClient.setPhone(editNewClientPhone.getEditableText().toString());

            // An empty NIP is stored as an empty string instead of keeping the old value.
            if (!editNewClientNipNumber.getEditableText().toString().equals("")) {
                if (PBLUtils.checkNipCorrectness(editNewClientNipNumber.getEditableText().toString())) {
                    selectedClient.setNip(editNewClientNipNumber.getEditableText().toString());
                } else {
                    showToast(R.string.bistro_error_wrong_nip, 2);
                    return false;
                }
            } else {
                selectedClient.setNip("");
            }

            selectedClient.setStreet(editNewClientStreet.getEditableText().toString());
            selectedClient.setBuildingNumber(editNewClientBuilding.getEditableText().toString());
            selectedClient.setApartamentNumber(editNewClientApartment.getEditableText().toString());
            selectedClient.setFloorNumber(editNewClientFloor.getEditableText().toString());
            selectedClient.setCity(editNewClientCity.getEditableText().toString());
            selectedClient.setPostCode(editNewClientPostCode.getEditableText().toString());
            selectedClient.setNote(editNewClientNote.getEditableText().toString());
            // The group comes from the spinner, and persistWithTime stamps the save with the
            // current date.
            selectedClient.setClientGroup(selectedClientGroup);
            selectedClient.persistWithTime(PBLDateUtils.getDate());

            // Only a new client redraws the header. An edited client is already the selection.
            if (newClientFlag) {
                onClientSelected(selectedClient);
                clientsAdapter.notifyDataSetChanged();
            }
        } else {
            showToast(R.string.bistro_toast_clients_edit_input, 2);
            return false;
        }
        return true;
    }

    /**
     * Removes the entered number of points from the card. An empty field does nothing. A value
     * above the card's points, for example 12 on a card with 10, shows an error toast, while
     * exactly 10 is accepted. loyaltyCard must be set.
     */
    public final void chargePoints() {
        if (!isAdded()) {
            return;
        }

        // Comma decimals are accepted, so "2,5" becomes 2.5. Text that still does not parse only
        // shows an error.
        String amount = editPoints.getText().toString().replace(",", ".");
        if (!amount.isEmpty()) {
            double value;
            try {
                value = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                showToast(R.string.loyalty_card_remove_points_error_value, 2);
                return;
            }
            if (value <= loyaltyCard.getPoints()) {
                try {
                    // The request carries the current order's client, the user from setUser and
                    // the task's transaction id. The task is built with this fragment, which
                    // implements the points callbacks below.
                    LoyaltyCardChangePointsTask pointsTask = new LoyaltyCardChangePointsTask(this, getApp());
                    pointsTask.subscribe(new LoyaltyCardChargeRequest(getApp(), loyaltyCard, value, getBistroActivity().getCurrentOrder().getOrderClient(), user, pointsTask.getTransactionId(),
                            "payments"));
                } catch (Exception e) {
                    // An exception from building the task or the request is only logged, and no
                    // toast is shown.
                    Log.e("GalmeLor", e.toString(), e);
                }
            } else {
                showToast(R.string.loyalty_card_remove_points_error_value, 2);
            }
        }
    }

    /**
     * Draws the client header on the TM layout only and does nothing on other layouts. A null
     * client hides the details and switches the change button to its add label.
     */
    private void onClientSelected(Client client) {
        if (getBistroActivity().isTm()) {
            if (rootView == null) {
                return;
            }
            if (client != null) {
                if (clientContainer != null) {
                    clientContainer.setVisibility(View.VISIBLE);
                }
                if (btnClientRemove != null) {
                    btnClientRemove.setVisibility(View.VISIBLE);
                }

                if (editClientContainer != null) {
                    editClientContainer.setVisibility(getApp().getCurrentLocation().equals(client.getLocation()) ? View.VISIBLE : View.GONE);
                }

                if (txtClientName != null) {
                    txtClientName.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.black));
                    txtClientName.setText(client.hasName() ? client.getName() : getString(R.string.clients_data_empty));
                }
                if (txtClientNip != null) {
                    txtClientNip.setText(client.hasNip() ? client.getNip() : getString(R.string.clients_data_empty));
                }
                if (txtClientPhone != null) {
                    txtClientPhone.setText(client.hasPhone() ? client.getPhone() : getString(R.string.clients_data_empty));
                }
                if (txtClientEmail != null) {
                    txtClientEmail.setText(client.hasEmail() ? client.getEmail() : getString(R.string.clients_data_empty));
                }

                // The address joins full street, post code and city, each followed by a space, and
                // skips missing parts. For example, a client with only a city shows that city with
                // a trailing space.
                if (client.hasStreet() || client.hasPostalCode() || client.hasCity()) {
                    if (txtClientAdress != null) {
                        txtClientAdress.setText(String.format("%s%s%s",
                                client.hasFullStreet() ? client.getFullStreet() + " " : "",
                                client.hasPostalCode() ? client.getPostCode() + " " : "",
                                client.hasCity() ? client.getCity() + " " : ""));
                    }
                } else {
                    if (txtClientAdress != null) {
                        txtClientAdress.setText(getString(R.string.clients_data_empty));
                    }
                }
                if (txtClientNote != null) {
                    txtClientNote.setText(client.hasNote() ? client.getNote() : getString(R.string.clients_data_empty));
                }
                if (btnClientsChange != null) {
                    btnClientsChange.setText(R.string.tm_clients_change);
                }
            } else {
                if (txtClientName != null) {
                    txtClientName.setText(getString(R.string.clients_data_empty));
                    txtClientName.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.gray_gray));
                }
                if (clientContainer != null) {
                    clientContainer.setVisibility(View.GONE);
                }
                if (btnClientRemove != null) {
                    btnClientRemove.setVisibility(View.GONE);
                }

                if (btnClientsChange != null) {
                    btnClientsChange.setText(R.string.tm_clients_add);
                }
            }
        }
    }

    /**
     * Shows the client list inside the client layout.
     */
    @OnClick(R.id.clients_change_client)
    @Optional
    public void onChangeClientClick() {
        flipper1.setDisplayedChild(0);
        rootView.findViewById(R.id.client_layout).setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.button_add_new_client)
    @Optional
    public void onAddNewClientClick() {
        flipper1.setDisplayedChild(1);
        rootView.findViewById(R.id.client_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the client layout. The TM client save also calls it after reloading the list.
     */
    @OnClick({R.id.button_cancel, R.id.close_button})
    @Optional
    public void onNavigationActionButtonClick() {
        View view = rootView;

        view.findViewById(R.id.client_layout).setVisibility(View.GONE);
    }

    /**
     * Only removes the client from the card. The client record is not changed.
     */
    @OnClick(R.id.clients_remove_client)
    @Optional
    public void onRemoveClientClick() {
        setSelectedClient(null);

        onClientSelected(null);
        clientsAdapter.notifyDataSetChanged();
    }

    /**
     * Soft-deletes the client the adapter marked for removal: it is made inactive, timestamped,
     * tagged with the confirming user and persisted, and then the list reloads from the start. If
     * it is the selected client, the selection is cleared first. The adapter must hold a client to
     * remove.
     */
    public void onRemoveClientConfirmed(User authenticatedUser) {
        if (getSelectedClient() != null && clientsAdapter.getClientToRemove().getId().equals(getSelectedClient().getId())) {
            setSelectedClient(null);
        }
        clientsAdapter.getClientToRemove().setActive(false);
        clientsAdapter.getClientToRemove().setUpdatedAt(PBLDateUtils.getDate());
        clientsAdapter.getClientToRemove().setDeletedByUser(authenticatedUser);
        clientsAdapter.getClientToRemove().persistWithTime(PBLDateUtils.getDate());
        clientsAdapter.setClientToRemove(null);
        loadClients(true);
    }

    /**
     * Saves the selection by id together with its bean, and the list scroll state only when a
     * client is selected. The eleven editor texts are written in the fixed order onCreateView
     * reads them.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Save selected bean if available
        if (selectedClient != null) {
            prepareBeanToPass(outState, selectedClient, "selected_client_id", selectedClient.getId().toString());
            outState.putParcelable("client_listview_state", clientsList.onSaveInstanceState());
        }

        ArrayList<String> list = new ArrayList<>();
        list.add(editNewClientName.getText().toString());
        list.add(editNewClientPhone.getText().toString());
        list.add(editNewClientNipNumber.getText().toString());
        list.add(editNewClientEmail.getText().toString());
        list.add(editNewClientStreet.getText().toString());
        list.add(editNewClientCity.getText().toString());
        list.add(editNewClientPostCode.getText().toString());
        list.add(editNewClientNote.getText().toString());
        list.add(editNewClientFloor.getText().toString());
        list.add(editNewClientApartment.getText().toString());
        list.add(editNewClientBuilding.getText().toString());

        outState.putStringArrayList("client_for_edit_controls", list);

        super.onSaveInstanceState(outState);
    }

    /**
     * Both query callbacks use the same filter path as the text field. Returning false leaves the
     * SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        menuFilterChanged(query.trim().isEmpty() ? null : query, true);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        menuFilterChanged(newText.trim().isEmpty() ? null : newText, true);
        return false;
    }

    /**
     * Keeps the created card and replaces this screen with its info fragment.
     */
    @Override
    public void onCreateCardSuccess(LoyaltyCard card) {
        if (isAdded()) {
            showToast(R.string.loyalty_card_create_card_success, 0);
            loyaltyCard = card;
            getBistroActivity().injectFragment(LoyaltyCardInfoFragment.newInstance(card), R.id.content, -1, -1, false, true);
        }
    }

    /**
     * Drops the card that fillCard stored, so the next save tries a create again instead of an
     * update.
     */
    @Override
    public void onCreateCardFailure() {
        if (isAdded()) {
            showToast(R.string.loyalty_card_create_card_error, 2);
            loyaltyCard = null;
        }
    }

    /**
     * loyaltyCard must be set. Shows its points and its display number.
     */
    public final void refreshPointsInfo() {
        txtPointAmount.setText(String.valueOf(loyaltyCard.getPoints()));
        editCardNumber.setText(loyaltyCard.getNumberTrimmedToDisplay());
    }

    /**
     * On success the new card replaces the old one and the editor is filled again from its client.
     * The points panel then closes the same way cancel closes it.
     */
    @Override
    public void onPointsChanged(LoyaltyCard card, UUID clientId) {
        if (!isAdded()) {
            return;
        }

        loyaltyCard = card;

        refreshPointsInfo();
        newOrEditClientEditor(ClientsPopupActivity.ClientEditorType.EDIT, loyaltyCard.getClient());
        editPoints.setText("");
        showToast(R.string.loyalty_card_charge_points_info, 0);
        rootView.findViewById(R.id.relativeLayout_points).setVisibility(getBistroActivity().isTm() ? View.GONE : View.INVISIBLE);
        btnDeletePoints.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the returned status to a toast. Any status not listed falls back to the generic amount
     * error.
     */
    @Override
    public void onPointsNotChanged(String status, double value) {
        if (!isAdded()) {
            return;
        }

        if ("month_limit_exceeded".equals(status)) {
            showToast(R.string.client_card_month_limit_exceeded, 2);
        } else if ("day_limit_exceeded".equals(status)) {
            showToast(R.string.client_card_day_limit_exceeded, 2);
        } else if ("card_expired".equals(status)) {
            showToast(R.string.client_card_expired, 2);
        } else {
            showToast(R.string.loyalty_card_remove_points_error_value, 2);
        }
    }

    @Override
    public void onPointsChangedError() {
        if (isAdded()) {
            showToast(R.string.loyalty_card_change_points_error, 2);
        }
    }

    /**
     * Sends a create or update through LoyaltyCardEditAsyncTask with this fragment as listener. An
     * update keeps the number read before fillCard, because fillCard does not touch the number of
     * an existing card. A create relies on fillCard storing the new card in loyaltyCard, which the
     * request then reads.
     */
    public final void saveCard() {
        if (loyaltyCard != null) {
            String cardNumber = loyaltyCard.getNumber();

            if (!fillCard(loyaltyCard, true)) {
                return;
            }

            // The update also carries the current order's client.
            LoyaltyCardUpdateRequest request = new LoyaltyCardUpdateRequest(getApp(), loyaltyCard, selectedClient, cardNumber, getBistroActivity().getCurrentOrder().getOrderClient());

            editTask = new LoyaltyCardEditAsyncTask(request, getApp());
            editTask.subscribe(this);
        } else {
            if (!fillCard(new LoyaltyCard(UUID.randomUUID()), false)) {
                return;
            }

            LoyaltyCardCreateRequest request = new LoyaltyCardCreateRequest(getApp(), loyaltyCard, selectedClient);

            editTask = new LoyaltyCardEditAsyncTask(request, getApp());
            editTask.subscribe(this);
        }
    }

    /**
     * The current order's client gets the updated card only when the card belongs to the same
     * client and has not expired. The editor then closes by popping the back stack.
     */
    @Override
    public void onEditCardSuccess(LoyaltyCard card) {
        if (isAdded()) {
            showToast(R.string.loyalty_card_update_card_success, 0);

            // Refresh the card of the current order's client
            OrderClient orderClient = getBistroActivity().getCurrentOrder().getOrderClient();
            if (orderClient != null && orderClient.getClient() != null && orderClient.getClient().equals(card.getClient()) && !card.isExpired()) {
                orderClient.setCard(card);
            }

            loyaltyCard = card;
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onEditCardFailure() {
        if (isAdded()) {
            showToast(R.string.loyalty_card_update_card_error, 2);
        }
    }

    /**
     * Checks the form and applies it to the given card, returning false after a toast at the first
     * failed check. In order: a client must be selected, a new card needs a non-blank number, a
     * card type must be chosen, and an existing card must differ in client, type or expiry. Only
     * on success does it write client, type and any picked expiry and store the card as
     * loyaltyCard.
     */
    public final boolean fillCard(LoyaltyCard loyaltyCard, boolean exists) {
        String number;
        if (selectedClient == null) {
            showToast(R.string.loyalty_card_assign_client_toast, 2);
            return false;
        }

        if (!exists) {
            number = editCardNumber.getText().toString().trim();
            if (number.isEmpty()) {
                showToast(R.string.loyalty_card_add_card_number, 2);
                return false;
            }
            loyaltyCard.setNumber(number);
        }

        LoyaltyCardType type = cardTypeAdapter.getSelectedCardType();
        if (type == null) {
            showToast(R.string.loyalty_card_error_set_type, 2);
            return false;
        }

        // Example: saving an existing card with the same client and type and no picked date
        // reports no changes and sends nothing.
        if (exists && selectedClient.isTheSameClient(loyaltyCard.getClient()) && type.equals(loyaltyCard.getCardType()) && !expiryChanged) {
            showToast(R.string.loyalty_card_edit_no_changes, 0);
            return false;
        }

        loyaltyCard.setClient(selectedClient);
        loyaltyCard.setCardType(type);
        if (expiryDate != null) {
            loyaltyCard.setExpiresAt(expiryDate);
        }

        this.loyaltyCard = loyaltyCard;

        return true;
    }

    /**
     * Sets the date on an existing card at once, so going back to the info screen also hands over
     * the new expiry. For a new card, fillCard applies it later.
     */
    @Override
    public void onExpiryDateSet(Date date) {
        expiryChanged = true;
        expiryDate = date;
        if (loyaltyCard != null) {
            loyaltyCard.setExpiresAt(date);
        }
    }

    /**
     * Swaps the delete-points button for the points panel. While the panel is open, save charges
     * points and cancel closes the panel first.
     */
    public final void showPointsEditor() {
        rootView.findViewById(R.id.relativeLayout_points).setVisibility(View.VISIBLE);
        btnDeletePoints.setVisibility(View.GONE);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /* GETTERS AND SETTERS */
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private LoyaltyCard getLoyaltyCard() {
        return loyaltyCard;
    }

    /**
     * Must be called before onCreateView for the card's client, type and points to fill the
     * screen.
     */
    public void setCard(LoyaltyCard card) {
        this.loyaltyCard = card;
    }

    private LoyaltyCardInfoFragment getCardInfoFragment() {
        return cardInfoFragment;
    }

    public void setLoyaltyCardInfoFragment(LoyaltyCardInfoFragment cardInfoFragment) {
        this.cardInfoFragment = cardInfoFragment;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Changes only the field. Callers redraw through onClientSelected and the adapter.
     */
    public void setSelectedClient(Client selectedClient) {
        this.selectedClient = selectedClient;
    }

    /**
     * Same effect as setSelectedClient. The new-client button uses it to clear the selection.
     */
    private void assignSelectedClient(Client selectedClient) {
        this.selectedClient = selectedClient;
    }

    /**
     * Delegates to saveNewClient, whose result decides whether the card is saved.
     */
    private boolean trySaveClient() {
        return saveNewClient();
    }
}
