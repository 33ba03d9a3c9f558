/*
 * Lets the cashier search, create, edit, locate on a map and assign clients to the current order,
 * with one assignment per role: details (also used by the car and deposit tabs), delivery
 * recipient, invoice, catering, preorder and takeout. Filter text and the group spinner start
 * paged LoadClientsTask or LoadClientsDepositsTask loads, and the results are merged into the
 * shared clients list that backs the swipe list. Picking a row sets the role field for the current
 * tab, clears roles that cannot coexist, notifies the tab fragments and writes all roles back to
 * the order through saveChangesOnOrder. A ViewFlipper switches between the list (child 0), the
 * client editor (1), the date picker (2) and the map (3). onCreate binds views and builds the text
 * watchers in onCreateView before onActivityCreated attaches them and builds the tabs, so that
 * order must be kept.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.DeliveryCostContainer;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.OnCoordinatesPulled;
import com.galmelor.poslib.interfaces.OnDeliveryCostListener;
import com.galmelor.poslib.interfaces.OnNipNumberGetListener;
import com.galmelor.poslib.tasks.CoordinatesTask;
import com.galmelor.poslib.tasks.DeliveryCostRequestTask;
import com.galmelor.poslib.tasks.NipNumberGetTask;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ClientPopupViewModel;
import org.velterix.galmelor.adapters.ClientFilterGroupSpinnerAdapter;
import org.velterix.galmelor.adapters.ClientGroupSpinnerAdapter;
import org.velterix.galmelor.adapters.ClientsArrayAdapter;
import org.velterix.galmelor.fragments.terminal.clients.AbstractClientFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientCarFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientCateringFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientDeliveryFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientDepositFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientDetailsFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientInvoiceFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientPreorderFragment;
import org.velterix.galmelor.fragments.terminal.clients.ClientTakeoutFragment;
import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnLoadClientDepositsTaskListener;
import org.velterix.galmelor.interfaces.OnLoadClientsTaskListener;
import org.velterix.galmelor.interfaces.OnReceivedInvoiceNumberListener;
import org.velterix.galmelor.tasks.GetInvoiceNumberTaskResponse;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.LoadClientsDepositsTask;
import org.velterix.galmelor.tasks.LoadClientsTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;
import org.velterix.galmelor.utils.PBClientDetailsUtils;
import org.velterix.galmelor.utils.handlers.LoadClientsTaskResponse;
import org.velterix.galmelor.views.AsyncLoadOnScrollListener;

public class ClientsPopupActivity extends BaseOrderActivity implements Constants, OnReceivedInvoiceNumberListener,
        OnLoadClientsTaskListener, OnAsyncLazyLoadScrollListener, OnGetSafeFullOrderListener,
        OnNipNumberGetListener, OnDeliveryCostListener, OnLoadClientDepositsTaskListener {
    public static final String LOG_TAG = "ClientsPopupActivity";
    /**
     * Used as intent extra keys when the monthly order count or total is clicked and
     * SettingsActivity is opened.
     */
    private static final String TAG_FRAGMENT_ORDER_HISTORY_MAIN = "tag_fragment_order_history_main";
    private static final String TAG_FRAGMENT_SETTINGS_ORDER_HISTORY_CLIENTS =
            "tag_fragment_settings_order_history_clients";
    /**
     * Intent extra holding a number supplied by the caller: it prefills the phone field and the
     * filter, and it is echoed back as "caller_number" when the activity closes.
     */
    private static final String BUNDLE_NEW_CLIENT = "bundle_new_client";
    private static final String BUNDLE_FILTER = "bundle_filter";
    /**
     * Serves both as the intent extra that picks the starting tab and as the saved-state key for
     * the current tab.
     */
    private static final String BUNDLE_TAB = "bundle_tab";
    /**
     * The next three keys restore the map screen after recreation: the marker position, whether
     * the map child was shown, and the zoom level.
     */
    private static final String BUNDLE_GEO_POINT = "bundle_geo_point";
    private static final String BUNDLE_MAPS = "bundle_maps";
    private static final String BUNDLE_MAPS_ZOOM_LEVEL = "bundle_maps_zoom_level";
    /**
     * Intent extra that sets depositMode, which changes the invoice tab label; also written to
     * saved state when no client is being edited.
     */
    private static final String BUNDLE_DEPOSIT = "bundle_deposit";
    /**
     * Holds the restored bundle only when an edit session is restored; initListeners uses it to
     * scroll back to the edited client and then sets it to null.
     */
    public Bundle savedState = null;
    /**
     * Set from each load response; onScrollJobToDo starts no further page once it is false.
     */
    public boolean hasNextPage = true;
    /**
     * Set to true for appended page loads and to false on a reset; the loaders in this class never
     * clear it.
     */
    public boolean loadingNextPage = false;
    @BindView(R.id.tabhost) FragmentTabHost tabHost;
    @BindView(R.id.clients_list) SwipeListView clientsList;
    @BindView(R.id.activity_name) TextView title;
    @BindView(R.id.close_button) Button buttonClose;
    @BindView(R.id.map) MapView mMap;
    @BindView(R.id.button_add_new_client) Button buttonAddNewClient;
    @BindView(R.id.viewFlipper1) ViewFlipper flipper;
    @BindView(R.id.client_group) Spinner clientGroupFilterSpinner;
    @BindView(R.id.group_client_spinner) Spinner clientGroupSpinner;
    @BindView(R.id.edit_clients_filter) EditText editFilterClient;
    @BindView(R.id.clients_date_picker) DatePicker datePicker;
    @BindView(R.id.edit_client_nip) TextInputEditText editNewClientNip;
    @BindView(R.id.edit_client_name) TextInputEditText editNewClientName;
    @BindView(R.id.edit_car_name) TextInputEditText editCarName;
    @BindView(R.id.edit_car_number) TextInputEditText editCarNumber;
    @BindView(R.id.edit_client_street) TextInputEditText editNewClientStreet;
    @BindView(R.id.edit_client_city) TextInputEditText editNewClientCity;
    @BindView(R.id.edit_client_postcode) TextInputEditText editNewClientPostCode;
    @BindView(R.id.edit_client_phone) TextInputEditText editNewClientPhone;
    @BindView(R.id.edit_client_email) TextInputEditText editNewClientEmail;
    @BindView(R.id.edit_client_note) TextInputEditText editNewClientNote;
    @BindView(R.id.edit_client_building) TextInputEditText editNewClientBuilding;
    @BindView(R.id.edit_client_floor) TextInputEditText editNewClientFloor;
    @BindView(R.id.edit_client_apartment) TextInputEditText editNewClientApartment;
    @BindView(R.id.button_nip_number_get) Button buttonGetNipNumber;
    @BindView(R.id.street_layout) TableRow layoutStreet;
    @BindView(R.id.street_details_layout) TableRow layoutStreetDetails;
    @BindView(R.id.edit_client_layout) View editClientName;
    @BindView(R.id.car_layout) View carLayout;
    @BindView(R.id.info_client_container) View infoView;
    @BindView(R.id.edit_client_nip_layout) TextInputLayout editNewClientNipLayout;
    /**
     * Ignores the span indices and returns PBLStringUtils.filterEmoji applied to the inserted
     * text, so each typed or pasted chunk is replaced by its filtered form before it reaches the
     * field.
     */
    public final InputFilter emojiFilter = (inputStr, startIndex,
                                            endIndex, replacement, start, end) ->
            PBLStringUtils.filterEmoji(inputStr);
    /**
     * The tab fragments register themselves through the setters below, so each reference stays
     * null until its fragment is attached; every notify method checks for null, and onDestroy
     * clears them.
     */
    public ClientInvoiceFragment invoiceFragment;
    public ClientDetailsFragment detailsFragment;
    public ClientDeliveryFragment deliveryFragment;
    public ClientCarFragment carFragment;
    public ClientCateringFragment cateringFragment;
    public ClientPreorderFragment preorderFragment;
    public ClientTakeoutFragment takeoutFragment;
    public ClientDepositFragment depositFragment;
    public TextWatcher filterWatcher;
    public TextWatcher newClientWatcher;
    public TextWatcher nipWatcher;
    public LayoutInflater inflater;
    public ClientsArrayAdapter clientsAdapter;
    /**
     * The same list instance backs clientsAdapter and is passed to LoadClientsTask, so the loaders
     * mutate it in place and then call notifyDataSetChanged.
     */
    public List clients = new ArrayList();
    /**
     * Role of the client chosen on tabs 0, 3 and 7; the remaining role fields each belong to one
     * tab.
     */
    public Client selectedClient = null;
    public Client recipientClient = null;
    public Client invoiceClient = null;
    public Client cateringClient = null;
    public Client preorderClient = null;
    public Client takeoutClient = null;
    /**
     * Client shown in the editor; when it is null, saving or a NIP lookup creates a new Client
     * with a random UUID.
     */
    public Client editedClient = null;
    /**
     * Offset of the next page to request; reset to 0 by a reloading call with reset set and
     * advanced by 40 after each load.
     */
    public int pageOffset;
    /**
     * Target the order had before the last save, used as the fallback target when no
     * delivery-style role is set.
     */
    public Target orderTarget;
    /**
     * Cashier restored from saved state or taken from the application; when it is null, onCreate
     * finishes with RESULT_CANCELED.
     */
    public User cashier;
    /**
     * Current search text, or null when the filter is empty; getFilterBundle turns it into the
     * loader's filter argument.
     */
    public String filterText;
    // Map marker. It depicts selected client location.
    public Marker mapMarker;
    // Map marker. It depicts the current location.
    public Marker locationMarker;
    /**
     * Set by focusListener to the id of the last input that gained focus, so onKeyDown can send
     * key events back to it.
     */
    public int focusedViewId; // id of the last focused input
    //datepicker
    public TextView paymentDateInfo;
    /**
     * Group given to a saved client; set from the group spinner and preselected from the edited
     * client or the default group.
     */
    public ClientGroup selectedGroup;
    /**
     * Loaded once in onActivityCreated; the group spinner uses it as is, and the filter spinner
     * uses it shifted by one position for the leading "all" entry.
     */
    public List clientGroups;
    /**
     * Null means no group filter; otherwise it is passed to both loaders.
     */
    public ClientGroup filterGroup;
    /**
     * Read only from the intent, and only when not settling a deposit; changes the invoice tab
     * label and is reported by isDeposit.
     */
    public boolean depositMode = false;
    /**
     * Set when a deposit is being settled; this adds the deposit tab at index 7, hides the other
     * tabs and switches all loading to LoadClientsDepositsTask.
     */
    public boolean settlingDeposit = false;
    /**
     * Kept so that a new load, or destruction, can unsubscribe from the previous task and
     * onScrollJobToDo can check whether it has finished.
     */
    public LoadClientsTask clientsTask;
    public LoadClientsDepositsTask depositsTask;

    /**
     * True only when the given client has the kwhotel source and some other role field holds a
     * different client with that same source. For example, a kwhotel client picked as recipient
     * while another kwhotel client is the invoice client returns true; a null client returns
     * false.
     */
    private boolean hasKwhotelConflict(Client client) {
        return client != null
                && client.getSource() == PushableAbstractBean.Source.kwhotel
                && ((selectedClient != null
                    && !client.equals(selectedClient)
                    && selectedClient.getSource() == PushableAbstractBean.Source.kwhotel
                ) || (recipientClient != null
                    && !client.equals(recipientClient)
                    && recipientClient.getSource() == PushableAbstractBean.Source.kwhotel
                ) || (invoiceClient != null
                    && !client.equals(invoiceClient)
                    && invoiceClient.getSource() == PushableAbstractBean.Source.kwhotel
                ) || (cateringClient != null
                    && !client.equals(cateringClient)
                    && cateringClient.getSource() == PushableAbstractBean.Source.kwhotel
                ) || (preorderClient != null
                    && !client.equals(preorderClient)
                    && preorderClient.getSource() == PushableAbstractBean.Source.kwhotel
                ) || (takeoutClient != null
                    && !client.equals(takeoutClient)
                    && takeoutClient.getSource() == PushableAbstractBean.Source.kwhotel
                )
            );
    }

    /**
     * Stamps the order's update time, packs the return data and, when a caller number was passed
     * in, returns it under "caller_number" with RESULT_OK.
     */
    private void finishWithClientsResult(View view) {
        final Date updateDate = PBLDateUtils.getDate();
        this.getCurrentOrder().setUpdatedAt(updateDate);
        final Bundle bundle = packDataToReturn();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(BUNDLE_NEW_CLIENT)) {
            bundle.putString("caller_number", getIntent().getExtras().getString(BUNDLE_NEW_CLIENT));
        }
        finishWithResult(Activity.RESULT_OK, "action_activity_clients", bundle);
    }

    /**
     * Returns the given order to the caller for a takeover; bundle_full_order marks that a full
     * snapshot was fetched.
     */
    public void finishWithResultOk(final boolean isSnapshot, final Order order) {
        final Bundle data = new Bundle();
        prepareOrderToPass(data, order);
        if (isSnapshot) {
            data.putBoolean("bundle_full_order", true);
        }
        finishWithResult(Activity.RESULT_OK, "action_takeover_order", data);
    }

    /**
     * Does nothing once the activity is finishing or destroyed, because the result callback would
     * update views that are going away.
     */
    private void reloadClients(boolean reset) {
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        // Unsubscribes from the previous task so a slower earlier response cannot overwrite the
        // list after a newer filter was applied.
        if (clientsTask != null) {
            clientsTask.unsubscribe();
        }
        // A reset starts again from offset 0; a next-page load keeps pageOffset, which
        // onClientsLoaded already advanced past the loaded rows.
        if (reset) {
            pageOffset = 0;
            loadingNextPage = false;
        } else {
            loadingNextPage = true;
        }
        this.showProgressLayout(null, clientsList);
        // The task receives the shared clients list and the reset flag; onClientsLoaded uses
        // response.clearList to decide whether to empty the list first.
        clientsTask = new LoadClientsTask(this.getFilterBundle(), this.clients, this.filterGroup, pageOffset, reset);
        clientsTask.subscribe(this);
    }

    /**
     * Deposit counterpart of reloadClients with the same guards and paging rules; it is used while
     * settlingDeposit is set.
     */
    public final void reloadDeposits(boolean reset) {

        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        if (depositsTask != null) {
            depositsTask.unsubscribe();
        }
        if (reset) {
            pageOffset = 0;
            loadingNextPage = false;
        } else {
            loadingNextPage = true;
        }
        this.showProgressLayout(null, clientsList);
        // Unlike LoadClientsTask, this task is not given the clients list; onClientDepositsLoaded
        // merges the result into it.
        depositsTask = new LoadClientsDepositsTask(this.getApp(), getFilterBundle(), this.filterGroup, pageOffset, reset);
        depositsTask.subscribe(this);
    }

    /**
     * Clears only the role that belongs to the visible tab, using the tab order built in
     * setViewFlipperViews and onActivityCreated: tabs 0 and 3 clear selectedClient, 1 the
     * recipient, 2 the invoice client, 4 catering, 5 preorder, 6 takeout and 7 the deposit client.
     */
    private void deselectClient() {
        switch (tabHost.getCurrentTab()) {
            case 0: {
                ClientsPopupActivity.this.selectedClient = null;
                notifyDetailsFragment(null);
                notifyCarFragment(null);
                break;
            }
            case 1: {
                ClientsPopupActivity.this.recipientClient = null;
                notifyDeliveryFragment(null);
                break;
            }
            case 2: {
                ClientsPopupActivity.this.invoiceClient = null;
                notifyInvoiceFragment(null);
                break;
            }
            case 3: {
                ClientsPopupActivity.this.selectedClient = null;
                notifyDetailsFragment(null);
                notifyCarFragment(null);
                break;
            }
            case 4: {
                ClientsPopupActivity.this.cateringClient = null;
                notifyCateringFragment(null);
                break;
            }
            case 5: {
                ClientsPopupActivity.this.preorderClient = null;
                notifyPreorderFragment(null);
                break;
            }
            case 6: {
                ClientsPopupActivity.this.takeoutClient = null;
                notifyTakeoutFragment(null);
                break;
            }
            case 7: {
                ClientsPopupActivity.this.selectedClient = null;
                notifyDepositFragment(null);
                break;
            }
            default: break;
        }
    }

    /**
     * Collects the non-null role clients into a HashSet, so a client holding several roles appears
     * once, provided Client's equals and hashCode agree. Sorting uses it to put chosen clients
     * first, and onClientsLoaded uses it to keep them in the list.
     */
    public final Set collectSelectedClients() {
        Set selected = new HashSet<>();
        if (selectedClient != null) {
            selected.add(selectedClient);
        }
        if (recipientClient != null) {
            selected.add(recipientClient);
        }
        if (invoiceClient != null) {
            selected.add(invoiceClient);
        }
        if (cateringClient != null) {
            selected.add(cateringClient);
        }
        if (preorderClient != null) {
            selected.add(preorderClient);
        }
        if (takeoutClient != null) {
            selected.add(takeoutClient);
        }
        if (cateringClient != null) {
            selected.add(cateringClient);
        }
        return selected;
    }

    /**
     * Only onMarkerDragStart does anything: it points mapMarker at the dragged marker, so
     * location_set later reads the position the marker was dropped at.
     */
    public final void makeMarkerDraggable(final Marker marker) {
        marker.setDraggable(true);
        marker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                mapMarker = marker;
            }
        });
    }

    /**
     * Writes the coordinates to the client of the visible tab: tab 0 uses selectedClient, tab 1
     * the recipient and any other tab the catering client. It then calls persistWithTime and
     * re-adds the client to the order with the matching OrderClientType; with no client in that
     * role it only shows a toast.
     */
    public final void saveClientCoordinates(double lat, double lon) {
        if (tabHost.getCurrentTab() == 0) {
            if (selectedClient != null) {
                selectedClient.setLatitude(lat);
                selectedClient.setLongitude(lon);
                selectedClient.persistWithTime(PBLDateUtils.getDate());
                PBLDbUtils.addOrderClient(getCurrentOrder(), selectedClient, OrderClient.OrderClientType.client, getApp());
                this.showToast(R.string.settings_reports_info, 0);
            } else {
                this.showToast(R.string.payment_terminal_cancelled, 2);
            }
        } else if (tabHost.getCurrentTab() == 1) {
            if (recipientClient != null) {
                recipientClient.setLatitude(lat);
                recipientClient.setLongitude(lon);
                recipientClient.persistWithTime(PBLDateUtils.getDate());
                PBLDbUtils.addOrderClient(getCurrentOrder(), recipientClient, OrderClient.OrderClientType.recipient, getApp());
                this.showToast(R.string.settings_reports_info, 0);
            } else {
                this.showToast(R.string.payment_terminal_cancelled, 2);
            }
        } else {
            if (cateringClient != null) {
                cateringClient.setLatitude(lat);
                cateringClient.setLongitude(lon);
                cateringClient.persistWithTime(PBLDateUtils.getDate());
                PBLDbUtils.addOrderClient(getCurrentOrder(), cateringClient, OrderClient.OrderClientType.catering, getApp());
                this.showToast(R.string.settings_reports_info, 0);
            } else {
                this.showToast(R.string.payment_terminal_cancelled, 2);
            }
        }
    }

    /**
     * Places a new draggable marker on the map, replacing the previous one.
     * @param position position of map marker.
     * @param moveTo not used
     */
    public final void placeMarkerAt(final GeoPoint position, boolean moveTo) {
        // Returns early while the map or its repository is missing or the activity is finishing,
        // so taps that arrive during teardown are ignored.
        if (this.isFinishing() || this.mMap == null || this.mMap.getRepository() == null) {
            return;
        }
        if (mapMarker != null) {
            mapMarker.remove(mMap);
        }
        // A new marker replaces the old one, so at most one client marker stays in the overlays.
        mapMarker = new Marker(mMap);
        // Only a selected client supplies a title; otherwise the info window is removed so tapping
        // the bare pin opens nothing.
        if (selectedClient != null) {
            mapMarker.setTitle(selectedClient.getAddressInOneLine(getApp()));
        } else {
            mapMarker.setInfoWindow(null);
        }
        // The point is copied rather than stored, so later changes to the tapped GeoPoint do not
        // move the marker.
        mapMarker.setPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
        mapMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        mapMarker.setIcon(new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.pin_red_clear)));
        makeMarkerDraggable(mapMarker);
        mMap.getOverlays().add(mapMarker);
    }

    /**
     * Places a draggable marker at the client's coordinates and moves the map there.
     * @param client client
     */
    public final void placeClientMarker(final Client client) {
        // Same guards and replacement rule as placeMarkerAt, but the marker takes the client's
        // stored coordinates and address title.
        if (this.isFinishing() || this.mMap == null || this.mMap.getRepository() == null) {
            return;
        }
        if (mapMarker != null) {
            mapMarker.remove(mMap);
        }
        mapMarker = new Marker(mMap);
        mapMarker.setPosition(new GeoPoint(client.getLatitude(), client.getLongitude()));
        mapMarker.setTitle(client.getAddressInOneLine(getApp()));
        mapMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        mapMarker.setIcon(new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.pin_red_clear)));
        mMap.getOverlays().add(mapMarker);
        // move map to the marker position
        mMap.getController().animateTo(new GeoPoint(client.getLatitude(), client.getLongitude()),
                Math.max(this.mMap.getZoomLevelDouble(), 12.0), Long.valueOf(0));
        // Draggable so the cashier can correct a geocoded position before confirming it with
        // location_set.
        makeMarkerDraggable(mapMarker);
    }

    /**
     * Does nothing unless the application has a current location with both latitude and longitude
     * and the map is ready; otherwise it replaces the previous location marker.
     */
    public final void showCurrentLocationMarker() {
        if (getApp().getCurrentLocation() == null
                || getApp().getCurrentLocation().getLatitude() == null
                || getApp().getCurrentLocation().getLongitude() == null
                || this.isFinishing() || this.mMap == null || this.mMap.getRepository() == null) {
            return;
        }
        if (locationMarker != null) {
            locationMarker.remove(mMap);
        }
        locationMarker = new Marker(mMap);
        locationMarker.setInfoWindow(null);
        locationMarker.setPosition(new GeoPoint(getApp().getCurrentLocation().getLatitude(),
                getApp().getCurrentLocation().getLongitude()));
        locationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        locationMarker.setIcon(new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
        mMap.getOverlays().add(locationMarker);
        // move map to the marker position
        mMap.getController().animateTo(new GeoPoint(getApp().getCurrentLocation().getLatitude(),
                        getApp().getCurrentLocation().getLongitude()),
                Math.max(this.mMap.getZoomLevelDouble(), 12.0), Long.valueOf(0));
    }

    /**
     * acceptAssignLoyaltyCardToOrder decides whether the card may be attached to the current
     * order; only when it accepts is the order returned to the caller under
     * action_activity_loyalty_card.
     */
    public final void applyLoyaltyCard(final LoyaltyCard loyaltyCard, final User cashier) {
        if (loyaltyCard == null || !loyaltyCard.acceptAssignLoyaltyCardToOrder(this.getApp(),
                cashier, this.getCurrentOrder(), this, false, this)) {
            return;
        }

        this.onAddInvoiceLoyaltyCard();
    }

    /**
     * Prepares the map, then adds an events overlay so that a single tap places a movable marker
     * at the tapped point.
     */
    public final void setupMap() {
        PBLUtils.prepareOsmMap(mMap, getApp());

        //get maps tapped overlay:
        MapEventsReceiver mReceive = new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                placeMarkerAt(p, true);
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // Returning false leaves long presses unhandled, so other overlays or the map can
                // still react to them.
                return false;
            }
        };
        MapEventsOverlay OverlayEvents = new MapEventsOverlay(mReceive);
        this.mMap.getOverlays().add(OverlayEvents);

        this.showCurrentLocationMarker();
    }

    /**
     * Builds the custom indicator view for a tab from a label and an icon resource.
     */
    public final View createTabView(final String text, int imageId) {
        View v = inflater.inflate(R.layout.tabshost_clients_dialog_fragment_tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_name_item);
        tv.setText(text);
        ImageView img = (ImageView) v.findViewById(R.id.tab_icon_item);
        img.setImageResource(imageId);
        return v;
    }

    /**
     * The label doubles as the tab tag; arrangeEditLayout relies on this by comparing the current
     * tag with the delivery string.
     */
    public final void addClientTab(String tabLabel, int drawableId, Class clientClass) {
        View tabview = createTabView(tabLabel, drawableId);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabLabel).setIndicator(tabview);
        tabHost.addTab(tabSpec, clientClass, null);
    }

    /**
     * Sorting depends on the tab (names or streets, and that tab's chosen clients first), so the
     * list is re-sorted and scrolled to the top on every tab change.
     */
    public TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            Collections.sort(clients, clientComparator);
            clientsAdapter.notifyDataSetChanged();
            if (!clients.isEmpty()) {
                clientsList.setSelection(0);
            }
        }
    };

    /**
     * Wraps compareClients so that Collections.sort can be applied to the shared raw clients list.
     */
    public final Comparator clientComparator = (Comparator<Client>) (client, otherClient) -> compareClients(client, otherClient);

    /**
     * Tabs 1 (delivery) and 4 (catering) sort by street; all other tabs sort by name.
     */
    @Override
    public boolean orderByName() {
        final int currentIndex = getTabHost().getCurrentTab();
        return currentIndex != 1 && currentIndex != 4;
    }

    /**
     * Clients that hold any role come before those that do not. Within each part, the name or
     * street key is compared, with null keys first. Example: on tab 1 with recipient B chosen, B
     * comes before A; clients with no street come before clients with "Main".
     */
    public final int compareClients(final Client client, final Client otherClient) {
        final Set selectedClients = collectSelectedClients();
        if (selectedClients.contains(client) && !selectedClients.contains(otherClient)) {
            return -1;
        } else if (!selectedClients.contains(client) && selectedClients.contains(otherClient)) {
            return 1;
        } else {
            final String clientName;
            final String otherName;
            if (orderByName()) {
                clientName = client.getName();
                otherName = otherClient.getName();
            } else {
                clientName = client.getStreet();
                otherName = otherClient.getStreet();
            }
            if (clientName == null) {
                if (otherName == null) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (otherName == null) {
                return 1;
            }

            // SECONDARY strength makes accents significant but ignores case, so "anna" and "Anna"
            // compare equal while "a" and "á" do not. The collator and the chosen set are rebuilt
            // on every comparison.
            final Locale locale = getResources().getConfiguration().locale;
            final Collator collator = Collator.getInstance(locale);
            collator.setStrength(Collator.SECONDARY);
            return collator.compare(clientName, otherName);
        }
    }

    /**
     * Runs after a successful pattern unlock for invoice printing. It acts on the
     * ClientsPopupActivity that the application has registered, not necessarily on this instance,
     * and then refreshes that instance's invoice tab, list and order.
     */
    public final void onInvoicePrintAuthorized(final Intent intent) {
        final BistroActivity bistroActivity = getApp().getBistroActivity(ClientsPopupActivity.class);
        if (bistroActivity instanceof ClientsPopupActivity) {
            final ClientsPopupActivity activity = (ClientsPopupActivity) bistroActivity;
            activity.notifyInvoiceFragment(invoiceClient);

            // Saving and restoring the list state around notifyDataSetChanged keeps the scroll
            // position while the rows redraw.
            final Parcelable state = activity.clientsList.onSaveInstanceState();
            activity.clientsAdapter.notifyDataSetChanged();
            activity.clientsList.closeOpenedItems();
            activity.clientsList.onRestoreInstanceState(state);

            activity.saveChangesOnOrder();
        }
    }

    /**
     * Applies the card only when the unlock result carries selected_loyalty_card; the cashier
     * named in the result, not the stored one, is checked against the card.
     */
    public final void onLoyaltyCardPicked(final LoyaltyCard loyaltyCard, final Intent intent) {
        final BistroActivity bistroActivity = getApp().getBistroActivity(ClientsPopupActivity.class);
        if (bistroActivity instanceof ClientsPopupActivity) {
            final User cashier = (User) intent.getSerializableExtra("user");
            if (intent.getExtras() == null || !intent.getExtras().containsKey("selected_loyalty_card")) {
                return;
            }

            ((ClientsPopupActivity) bistroActivity).applyLoyaltyCard(loyaltyCard, cashier);
        }
    }

    /**
     * When authorization fails or is dismissed, the invoice role is dropped so an unauthorized
     * client is not saved as the invoice client.
     */
    public final void onInvoiceAuthAborted(Intent intent) {
        invoiceClient = null;
    }

    public final void onInvoiceAuthCancelled(Intent intent) {
        invoiceClient = null;
    }

    public final void onInvoiceAuthDenied(Intent intent) {
        invoiceClient = null;
    }

    /**
     * Posted with a delay from onCreateView; setting the text fires filterWatcher, which reloads
     * the list filtered by the caller number.
     */
    public final void prefillFilter(final Bundle extras) {
        editFilterClient.setText(extras.getString(BUNDLE_NEW_CLIENT));
    }

    /**
     * Adapter-view click entry point, used in deposit mode; it selects the row by position.
     */
    public final void onClientItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectClientAt(position);
    }

    /**
     * Applies a click on row i to the role of the visible tab. Clicking the client that already
     * holds the role clears it; any other row takes the role. Every path except the invoice unlock
     * then refreshes the list and saves the order.
     */
    public final void selectClientAt(int i) {
        clientsList.closeOpenedItems();
        flipper.setDisplayedChild(0);
        // Tab 0: details and car views follow selectedClient.
        if (tabHost.getCurrentTab() == 0) {
            if (selectedClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (selectedClient.equals(c)) {
                    selectedClient = null;
                    notifyDetailsFragment(null);
                    notifyCarFragment(null);
                } else {
                    selectedClient = c;
                    updateSelectionAt(i);
                }
            } else {
                selectedClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        } else if (tabHost.getCurrentTab() == 1) {
            if (recipientClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (recipientClient.equals(c)) {
                    recipientClient = null;
                    notifyDeliveryFragment(null);
                } else {
                    cateringClient = null;
                    notifyCateringFragment(null);
                    preorderClient = null;
                    notifyPreorderFragment(null);
                    takeoutClient = null;
                    notifyTakeoutFragment(null);
                    recipientClient = c;
                    updateSelectionAt(i);
                }
            } else {
                cateringClient = null;
                notifyCateringFragment(null);
                preorderClient = null;
                notifyPreorderFragment(null);
                takeoutClient = null;
                notifyTakeoutFragment(null);
                recipientClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        } else if (tabHost.getCurrentTab() == 2) {
            final Client c = clientsAdapter.getItem(i);
            if (invoiceClient != null) {
                if (invoiceClient.equals(c)) {
                    invoiceClient = null;
                    notifyInvoiceFragment(null);
                } else if (!PBLUtils.validateInvoiceClient(c)) {
                    this.showToast(R.string.client_invoice_data_incomplete, 2);
                } else if (!PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(
                        getApp().getCurrentLocation()))) {
                    this.showToast(R.string.client_location_data_incomplete, 2);
                } else {
                    invoiceClient = c;
                    // When printing an invoice needs permission, the pattern screen opens and the
                    // method returns, skipping the refresh and save below;
                    // onInvoicePrintAuthorized does them later, and a denial clears invoiceClient.
                    if (shouldAskForPermission("print_invoice", "Order",
                            this.getCurrentOrder().getTransactionId())) {
                        final Intent unlockIntent = LockPatternActivity.getOpeningIntent(this,
                                getString(R.string.pattern_operation_print_invoice),
                                null,
                                "print_invoice",
                                "Order",
                                this.getCurrentOrder().getTransactionId());
                        // If there is no current order, invoiceClient stays set but no unlock
                        // screen is opened.
                        if (this.getCurrentOrder() != null) {
                            this.prepareBeanToPass(unlockIntent, this.getCurrentOrder(), "bundle_order_id",
                                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.getCurrentOrder().getId(), ClientsPopupActivity.class.getSimpleName()));
                            openActivityForResult(unlockIntent, LockPatternActivity.class,
                                    intent -> onInvoicePrintAuthorized(intent),
                                    intent -> onInvoiceAuthDenied(intent));
                        }
                        return;
                    } else {
                        updateSelectionAt(i);
                    }
                }
            } else {
                if (!PBLUtils.validateInvoiceClient(c)) {
                    this.showToast(R.string.client_invoice_data_incomplete, 2);
                } else if (!PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(
                        getApp().getCurrentLocation()))) {
                    this.showToast(R.string.client_location_data_incomplete, 2);
                } else {
                    invoiceClient = c;
                    if (shouldAskForPermission("print_invoice", "Order",
                            this.getCurrentOrder().getTransactionId())) {
                        final Intent unlockIntent = LockPatternActivity.getOpeningIntent(this,
                                getString(R.string.pattern_operation_print_invoice),
                                null, "print_invoice",
                                "Order", this.getCurrentOrder().getTransactionId());
                        if (this.getCurrentOrder() != null) {
                            this.prepareBeanToPass(unlockIntent, this.getCurrentOrder(), "bundle_order_id",
                                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.getCurrentOrder().getId(), ClientsPopupActivity.class.getSimpleName()));
                            openActivityForResult(unlockIntent, LockPatternActivity.class,
                                    intent -> onInvoicePrintAuthorized(intent),
                                    intent -> onInvoiceAuthCancelled(intent));
                        }
                        return;
                    } else {
                        updateSelectionAt(i);
                    }
                }
            }
        } else if (tabHost.getCurrentTab() == 3) {
            if (selectedClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (selectedClient.equals(c)) {
                    selectedClient = null;
                    notifyDetailsFragment(null);
                    notifyCarFragment(null);
                } else {
                    selectedClient = c;
                    updateSelectionAt(i);
                }
            } else {
                selectedClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        } else if (tabHost.getCurrentTab() == 4) {
            if (cateringClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (cateringClient.equals(c)) {
                    cateringClient = null;
                    notifyCateringFragment(null);
                } else {
                    recipientClient = null;
                    notifyDeliveryFragment(null);
                    preorderClient = null;
                    notifyPreorderFragment(null);
                    takeoutClient = null;
                    notifyTakeoutFragment(null);
                    cateringClient = c;
                    updateSelectionAt(i);
                }
            } else {
                recipientClient = null;
                notifyDeliveryFragment(null);
                preorderClient = null;
                notifyPreorderFragment(null);
                takeoutClient = null;
                notifyTakeoutFragment(null);
                cateringClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        } else if (tabHost.getCurrentTab() == 5) {
            if (preorderClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (preorderClient.equals(c)) {
                    preorderClient = null;
                    notifyPreorderFragment(null);
                } else {
                    recipientClient = null;
                    notifyDeliveryFragment(null);
                    cateringClient = null;
                    notifyCateringFragment(null);
                    takeoutClient = null;
                    notifyTakeoutFragment(null);
                    preorderClient = c;
                    updateSelectionAt(i);
                }
            } else {
                recipientClient = null;
                notifyDeliveryFragment(null);
                cateringClient = null;
                notifyCateringFragment(null);
                takeoutClient = null;
                notifyTakeoutFragment(null);
                preorderClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        } else if (tabHost.getCurrentTab() == 6) {
            if (takeoutClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (takeoutClient.equals(c)) {
                    takeoutClient = null;
                    notifyTakeoutFragment(null);
                } else {
                    recipientClient = null;
                    notifyDeliveryFragment(null);
                    cateringClient = null;
                    notifyCateringFragment(null);
                    preorderClient = null;
                    notifyPreorderFragment(null);
                    takeoutClient = c;
                    updateSelectionAt(i);
                }
            } else {
                recipientClient = null;
                notifyDeliveryFragment(null);
                cateringClient = null;
                notifyCateringFragment(null);
                preorderClient = null;
                notifyPreorderFragment(null);
                takeoutClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        } else if (tabHost.getCurrentTab() == 7) {
            if (selectedClient != null) {
                Client c = clientsAdapter.getItem(i);
                if (selectedClient.equals(c)) {
                    selectedClient = null;
                    notifyDepositFragment(null);
                    notifyDetailsFragment(null);
                } else {
                    selectedClient = c;
                    updateSelectionAt(i);
                }
            } else {
                selectedClient = clientsAdapter.getItem(i);
                updateSelectionAt(i);
            }
        }
        // Common tail: redraw the rows with the scroll position kept, close any swiped-open row,
        // then save all roles to the order.
        Parcelable state = clientsList.onSaveInstanceState();
        clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();
        clientsList.onRestoreInstanceState(state);
        saveChangesOnOrder();
    }

    /**
     * Notifies the fragments for the new choice only when row i is currently on screen. Example:
     * first visible position 10 with 1 header gives offset 9, so i = 12 maps to child 3, which is
     * within range when 8 children are shown.
     */
    public final void updateSelectionAt(int i) {
        // Only update when the selected row is currently displayed
        int firstVisiblePosition = clientsList.getFirstVisiblePosition();
        int visibleHeaders = clientsList.getHeaderViewsCount();
        int visibleViewsOffset = firstVisiblePosition - visibleHeaders;
        int wantedChild = i - visibleViewsOffset;
        // The kwhotel check runs here, so a conflicting choice is cleared and reported before any
        // fragment sees it.
        if (wantedChild >= 0 && wantedChild < clientsList.getChildCount()) {
            switch (tabHost.getCurrentTab()) {
                case 0: {
                    if (hasKwhotelConflict(selectedClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        selectedClient = null;
                    }
                    notifyDetailsFragment(selectedClient);
                    notifyCarFragment(selectedClient);
                    break;
                }
                case 1: {
                    if (hasKwhotelConflict(recipientClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        recipientClient = null;
                    }
                    notifyDeliveryFragment(recipientClient);
                    // Tab 1 selection may have cleared the other delivery-style roles, so those
                    // fragments are refreshed too.
                    notifyCateringFragment(cateringClient);
                    notifyPreorderFragment(preorderClient);
                    notifyTakeoutFragment(takeoutClient);
                    break;
                }
                case 2: {
                    if (hasKwhotelConflict(invoiceClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        invoiceClient = null;
                    }
                    notifyInvoiceFragment(invoiceClient);
                    break;
                }
                case 3: {
                    if (hasKwhotelConflict(selectedClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        selectedClient = null;
                    }
                    notifyDetailsFragment(selectedClient);
                    notifyCarFragment(selectedClient);
                    break;
                }
                case 4: {
                    if (hasKwhotelConflict(cateringClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        cateringClient = null;
                    }
                    notifyCateringFragment(cateringClient);
                    notifyDeliveryFragment(recipientClient);
                    notifyPreorderFragment(preorderClient);
                    notifyTakeoutFragment(takeoutClient);
                    notifyCarFragment(selectedClient);
                    break;
                }
                case 5: {
                    if (hasKwhotelConflict(preorderClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        preorderClient = null;
                    }
                    notifyDeliveryFragment(recipientClient);
                    notifyCateringFragment(cateringClient);
                    notifyPreorderFragment(preorderClient);
                    notifyTakeoutFragment(takeoutClient);
                    notifyCarFragment(selectedClient);
                    break;
                }
                case 6: {
                    if (hasKwhotelConflict(takeoutClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        takeoutClient = null;
                    }
                    notifyCateringFragment(cateringClient);
                    notifyDeliveryFragment(recipientClient);
                    notifyPreorderFragment(preorderClient);
                    notifyTakeoutFragment(takeoutClient);
                    notifyCarFragment(selectedClient);
                    break;
                }
                case 7: {
                    if (hasKwhotelConflict(selectedClient)) {
                        this.showToast(R.string.client_kwhotel_error, 2);
                        selectedClient = null;
                    }
                    notifyDetailsFragment(selectedClient);
                    notifyDepositFragment(selectedClient);
                    break;
                }
                default: break;
            }

            Parcelable state = clientsList.onSaveInstanceState();
            clientsAdapter.notifyDataSetChanged();
            clientsList.closeOpenedItems();
            clientsList.onRestoreInstanceState(state);
        } else {
            // When the row is off screen the role field stays set but no fragment is notified and
            // nothing is redrawn.
            Log.e(LOG_TAG, "selected row is not displayed");
        }
    }

    /**
     * Keeps only gains of focus; losing focus leaves the last id in place.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean event) {
            if (event) {
                focusedViewId = view.getId();
            }
        }
    };

    /**
     * Runs at the end of onCreate. depositMode must be set before setViewFlipperViews because the
     * invoice tab label depends on it when the tabs are built.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        if (!settlingDeposit && extras != null && extras.containsKey(BUNDLE_DEPOSIT)) {
            depositMode = extras.getBoolean(BUNDLE_DEPOSIT);
        }
        setViewFlipperViews();
        // After recreation, each role is looked up by the passable-bean key written in
        // onSaveInstanceState; a key that is missing leaves that role null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selected_client_id")) {
                selectedClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_id"));
            }
            if (savedInstanceState.containsKey("selected_client_recipient_id")) {
                recipientClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_recipient_id"));
            }
            if (savedInstanceState.containsKey("selected_client_invoice_id")) {
                invoiceClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_invoice_id"));
            }
            if (savedInstanceState.containsKey("selected_client_catering_id")) {
                cateringClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_catering_id"));
            }
            if (savedInstanceState.containsKey("selected_client_preorder_id")) {
                preorderClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_preorder_id"));
            }
            if (savedInstanceState.containsKey("selected_client_takeout_id")) {
                takeoutClient = (Client) getApp().getPassableBean(savedInstanceState.getString("selected_client_takeout_id"));
            }
        } else {
            if (this.getCurrentOrder().getOrderClient() != null
                    && this.getCurrentOrder().getOrderClient().isActive()
                    && this.getCurrentOrder().getOrderClient().getClient() != null) {
                this.getCurrentOrder().getOrderClient().getClient().refresh();
                selectedClient = this.getCurrentOrder().getOrderClient().getClient();
            }
            if (this.getCurrentOrder().getOrderRecipient() != null
                    && this.getCurrentOrder().getOrderRecipient().isActive()
                    && this.getCurrentOrder().getOrderRecipient().getClient() != null) {
                this.getCurrentOrder().getOrderRecipient().getClient().refresh();
                recipientClient = this.getCurrentOrder().getOrderRecipient().getClient();
            }
            if (this.getCurrentOrder().getOrderInvoice() != null
                    && this.getCurrentOrder().getOrderInvoice().isActive()
                    && this.getCurrentOrder().getOrderInvoice().getClient() != null) {
                this.getCurrentOrder().getOrderInvoice().getClient().refresh();
                invoiceClient = this.getCurrentOrder().getOrderInvoice().getClient();
            }

            if (this.getCurrentOrder().getOrderCatering() != null
                    && this.getCurrentOrder().getOrderCatering().isActive()
                    && this.getCurrentOrder().getOrderCatering().getClient() != null) {
                this.getCurrentOrder().getOrderCatering().getClient().refresh();
                cateringClient = this.getCurrentOrder().getOrderCatering().getClient();
            }

            if (this.getCurrentOrder().getOrderPreorder() != null
                    && this.getCurrentOrder().getOrderPreorder().isActive()
                    && this.getCurrentOrder().getOrderPreorder().getClient() != null) {
                this.getCurrentOrder().getOrderPreorder().getClient().refresh();
                preorderClient = this.getCurrentOrder().getOrderPreorder().getClient();
            }

            if (this.getCurrentOrder().getOrderTakeout() != null
                    && this.getCurrentOrder().getOrderTakeout().isActive()
                    && this.getCurrentOrder().getOrderTakeout().getClient() != null) {
                this.getCurrentOrder().getOrderTakeout().getClient().refresh();
                takeoutClient = this.getCurrentOrder().getOrderTakeout().getClient();
            }
        }

        clientGroups = PBLDbUtils.getClientGroups();
        clientGroupSpinner.setAdapter(new ClientGroupSpinnerAdapter(this, clientGroups, false));

        // Index 0 of the filter spinner is a null entry meaning "all groups", so filter position i
        // maps to clientGroups.get(i - 1).
        final List filterDataList = new ArrayList(clientGroups);
        filterDataList.add(0, null);
        clientGroupFilterSpinner.setAdapter(new ClientFilterGroupSpinnerAdapter(this, filterDataList));

        // Preselects the edited client's group or, with no edited client, the first group flagged
        // as default; if none matches, selectedGroup stays null.
        for (int i = 0; i < clientGroups.size(); i++) {
            if (editedClient != null) {
                if (((ClientGroup) clientGroups.get(i)).equals(editedClient.getClientGroup())) {
                    clientGroupSpinner.setSelection(i);
                    selectedGroup = (ClientGroup) clientGroups.get(i);
                    break;
                }
            } else {
                if (((ClientGroup) clientGroups.get(i)).isDefaultGroup()) {
                    clientGroupSpinner.setSelection(i);
                    selectedGroup = (ClientGroup) clientGroups.get(i);
                    break;
                }
            }
        }

        // Deposit settling adds the deposit fragment as tab 7, hides the tab strip and the
        // new-client controls, and disables swipe offsets so rows react only to plain item clicks.
        if (settlingDeposit) {
            title.setText(getString(R.string.client_deposit));
            addClientTab(getString(R.string.client_deposit), R.drawable.button_custom_gray_deposit,
                    ClientDepositFragment.class);
            this.tabHost.setCurrentTab(7);
            tabHost.findViewById(android.R.id.tabs).setVisibility(View.GONE);
            reloadDeposits(true);
            this.findViewById(R.id.button_new_client).setVisibility(View.GONE);
            notifyDepositFragment(selectedClient);
            this.buttonAddNewClient.setVisibility(View.GONE);
            clientsList.setOffsetLeft(0);
            clientsList.setOffsetRight(0);
            clientsList.setOnItemClickListener((parent, view, position, id) ->
                    onClientItemClick(parent, view, position, id));
        } else {
            reloadClients(true);

            // On first start, a requested tab wins. Tab 2 is forced visible even when the invoices
            // module hid it. Otherwise the invoice tab opens when the order has an invoice client
            // but no details client.
            if (savedInstanceState == null) {
                if (extras != null && extras.containsKey(BUNDLE_TAB)) {
                    if (this.tabHost != null) {
                        final int currentTab = extras.getInt(BUNDLE_TAB);
                        this.tabHost.setCurrentTab(currentTab);
                        if (currentTab == 2) {
                            tabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (selectedClient == null && invoiceClient != null) {
                        tabHost.setCurrentTab(2);
                    }
                }
            } else {
                // Saved state holds BUNDLE_TAB only when no client was being edited; otherwise
                // getInt returns 0 and the first tab is shown.
                final int currentTab = savedInstanceState.getInt(BUNDLE_TAB);
                this.tabHost.setCurrentTab(currentTab);
            }
        }
    }

    /**
     * The order of steps matters: saved flags and the cashier are read first, views are bound
     * before listeners and filters are attached, onCreateView builds the watchers that
     * onActivityCreated registers, and the map state is restored last, after the tabs exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderTarget = this.getCurrentOrder().getTarget();
        inflater = LayoutInflater.from(this);
        GeoPoint geoPoint = null;
        boolean showMaps = false;
        double zoomLevel = 0.0d;
        if (savedInstanceState != null) {
            // The settling flag comes from saved state after recreation and from the intent on
            // first start; the cashier likewise comes from the passable bean or from the
            // application.
            if (savedInstanceState.containsKey("bundle_settle_deposit")) {
                settlingDeposit = true;
            }
            if (savedInstanceState.containsKey("user")) {
                this.cashier = (User) getApp().getPassableBean(savedInstanceState.getString("user"));
            }
            if (savedInstanceState.containsKey(BUNDLE_GEO_POINT)) {
                geoPoint = savedInstanceState.getParcelable(BUNDLE_GEO_POINT);
            }
            if (savedInstanceState.containsKey(BUNDLE_MAPS)) {
                showMaps = savedInstanceState.getBoolean(BUNDLE_MAPS);
            }
            if (savedInstanceState.containsKey(BUNDLE_MAPS_ZOOM_LEVEL)) {
                zoomLevel = savedInstanceState.getDouble(BUNDLE_MAPS_ZOOM_LEVEL);
            }
        } else {
            if (getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("bundle_settle_deposit")) {
                settlingDeposit = true;
            }
            this.cashier = getApp().getCurrentCashier();
        }

        this.setContentView(R.layout.activity_clients);
        ButterKnife.bind(this);
        this.initializeProgressLayout();

        this.setupMap();

        // Monitor currently focused view
        editNewClientName.setOnFocusChangeListener(focusListener);
        // Every editable input reports focus gains, so onKeyDown can send keys back to it.
        editNewClientCity.setOnFocusChangeListener(focusListener);
        editNewClientEmail.setOnFocusChangeListener(focusListener);
        editNewClientNip.setOnFocusChangeListener(focusListener);
        editNewClientNote.setOnFocusChangeListener(focusListener);
        editNewClientPhone.setOnFocusChangeListener(focusListener);
        editNewClientPostCode.setOnFocusChangeListener(focusListener);
        editNewClientStreet.setOnFocusChangeListener(focusListener);
        editNewClientApartment.setOnFocusChangeListener(focusListener);
        editNewClientBuilding.setOnFocusChangeListener(focusListener);
        editNewClientFloor.setOnFocusChangeListener(focusListener);
        editFilterClient.setOnFocusChangeListener(focusListener);
        editCarName.setOnFocusChangeListener(focusListener);
        editCarNumber.setOnFocusChangeListener(focusListener);

        //block icons
        this.editNewClientName.setFilters(new InputFilter[]{emojiFilter});
        // Every input gets the emoji filter; setFilters replaces any filters the layout defined.
        this.editNewClientCity.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientEmail.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientNip.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientNote.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientPhone.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientPostCode.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientStreet.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientApartment.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientBuilding.setFilters(new InputFilter[]{emojiFilter});
        this.editNewClientFloor.setFilters(new InputFilter[]{emojiFilter});
        this.editCarName.setFilters(new InputFilter[]{emojiFilter});
        this.editCarNumber.setFilters(new InputFilter[]{emojiFilter});
        this.editFilterClient.setFilters(new InputFilter[]{emojiFilter});

        // The car fields in the editor are shown only when the car module is enabled for the
        // current location.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.car, getApp().getCurrentLocation())) {
            this.carLayout.setVisibility(View.VISIBLE);
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("client_for_edit_ID")) {
                editedClient = (Client) getApp().getPassableBean(savedInstanceState.getString("client_for_edit_ID"));
                this.savedState = savedInstanceState;

                // The list order, name, phone, NIP, email, street, city, postcode, note, car
                // number, car name, floor, apartment and building, must match the order written in
                // onSaveInstanceState.
                final ArrayList<String> stringValues = savedInstanceState.getStringArrayList("client_for_edit_controls");
                if (stringValues != null) {
                    editNewClientName.setText(stringValues.get(0));
                    editNewClientPhone.setText(stringValues.get(1));
                    editNewClientNip.setText(stringValues.get(2));
                    editNewClientEmail.setText(stringValues.get(3));
                    editNewClientStreet.setText(stringValues.get(4));
                    editNewClientCity.setText(stringValues.get(5));
                    editNewClientPostCode.setText(stringValues.get(6));
                    editNewClientNote.setText(stringValues.get(7));
                    editCarNumber.setText(stringValues.get(8));
                    editCarName.setText(stringValues.get(9));
                    editNewClientFloor.setText(stringValues.get(10));
                    editNewClientApartment.setText(stringValues.get(11));
                    editNewClientBuilding.setText(stringValues.get(12));
                }
            }
        } else if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("client_for_edit_ID")) {
            // Opened for editing from another screen: the fields are filled straight from the
            // passed client, and onCreateView then shows the editor because editedClient is set.
            editedClient = (Client) getApp().getPassableBean(getIntent().getExtras().getString("client_for_edit_ID"));
            editNewClientName.setText(editedClient.getName());
            editNewClientPhone.setText(editedClient.getPhone());
            editNewClientNip.setText(editedClient.getNip());
            editNewClientEmail.setText(editedClient.getEmail());
            editNewClientStreet.setText(editedClient.getStreet());
            editNewClientCity.setText(editedClient.getCity());
            editNewClientPostCode.setText(editedClient.getPostCode());
            editNewClientNote.setText(editedClient.getNote());
            editCarNumber.setText(editedClient.getCarNumber());
            editCarName.setText(editedClient.getCarName());

            editNewClientFloor.setText(editedClient.getFloorNumber());
            editNewClientApartment.setText(editedClient.getApartamentNumber());
            editNewClientBuilding.setText(editedClient.getBuildingNumber());
        }
        if (orderReceiver != null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sync_device_new_held_order");
            intentFilter.addAction("action_sync_device_remove_order");
            intentFilter.addAction("action_sync_service_new_held_order");
            intentFilter.addAction("action_show_alert_dialog");
            intentFilter.addAction("action_show_alert_dialog_fiscalization_unknown");
            intentFilter.addAction("action_show_alert_dialog_printing_errorn");
            intentFilter.addAction("action_sync_service_remove_order");
            intentFilter.addAction("action_sync_service_users");
            intentFilter.addAction("action_disabled_module");
            // Registered as not exported, so only broadcasts from this app reach orderReceiver;
            // reloadContent handles the order-removal and module-change actions.
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        this.onCreateView();
        buttonClose.setOnClickListener(view ->  {
            finishWithClientsResult(view);
        });
        // Without a cashier the activity finishes with RESULT_CANCELED.
        if (cashier == null) {
            finishWithResult(Activity.RESULT_CANCELED, "action_activity_clients", null);
        }

        // The NIP lookup button is shown only when the business country is "PL".
        this.buttonGetNipNumber.setVisibility(getApp().getBusiness() != null
                && "PL".equals(getApp().getBusiness().getCountry()) ? View.VISIBLE : View.GONE);

        this.onActivityCreated(savedInstanceState);

        // Restores the map screen: a zoom of 0.0 means none was saved and keeps the map's own
        // zoom; a saved marker position becomes a new movable marker.
        if (showMaps) {
            this.flipper.setDisplayedChild(3);
            if (zoomLevel > 0) {
                this.mMap.getController().setZoom(zoomLevel);
            }
            if (geoPoint != null) {
                this.placeMarkerAt(geoPoint, false);
            }
        }
    }

    /**
     * Creates the three text watchers, wires the list, adapter, buttons and group spinners, and
     * decides whether the list or the editor is shown first.
     */
    public void onCreateView() {
        final Bundle extras = getIntent().getExtras();
        filterWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                // Input that is empty or only spaces becomes null, which menuFilterChanged handles
                // by clearing the field; other input is passed untrimmed. Example: "  " clears the
                // filter, while " Ann" searches for " Ann".
                final String text = s.toString();
                final String filterText = text.trim().isEmpty() ? null : text;
                menuFilterChanged(filterText, true);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }
        };

        newClientWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                // Typing in a watched field enables saving when the NIP field is empty or holds a
                // NIP accepted by checkNipCorrectness. Clearing a field disables saving only if
                // name, street and phone are all empty.
                if (!s.toString().equals("")) {
                    if (editNewClientNip.getText() != null && editNewClientNip.getText().toString().equals("")) {
                        buttonAddNewClient.setEnabled(true);
                    } else if (editNewClientNip.getText() != null && PBLUtils.checkNipCorrectness(editNewClientNip.getText().toString())) {
                        buttonAddNewClient.setEnabled(true);
                    } else {
                        buttonAddNewClient.setEnabled(false);
                    }
                } else {
                    if (editNewClientName.getEditableText().toString().equals("")
                            && editNewClientStreet.getEditableText().toString().equals("")
                            && editNewClientPhone.getEditableText().toString().equals("")) {
                        buttonAddNewClient.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }
        };

        nipWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                // A non-empty NIP enables saving and hides the error only when checkNipCorrectness
                // accepts it. An empty NIP falls back to whether name, street or phone holds text.
                if (!s.toString().equals("") && PBLUtils.checkNipCorrectness(s.toString())) {
                    buttonAddNewClient.setEnabled(true);
                    editNewClientNipLayout.setErrorEnabled(false);
                } else if (!s.toString().equals("") && !PBLUtils.checkNipCorrectness(s.toString())) {
                    buttonAddNewClient.setEnabled(false);
                    editNewClientNipLayout.setErrorEnabled(true);
                } else {
                    if (editNewClientName.getEditableText().toString().equals("")
                            && editNewClientStreet.getEditableText().toString().equals("")
                            && editNewClientPhone.getEditableText().toString().equals("")) {
                        buttonAddNewClient.setEnabled(false);
                    } else {
                        buttonAddNewClient.setEnabled(true);
                    }
                    editNewClientNipLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }
        };
        findViewById(R.id.button_clear_client_filter).setOnClickListener(clickListener);
        editFilterClient.addTextChangedListener(filterWatcher);
        // The adapter shares the clients list and knows whether deposits are being settled; the
        // scroll listener reports to onScrollJobToDo for paging.
        clientsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        clientsList.setOnScrollListener(new AsyncLoadOnScrollListener(clientsList.getTouchListener().makeScrollListener(), this));
        clientsAdapter = new ClientsArrayAdapter(this, 0, clients, settlingDeposit);
        clientsList.setAdapter(clientsAdapter);
        // An edited client from the intent or saved state opens the editor straight away, with its
        // rows arranged for the current tab.
        if (editedClient != null) {
            flipper.setDisplayedChild(1);
            arrangeEditLayout();
        } else {
            flipper.setDisplayedChild(0);
        }
        this.findViewById(R.id.button_new_client).setOnClickListener(clickListener);
        // A caller number opens the editor with the phone filled in, and 500 ms later also puts
        // the number into the search filter.
        if (extras != null && extras.containsKey(BUNDLE_NEW_CLIENT)) {
            editNewClientPhone.setText(extras.getString(BUNDLE_NEW_CLIENT));
            flipper.setDisplayedChild(1);
            arrangeEditLayout();
            getHandler().postDelayed(() -> prefillFilter(extras), 500);
        }

        clientGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Group spinner positions match clientGroups indices one to one.
                ClientsPopupActivity.this.selectedGroup = (ClientGroup) ClientsPopupActivity.this.clientGroups.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        clientGroupFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the null "all groups" entry; any change reloads the first page of
                // the list that matches the mode.
                if (i == 0) {
                    filterGroup = null;
                } else {
                    filterGroup = (ClientGroup) ClientsPopupActivity.this.clientGroups.get(i - 1);
                }
                if (settlingDeposit) {
                    reloadDeposits(true);
                } else {
                    reloadClients(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns the same data as the close button, then lets the framework finish the activity.
     */
    @Override
    public void onBackPressed() {
        final Date updateDate = PBLDateUtils.getDate();
        this.getCurrentOrder().setUpdatedAt(updateDate);
        final Bundle bundle = packDataToReturn();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(BUNDLE_NEW_CLIENT)) {
            bundle.putString("caller_number", getIntent().getExtras().getString(BUNDLE_NEW_CLIENT));
        }
        finishWithResult(Activity.RESULT_OK, "action_activity_clients", bundle);
        super.onBackPressed();
    }

    /**
     * Handles broadcasts passed on by the base activity: removing this order, or any order while
     * none is current, finishes with RESULT_CANCELED; a module change shows or hides the delivery
     * tab and leaves it first if it is open.
     */
    @Override
    public void reloadContent(final String action, final Order order) {
        if (action == null) {
            return;
        }
        if (action.equals("action_sync_device_remove_order") || action.equals("action_sync_service_remove_order")) {
            if (order == null) {
                return;
            }

            if (this.getCurrentOrder() != null) {
                if (this.getCurrentOrder().equals(order)) {
                    finishWithResult(Activity.RESULT_CANCELED, "action_activity_clients", null);
                }
            } else {
                finishWithResult(Activity.RESULT_CANCELED, "action_activity_clients", null);
            }
        } else if (action.equals("action_disabled_module")) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement,
                    getApp().getCurrentLocation())) {
                tabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                if (tabHost.getCurrentTab() == 1) {
                    tabHost.setCurrentTab(0);
                }
                tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chosen roles, the cashier and the edited client are stored as passable-bean keys that
     * onCreate and onActivityCreated read back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (this.selectedClient != null) {
            this.prepareBeanToPass(outState, this.selectedClient, "selected_client_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.selectedClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }
        if (this.invoiceClient != null) {
            this.prepareBeanToPass(outState, this.invoiceClient, "selected_client_invoice_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.invoiceClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }
        if (this.recipientClient != null) {
            this.prepareBeanToPass(outState, this.recipientClient, "selected_client_recipient_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.recipientClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }

        if (this.cateringClient != null) {
            this.prepareBeanToPass(outState, this.cateringClient, "selected_client_catering_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.cateringClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }

        if (this.preorderClient != null) {
            this.prepareBeanToPass(outState, this.preorderClient, "selected_client_preorder_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.preorderClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }

        if (this.takeoutClient != null) {
            this.prepareBeanToPass(outState, this.takeoutClient, "selected_client_takeout_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.takeoutClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }

        if (this.settlingDeposit) {
            outState.putBoolean("bundle_settle_deposit", true);
        }
        if (this.cashier != null) {
            this.prepareBeanToPass(outState, this.cashier, "user",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.cashier.getId(),
                            ClientsPopupActivity.class.getSimpleName()));
        }

        // In editor mode the list state and the raw text of all thirteen fields are saved, in the
        // order onCreate restores them; otherwise the current tab and deposit mode are saved.
        if (this.editedClient != null) {
            this.prepareBeanToPass(outState, this.editedClient, "client_for_edit_ID",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(this.editedClient.getId(),
                            ClientsPopupActivity.class.getSimpleName()));

            outState.putParcelable("client_listview_state", clientsList.onSaveInstanceState());

            // The field list is written only when every field returns non-null text, so its
            // indices always match what onCreate reads.
            if (this.editNewClientName.getText() != null && this.editNewClientPhone.getText() != null
                    && this.editNewClientNip.getText() != null && this.editNewClientEmail.getText() != null
                    && this.editNewClientStreet.getText() != null && this.editNewClientCity.getText() != null
                    && this.editNewClientPostCode.getText() != null && this.editNewClientNote.getText() != null
                    && this.editCarNumber.getText() != null && this.editCarName.getText() != null
                    && this.editNewClientFloor.getText() != null && this.editNewClientApartment.getText() != null
                    && this.editNewClientBuilding.getText() != null) {
                final ArrayList<String> stringValues = new ArrayList<String>();

                stringValues.add(editNewClientName.getText().toString());
                stringValues.add(editNewClientPhone.getText().toString());
                stringValues.add(editNewClientNip.getText().toString());
                stringValues.add(editNewClientEmail.getText().toString());
                stringValues.add(editNewClientStreet.getText().toString());
                stringValues.add(editNewClientCity.getText().toString());
                stringValues.add(editNewClientPostCode.getText().toString());
                stringValues.add(editNewClientNote.getText().toString());
                stringValues.add(editCarNumber.getText().toString());
                stringValues.add(editCarName.getText().toString());
                stringValues.add(editNewClientFloor.getText().toString());
                stringValues.add(editNewClientApartment.getText().toString());
                stringValues.add(editNewClientBuilding.getText().toString());

                outState.putStringArrayList("client_for_edit_controls", stringValues);
            }
        } else {
            outState.putInt(BUNDLE_TAB, tabHost.getCurrentTab());
            outState.putBoolean(BUNDLE_DEPOSIT, depositMode);
        }

        // The zoom is always saved; the marker position only when a marker exists, and the map
        // flag only when the map child is showing.
        if (this.mapMarker != null) {
            outState.putParcelable(BUNDLE_GEO_POINT, this.mapMarker.getPosition());
        }
        if (this.flipper.getDisplayedChild() == 3) {
            outState.putBoolean(BUNDLE_MAPS, true);
        }
        outState.putDouble(BUNDLE_MAPS_ZOOM_LEVEL, this.mMap.getZoomLevelDouble());
        super.onSaveInstanceState(outState);
    }

    /**
     * Merges one page into the list. The chosen clients are always kept even if the current filter
     * would drop them, and duplicates are removed through the HashSet. The list is then rebuilt in
     * comparator order.
     */
    @Override
    public void onClientsLoaded(LoadClientsTaskResponse response) {
        if (response.clearList) {
            this.clients.clear();
        }

        Collection loadedClients = response.clients;

        // A null client collection is treated as a failed request: a toast is shown, and paging
        // state and listeners are left unchanged.
        if (loadedClients == null && getApp() != null) {
            this.getApp().showToast(R.string.error_connection_api_title, 2);
            hideProgressLayout(clientsList);
            return;
        }

        Set selected = collectSelectedClients();
        Set all = new HashSet<>(selected);
        all.addAll(this.clients);
        all.addAll(loadedClients);
        this.clients.clear();
        this.clients.addAll(all);
        Collections.sort(clients, clientComparator);
        hideProgressLayout(clientsList);
        this.clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();
        // Advances the offset by 40 for each page; the next page request starts there.
        pageOffset += 40;
        hasNextPage = response.hasNextPage;
        this.initListeners();
    }

    /**
     * Same merge as onClientsLoaded except that chosen clients are not added back. On the deposit
     * tab, the chosen client's deposits are copied from the freshly loaded copy and the deposit
     * fragment is refreshed.
     */
    @Override
    public void onClientDepositsLoaded(LoadClientsTaskResponse response) {
        if (response.clearList) {
            this.clients.clear();
        }

        Collection loadedClients = response.clients;

        if (loadedClients == null && getApp() != null) {
            this.getApp().showToast(R.string.error_connection_api_title, 2);
            hideProgressLayout(clientsList);
            return;
        }

        Set all = new HashSet<>();
        all.addAll(this.clients);
        all.addAll(loadedClients);
        this.clients.clear();
        this.clients.addAll(all);
        Collections.sort(clients, clientComparator);
        hideProgressLayout(clientsList);
        this.clientsAdapter.notifyDataSetChanged();
        clientsList.closeOpenedItems();
        pageOffset += 40;
        hasNextPage = response.hasNextPage;
        if (selectedClient != null && tabHost.getCurrentTab() == 7 && depositFragment != null) {
            for (Object o : clients) {
                Client client = (Client) o;
                if (client.equals(selectedClient)) {
                    selectedClient.setDeposits(client.getDeposits());
                    depositFragment.onClientSelected(selectedClient);
                    break;
                }
            }
        }
        this.initListeners();
    }

    /**
     * Called after every load. It re-attaches the tab and swipe listeners and, when an edit
     * session was restored, scrolls to the edited client.
     */
    public final void initListeners() {
        if (savedState != null && savedState.containsKey("client_listview_state")) {
            // The layout listener fires on each layout pass until the edited client's row is
            // actually visible; only then does it remove itself and clear savedState.
            clientsList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int selectedIndex = clientsAdapter.getItemPosition(editedClient);
                    clientsList.setSelection(selectedIndex);
                    int  firstPosition = clientsList.getFirstVisiblePosition() - clientsList.getHeaderViewsCount();
                    int wantedChild = selectedIndex - firstPosition;
                    if (wantedChild < 0 || wantedChild >= clientsList.getChildCount()) {
                        return;
                    }
                    clientsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    savedState = null;
                }
            });
        }
        tabHost.setOnTabChangedListener(this.tabChangeListener);

        // Both the front and the back of a swiped row select the client; positions at or past the
        // adapter count are ignored.
        clientsList.setSwipeListViewListener(new BistroSwipeListViewListener() {
            @Override
            public void onClickBackView(int i) {
                if (i < clientsAdapter.getCount()) {
                    selectClientAt(i);
                }
            }

            @Override
            public void onClickFrontView(int i) {
                if (i < clientsAdapter.getCount()) {
                    selectClientAt(i);
                }
            }
        });
    }

    /**
     * Loads more only when the last row is visible, neither task is running and the last response
     * reported more pages. Example: first visible 30, 10 visible, 40 total triggers a next-page
     * load.
     */
    @Override
    public void onScrollJobToDo(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            if (clientsTask == null || clientsTask.isFinished()) {
                if (depositsTask == null || depositsTask.isFinished()) {
                    if (hasNextPage) {
                        if (!settlingDeposit) {
                            reloadClients(false);
                        } else {
                            reloadDeposits(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The editor is reordered by moving existing rows. Each row is removed before it is added
     * because a view can have only one parent.
     */
    public final void arrangeEditLayout() {
        final LinearLayout editLayout = (LinearLayout) this.findViewById(R.id.edit_client_linear);
        // On the delivery tab the street rows go to positions 1 and 2 and the name row to position
        // 3; on other tabs the name row goes to 1 and the street rows to 5 and 6.
        if ((this.tabHost.getCurrentTabTag() != null)
                && (this.tabHost.getCurrentTabTag().equals(getString(R.string.client_delivery)))) {
            //address fields first for delivery:
            editLayout.removeView(this.layoutStreet);
            editLayout.addView(this.layoutStreet, 1);
            editLayout.removeView(this.layoutStreetDetails);
            editLayout.addView(this.layoutStreetDetails, 2);
            editLayout.removeView(this.editClientName);
            editLayout.addView(this.editClientName, 3);
            return;
        }
        //name first, address fields later:
        editLayout.removeView(this.editClientName);
        editLayout.addView(this.editClientName, 1);
        editLayout.removeView(this.layoutStreet);
        editLayout.addView(this.layoutStreet, 5);
        editLayout.removeView(this.layoutStreetDetails);
        editLayout.addView(this.layoutStreetDetails, 6);
    }

    /**
     * Returns the current order to the caller with the loyalty-card action once a card was
     * accepted.
     */
    @Override
    public void onAddInvoiceLoyaltyCard() {
        final Bundle data = new Bundle();
        prepareCurrentOrderToPass(data);
        finishWithResult(Activity.RESULT_OK, "action_activity_loyalty_card", data);
    }

    /**
     * Both tasks are unsubscribed before teardown so their results no longer reach this activity;
     * the fragment references are then cleared.
     */
    @Override
    public void onDestroy() {
        if (clientsTask != null) {
            clientsTask.unsubscribe();
        }
        if (depositsTask != null) {
            depositsTask.unsubscribe();
        }
        super.onDestroy();
        unregisterReceiver(orderReceiver);

        this.detailsFragment = null;
        this.invoiceFragment = null;
        this.deliveryFragment = null;
        this.cateringFragment = null;
        this.depositFragment = null;
        this.preorderFragment = null;
        this.takeoutFragment = null;
        this.carFragment = null;
    }

    /**
     * If the last focused input has lost focus, focus is put back on it and the key is passed to
     * it; false is returned when that input does not handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // forward key presses to the last focused input
        if (focusedViewId != -1) {
            View focusedView = findViewById(focusedViewId);
            if (focusedView != null && !focusedView.hasFocus()) {
                focusedView.requestFocus();
                if (!focusedView.onKeyDown(keyCode, event)) {
                    return false;
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs a NIP that passes checkNipCorrectness. The button stays disabled until one of the four
     * NIP callbacks re-enables it.
     */
    @OnClick(R.id.button_nip_number_get)
    public void onNipNumberClick() {
        if (editNewClientNip.getText() == null || editNewClientNip.getText().length() <= 0
                || !PBLUtils.checkNipCorrectness(editNewClientNip.getText().toString())) {
            this.showToast(R.string.bistro_error_wrong_nip, 2);
            return;
        }
        buttonGetNipNumber.setEnabled(false);
        // With no client being edited, a new one is created so the lookup task has a client to
        // work on; saving later reuses it.
        if (editedClient == null) {
            editedClient = new Client();
            editedClient.setId(UUID.randomUUID());
            editedClient.setLocation(getApp().getCurrentLocation());
        }
        editedClient.setNip(editNewClientNip.getText().toString());
        new NipNumberGetTask(editedClient).subscribe(this);
    }

    @Override
    public void onNipNumberExpired(String dateExpired) {
        // Every NIP callback checks isDestroyed first, because the lookup may finish after the
        // activity is gone.
        if (!isDestroyed()) {
            this.showToast(this.getString(R.string.client_nip_number_expired, dateExpired), 2);
            buttonGetNipNumber.setEnabled(true);
        }
    }

    @Override
    public void onNipNumberFetched(Client nipClient) {
        if (!isDestroyed()) {
            // Only the name and address fields are taken from the lookup result; phone, email and
            // note keep what was typed.
            editNewClientName.setText(nipClient.getName());
            editNewClientStreet.setText(nipClient.getStreet());
            editNewClientCity.setText(nipClient.getCity());
            editNewClientPostCode.setText(nipClient.getPostCode());
            editNewClientStreet.setText(nipClient.getStreet());
            editNewClientApartment.setText(nipClient.getApartamentNumber());
            editNewClientBuilding.setText(nipClient.getBuildingNumber());
            buttonGetNipNumber.setEnabled(true);
        }
    }

    @Override
    public void onNipNumberError() {
        if (!isDestroyed()) {
            this.showToast(R.string.client_nip_number_unknown, 2);
            buttonGetNipNumber.setEnabled(true);
        }
    }

    @Override
    public void onNipNumberException() {
        if (!isDestroyed()) {
            this.showToast(R.string.setting_info_network_error, 2);
            buttonGetNipNumber.setEnabled(true);
        }
    }

    /**
     * Acts only while the invoice fragment has a running task. It copies the service flag, the
     * email choice and the number from the response, and warns when the chosen invoice client
     * fails validation.
     */
    @Override
    public void onReceivedInvoiceNumberListener(final PaymentMethod paymentMethod, final Order order, final double orderTotalAmount, final double price,
                                                final GetInvoiceNumberTaskResponse response, final Invoice invoice, final PaymentTerminalInfo paymentTerminalInfo) {
        if (invoiceFragment != null && invoiceFragment.getTask() != null) {
            PBLDisplayUtils.unlockOrientation(this);
            if (response != null) {
                if (response.invoice != null) {
                    invoiceFragment.getCheckboxGastronomicService().setChecked(response.invoice.isGastronomicService());
                    invoiceFragment.getCheckboxSendEmail().setChecked(response.invoice.getClientEmail() != null);
                }
                if (response.invoiceNumber != null) {
                    invoiceFragment.getTextInvoiceNumber().setText(response.invoiceNumber);
                }
            } else {
                this.showToast(R.string.cant_get_invoice_number, 2);
            }
            ClientsBasicInterface invoiceClient = getSelectedClientInvoice();
            if (invoiceClient != null && !PBLUtils.validateInvoiceClient(invoiceClient)) {
                this.showToast(R.string.client_invoice_choose_client, 2);
            }
        }
    }

    /**
     * Soft delete: the client is first removed from every role, then marked inactive with the
     * deleting cashier and time and persisted; the order is saved and the first page reloaded.
     */
    public void onRemoveClientConfirmed(final User cashier) {
        // deselect.
        this.deselectClientFromAll(clientsAdapter.getClientToRemove());

        final Date updatedAt = PBLDateUtils.getDate();
        clientsAdapter.getClientToRemove().setActive(false);
        clientsAdapter.getClientToRemove().setUpdatedAt(updatedAt);
        clientsAdapter.getClientToRemove().setDeletedByUser(cashier);
        clientsAdapter.getClientToRemove().persistWithTime(updatedAt);
        clientsAdapter.setClientToRemove(null);
        this.saveChangesOnOrder();
        if (settlingDeposit) {
            reloadDeposits(true);
        } else {
            reloadClients(true);
        }
    }

    /**
     * Clears every role held by the given client; the client must not be null because equals is
     * called on it.
     */
    public void deselectClientFromAll(final Client client) {
        if (client.equals(selectedClient)) {
            selectedClient = null;
        }
        if (client.equals(recipientClient)) {
            recipientClient = null;
        }
        if (client.equals(invoiceClient)) {
            invoiceClient = null;
        }
        if (client.equals(cateringClient)) {
            cateringClient = null;
        }
        if (client.equals(preorderClient)) {
            preorderClient = null;
        }
        if (client.equals(takeoutClient)) {
            takeoutClient = null;
        }
    }

    /**
     * Reads the order back from the passable-bean key carried in the result intent and starts the
     * takeover.
     */
    @Override
    public void takeoverOrder(Intent data) {
        if (data == null) {
            return;
        }
        final Order takenOrder = this.getApp().getPassableOrder(data.getStringExtra("bundle_order_id"));
        this.onTakeoverOrder(takenOrder);
    }

    public void onTakeoverOrder(Order order) {
        this.showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        this.takeoverOrder(order);
    }

    /**
     * Refuses while an earlier full-order request is still running. The action_takeover_snapshot
     * flag travels with the request so onGetSafeFullOrder knows the result belongs to a takeover.
     */
    public void takeoverOrder(Order order) {
        if (this.getGetSafeFullOrderTask() != null && !this.getGetSafeFullOrderTask().isFinished()) {
            this.showToast(R.string.takeover_order_taking_over_failure, 2);
            return;
        }
        final Bundle data = new Bundle();
        data.putBoolean("action_takeover_snapshot", true);
        this.setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), data));
        this.showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        this.getGetSafeFullOrderTask().subscribe(this);
    }

    /**
     * Only a takeover result with an order is acted on: the order is taken over for the cashier,
     * sent as TAKEOVER and returned as a snapshot. The loading dialog is hidden in every case.
     */
    @Override
    public void onGetSafeFullOrder(Order order, Bundle extras) {
        if (order != null && extras != null && extras.containsKey("action_takeover_snapshot")) {
            PBLDbUtils.takeoverOrder(cashier, order, true, getApp());
            sendOrderThread(order, SendOrderType.TAKEOVER, PBLDateUtils.getDate());
            this.finishWithResultOk(true, order);
        }
        this.hideLoadingDialog();
    }

    /**
     * After saving, orderTarget follows the order's new target so the next save falls back to it.
     */
    public void saveChangesOnOrder() {
        saveChangesOnOrderForClients(this.getApp(), this.getCurrentOrder(),
                selectedClient, recipientClient, invoiceClient, cateringClient,
                preorderClient, takeoutClient, orderTarget);
        orderTarget = this.getCurrentOrder().getTarget();
    }

    /**
     * Writes all six roles to the order through addOrderClient, then derives the target from them.
     * Recipient wins over catering, catering over preorder and preorder over takeout. With none
     * set, a delivery or catering order becomes without_table and any other order gets orderTarget
     * back.
     */
    public static void saveChangesOnOrderForClients(final GalmelorApplication application,
                                              final Order order,
                                              final Client client,
                                              final Client recipientClient,
                                              final Client invoiceClient,
                                              final Client cateringClient,
                                              final Client preorderClient,
                                              final Client takeoutClient,
                                              final Target orderTarget) {
        PBLDbUtils.addOrderClient(order, client, OrderClient.OrderClientType.client, application);
        PBLDbUtils.addOrderClient(order, recipientClient, OrderClient.OrderClientType.recipient, application);
        PBLDbUtils.addOrderClient(order, invoiceClient, OrderClient.OrderClientType.invoice, application);
        PBLDbUtils.addOrderClient(order, cateringClient, OrderClient.OrderClientType.catering, application);
        PBLDbUtils.addOrderClient(order, preorderClient, OrderClient.OrderClientType.preorder, application);
        PBLDbUtils.addOrderClient(order, takeoutClient, OrderClient.OrderClientType.takeout, application);
        Order.updateOrderUpdatedAtDate(order);
        if (recipientClient != null) {
            order.setTarget(Target.delivery);
        } else if (cateringClient != null) {
            order.setTarget(Target.catering);
        } else if (preorderClient != null) {
            order.setTarget(Target.preorder);
        } else if (takeoutClient != null) {
            order.setTarget(Target.takeout);
        } else {
            // Example: an order whose recipient was just cleared still has target delivery here,
            // so it becomes without_table instead of keeping the delivery target.
            if (order.getTarget().equals(Target.delivery) || order.getTarget().equals(Target.catering)) {
                order.setTarget(Target.without_table);
            } else {
                order.setTarget(orderTarget);
            }
        }
    }

    /**
     * DatePicker months are zero-based like Calendar's, so they pass straight through; the time of
     * day stays at the current time.
     */
    public Calendar getDatePickerCalendar() {
        final Calendar dueDate = Calendar.getInstance();
        final int day = datePicker.getDayOfMonth();
        final int month = datePicker.getMonth();
        final int year = datePicker.getYear();
        dueDate.set(year, month, day);
        return dueDate;
    }

    /**
     * Returns null when there is no filter, which the loaders receive as their filter argument.
     */
    public Bundle getFilterBundle() {
        if (filterText == null) {
            return null;
        }
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FILTER, filterText);
        return bundle;
    }

    /**
     * Non-null text stores the filter and reloads from the first page. A null text with
     * isFilterMenuSelected clears the field with the watcher removed, so the clearing does not
     * start a second reload, then reloads once.
     */
    public void menuFilterChanged(final String text, final boolean isFilterMenuSelected) {
        if (text != null) {
            this.filterText = text;
            if (settlingDeposit) {
                reloadDeposits(true);
            } else {
                reloadClients(true);
            }
        } else if (isFilterMenuSelected) {
            filterText = null;
            editFilterClient.removeTextChangedListener(this.filterWatcher);
            editFilterClient.setText("");
            editFilterClient.addTextChangedListener(this.filterWatcher);
            if (settlingDeposit) {
                reloadDeposits(true);
            } else {
                reloadClients(true);
            }
        }
    }

    /**
     * Prepares the editor and then always shows it with its rows arranged for the current tab.
     */
    public void newOrEditClientEditor(ClientEditorType clientEditorType, Client clientSelectedToEdit) {
        switch (clientEditorType) {
            case ADD_NEW: {
                if (this.editFilterClient.getText() != null) {
                    final String filterText = this.editFilterClient.getText().toString();
                    final Pattern pattern = Pattern.compile("\\d+");
                    final Matcher matcher = pattern.matcher(filterText);
                    // ADD_NEW sorts the current search text into one field. A 10-character text
                    // accepted by checkNipCorrectness goes to NIP. Any other all-digit text goes
                    // to phone. Other text goes to street on tabs 1 and 4 and to name elsewhere.
                    // Example: "5551234" becomes the phone.
                    if (!filterText.equals("")) {
                        if (filterText.length() == 10 && PBLUtils.checkNipCorrectness(filterText)) {
                            editNewClientNip.setText(filterText);
                            editNewClientName.setText("");
                            editNewClientPhone.setText("");
                            editNewClientStreet.setText("");
                            editNewClientBuilding.setText("");
                            editNewClientFloor.setText("");
                            editNewClientApartment.setText("");
                        } else if (matcher.matches()) {
                            editNewClientPhone.setText(filterText);
                            editNewClientNip.setText("");
                            editNewClientName.setText("");
                            editNewClientStreet.setText("");
                            editNewClientBuilding.setText("");
                            editNewClientFloor.setText("");
                            editNewClientApartment.setText("");
                        } else {
                            if (tabHost.getCurrentTab() == 1 || tabHost.getCurrentTab() == 4) {
                                editNewClientName.setText("");
                                editNewClientPhone.setText("");
                                editNewClientNip.setText("");
                                editNewClientStreet.setText(filterText);
                                editNewClientBuilding.setText("");
                                editNewClientFloor.setText("");
                                editNewClientApartment.setText("");
                            } else {
                                editNewClientName.setText(filterText);
                                editNewClientPhone.setText("");
                                editNewClientNip.setText("");
                                editNewClientStreet.setText("");
                                editNewClientBuilding.setText("");
                                editNewClientFloor.setText("");
                                editNewClientApartment.setText("");
                            }
                        }
                    } else {
                        editNewClientPhone.setText("");
                        editNewClientName.setText("");
                        editNewClientNip.setText("");
                        editNewClientStreet.setText("");
                        editNewClientBuilding.setText("");
                        editNewClientFloor.setText("");
                        editNewClientApartment.setText("");
                    }
                    editNewClientEmail.setText("");
                    // On delivery and catering tabs the city is prefilled from the location when
                    // it has one.
                    if ((this.tabHost.getCurrentTab() == 1 || this.tabHost.getCurrentTab() == 4)
                            && this.getApp().getCurrentLocation() != null
                            && this.getApp().getCurrentLocation().hasCity()) {
                        editNewClientCity.setText(this.getApp().getCurrentLocation().getCity());
                    } else {
                        editNewClientCity.setText("");
                    }
                    editNewClientPostCode.setText("");
                    editNewClientNote.setText("");
                    editCarName.setText("");
                    editCarNumber.setText("");
                    editNewClientBuilding.setText("");
                    editNewClientFloor.setText("");
                    editNewClientApartment.setText("");
                }
                break;
            }
            case EDIT: {
                // EDIT copies every field, with nulls shown as empty text, and preselects the
                // client's group; a null client leaves the fields as they were.
                if (clientSelectedToEdit != null) {
                    editedClient = clientSelectedToEdit;
                    editNewClientName.setText(clientSelectedToEdit.getName() == null ? "" : clientSelectedToEdit.getName());
                    editNewClientPhone.setText(clientSelectedToEdit.getPhone() == null ? "" : clientSelectedToEdit.getPhone());
                    editNewClientNip.setText(clientSelectedToEdit.getNip() == null ? "" : clientSelectedToEdit.getNip());
                    editNewClientEmail.setText(clientSelectedToEdit.getEmail() == null ? "" : clientSelectedToEdit.getEmail());
                    editNewClientStreet.setText(clientSelectedToEdit.getStreet() == null ? "" : clientSelectedToEdit.getStreet());
                    editNewClientCity.setText(clientSelectedToEdit.getCity() == null ? "" : clientSelectedToEdit.getCity());
                    editNewClientPostCode.setText(clientSelectedToEdit.getPostCode() == null ? "" : clientSelectedToEdit.getPostCode());
                    editNewClientNote.setText(clientSelectedToEdit.getNote() == null ? "" : clientSelectedToEdit.getNote());
                    editCarName.setText(clientSelectedToEdit.getCarName() == null ? "" : clientSelectedToEdit.getCarName());
                    editCarNumber.setText(clientSelectedToEdit.getCarNumber() == null ? "" : clientSelectedToEdit.getCarNumber());
                    editNewClientBuilding.setText(clientSelectedToEdit.getBuildingNumber() == null ? "" : clientSelectedToEdit.getBuildingNumber());
                    editNewClientFloor.setText(clientSelectedToEdit.getFloorNumber() == null ? "" : clientSelectedToEdit.getFloorNumber());
                    editNewClientApartment.setText(clientSelectedToEdit.getApartamentNumber() == null ? "" : clientSelectedToEdit.getApartamentNumber());

                    for (int i = 0; i < this.clientGroups.size(); i++) {
                        if (clientGroups.get(i).equals(clientSelectedToEdit.getClientGroup())) {
                            clientGroupSpinner.setSelection(i);
                            selectedGroup = (ClientGroup) clientGroups.get(i);
                            break;
                        }
                    }
                }
                break;
            }
        }
        flipper.setDisplayedChild(1);
        arrangeEditLayout();
    }

    /**
     * Attaches the editor watchers and buttons, builds tabs 0 to 6 in a fixed order that the
     * numeric tab checks throughout the class rely on, hides the tabs of disabled modules and
     * starts the date picker.
     */
    public void setViewFlipperViews() {
        findViewById(R.id.button_client_cancel).setOnClickListener(clickListener);
        editNewClientName.addTextChangedListener(newClientWatcher);
        editNewClientPhone.addTextChangedListener(newClientWatcher);
        // The NIP field has its own watcher; the other watched fields share newClientWatcher.
        editNewClientNip.addTextChangedListener(nipWatcher);
        editNewClientStreet.addTextChangedListener(newClientWatcher);
        editCarName.addTextChangedListener(newClientWatcher);
        editCarNumber.addTextChangedListener(newClientWatcher);
        buttonAddNewClient.setOnClickListener(clickListener);

        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        tabHost.getTabWidget().setDividerDrawable(null);
        this.addClientTab(getString(R.string.client_client), R.drawable.client_grey, ClientDetailsFragment.class);
        this.addClientTab(getString(R.string.client_delivery), R.drawable.delivery_grey, ClientDeliveryFragment.class);
        // depositMode is read while tabs are built; onActivityCreated assigns it before this call.
        this.addClientTab(depositMode ? String.format("%s-%s", getString(R.string.client_invoice), getString(R.string.order_history_deposit)) : getString(R.string.client_invoice), R.drawable.invoice_grey, ClientInvoiceFragment.class);
        this.addClientTab(getString(R.string.client_car), R.drawable.car_gray, ClientCarFragment.class);
        this.addClientTab(getString(R.string.client_catering), R.drawable.catering_grey, ClientCateringFragment.class);
        this.addClientTab(getString(R.string.client_preorder), R.drawable.button_custom_gray_preorder, ClientPreorderFragment.class);
        this.addClientTab(getString(R.string.client_takeout), R.drawable.button_custom_gray_takeout, ClientTakeoutFragment.class);

        // Tab 1 (delivery), tab 2 (invoice) and tab 3 (car) are hidden when their modules are
        // disabled for the location; hidden tabs keep their indices.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement,
                getApp().getCurrentLocation())) {
            tabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
        }

        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices,
                getApp().getCurrentLocation())) {
            tabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
        }

        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.car,
                getApp().getCurrentLocation())) {
            tabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
        } else {
            tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
        }


        // The picker starts from the date returned by PBClientDetailsUtils.setInvoiceData for the
        // invoice fragment, and each change updates paymentDateInfo.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(PBClientDetailsUtils.setInvoiceData(this, invoiceFragment));
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        findViewById(R.id.date_pick_set).setOnClickListener(clickListener);
        findViewById(R.id.date_pick_cancel).setOnClickListener(clickListener);
        findViewById(R.id.location_cancel).setOnClickListener(clickListener);
        findViewById(R.id.location_set).setOnClickListener(clickListener);
        paymentDateInfo = (TextView) findViewById(R.id.payment_date_info);
        DatePicker.OnDateChangedListener listener = (view, selectedYear, monthOfYear, dayOfMonth) -> updateDateLabel(view, selectedYear, monthOfYear, dayOfMonth);
        datePicker.init(year, month, day, listener);
    }

    /**
     * One listener serves the buttons of every flipper child and of the fragments that obtain it
     * through getOnClickListener.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_new_client: {
                    // Clearing editedClient first makes the save create a new client.
                    editedClient = null;
                    newOrEditClientEditor(ClientEditorType.ADD_NEW, null);
                    break;
                }
                case R.id.button_client_cancel: {
                    ClientsPopupActivity.this.flipper.setDisplayedChild(0);
                    break;
                }
                case R.id.button_add_new_client: {
                    // A new client gets a random UUID and the current location before any field is
                    // copied.
                    if (editedClient == null) {
                        editedClient = new Client();
                        editedClient.setId(UUID.randomUUID());
                        editedClient.setLocation(getApp().getCurrentLocation());
                    }
                    // At least one of name, street, phone or NIP must be filled in, otherwise only
                    // a toast is shown.
                    if (!editNewClientName.getEditableText().toString().equals("")
                            || !editNewClientStreet.getEditableText().toString().equals("")
                            || !editNewClientPhone.getEditableText().toString().equals("")
                            || !editNewClientNip.getEditableText().toString().equals("")) {

                        // Save client data added by user
                        editedClient.setClientGroup(selectedGroup);

                        editedClient.setName(editNewClientName.getEditableText().toString());
                        editedClient.setEmail(editNewClientEmail.getEditableText().toString());
                        editedClient.setPhone(editNewClientPhone.getEditableText().toString());
                        editedClient.setApartamentNumber(editNewClientApartment.getEditableText().toString());
                        editedClient.setBuildingNumber(editNewClientBuilding.getEditableText().toString());
                        editedClient.setFloorNumber(editNewClientFloor.getEditableText().toString());

                        // An invalid NIP stops the save with the editor still open; the fields
                        // copied so far stay on editedClient but are not persisted.
                        if (!editNewClientNip.getEditableText().toString().equals("")) {
                            boolean nipNumberCorrect = PBLUtils.checkNipCorrectness(editNewClientNip.getEditableText().toString());
                            if (!nipNumberCorrect) {
                                showToast(R.string.bistro_error_wrong_nip, 2);
                                return;
                            }
                            editedClient.setNip(editNewClientNip.getEditableText().toString());
                        } else {
                            editedClient.setNip("");
                        }

                        editedClient.setStreet(editNewClientStreet.getEditableText().toString());
                        editedClient.setCity(editNewClientCity.getEditableText().toString());
                        editedClient.setPostCode(editNewClientPostCode.getEditableText().toString());
                        editedClient.setNote(editNewClientNote.getEditableText().toString());

                        editedClient.setCarName(editCarName.getEditableText().toString());
                        editedClient.setCarNumber(editCarNumber.getEditableText().toString());

                        editedClient.setFloorNumber(editNewClientFloor.getEditableText().toString());
                        editedClient.setBuildingNumber(editNewClientBuilding.getEditableText().toString());
                        editedClient.setApartamentNumber(editNewClientApartment.getEditableText().toString());

                        editedClient.persistWithTime(PBLDateUtils.getDate());
                        // Geocoding starts only on tabs 1 and 4; when it succeeds it opens the map
                        // with the new marker.
                        geocodeClientAddress(editedClient, true);
                        // The saved client takes the role of the visible tab with the same
                        // exclusions as selectClientAt; tab 2 goes through selectInvoiceClient so
                        // validation and the unlock still apply.
                        switch (tabHost.getCurrentTab()) {
                            case 0: {
                                selectedClient = editedClient;
                                notifyDetailsFragment(selectedClient);
                                notifyCarFragment(selectedClient);
                                break;
                            }
                            case 1: {
                                recipientClient = editedClient;
                                notifyDeliveryFragment(recipientClient);
                                cateringClient = null;
                                notifyCateringFragment(null);
                                preorderClient = null;
                                notifyPreorderFragment(null);
                                takeoutClient = null;
                                notifyTakeoutFragment(null);
                                break;
                            }
                            case 2: {
                                selectInvoiceClient(editedClient);
                                break;
                            }
                            case 3: {
                                selectedClient = editedClient;
                                notifyCarFragment(selectedClient);
                                notifyDetailsFragment(selectedClient);
                                break;
                            }
                            case 4: {
                                cateringClient = editedClient;
                                notifyCateringFragment(cateringClient);
                                recipientClient = null;
                                notifyDeliveryFragment(null);
                                preorderClient = null;
                                notifyPreorderFragment(null);
                                takeoutClient = null;
                                notifyTakeoutFragment(null);
                                break;
                            }
                            case 5: {
                                preorderClient = editedClient;
                                notifyPreorderFragment(preorderClient);
                                recipientClient = null;
                                notifyDeliveryFragment(null);
                                cateringClient = null;
                                notifyCateringFragment(null);
                                takeoutClient = null;
                                notifyTakeoutFragment(null);
                                break;
                            }
                            case 6: {
                                takeoutClient = editedClient;
                                notifyTakeoutFragment(takeoutClient);
                                recipientClient = null;
                                notifyDeliveryFragment(null);
                                cateringClient = null;
                                notifyCateringFragment(null);
                                preorderClient = null;
                                notifyPreorderFragment(null);
                                break;
                            }
                            case 7: {
                                selectedClient = editedClient;
                                notifyDepositFragment(selectedClient);
                                break;
                            }
                        }

                        editedClient = null;
                        ClientsPopupActivity.this.flipper.setDisplayedChild(0);

                        //clean messed fields:
                        editNewClientName.setText("");
                        editNewClientPhone.setText("");
                        editNewClientNip.setText("");
                        editNewClientEmail.setText("");
                        editNewClientStreet.setText("");
                        editNewClientCity.setText("");
                        editNewClientFloor.setText("");
                        editNewClientApartment.setText("");
                        editNewClientBuilding.setText("");
                        editNewClientPostCode.setText("");
                        editNewClientNote.setText("");

                        // Skipped when an invoice client was set on tab 2, because
                        // selectInvoiceClient has already saved or leaves saving to the unlock
                        // callback.
                        if (tabHost.getCurrentTab() != 2 || invoiceClient == null) {
                            saveChangesOnOrder();
                        }
                        reloadClients(true);
                    } else {
                        showToast(R.string.bistro_toast_clients_edit_input, 2);
                    }
                    break;
                }
                case R.id.set_location: {
                    // Shows the map and places the marker for the client of the visible tab.
                    ClientsPopupActivity.this.flipper.setDisplayedChild(3);
                    onMapReady();
                    break;
                }
                case R.id.location_set: {
                    // Confirms the marker position for the visible tab's client; without a marker
                    // only a toast is shown. Either way the list is shown again.
                    if (mapMarker != null) {
                        GeoPoint position = mapMarker.getPosition();
                        saveClientCoordinates(position.getLatitude(), position.getLongitude());
                        mapMarker.remove(mMap);
                        mapMarker = null;
                    } else {
                        showToast(R.string.payment_terminal_cancelled, 2);
                    }
                    ClientsPopupActivity.this.flipper.setDisplayedChild(0);
                    break;
                }
                case R.id.location_cancel: {
                    // Cancelling discards the marker without saving coordinates.
                    if (mapMarker != null) {
                        mapMarker.remove(mMap);
                        mapMarker = null;
                    }
                    ClientsPopupActivity.this.flipper.setDisplayedChild(0);
                    break;
                }
                case R.id.clients_remove_client: {
                    // Removes only the current tab's role from the order, not the client itself,
                    // then refreshes and saves.
                    deselectClient();

                    // Refresh UI
                    final Parcelable state = clientsList.onSaveInstanceState();
                    clientsAdapter.notifyDataSetChanged();
                    clientsList.closeOpenedItems();
                    clientsList.onRestoreInstanceState(state);
                    saveChangesOnOrder();
                    break;
                }
                case R.id.client_date_pick: {
                    flipper.setDisplayedChild(2);
                    break;
                }
                case R.id.date_pick_set: {
                    // The chosen date becomes the invoice date when the invoice fragment exists.
                    final Calendar dueDate = getDatePickerCalendar();
                    if (invoiceFragment != null) {
                        invoiceFragment.setInvoiceDate(dueDate.getTime());
                    }
                    flipper.setDisplayedChild(0);
                    break;
                }
                case R.id.date_pick_cancel: {
                    flipper.setDisplayedChild(0);
                    break;
                }
                case R.id.client_monthly_order_total: // fall into
                case R.id.client_monthly_order_count: {
                    // Opens the client's order history in SettingsActivity unless that activity is
                    // already in the application's pool.
                    if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
                        final Intent intent = new Intent(ClientsPopupActivity.this, SettingsActivity.class);
                        if (selectedClient != null) {
                            prepareBeanToPass(intent, selectedClient,
                                    TAG_FRAGMENT_SETTINGS_ORDER_HISTORY_CLIENTS,
                                    PBLCommunicationUtils.getPassBetweenActivitiesKey(selectedClient.getId(),
                                            getClass().getSimpleName()));
                        }
                        intent.putExtra(TAG_FRAGMENT_ORDER_HISTORY_MAIN, true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("bundle_activity", getClass().getSimpleName());
                        prepareCurrentOrderToPass(intent);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                    break;
                }
                case R.id.button_clear_client_filter: {
                    menuFilterChanged(null, true);
                    break;
                }
                case R.id.calc_delivery:
                    // A delivery cost request needs an order without a delivery item and a
                    // recipient with both coordinates; the result arrives in the onDeliveryCost
                    // callbacks.
                    if (getCurrentOrder().hasDeliveryItem()) {
                        showToast(getString(R.string.delivery_item_already_added), 2);
                        return;
                    }
                    if (recipientClient == null || recipientClient.getLatitude() == null
                            || recipientClient.getLongitude() == null) {
                        showToast(getString(R.string.delivery_item_no_data), 2);
                        return;
                    }
                    new DeliveryCostRequestTask(recipientClient.getLatitude(),
                            recipientClient.getLongitude(), getCurrentOrder().getGrossPriceTotal(), getApp()).subscribe(ClientsPopupActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts the order into the bundle under bundle_order_id; a null order adds nothing.
     */
    public void prepareOrderToPass(final Bundle data, final Order order) {
        if (order != null) {
            prepareBeanToPass(data, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
                            OpenOrdersActivity.class.getSimpleName()));
        }
    }

    @Override
    public void onDeviceResult(String device, Intent intent) {
    }

    /**
     * Chooses whether newOrEditClientEditor clears the editor for a new client or fills it from an
     * existing one.
     */
    public enum ClientEditorType {
        ADD_NEW,
        EDIT
    }

    /**
     * Formats the picked date with the device locale for the label.
     */
    public final void updateDateLabel(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        paymentDateInfo.setText(PBLDateUtils.getLocaleDateWithYear(dayOfMonth, monthOfYear, year, this.getResources()));
    }

    /**
     * For online-source clients these getters return the order's stored OrderClient instead of the
     * Client bean; otherwise they return the bean itself, which may be null.
     */
    public ClientsBasicInterface getSelectedClientRecipient() {
        if (recipientClient != null && recipientClient.isOnlineSource()) {
            return this.getCurrentOrder().getOrderRecipient();
        }
        return recipientClient;
    }

    public ClientsBasicInterface getSelectedClientInvoice() {
        if (invoiceClient != null && invoiceClient.isOnlineSource()) {
            return this.getCurrentOrder().getOrderInvoice();
        }
        return invoiceClient;
    }

    public ClientsBasicInterface getSelectedClientCatering() {
        if (cateringClient != null && cateringClient.isOnlineSource()) {
            return this.getCurrentOrder().getOrderCatering();
        }
        return cateringClient;
    }

    public ClientsBasicInterface getSelectedClientPreorder() {
        if (preorderClient != null && preorderClient.isOnlineSource()) {
            return this.getCurrentOrder().getOrderPreorder();
        }
        return preorderClient;
    }

    public ClientsBasicInterface getSelectedClientTakeout() {
        if (takeoutClient != null && takeoutClient.isOnlineSource()) {
            return this.getCurrentOrder().getOrderTakeout();
        }
        return takeoutClient;
    }

    public TabHost getTabHost() {
        return tabHost;
    }

    /**
     * Setting the text fires filterWatcher, which reloads the list for that number.
     */
    public void searchClients(final String phoneNumber) {
        this.editFilterClient.setText(phoneNumber);
    }

    /**
     * Validation failures clear the invoice role and its fragment. A valid client is kept; when
     * permission is needed the pattern screen opens and the editor is cleared while the result is
     * pending, otherwise the fragment, list and order are updated at once.
     */
    public void selectInvoiceClient(final Client client) {
        if (!PBLUtils.validateInvoiceClient(client)) {
            // case 1: the client is empty or wrong
            this.invoiceClient = null;
            this.notifyInvoiceFragment(null);
            this.showToast(R.string.client_invoice_data_incomplete, 2);
            return;
        }

        if (!PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation()))) {
            // case 2: the client is valid but invoice settings are wrong
            this.invoiceClient = null;
            this.notifyInvoiceFragment(null);
            this.showToast(R.string.client_location_data_incomplete, 2);
            return;
        }

        this.invoiceClient = client;
        if (shouldAskForPermission("print_invoice", "Order",
                this.getCurrentOrder().getTransactionId())) {
            final Intent unlockIntent = LockPatternActivity.getOpeningIntent(this,
                    getString(R.string.pattern_operation_print_invoice),
                    null,
                    "print_invoice",
                    "Order",
                    this.getCurrentOrder().getTransactionId());
            if (this.getCurrentOrder() != null) {
                this.prepareBeanToPass(unlockIntent, this.getCurrentOrder(), "bundle_order_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(this.getCurrentOrder().getId(), ClientsPopupActivity.class.getSimpleName()));
            }
            // Success is handled by onInvoicePrintAuthorized; an aborted unlock clears
            // invoiceClient.
            openActivityForResult(unlockIntent, LockPatternActivity.class,
                    intent -> onInvoicePrintAuthorized(intent),
                    intent -> onInvoiceAuthAborted(intent));

            // clear entire form
            this.editNewClientName.setText("");
            this.editNewClientPhone.setText("");
            this.editNewClientNip.setText("");
            this.editNewClientEmail.setText("");
            this.editNewClientStreet.setText("");
            this.editNewClientFloor.setText("");
            this.editNewClientApartment.setText("");
            this.editNewClientBuilding.setText("");
            this.editNewClientCity.setText("");
            this.editNewClientPostCode.setText("");
            this.editNewClientNote.setText("");

            this.reloadClients(true);
            this.flipper.setDisplayedChild(0);
        } else {
            this.notifyInvoiceFragment(invoiceClient);
            final Parcelable state = clientsList.onSaveInstanceState();
            clientsAdapter.notifyDataSetChanged();
            clientsList.closeOpenedItems();
            clientsList.onRestoreInstanceState(state);
            this.saveChangesOnOrder();
        }
    }

    /**
     * Places the marker for the visible tab's client, using tab 0 for details, tab 1 for recipient
     * and the catering client on any other tab. Clients without coordinates but with city and
     * street are geocoded instead.
     */
    public void onMapReady() {
        if (mapMarker != null) {
            mapMarker.remove(mMap);
        }
        if (this.tabHost.getCurrentTab() == 0) {
            if (this.selectedClient != null) {
                if (this.selectedClient.getLongitude() != null && this.selectedClient.getLatitude() != null) {
                    this.placeClientMarker(this.selectedClient);
                } else if (this.selectedClient.getCity() != null
                        && this.selectedClient.getStreet() != null) {
                    this.geocodeClientAddress(this.selectedClient, false);
                }
            }
        } else if (this.tabHost.getCurrentTab() == 1) {
            if (this.recipientClient != null) {
                if (this.recipientClient.getLongitude() != null && this.recipientClient.getLatitude() != null) {
                    this.placeClientMarker(this.recipientClient);
                } else if (this.recipientClient.getCity() != null
                        && this.recipientClient.getStreet() != null) {
                    this.geocodeClientAddress(this.recipientClient, false);
                }
            }
        } else {
            if (this.cateringClient != null) {
                if (this.cateringClient.getLongitude() != null && this.cateringClient.getLatitude() != null) {
                    this.placeClientMarker(this.cateringClient);
                } else if (this.cateringClient.getCity() != null
                        && this.cateringClient.getStreet() != null) {
                    this.geocodeClientAddress(this.cateringClient, false);
                }
            }
        }
    }

    /**
     * Only tabs 1 and 4 start a lookup; on other tabs, or without city and street, the call does
     * nothing.
     */
    public final void geocodeClientAddress(final Client client, final boolean showResult) {
        if (client == null || !client.hasCity() || !client.hasStreet()) {
            return;
        }

        if (this.tabHost.getCurrentTab() == 1 || this.tabHost.getCurrentTab() == 4) {
            final CoordinatesTask coordinatesTask = new CoordinatesTask(getApp(), client.getBuildingNumber(), client.getStreet(), client.getPostCode(), client.getCity());
            coordinatesTask.subscribe(new OnCoordinatesPulled() {
                @Override
                public void onCoordinatesPulled(double lat, double lon) {
                    client.setLatitude(lat);
                    client.setLongitude(lon);
                    client.persistWithTime(PBLDateUtils.getDate());
                    if (showResult) {
                        showToast(R.string.settings_map_saved_geo_coded, 0);
                        flipper.setDisplayedChild(3);
                    }
                    placeClientMarker(client);
                    saveClientCoordinates(lat, lon);
                }

                @Override
                public void onCoordinatesError(String errorMessage) {
                    showToast(R.string.settings_map_saved_geo_coded_failed, 2);
                    flipper.setDisplayedChild(3);
                }

                @Override
                public void onCoordinatesNotFound() {
                    showToast(R.string.settings_map_saved_geo_coded_failed, 2);
                    flipper.setDisplayedChild(3);
                }
            });
        }
    }

    /**
     * Registers a fragment on the update lists of the delivery, preorder, takeout and catering
     * fragments, skipping the one of its own type; removeListeners undoes it with the same rule.
     */
    public void addListeners(final AbstractClientFragment addedListener) {
        if (this.deliveryFragment != null && !(addedListener instanceof ClientDeliveryFragment)) {
            this.deliveryFragment.getOnDeliveryCateringUpdateListenerList().add(addedListener);
        }
        if (this.preorderFragment != null && !(addedListener instanceof ClientPreorderFragment)) {
            this.preorderFragment.getOnDeliveryCateringUpdateListenerList().add(addedListener);
        }
        if (this.takeoutFragment != null && !(addedListener instanceof ClientTakeoutFragment)) {
            this.takeoutFragment.getOnDeliveryCateringUpdateListenerList().add(addedListener);
        }
        if (this.cateringFragment != null && !(addedListener instanceof ClientCateringFragment)) {
            this.cateringFragment.getOnDeliveryCateringUpdateListenerList().add(addedListener);
        }
    }

    public boolean isDeposit() {
        return depositMode;
    }

    /**
     * When assigning a card needs permission, the card goes to the pattern screen and
     * onLoyaltyCardPicked applies it; otherwise it is applied with the stored cashier.
     */
    public void assignLoyaltyCardToOrder(final LoyaltyCard loyaltyCard) {
        if (loyaltyCard == null) {
            return;
        }

        if (shouldAskForPermission("assign_loyalty_card",
                "Order", loyaltyCard.getNumberTrimmedToDisplay())) {
            final Intent unlockIntent = LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(),
                    getString(R.string.pattern_operation_assign_loyalty_card_to_order_from_clients), null,
                    "assign_loyalty_card",
                    "Order",
                    loyaltyCard.getNumberTrimmedToDisplay());
            this.prepareBeanToPass(unlockIntent, loyaltyCard, "selected_loyalty_card", PBLCommunicationUtils.getPassBetweenActivitiesKey(loyaltyCard.getId(), ClientsPopupActivity.class.getSimpleName()));
            openActivityForResult(unlockIntent, LockPatternActivity.class, intent -> onLoyaltyCardPicked(loyaltyCard, intent));
        } else {
            applyLoyaltyCard(loyaltyCard, this.cashier);
        }
    }

    public void removeListeners(final AbstractClientFragment removedListener) {
        if (this.deliveryFragment != null && !(removedListener instanceof ClientDeliveryFragment)) {
            this.deliveryFragment.getOnDeliveryCateringUpdateListenerList().remove(removedListener);
        }
        if (this.preorderFragment != null && !(removedListener instanceof ClientPreorderFragment)) {
            this.preorderFragment.getOnDeliveryCateringUpdateListenerList().remove(removedListener);
        }
        if (this.takeoutFragment != null && !(removedListener instanceof ClientTakeoutFragment)) {
            this.takeoutFragment.getOnDeliveryCateringUpdateListenerList().remove(removedListener);
        }
        if (this.cateringFragment != null && !(removedListener instanceof ClientCateringFragment)) {
            this.cateringFragment.getOnDeliveryCateringUpdateListenerList().remove(removedListener);
        }
    }

    @Override
    public User getCurrentCashier() {
        return cashier;
    }

    /**
     * Each notify method passes the client, or null to clear the view, to its fragment when that
     * fragment is attached.
     */
    public final void notifyCarFragment(Client client) {
        if (carFragment != null) {
            carFragment.onClientSelected(client);
        }
    }

    public final void notifyCateringFragment(Client client) {
        if (cateringFragment != null) {
            cateringFragment.onClientSelected(client);
        }
    }

    public final void notifyDeliveryFragment(Client client) {
        if (deliveryFragment != null) {
            deliveryFragment.onClientSelected(client);
        }
    }

    public final void notifyDepositFragment(Client client) {
        if (depositFragment != null) {
            depositFragment.onClientSelected(client);
        }
    }

    public final void notifyDetailsFragment(Client client) {
        if (detailsFragment != null) {
            detailsFragment.onClientSelected(client);
        }
    }

    public final void notifyInvoiceFragment(Client client) {
        if (invoiceFragment != null) {
            invoiceFragment.onClientSelected(client);
        }
    }

    public final void notifyPreorderFragment(Client client) {
        if (preorderFragment != null) {
            preorderFragment.onClientSelected(client);
        }
    }

    public final void notifyTakeoutFragment(Client client) {
        if (takeoutFragment != null) {
            takeoutFragment.onClientSelected(client);
        }
    }

    public Client getSelectedClient() {
        return selectedClient;
    }

    public void setSelectedClient(Client selectedClient) {
        this.selectedClient = selectedClient;
    }

    public void setClientCarFragment(ClientCarFragment carFragment) {
        this.carFragment = carFragment;
    }

    public void setClientCateringFragment(ClientCateringFragment cateringFragment) {
        this.cateringFragment = cateringFragment;
    }

    public void setClientDeliveryFragment(ClientDeliveryFragment deliveryFragment) {
        this.deliveryFragment = deliveryFragment;
    }

    public void setClientDepositFragment(ClientDepositFragment depositFragment) {
        this.depositFragment = depositFragment;
    }

    public void setClientDetailsFragment(ClientDetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public void setClientInvoiceFragment(ClientInvoiceFragment invoiceFragment) {
        this.invoiceFragment = invoiceFragment;
    }

    public void setClientPreorderFragment(ClientPreorderFragment preorderFragment) {
        this.preorderFragment = preorderFragment;
    }

    public void setClientTakeoutFragment(ClientTakeoutFragment takeoutFragment) {
        this.takeoutFragment = takeoutFragment;
    }

    public View.OnClickListener getOnClickListener() {
        return this.clickListener;
    }

    /**
     * ViewModelProvider returns the same ViewModel instance for this activity on every call, so
     * the new provider here does not create new state.
     */
    @Override
    public ClientPopupViewModel getViewModel() {
        return new ViewModelProvider(this).get(ClientPopupViewModel.class);
    }

    @Override
    public void onDeliveryCostTooFar() {
        showToast(getString(R.string.delivery_too_far), 2);
    }

    /**
     * The order is checked again because items may have changed while the request ran. The item,
     * its tax and its category are refreshed before one unit is added. An order total below the
     * minimum only changes the toast.
     */
    @Override
    public void onDeliveryCostSuccess(DeliveryCostContainer deliveryCostContainer) {
        if (getCurrentOrder().hasDeliveryItem()) {
            return;
        }
        MealSize mealSize = deliveryCostContainer.getMealSize();
        mealSize.getItem().refresh();
        mealSize.getItem().getTax().refresh();
        if (mealSize.getItem().getCategory() != null) {
            mealSize.getItem().getCategory().refresh();
        }
        if (deliveryCostContainer.getMinDeliveryPrice() > getCurrentOrder().getGrossPriceTotal()) {
            showToast(getString(R.string.delivery_item_added_min_price,
                    PBLStringUtils.getMoneyString(deliveryCostContainer.getMinDeliveryPrice(), getApp())), 2);
        } else {
            showToast(getString(R.string.delivery_item_added), 0);
        }
        addItemToOrder(mealSize.getItem(), mealSize, 1.0, getOrderItemServedOrder(), getOrderItemGuestNo());
    }

    @Override
    public void onDeliveryCostFailed(String message) {
        showToast(getString(R.string.delivery_item_failed), 2);
    }

}
