/*
 * Lets a cashier attach clients to the current order in separate roles: client, delivery
 * recipient, invoice, catering, preorder and takeout, or a single deposit page. Each role has its
 * own page in a ViewPager2, driven by a bottom navigation bar, and an osmdroid map is used to pick
 * coordinates. onCreate copies the order's active role clients into the selected* fields, builds
 * the page list from enabled modules and intent extras, then wires the pager, tabs and map.
 * Selection changes go through onClickOnClient, deselectClient or deselectClientFromAll. Each of
 * these updates the role field, tells that page's fragment and persists through
 * saveChangesOnOrderForClients. The active page is found by comparing the pager's page title with
 * each fragment's page name, so map, coordinate and selection actions all depend on the current
 * tab.
 */
package org.velterix.galmelor.activities.tm;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationView;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.DeliveryCostContainer;
import com.galmelor.poslib.interfaces.OnCoordinatesPulled;
import com.galmelor.poslib.interfaces.OnDeliveryCostListener;
import com.galmelor.poslib.tasks.CoordinatesTask;
import com.galmelor.poslib.tasks.DeliveryCostRequestTask;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.viewmodels.TMClientsViewModel;
import org.velterix.galmelor.adapters.tm.TMPagerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientCateringDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDeliveryDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDepositDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientInvoiceDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientListFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientNewFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientPreorderDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientTakeoutDetailsFragment;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;

/**
 * Receives the snapshot started in takeoverOrder through onGetSafeFullOrder, and delivery cost
 * answers for the request sent by calcDistance.
 */
public class TMClientsActivity extends BaseOrderActivity implements OnGetSafeFullOrderListener, OnDeliveryCostListener {

    /**
     * The four views below are filled by ButterKnife.bind in onCreate and are null until then, so
     * setupMap and every tab lookup must run after that call.
     */
    @BindView(R.id.navigation_title)
    TextView             navigationTitle;
    @BindView(R.id.viewpager)
    ViewPager2           viewPager;
    @BindView(R.id.tabs)
    BottomNavigationView tabLayout;
    @BindView(R.id.map)
    MapView              mMap;

    // flag for deposit
    public boolean deposit       = false;
    // flag for settle deposit
    public boolean settleDeposit = false;

    // selected clients per page
    public Client selectedClient     = null;
    /**
     * Delivery page slot. Selecting a recipient clears catering, preorder and takeout, so at most
     * one of these four role slots is set by a click.
     */
    public Client selectedRecipient  = null;
    /**
     * Invoice page slot; it is set only after client and location invoice data pass validation,
     * and it is independent of the other slots.
     */
    public Client selectedInvoice    = null;
    /**
     * Catering page slot; it is also one of the map-enabled pages, next to client and delivery.
     */
    public Client selectedCatering   = null;
    public Client selectedPreorder   = null;
    public Client selectedTakeout    = null;
    /**
     * Holds the invoice candidate while the lock pattern screen is open; onInvoiceClientResult
     * consumes it when that screen returns.
     */
    public Client pendingInvoiceClient = null;

    /**
     * Taken from the app in onCreate. A null value finishes the activity as cancelled, and
     * getCurrentCashier returns this field.
     */
    public User cashier;

    /**
     * The detail, catering, preorder and takeout fragments are created on every onCreate. Delivery
     * and invoice stay null when their modules are disabled, and deposit is non-null only in
     * settle-deposit mode.
     */
    public TMClientDetailsFragment         detailsFragment;
    public TMClientDeliveryDetailsFragment deliveryFragment;
    public TMClientInvoiceDetailsFragment  invoiceFragment;
    public TMClientCateringDetailsFragment cateringFragment;
    public TMClientPreorderDetailsFragment preorderFragment;
    public TMClientTakeoutDetailsFragment  takeoutFragment;
    public TMClientDepositDetailsFragment  depositFragment;
    public TMPagerAdapter pagerAdapter;

    /**
     * Order target captured in onCreate. It is passed to the save helper and re-read after every
     * save, so each save sees the previous result.
     */
    public Target target;

    /**
     * Resolves the order by the bundle_order_id passable key and the cashier from the "user"
     * extra; a null intent does nothing.
     */
    @Override
    public void takeoverOrder(Intent data) {
        if (data == null) {
            return;
        }
        Order order = getApp().getPassableOrder(
            data.getStringExtra("bundle_order_id"));
        User cashier = (User) data.getSerializableExtra("user");
        onTakeoverOrder(order, cashier);
    }

    @Override
    public void onDeviceResult(String deviceCode, Intent data) {
    }

    @Override
    public void logCashierDirectly(Intent data) {
        if (data == null) {
            return;
        }
        User rfidCashier = (User) data.getSerializableExtra("user");
    }

    /**
     * Shows the progress dialog before starting the snapshot task, so the user sees feedback while
     * it runs.
     */
    public void onTakeoverOrder(Order order, User cashier) {

        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        takeoverOrder(order, cashier);
    }

    /**
     * Allows one GetSafeFullOrderTask at a time. A new task starts only when none exists or the
     * last one has finished; otherwise a failure toast is shown and nothing is started.
     */
    public void takeoverOrder(Order order, User currentCashier) {
        if (getGetSafeFullOrderTask() == null || (getGetSafeFullOrderTask() != null && getGetSafeFullOrderTask().isFinished())) {
            Bundle passBundle = new Bundle();
            // Only the presence of this key is checked in onGetSafeFullOrder, which is how the
            // callback tells a takeover snapshot apart.
            passBundle.putBoolean("action_takeover_snapshot", true);
            setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), passBundle));
            showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
            // The result comes back through onGetSafeFullOrder on this activity.
            getGetSafeFullOrderTask().subscribe(this);
        } else {
            showToast(R.string.takeover_order_taking_over_failure, 2);
        }
    }

    /**
     * With a non-null order and the takeover key, takes the order over using the cashier field
     * rather than the cashier passed in. It then sends a TAKEOVER with the current date and
     * finishes with the order and bundle_full_order set. In every case the loading dialog is
     * hidden at the end.
     */
    @Override
    public void onGetSafeFullOrder(Order safeFullOrder, Bundle passBundle) {
        if (safeFullOrder != null) {
            if (passBundle != null && passBundle.containsKey("action_takeover_snapshot")) {
                PBLDbUtils.takeoverOrder(cashier, safeFullOrder, true, getApp());
                sendOrderThread(safeFullOrder, SendOrderType.TAKEOVER, PBLDateUtils.getDate());

                finishWithResultOk(true, safeFullOrder);
            }
        }
        hideLoadingDialog();
    }

    /**
     * ViewModelProvider returns the same TMClientsViewModel instance for this activity on each
     * call, even though a new provider object is built every time.
     */
    @Override
    public TMClientsViewModel getViewModel() {
        return new ViewModelProvider(this).get(TMClientsViewModel.class);
    }

    /**
     * Prepares the map and adds an events overlay. A single tap drops a draggable red pin at the
     * tapped point, replacing the previous pin. Long presses are not consumed. The current
     * location marker is added last.
     */
    private void setupMap() {
        PBLUtils.prepareOsmMap(mMap, getApp());
        mMap.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                // Removes the old pin first so the shared marker field always points to the only
                // editable pin on the map.
                if (marker != null) {
                    marker.remove(mMap);
                }
                marker = new Marker(mMap);
                marker.setPosition(new GeoPoint(p.getLatitude(), p.getLongitude()));
                // The title always uses selectedClient's address whatever page is active; with no
                // selected client the pin gets no info window.
                if (selectedClient != null) {
                    marker.setTitle(selectedClient.getAddressInOneLine(getApp()));
                } else {
                    marker.setInfoWindow(null);
                }
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), org.velterix.galmelor.R.drawable.pin_red_clear)));
                enableMarkerDrag(marker);
                mMap.getOverlays().add(marker);
                mMap.invalidate();
                // Returning true consumes the tap so other overlays do not handle it.
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        }));
        showCurrentLocationMarker();
    }

    /**
     * Configure bottom navigation bar with colours and icons
     */
    private void setupBottomNavigation() {
        boolean isDeliveryModuleEnabled = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation());

        // Six counts client, delivery, catering, preorder, takeout and deposit. Invoice adds one,
        // a disabled delivery module removes one, and a missing deposit page removes one. Example:
        // delivery on, invoices on, no deposit gives 6 + 1 - 1 = 6 tabs.
        int size = 6;
        if (invoiceFragment != null) {
            size = size + 1;
        }
        if (!isDeliveryModuleEnabled) {
            size = size - 1;
        }
        if(depositFragment == null) {
            size = size - 1;
        }

        int[] colors = new int[size];
        int[] icons = new int[size];
        // Write index into the parallel color and icon arrays. Entries must be filled in the same
        // order onCreate adds pages, so tab i matches page i.
        int i = 0;

        // CLIENT
        colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
        icons[i] = R.drawable.button_custom_client;
        i++;

        // DELIVERY
        if (isDeliveryModuleEnabled) {
            colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
            icons[i] = R.drawable.button_custom_delivery;
            i++;
        }

        // INVOICE
        if (invoiceFragment != null) {
            colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
            icons[i] = R.drawable.button_custom_invoice;
            // The smaller active text size is applied only when the extra invoice tab is present.
            tabLayout.setTextActiveSize(getResources().getDimensionPixelSize(R.dimen.text_smallest));
            i++;
        }

        // CATERING
        colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
        icons[i] = R.drawable.button_custom_catering;
        i++;

        // PREORDER
        colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
        icons[i] = R.drawable.button_custom_preorder;
        i++;

        // TAKEOUT
        colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
        icons[i] = R.drawable.button_custom_takeout;
        i++;

        // DEPOSIT
        if(depositFragment != null) {
            colors[i] = ContextCompat.getColor(getApp(), R.color.tm_bottom_navigation_background);
            icons[i] = R.drawable.button_custom_deposit;
            // In this activity setupBottomNavigation is called only outside settle-deposit mode,
            // where depositFragment is null, so this branch does not run there.
            tabLayout.setTextActiveSize(getResources().getDimensionPixelSize(R.dimen.text_smallest));
            i++;
        }

        // Links the tabs to the pager using the parallel arrays built above; their length must
        // equal the number of pages in the adapter.
        tabLayout.setUpWithViewPager(viewPager, colors, icons);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_clients);
        ButterKnife.bind(this);

        // Runs right after binding because the map overlays and the current location marker need
        // mMap.
        setupMap();

        target = getCurrentOrder().getTarget();

        // Each role slot is filled only when the order's link for that role exists, is active and
        // has a client. The client is refreshed before it is stored, so the pages start with the
        // order's current assignments.
        if (getCurrentOrder().getOrderClient() != null && getCurrentOrder().getOrderClient().isActive() && getCurrentOrder().getOrderClient().getClient() != null) {
            getCurrentOrder().getOrderClient().getClient().refresh();
            selectedClient = getCurrentOrder().getOrderClient().getClient();
        }
        if (getCurrentOrder().getOrderRecipient() != null && getCurrentOrder().getOrderRecipient().isActive() && getCurrentOrder().getOrderRecipient().getClient() != null) {
            getCurrentOrder().getOrderRecipient().getClient().refresh();
            selectedRecipient = getCurrentOrder().getOrderRecipient().getClient();
        }
        if (getCurrentOrder().getOrderInvoice() != null && getCurrentOrder().getOrderInvoice().isActive() && getCurrentOrder().getOrderInvoice().getClient() != null) {
            getCurrentOrder().getOrderInvoice().getClient().refresh();
            selectedInvoice = getCurrentOrder().getOrderInvoice().getClient();
        }
        if (getCurrentOrder().getOrderCatering() != null && getCurrentOrder().getOrderCatering().isActive() && getCurrentOrder().getOrderCatering().getClient() != null) {
            getCurrentOrder().getOrderCatering().getClient().refresh();
            selectedCatering = getCurrentOrder().getOrderCatering().getClient();
        }
        if (getCurrentOrder().getOrderPreorder() != null && getCurrentOrder().getOrderPreorder().isActive() && getCurrentOrder().getOrderPreorder().getClient() != null) {
            getCurrentOrder().getOrderPreorder().getClient().refresh();
            selectedPreorder = getCurrentOrder().getOrderPreorder().getClient();
        }
        if (getCurrentOrder().getOrderTakeout() != null && getCurrentOrder().getOrderTakeout().isActive() && getCurrentOrder().getOrderTakeout().getClient() != null) {
            getCurrentOrder().getOrderTakeout().getClient().refresh();
            selectedTakeout = getCurrentOrder().getOrderTakeout().getClient();
        }

        // Presence of the key alone enables settle-deposit mode.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_settle_deposit")) {
            settleDeposit = true;
        }
        // Settle-deposit mode takes priority; the deposit flag is read only when that mode is off.
        if (!settleDeposit && getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_deposit")) {
            deposit = getIntent().getExtras().getBoolean("bundle_deposit");
        }

        cashier = getApp().getCurrentCashier();
        // These fragments are built even in settle-deposit mode, because the deposit branches of
        // onClickOnClient and deselectClient still call detailsFragment.
        detailsFragment = new TMClientDetailsFragment();
        cateringFragment = new TMClientCateringDetailsFragment();
        preorderFragment = new TMClientPreorderDetailsFragment();
        takeoutFragment = new TMClientTakeoutDetailsFragment();
        pagerAdapter = new TMPagerAdapter(this);

        // Settle-deposit mode shows only the deposit page. It hides the add button and the tabs,
        // and pins the search view to the parent's right edge.
        if (settleDeposit) {
            depositFragment = new TMClientDepositDetailsFragment();
            pagerAdapter.addFragment(depositFragment);

            findViewById(R.id.add_new_client).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            View view = findViewById(R.id.search_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(layoutParams);
            viewPager.setAdapter(pagerAdapter);
        } else {
            // Page order is client, optional delivery, optional invoice, catering, preorder,
            // takeout. setupBottomNavigation builds its tabs in this same order.
            pagerAdapter.addFragment(detailsFragment);
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
                deliveryFragment = new TMClientDeliveryDetailsFragment();
                pagerAdapter.addFragment(deliveryFragment);
            }

            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, getApp().getCurrentLocation())) {
                invoiceFragment = new TMClientInvoiceDetailsFragment();
                pagerAdapter.addFragment(invoiceFragment);
            }

            pagerAdapter.addFragment(cateringFragment);
            pagerAdapter.addFragment(preorderFragment);
            pagerAdapter.addFragment(takeoutFragment);

            findViewById(R.id.add_new_client).setOnClickListener(onAddNewClientClick);

            // Minus one means no preselected tab. The bundle_tab extra names a fragment class, and
            // it is honoured only on a fresh start, so restoring state keeps the user's page.
            // Example: delivery enabled and bundle_tab equal to TMClientInvoiceDetailsFragment
            // gives index 2.
            int chosenFragmentPosition = -1;
            if (savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_tab")) {
                BistroFragment f = findFragmentByClassName(getIntent().getExtras().getString("bundle_tab"));
                if (f != null) {
                    chosenFragmentPosition = pagerAdapter.getItemIndex(f);
                }
            }

            viewPager.setAdapter(pagerAdapter);
            setupBottomNavigation();

            // Switches without animation only when the index falls inside the adapter's range; a
            // page for a disabled module resolves to null and is skipped earlier.
            if (viewPager.getAdapter() != null && chosenFragmentPosition >= 0 && chosenFragmentPosition < viewPager.getAdapter().getItemCount()) {
                viewPager.setCurrentItem(chosenFragmentPosition, false);
                tabLayout.selectTab(chosenFragmentPosition);
            }
        }

        // The map panel stays hidden until loadMap shows it; the set and cancel buttons hide it
        // again.
        findViewById(R.id.map_fragment).setVisibility(View.GONE);
        findViewById(R.id.location_set).setOnClickListener(this::onLocationSet);
        findViewById(R.id.location_cancel).setOnClickListener(this::onLocationCancel);

        // Keeps the tab bar in step with swipes and refreshes the newly shown page. Every page the
        // adapter creates must implement TMMainPagerInterface, or the cast fails. An open
        // new-client form is updated as well.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
                ((TMMainPagerInterface) pagerAdapter.createFragment(position)).refreshPage(TMClientsActivity.this);
                Fragment fr = getSupportFragmentManager().findFragmentByTag(TMClientNewFragment.class.getSimpleName());
                if (fr instanceof TMClientNewFragment) {
                    ((TMClientNewFragment) fr).updatePage();
                }
            }
        });

        // A missing cashier ends the activity as cancelled after the views were set up, and the
        // new-client form is never opened.
        if (cashier == null) {
            finishWithResult(RESULT_CANCELED, "action_activity_clients", null);
            return;
        }

        // Opens the new-client form straight away. When an edit id is given and resolves to a
        // passable bean, the Client object itself goes under the selected_client_id key.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_new_client")) {
            Fragment form = new TMClientNewFragment();
            Bundle bundle = new Bundle();
            if (getIntent().getExtras().containsKey("client_for_edit_ID")) {
                Client client = (Client) getApp().getPassableBean(getIntent().getExtras().getString("client_for_edit_ID"));
                if (client != null) {
                    bundle.putSerializable("selected_client_id", client);
                }
            }
            bundle.putString("bundle_new_client", getIntent().getExtras().getString("bundle_new_client"));
            form.setArguments(bundle);
            injectFragment(form, R.id.container_item_details, -1, -1, true, false);
        }
    }

    public boolean isDeposit() {
        return deposit;
    }

    public boolean isSettleDeposit() {
        return settleDeposit;
    }

    /**
     * Passes the current order back under the takeover action; bundle_full_order tells the caller
     * that changes must be sent.
     */
    public void finishWithResultOk(boolean sendingChangesIsNeeded) {
        Bundle data = new Bundle();
        prepareCurrentOrderToPass(data);
        if (sendingChangesIsNeeded) {
            data.putBoolean("bundle_full_order", true);
        }
        finishWithResult(RESULT_OK, "action_takeover_order", data);
    }

    /**
     * Passes the given order under a key made from its id and this class name; a null order leaves
     * only the optional flag.
     */
    public void finishWithResultOk(boolean sendingChangesIsNeeded, Order order) {
        Bundle data = new Bundle();
        if (order != null) {
            prepareBeanToPass(data, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TMClientsActivity.class.getSimpleName()));
        }
        if (sendingChangesIsNeeded) {
            data.putBoolean("bundle_full_order", true);
        }
        finishWithResult(RESULT_OK, "action_takeover_order", data);
    }

    /**
     * The single editable pin shared by the tap handler, showClientMarker, locateClientOnMap and
     * the drag listener; onLocationSet reads its position. The static helpers below also read and
     * replace it.
     */
    public Marker marker;

    /**
     * Runs only for a client with city and street, and only while the delivery or catering page is
     * shown. On success the coordinates are stored on the client, the map opens, and
     * saveCoordinates writes them to the current page's role client and order link. On error or no
     * match the map still opens for manual placement.
     */
    public void geoCodeAddress(Client client) {
        if (client != null && client.hasCity() && client.hasStreet() && isDeliveryPage()) {
            new CoordinatesTask(getApp(), client.getBuildingNumber(), client.getStreet(), client.getPostCode(), client.getCity()).subscribe(new OnCoordinatesPulled() {
                @Override
                public void onCoordinatesPulled(double latitude, double longitude) {
                    client.setLatitude(latitude);
                    client.setLongitude(longitude);
                    client.persistWithTime(PBLDateUtils.getDate());
                    loadMap();
                    showToast(R.string.settings_map_saved_geo_coded, 0);
                    saveCoordinates(latitude, longitude);
                }

                @Override
                public void onCoordinatesError(String error) {
                    loadMap();
                    showToast(R.string.settings_map_saved_geo_coded_failed, 2);
                }

                @Override
                public void onCoordinatesNotFound() {
                    loadMap();
                    showToast(R.string.settings_map_saved_geo_coded_failed, 2);
                }
            });
        }
    }

    /**
     * True for the delivery or catering page, matched by page title; a null title or a missing
     * fragment gives false.
     */
    public boolean isDeliveryPage() {
        CharSequence title = pagerAdapter.getPageTitle(tabLayout.getCurrentItem());
        if (title != null && deliveryFragment != null && title.equals(deliveryFragment.getPageName(getApp()))) {
            return true;
        }
        if (title != null && cateringFragment != null && title.equals(cateringFragment.getPageName(getApp()))) {
            return true;
        }
        return false;
    }

    /**
     * Shows the map panel first, then places a marker for the current page's client.
     */
    public void loadMap() {
        findViewById(R.id.map_fragment).setVisibility(View.VISIBLE);
        onMapReady();
    }

    /**
     * Handles the client, delivery and catering pages. Stored coordinates give a marker directly;
     * otherwise, when both city and street exist, the address is geocoded; otherwise the map stays
     * as it is.
     */
    private void onMapReady() {
        CharSequence title = pagerAdapter.getPageTitle(tabLayout.getCurrentItem());
        if (detailsFragment != null && title.equals(detailsFragment.getPageName(getApp()))) {
            if (selectedClient != null) {
                if (selectedClient.getLongitude() != null && selectedClient.getLatitude() != null) {
                    showClientMarker(selectedClient);
                } else if (selectedClient.getCity() != null && selectedClient.getStreet() != null) {
                    locateClientOnMap(selectedClient);
                }
            }
        } else if (deliveryFragment != null && title.equals(deliveryFragment.getPageName(getApp()))) {
            if (selectedRecipient != null) {
                if (selectedRecipient.getLongitude() != null && selectedRecipient.getLatitude() != null) {
                    showClientMarker(selectedRecipient);
                } else if (selectedRecipient.getCity() != null && selectedRecipient.getStreet() != null) {
                    locateClientOnMap(selectedRecipient);
                }
            }
        } else if (cateringFragment != null && title.equals(cateringFragment.getPageName(getApp()))) {
            if (selectedCatering != null) {
                if (selectedCatering.getLongitude() != null && selectedCatering.getLatitude() != null) {
                    showClientMarker(selectedCatering);
                } else if (selectedCatering.getCity() != null && selectedCatering.getStreet() != null) {
                    locateClientOnMap(selectedCatering);
                }
            }
        }
    }

    /**
     * Adds a non-draggable location marker held only locally, so the pin replacement logic never
     * removes it. The camera zoom is at least 12: from 8 it animates to 12, while 15 stays 15. The
     * finishing and repository checks keep it from drawing on a map that is going away.
     */
    private void showCurrentLocationMarker() {
        if (getApp().getCurrentLocation() != null
                && getApp().getCurrentLocation().getLatitude() != null && getApp().getCurrentLocation().getLongitude() != null
                && !isFinishing() && mMap != null && mMap.getRepository() != null) {
            Marker marker = new Marker(mMap);
            marker.setPosition(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()));
            marker.setInfoWindow(null);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), org.velterix.galmelor.R.drawable.marker_location)));
            mMap.getOverlays().add(marker);
            mMap.getController().animateTo(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
        }
    }

    /**
     * The caller must have checked that the client has latitude and longitude, since both are
     * turned into a GeoPoint here.
     */
    private void showClientMarker(Client client) {
        if (!isFinishing() && mMap != null && mMap.getRepository() != null) {
            if (marker != null) {
                marker.remove(mMap);
            }
            marker = new Marker(mMap);
            marker.setPosition(new GeoPoint(client.getLatitude(), client.getLongitude()));
            marker.setTitle(client.getAddressInOneLine(this));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), org.velterix.galmelor.R.drawable.pin_red_clear)));
            enableMarkerDrag(marker);
            mMap.getOverlays().add(marker);
            mMap.getController().animateTo(new GeoPoint(client.getLatitude(), client.getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
        }
    }

    /**
     * Geocodes the address asynchronously and only moves the pin; nothing is saved until the user
     * presses set. Not-found and error results are ignored silently, unlike in geoCodeAddress.
     */
    public final void locateClientOnMap(final Client client) {
        CoordinatesTask coordinatesTask = new CoordinatesTask(getApp(), client.getBuildingNumber(),
                client.getStreet(), client.getPostCode(), client.getCity());
        coordinatesTask.subscribe(new OnCoordinatesPulled() {
            @Override
            public void onCoordinatesPulled(double latitude, double longitude) {
                if (!isFinishing() && mMap != null && mMap.getRepository() != null) {
                    if (marker != null) {
                        marker.remove(mMap);
                    }
                    marker = new Marker(mMap);
                    marker.setPosition(new GeoPoint(latitude, longitude));
                    marker.setTitle(client.getAddressInOneLine(getApp()));
                    marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    marker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), org.velterix.galmelor.R.drawable.pin_red_clear)));
                    enableMarkerDrag(marker);
                    mMap.getOverlays().add(marker);
                    mMap.getController().animateTo(new GeoPoint(latitude, longitude), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
                }
            }

            @Override
            public void onCoordinatesNotFound() {}
            @Override
            public void onCoordinatesError(String error) {}
        });
    }

    /**
     * A drag start stores the dragged marker in the field, so onLocationSet reads the position
     * where the drag ended.
     */
    private void enableMarkerDrag(Marker marker) {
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
                TMClientsActivity.this.marker = marker;
            }
        });
    }

    /**
     * Maps a simple class name to the page fragment. The deposit page is not covered, and a
     * disabled module's field returns null, so callers must handle null.
     */
    public final BistroFragment findFragmentByClassName(String className) {
        if (TMClientDetailsFragment.class.getSimpleName().equals(className)) {
            return detailsFragment;
        }
        if (TMClientDeliveryDetailsFragment.class.getSimpleName().equals(className)) {
            return deliveryFragment;
        }
        if (TMClientInvoiceDetailsFragment.class.getSimpleName().equals(className)) {
            return invoiceFragment;
        }
        if (TMClientCateringDetailsFragment.class.getSimpleName().equals(className)) {
            return cateringFragment;
        }
        if (TMClientPreorderDetailsFragment.class.getSimpleName().equals(className)) {
            return preorderFragment;
        }
        if (TMClientTakeoutDetailsFragment.class.getSimpleName().equals(className)) {
            return takeoutFragment;
        }
        return null;
    }

    /**
     * Assigns the card only when the returned intent carries the selected_loyalty_card key; the
     * cashier comes from that intent's "user" extra. data must be non-null.
     */
    public final void onLoyaltyCardResult(LoyaltyCard loyaltyCard, Intent data) {
        User cashier = (User) data.getSerializableExtra("user");

        if (data.getExtras() != null && data.getExtras().containsKey("selected_loyalty_card")) {
            acceptLoyaltyCard(loyaltyCard, cashier);
        }
    }

    /**
     * When the assignment is accepted, the activity finishes at once with the loyalty card result.
     */
    private void acceptLoyaltyCard(LoyaltyCard lc, User cashier) {
        if (lc != null && lc.acceptAssignLoyaltyCardToOrder(getApp(), cashier, getCurrentOrder(), this, false, this)) {
            onAddInvoiceLoyaltyCard();
        }
    }

    /**
     * Runs after the lock pattern screen. A conflicting kwhotel candidate is cleared with a toast,
     * so the invoice slot becomes null. The list is refreshed and the order saved.
     */
    private void onInvoiceClientResult(Intent data) {
        if (isDuplicateKwhotelClient(pendingInvoiceClient)) {
            showToast(R.string.client_kwhotel_error, 2);
            pendingInvoiceClient = null;
        }

        selectedInvoice = pendingInvoiceClient;
        invoiceFragment.onClientSelected(pendingInvoiceClient);

        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container_item_details);
        if (fr instanceof TMClientListFragment) {
            ((TMClientListFragment) fr).refreshList(false);
        }

        saveChangesOnOrderForClients();
    }

    /**
     * True only when the client's source is kwhotel and another role slot holds a different
     * kwhotel client. Example: selectedClient is kwhotel client A and B, also kwhotel, is picked
     * for delivery, giving true; picking A again gives false. A null client gives false.
     */
    private boolean isDuplicateKwhotelClient(Client client) {
        if (client != null && client.getSource() == PushableAbstractBean.Source.kwhotel) {
            if (selectedClient != null && !client.equals(selectedClient) && selectedClient.getSource() == PushableAbstractBean.Source.kwhotel) {
                return true;
            }
            if (selectedRecipient != null && !client.equals(selectedRecipient) && selectedRecipient.getSource() == PushableAbstractBean.Source.kwhotel) {
                return true;
            }
            if (selectedInvoice != null && !client.equals(selectedInvoice) && selectedInvoice.getSource() == PushableAbstractBean.Source.kwhotel) {
                return true;
            }
            if (selectedCatering != null && !client.equals(selectedCatering) && selectedCatering.getSource() == PushableAbstractBean.Source.kwhotel) {
                return true;
            }
            if (selectedPreorder != null && !client.equals(selectedPreorder) && selectedPreorder.getSource() == PushableAbstractBean.Source.kwhotel) {
                return true;
            }
            if (selectedTakeout != null && !client.equals(selectedTakeout) && selectedTakeout.getSource() == PushableAbstractBean.Source.kwhotel) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a tapped client to the role of the visible page and ends with a save. Tapping the
     * selected client again deselects it. Delivery, catering, preorder and takeout exclude one
     * another, while the client page is independent. The invoice branch validates first and can
     * return early for the lock pattern, skipping the final save.
     */
    public void onClickOnClient(Client client) {
        CharSequence title = pagerAdapter.getPageTitle(tabLayout.getCurrentItem());
        if (detailsFragment != null && title.equals(detailsFragment.getPageName(getApp()))) {
            if (selectedClient != null) {
                if (selectedClient.getId().equals(client.getId())) {
                    selectedClient = null;
                } else {
                    selectedClient = client;
                }
            } else {
                selectedClient = client;
            }
            // Checked after the toggle; after a deselect the slot is null, so the check is false
            // and nothing is shown.
            if (isDuplicateKwhotelClient(selectedClient)) {
                showToast(R.string.client_kwhotel_error, 2);
                selectedClient = null;
            }
            detailsFragment.onClientSelected(selectedClient);
        } else if (deliveryFragment != null && title.equals(deliveryFragment.getPageName(getApp()))) {
            if (selectedRecipient != null) {
                if (selectedRecipient.getId().equals(client.getId())) {
                    selectedRecipient = null;
                } else {
                    selectedCatering = null;
                    selectedPreorder = null;
                    selectedTakeout = null;
                    selectedRecipient = client;
                }
            } else {
                selectedCatering = null;
                selectedPreorder = null;
                selectedTakeout = null;
                selectedRecipient = client;
            }
            if (isDuplicateKwhotelClient(selectedRecipient)) {
                showToast(R.string.client_kwhotel_error, 2);
                selectedRecipient = null;
            }
            deliveryFragment.onClientSelected(selectedRecipient);
        } else if (invoiceFragment != null && title.equals(invoiceFragment.getPageName(getApp()))) {
            // Tapping the current invoice client clears it and saves right away, and the shared
            // save at the end runs again.
            if (selectedInvoice != null) {
                if (selectedInvoice.equals(client)) {
                    selectedInvoice = null;
                    invoiceFragment.onClientSelected(null);
                    saveChangesOnOrderForClients();
                } else {
                    selectInvoiceClient(selectedInvoice);
                }
            } else {
                // New invoice picks need complete client invoice data, then valid invoice settings
                // for the current location, each with its own toast.
                if (PBLUtils.validateInvoiceClient(client)) {
                    if (PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation()))) {
                        pendingInvoiceClient = client;
                        // When the print_invoice permission is required, the lock pattern screen
                        // opens and the method returns. onInvoiceClientResult completes the
                        // selection from pendingInvoiceClient.
                        if (shouldAskForPermission("print_invoice", "Order", getCurrentOrder().getTransactionId())) {
                            Intent intent = LockPatternActivity.getOpeningIntent(this, this.getString(R.string.pattern_operation_print_invoice), null,
                                "print_invoice", "Order", getCurrentOrder().getTransactionId());
                            if (getCurrentOrder() != null) {
                                prepareBeanToPass(intent, getCurrentOrder(), "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(),
                                    ClientsPopupActivity.class.getSimpleName()));
                                openActivityForResult(intent, LockPatternActivity.class, result -> onInvoiceClientResult(result));
                            }
                            return;
                        }

                        if (isDuplicateKwhotelClient(client)) {
                            showToast(R.string.client_kwhotel_error, 2);
                            client = null;
                        }

                        selectedInvoice = client;
                        invoiceFragment.onClientSelected(client);

                        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container_item_details);
                        if (fr instanceof TMClientListFragment) {
                            ((TMClientListFragment) fr).refreshList(false);
                        }

                        saveChangesOnOrderForClients();
                    } else {
                        showToast(R.string.client_location_data_incomplete, 2);
                    }
                } else {
                    showToast(R.string.client_invoice_data_incomplete, 2);
                }
            }
        } else if (cateringFragment != null && title.equals(cateringFragment.getPageName(getApp()))) {
            if (selectedCatering != null) {
                if (selectedCatering.getId().equals(client.getId())) {
                    selectedCatering = null;
                } else {
                    selectedRecipient = null;
                    selectedPreorder = null;
                    selectedTakeout = null;
                    selectedCatering = client;
                }
            } else {
                selectedRecipient = null;
                selectedPreorder = null;
                selectedTakeout = null;
                selectedCatering = client;
            }
            if (isDuplicateKwhotelClient(selectedCatering)) {
                showToast(R.string.client_kwhotel_error, 2);
                selectedCatering = null;
            }
            cateringFragment.onClientSelected(selectedCatering);
        } else if (preorderFragment != null && title.equals(preorderFragment.getPageName(getApp()))) {
            if (selectedPreorder != null) {
                if (selectedPreorder.getId().equals(client.getId())) {
                    selectedPreorder = null;
                } else {
                    selectedRecipient = null;
                    selectedCatering = null;
                    selectedTakeout = null;
                    selectedPreorder = client;
                }
            } else {
                selectedRecipient = null;
                selectedCatering = null;
                selectedTakeout = null;
                selectedPreorder = client;
            }
            if (isDuplicateKwhotelClient(selectedPreorder)) {
                showToast(R.string.client_kwhotel_error, 2);
                selectedPreorder = null;
            }
            preorderFragment.onClientSelected(selectedPreorder);
        } else if (takeoutFragment != null && title.equals(takeoutFragment.getPageName(getApp()))) {
            if (selectedTakeout != null) {
                if (selectedTakeout.getId().equals(client.getId())) {
                    selectedTakeout = null;
                } else {
                    selectedRecipient = null;
                    selectedCatering = null;
                    selectedPreorder = null;
                    selectedTakeout = client;
                }
            } else {
                selectedRecipient = null;
                selectedCatering = null;
                selectedPreorder = null;
                selectedTakeout = client;
            }
            if (isDuplicateKwhotelClient(selectedTakeout)) {
                showToast(R.string.client_kwhotel_error, 2);
                selectedTakeout = null;
            }
            takeoutFragment.onClientSelected(selectedTakeout);
        } else if (depositFragment != null && title.equals(depositFragment.getPageName(getApp()))) {
            if (selectedClient != null) {
                if (selectedClient.getId().equals(client.getId())) {
                    selectedClient = null;
                } else {
                    selectedClient = client;
                }
            } else {
                selectedClient = client;
            }
            if (isDuplicateKwhotelClient(selectedClient)) {
                showToast(R.string.client_kwhotel_error, 2);
                selectedClient = null;
            }
            detailsFragment.onClientSelected(selectedClient);
            depositFragment.onClientSelected(selectedClient);
        }
        saveChangesOnOrderForClients();
    }

    /**
     * Clears every role slot equal to the given client, which must not be null, and then saves
     * once.
     */
    public void deselectClientFromAll(Client client) {
        if (client.equals(selectedClient)) {
            selectedClient = null;
        }
        if (client.equals(selectedRecipient)) {
            selectedRecipient = null;
        }
        if (client.equals(selectedInvoice)) {
            selectedInvoice = null;
        }
        if (client.equals(selectedCatering)) {
            selectedCatering = null;
        }
        if (client.equals(selectedPreorder)) {
            selectedPreorder = null;
        }
        if (client.equals(selectedTakeout)) {
            selectedTakeout = null;
        }
        saveChangesOnOrderForClients();
    }

    @OnClick(R.id.back)
    public void onBackIconClick() {
        onBackPressed();
    }

    /**
     * With fragments on the back stack, pops one. When the list or no fragment is left, the
     * current page is refreshed, and the search view is shown only when the list is there.
     * Otherwise the order's update time is set, the invoice notes check runs when the invoice page
     * has a view, and the activity finishes with the packed data.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container_item_details);
            if (fr == null || fr instanceof TMClientListFragment) {
                if (fr != null) {
                    findViewById(R.id.search_view).setVisibility(View.VISIBLE);
                }
                ((TMMainPagerInterface) pagerAdapter.createFragment(viewPager.getCurrentItem())).refreshPage(this);
            }
        } else {
            Date now = PBLDateUtils.getDate();
            getCurrentOrder().setUpdatedAt(now);
            if (getTmClientInvoiceDetailsFragment() != null && getTmClientInvoiceDetailsFragment().getMainView() != null) {
                PBLDbUtils.checkHelpfulNotes(
                    this,
                    getTmClientInvoiceDetailsFragment().isGastronomicService(),
                    getCurrentOrder(),
                    getCurrentCashier(),
                    getTmClientInvoiceDetailsFragment().getInvoiceDate(),
                    getTmClientInvoiceDetailsFragment().getClient(),
                    getTmClientInvoiceDetailsFragment().isSendEmail(),
                    getTmClientInvoiceDetailsFragment().isInvoicePaid());
            }
            Bundle bundle = packDataToReturn();
            if (getIntent().getExtras() != null) {
                // Echoes the bundle_new_client extra back as caller_number; it is null when the
                // key is absent.
                bundle.putString("caller_number", getIntent().getExtras().getString("bundle_new_client"));
            }
            finishWithResult(RESULT_OK, "action_activity_clients", bundle);
        }
    }

    /**
     * Initialised during construction, so it is ready when onCreate attaches it to the add button.
     */
    public View.OnClickListener onAddNewClientClick = this::onAddNewClick;
    public final void onAddNewClick(View view) {
        TMClientNewFragment f = new TMClientNewFragment();
        injectFragment(f, R.id.container_item_details, -1, -1, true, false);
    }

    /**
     * Same validation, permission and kwhotel steps as the invoice branch of onClickOnClient, for
     * a given client.
     */
    public void selectInvoiceClient(Client client) {
        if (PBLUtils.validateInvoiceClient(client)) {
            if (PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation()))) {
                pendingInvoiceClient = client;
                if (shouldAskForPermission("print_invoice", "Order", getCurrentOrder().getTransactionId())) {
                    Intent intent = LockPatternActivity.getOpeningIntent(this, this.getString(R.string.pattern_operation_print_invoice), null,
                        "print_invoice", "Order", getCurrentOrder().getTransactionId());
                    if (getCurrentOrder() != null) {
                        prepareBeanToPass(intent, getCurrentOrder(), "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(getCurrentOrder().getId(),
                            ClientsPopupActivity.class.getSimpleName()));
                        openActivityForResult(intent, LockPatternActivity.class, result -> onInvoiceClientResult(result));
                    }
                    return;
                }

                if (isDuplicateKwhotelClient(client)) {
                    showToast(R.string.client_kwhotel_error, 2);
                    client = null;
                }

                selectedInvoice = client;
                invoiceFragment.onClientSelected(client);

                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container_item_details);
                if (fr instanceof TMClientListFragment) {
                    ((TMClientListFragment) fr).refreshList(false);
                }

                saveChangesOnOrderForClients();
            } else {
                showToast(R.string.client_location_data_incomplete, 2);
            }
        } else {
            showToast(R.string.client_invoice_data_incomplete, 2);
        }
    }

    /**
     * Clears only the visible page's role slot and notifies its fragment. On the deposit page both
     * the details and deposit fragments are told. It always saves afterwards.
     */
    public void deselectClient() {
        CharSequence title = pagerAdapter.getPageTitle(tabLayout.getCurrentItem());
        if (detailsFragment != null && title.equals(detailsFragment.getPageName(getApp()))) {
            selectedClient = null;
            detailsFragment.onClientSelected(null);
        } else if (deliveryFragment != null && title.equals(deliveryFragment.getPageName(getApp()))) {
            selectedRecipient = null;
            deliveryFragment.onClientSelected(null);
        } else if (invoiceFragment != null && title.equals(invoiceFragment.getPageName(getApp()))) {
            selectedInvoice = null;
            invoiceFragment.onClientSelected(null);
        } else if (cateringFragment != null && title.equals(cateringFragment.getPageName(getApp()))) {
            selectedCatering = null;
            cateringFragment.onClientSelected(null);
        } else if (preorderFragment != null && title.equals(preorderFragment.getPageName(getApp()))) {
            selectedPreorder = null;
            preorderFragment.onClientSelected(null);
        } else if (takeoutFragment != null && title.equals(takeoutFragment.getPageName(getApp()))) {
            selectedTakeout = null;
            takeoutFragment.onClientSelected(null);
        } else if (depositFragment != null && title.equals(depositFragment.getPageName(getApp()))) {
            selectedClient = null;
            detailsFragment.onClientSelected(null);
            depositFragment.onClientSelected(null);
        }
        saveChangesOnOrderForClients();
    }

    /**
     * Hides the map; a pin's position is saved for the current page, and with no pin a cancel
     * toast is shown.
     */
    private void onLocationSet(View view) {
        findViewById(R.id.map_fragment).setVisibility(View.GONE);

        if (marker != null) {
            GeoPoint point = new GeoPoint(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            saveCoordinates(point.getLatitude(), point.getLongitude());
        } else {
            showToast(R.string.payment_terminal_cancelled, 2);
        }
    }

    private void onLocationCancel(View view) {
        findViewById(R.id.map_fragment).setVisibility(View.GONE);
    }

    /**
     * Writes the coordinates to the current page's role client, persists it with the current time,
     * and re-links it to the order with the matching client type. Pages other than client,
     * delivery and catering are ignored, and an empty slot shows a cancel toast.
     */
    private void saveCoordinates(double latitude, double longitude) {
        CharSequence title = pagerAdapter.getPageTitle(tabLayout.getCurrentItem());
        if (detailsFragment != null && title.equals(detailsFragment.getPageName(getApp()))) {
            if (selectedClient != null) {
                selectedClient.setLatitude(latitude);
                selectedClient.setLongitude(longitude);
                selectedClient.persistWithTime(PBLDateUtils.getDate());
                PBLDbUtils.addOrderClient(getCurrentOrder(), selectedClient, OrderClient.OrderClientType.client, getApp());
                showToast(R.string.settings_reports_info, 0);
            } else {
                showToast(R.string.payment_terminal_cancelled, 2);
            }
        } else if (deliveryFragment != null && title.equals(deliveryFragment.getPageName(getApp()))) {
            if (selectedRecipient != null) {
                selectedRecipient.setLatitude(latitude);
                selectedRecipient.setLongitude(longitude);
                selectedRecipient.persistWithTime(PBLDateUtils.getDate());
                PBLDbUtils.addOrderClient(getCurrentOrder(), selectedRecipient, OrderClient.OrderClientType.recipient, getApp());
                showToast(R.string.settings_reports_info, 0);
            } else {
                showToast(R.string.payment_terminal_cancelled, 2);
            }
        } else if (cateringFragment != null && title.equals(cateringFragment.getPageName(getApp()))) {
            if (selectedCatering != null) {
                selectedCatering.setLatitude(latitude);
                selectedCatering.setLongitude(longitude);
                selectedCatering.persistWithTime(PBLDateUtils.getDate());
                PBLDbUtils.addOrderClient(getCurrentOrder(), selectedCatering, OrderClient.OrderClientType.catering, getApp());
                showToast(R.string.settings_reports_info, 0);
            } else {
                showToast(R.string.payment_terminal_cancelled, 2);
            }
        }
    }

    /**
     * Adds the delivery item only if the order has none yet. Meal size item, tax and category are
     * refreshed before use. A minimum price above the gross total only changes the toast: with a
     * minimum of 50 and a total of 30 the warning is shown but the item is still added with
     * quantity 1.
     */
    @Override
    public void onDeliveryCostSuccess(DeliveryCostContainer dc) {
        if (!getCurrentOrder().hasDeliveryItem()) {
            MealSize ms = dc.getMealSize();
            ms.getItem().refresh();
            ms.getItem().getTax().refresh();
            if (ms.getItem().getCategory() != null) {
                ms.getItem().getCategory().refresh();
            }

            if (dc.getMinDeliveryPrice() > getCurrentOrder().getGrossPriceTotal()) {
                showToast(getString(R.string.delivery_item_added_min_price, PBLStringUtils.getMoneyString(dc.getMinDeliveryPrice(), getApp())), 2);
            } else {
                showToast(getString(R.string.delivery_item_added), 0);
            }
            addItemToOrder(ms.getItem(), ms, 1.0, getOrderItemServedOrder(), getOrderItemGuestNo());
        }
    }

    @Override
    public void onDeliveryCostTooFar() {
        showToast(getString(R.string.delivery_too_far), 2);
    }

    @Override
    public void onDeliveryCostFailed(String error) {
        showToast(getString(R.string.delivery_item_failed), 2);
    }

    /**
     * Requests a cost only when no delivery item exists and the recipient has both coordinates;
     * the order's gross total is sent along.
     */
    public void calcDistance() {
        if (getCurrentOrder().hasDeliveryItem()) {
            showToast(getString(R.string.delivery_item_already_added), 2);
        } else {
            if (selectedRecipient != null && selectedRecipient.getLatitude() != null && selectedRecipient.getLongitude() != null) {
                new DeliveryCostRequestTask(
                    selectedRecipient.getLatitude(),
                    selectedRecipient.getLongitude(),
                    getCurrentOrder().getGrossPriceTotal(),
                    getApp())
                    .subscribe(this);
            } else {
                showToast(getString(R.string.delivery_item_no_data), 2);
            }
        }
    }

    /**
     * Saves all six role slots through ClientsPopupActivity's static helper, then re-reads the
     * target so the next save passes the updated one.
     */
    public void saveChangesOnOrderForClients() {
        ClientsPopupActivity.saveChangesOnOrderForClients(getApp(), getCurrentOrder(), selectedClient, selectedRecipient, selectedInvoice,
            selectedCatering, selectedPreorder, selectedTakeout, target);
        target = getCurrentOrder().getTarget();
    }

    /**
     * Ends the activity with the current order under the loyalty card action.
     */
    @Override
    public void onAddInvoiceLoyaltyCard() {
        Bundle pass = new Bundle();
        prepareCurrentOrderToPass(pass);
        finishWithResult(RESULT_OK, "action_activity_loyalty_card", pass);
    }

    /**
     * A null card is ignored. When permission is required the lock pattern screen opens with the
     * card passed along; otherwise the card is applied directly with the cashier field.
     */
    public void assignLoyaltyCardToOrder(LoyaltyCard loyaltyCard) {
        if (loyaltyCard == null) {
            return;
        }
        if (shouldAskForPermission("assign_loyalty_card", "Order", loyaltyCard.getNumberTrimmedToDisplay())) {
            Intent intent = LockPatternActivity.getOpeningIntent(this, this.getString(R.string.pattern_operation_assign_loyalty_card_to_order_from_clients), null,
                "assign_loyalty_card", "Order", loyaltyCard.getNumberTrimmedToDisplay());
            prepareBeanToPass(intent, loyaltyCard, "selected_loyalty_card", PBLCommunicationUtils.getPassBetweenActivitiesKey(loyaltyCard.getId(),
                ClientsPopupActivity.class.getSimpleName()));
            openActivityForResult(intent, LockPatternActivity.class, result -> onLoyaltyCardResult(loyaltyCard, result));
        } else {
            acceptLoyaltyCard(loyaltyCard, cashier);
        }
    }

    /**
     * The static helpers let other classes reach the pager, the shared marker and the private drag
     * and save logic of a given activity.
     */
    public static TMPagerAdapter peekPagerAdapter(TMClientsActivity tmClientsActivity) {
        return tmClientsActivity.pagerAdapter;
    }

    public static Marker peekMarker(TMClientsActivity tmClientsActivity) {
        return tmClientsActivity.marker;
    }

    public static Client peekSelectedClient(TMClientsActivity tmClientsActivity) {
        return tmClientsActivity.selectedClient;
    }

    public static void assignMarker(TMClientsActivity tmClientsActivity, Marker clientMarker) {
        tmClientsActivity.marker = clientMarker;
    }

    public static void attachDragListener(TMClientsActivity tmClientsActivity, Marker peekMarker) {
        tmClientsActivity.enableMarkerDrag(peekMarker);
    }

    /**
     * Goes through saveCoordinates, so the same page rules and toasts apply.
     */
    public static void applyCoordinates(TMClientsActivity tmClientsActivity, double latitude, double longitude) {
        tmClientsActivity.saveCoordinates(latitude, longitude);
    }

    public BottomNavigationView getTabLayout() {
        return tabLayout;
    }

    public TextView getNavigationTitle() {
        return navigationTitle;
    }

    public TMPagerAdapter getAdapter() {
        return pagerAdapter;
    }

    public Client getSelectedClient() {
        return selectedClient;
    }

    public Client getSelectedClientRecipient() {
        return selectedRecipient;
    }

    public Client getSelectedClientInvoice() {
        return selectedInvoice;
    }

    public Client getSelectedClientCatering() {
        return selectedCatering;
    }

    public Client getSelectedClientPreorder() {
        return selectedPreorder;
    }

    public Client getSelectedClientTakeout() {
        return selectedTakeout;
    }

    /**
     * The setters only change the field; unlike the click handlers they neither notify fragments
     * nor save the order.
     */
    public void setSelectedClient(Client client) {
        this.selectedClient = client;
    }

    public void setSelectedClientCatering(Client client) {
        this.selectedCatering = client;
    }

    public TMClientDetailsFragment getTmClientDetailsFragment() {
        return detailsFragment;
    }

    public TMClientDeliveryDetailsFragment getTmClientDeliveryDetailsFragment() {
        return deliveryFragment;
    }

    public TMClientInvoiceDetailsFragment getTmClientInvoiceDetailsFragment() {
        return invoiceFragment;
    }

    public TMClientCateringDetailsFragment getTmClientCateringDetailsFragment() {
        return cateringFragment;
    }

    public TMClientPreorderDetailsFragment getTmClientPreorderDetailsFragment() {
        return preorderFragment;
    }

    public TMClientTakeoutDetailsFragment getTmClientTakeoutDetailsFragment() {
        return takeoutFragment;
    }

    public TMClientDepositDetailsFragment getTmClientDepositDetailsFragment() {
        return depositFragment;
    }

    /**
     * Left empty here, so reload requests have no effect on this screen.
     */
    @Override
    public void reloadContent(String type, Order order) {
    }

    /**
     * Returns the cashier captured in onCreate, which the takeover and loyalty card flows also
     * use.
     */
    @Override
    public User getCurrentCashier() {
        return cashier;
    }
}
