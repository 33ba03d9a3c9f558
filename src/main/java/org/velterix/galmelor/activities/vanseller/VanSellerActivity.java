/*
 * Runs the van-seller screen: a client list fragment fills the container, and a details fragment,
 * an assign-client list or a map of the driver's scheduled clients can be opened over it. onCreate
 * does one-time startup unless it is restoring while a device sync runs, then binds views,
 * prepares the map, registers receivers for user sync, refresh and location events, and starts
 * location tracking. driverScheduleList, replaced through setDriverScheduleList, is read by
 * onMapReady, which rebuilds the numbered markers and markerScheduleMap together; showScheduleInfo
 * walks that map's order for previous and next. The header methods switch the title bar to match
 * what is on screen, and handleBackNavigation closes the map, then details, then the assign list.
 */
package org.velterix.galmelor.activities.vanseller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RouteNode;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.viewmodels.VanSellerViewModel;
import org.velterix.galmelor.fragments.vanseller.VanSellerClientListFragment;
import org.velterix.galmelor.fragments.vanseller.VanSellerDetailsFragment;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.velterix.galmelor.utils.location.LocationUtils;

/**
 * Implements OnUserChangeListener so that a cashier change updates the cashier image and reloads
 * the schedules.
 */
public class VanSellerActivity extends BaseOrderActivity implements OnUserChangeListener {

    /**
     * Its visibility doubles as the "map is open" state: handleBackNavigation checks it first and
     * onMapClick sets it.
     */
    @BindView(R.id.map)
    MapView mMap;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.navigation_title)
    TextView navigationTitleTextView;
    /**
     * Panel for the tapped marker's client address and name, with the navigation, previous and
     * next buttons.
     */
    @BindView(R.id.additional_info_layout)
    RelativeLayout additionalInfoLayout;
    @BindView(R.id.address)
    TextView addressTextView;
    @BindView(R.id.client)
    TextView clientTextView;
    @BindView(R.id.map_icon)
    View mapIcon;
    /**
     * Its tag holds the DriverSchedule last stored by showScheduleInfo, which onNavigationClick
     * reads back.
     */
    @BindView(R.id.navigation)
    ImageView navigationImageView;
    @BindView(R.id.navigation_action_button)
    View navigationActionButtonView;
    @BindView(R.id.navigation_back_button)
    View navigationBackButtonView;
    /**
     * The previous and next buttons carry the neighbouring Marker in their tags, set by
     * showScheduleInfo.
     */
    @BindView(R.id.previous)
    ImageView previousImageView;
    @BindView(R.id.next)
    ImageView nextImageView;
    @BindView(R.id.users_button)
    CircularImageView cashierImage;
    @BindView(R.id.more)
    View clientButton;
    @BindView(R.id.search_view)
    SearchView searchView;
    /**
     * Built as a LinkedHashMap so iteration follows insertion order, which is the route number
     * order drawn on the icons; showScheduleInfo depends on this for previous and next. It is
     * cleared and refilled only in onMapReady.
     */
    public final HashMap<Marker, DriverSchedule> markerScheduleMap = new LinkedHashMap<>();
    /**
     * Kept so onMapReady can put the tap handler back after clearing every overlay.
     */
    private MapEventsOverlay tapOverlay;
    /**
     * Set only at the end of onCreate, so when startup returns early after a menu failure,
     * onDestroy does not unregister receivers that were never registered.
     */
    private boolean receiversRegistered;
    /**
     * Clients in this list without coordinates get no marker, so marker numbers count only clients
     * that can be placed.
     */
    public List<DriverSchedule> driverScheduleList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_van_seller);
        handleCrashes();
        // The startup block runs on a fresh launch, or on recreation when no device sync is
        // running; a recreation during a sync skips it.
        if (savedInstanceState == null || !SyncDevicesUtils.isRunning()) {
            getApp().runWrongVersionAlert();
            PBKDSUtils.startKDSes(getApp());
            try {
                getApp().initMenu();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "error retrieving menu, logging out", ex);
                finishLogout();
                return;
            }
            startServices();
            final Preferences prefs = Preferences.getPreferences();
            // Preferences may be absent; when present the active module is recorded as vanseller.
            if (prefs != null) {
                prefs.setModule(Module.vanseller.getIndex()).persist();
            }
        }
        // Binding has to come before setupMap and every later use of the bound views.
        ButterKnife.bind(this);
        getApp().setListener(this);
        setupMap();
        if (vanSellerReceiver != null) {
            // Each action added here has a matching branch in vanSellerReceiver.onReceive.
            final IntentFilter filter = new IntentFilter();
            filter.addAction("action_sync_service_users");
            filter.addAction("action_refresh_van_seller");
            filter.addAction("bundle_check_location_settings");
            filter.addAction("bundle_new_location");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            ContextCompat.registerReceiver(this, vanSellerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        final LoadUsersTask loadUsersTask = new LoadUsersTask(this, getApp().getTerminalShortId());
        loadUsersTask.start();
        startLocationTracking();
        updateCashierButton();
        // After recreation the fragment manager already holds the tagged list, so one is added
        // only when none is found, which avoids two stacked lists.
        if (getSupportFragmentManager().findFragmentByTag(VanSellerClientListFragment.class.getSimpleName()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new VanSellerClientListFragment(), VanSellerClientListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_screenshot");
        ContextCompat.registerReceiver(this, globalReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Marks both receivers as registered for onDestroy.
        receiversRegistered = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiversRegistered) {
            if (vanSellerReceiver != null) {
                unregisterReceiver(vanSellerReceiver);
            }
            unregisterReceiver(globalReceiver);
        }
        // Stops the location updates started by startLocationTracking in onCreate.
        LocationUtils.stopLocation(getApp());
    }

    /**
     * Sends each registered action to its handler: user sync reloads users, refresh re-fetches
     * schedules, a new location is stored as a route node, and a settings check is passed to
     * LocationUtils.
     */
    public final BroadcastReceiver vanSellerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("action_sync_service_users".equals(action)) {
                reloadContent(action, null);
            } else if ("action_refresh_van_seller".equals(action)) {
                refresh();
            } else if ("bundle_new_location".equals(action)) {
                try {
                    // The extra is a JSON string read for latitude, longitude and velocity in
                    // persistRouteNode; a missing or malformed extra ends in the catch below and
                    // no node is stored.
                    JSONObject latLng = new JSONObject(intent.getStringExtra("bundle_coordinates"));
                    persistRouteNode(latLng);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.toString(), ex);
                }
            } else if ("bundle_check_location_settings".equals(action)) {
                LocationUtils.checkLocation(VanSellerActivity.this);
            }
        }
    };

    /**
     * Adds a marker only when the app's current location has both coordinates; otherwise the map
     * is left as it is.
     */
    private void addCurrentLocationMarker() {
        if (getApp().getCurrentLocation() != null && getApp().getCurrentLocation().getLatitude() != null
                && getApp().getCurrentLocation().getLongitude() != null) {
            Marker currentLocationMarker = new Marker(mMap);
            currentLocationMarker.setPosition(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()));
            // With no info window, tapping the location marker opens no popup.
            currentLocationMarker.setInfoWindow(null);
            currentLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            currentLocationMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
            mMap.getOverlays().add(currentLocationMarker);
            // The zoom never drops below 12 but keeps a closer current level: at zoom 15 it stays
            // 15, at zoom 8 it becomes 12.
            mMap.getController().animateTo(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
        }
    }

    /**
     * Applies the shared map setup and adds an events overlay that closes every open info window
     * on a single tap and consumes it, while long presses are not consumed.
     */
    private void setupMap() {
        PBLUtils.prepareOsmMap(mMap, getApp());
        MapEventsOverlay overlay = new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                InfoWindow.closeAllInfoWindowsOn(mMap);
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        });
        tapOverlay = overlay;
        mMap.getOverlays().add(overlay);
    }

    /**
     * Coordinates are preferred; without them a street or city text builds the destination, e.g.
     * street "Main St", building 5, city "Springfield" gives "Main St 5, Springfield" before
     * encoding. A null client does nothing, and a client with neither shows a wrong-address toast.
     */
    public static void openNavigation(Client client, BistroActivity bistroActivity) {
        if (client != null) {
            if (client.getLatitude() != null && client.getLongitude() != null) {
                String uri = "https://maps.google.com/maps?daddr=" + client.getLatitude() + ", " + client.getLongitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // The Google Maps app is tried first; if no activity resolves the intent, the
                // package is cleared and a chooser lets any map app handle the same URI.
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(bistroActivity.getPackageManager()) != null) {
                    bistroActivity.startActivity(intent);
                } else {
                    intent.setPackage(null);
                    bistroActivity.startActivity(Intent.createChooser(intent, bistroActivity.getApp().getString(R.string.select_an_app)));
                }
            } else if ((client.getCity() != null && !client.getCity().isEmpty())
                    || (client.getStreet() != null && !client.getStreet().isEmpty())) {
                // Missing parts become empty strings, so a city-only client gives ", City" and a
                // street-only one gives "Street, ".
                String uri = "https://maps.google.com/maps?daddr=" + Uri.encode((client.getStreet() != null ? client.getStreet() : "") +
                        (client.hasBuilding() ? " " + client.getBuildingNumber() : "") + ", " + (client.getCity() != null ? client.getCity() : ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(bistroActivity.getPackageManager()) != null) {
                    bistroActivity.startActivity(intent);
                } else {
                    intent.setPackage(null);
                    bistroActivity.startActivity(Intent.createChooser(intent, bistroActivity.getApp().getString(R.string.select_an_app)));
                }
            } else {
                bistroActivity.showToast(R.string.wrong_address, 2);
            }
        }
    }

    /**
     * The header back button runs the same unwinding as the system back key but never falls
     * through to finishing the activity.
     */
    @OnClick(R.id.back)
    public void onBackClick() {
        handleBackNavigation();
    }

    @Override
    public void onBackPressed() {
        // Only when no screen layer was closed does the default back handling run.
        if (!handleBackNavigation()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it closed something: first the open map, then the details fragment, then
     * the assign-client list; false lets the caller fall back to the default behaviour.
     */
    public final boolean handleBackNavigation() {
        if (mMap.getVisibility() == View.VISIBLE) {
            additionalInfoLayout.setVisibility(View.GONE);
            // Closing the map over open details puts back the details title instead of the default
            // header.
            if (getSupportFragmentManager().findFragmentByTag(VanSellerDetailsFragment.class.getSimpleName()) != null) {
                navigationTitleTextView.setText(R.string.open_order_details_title_tm);
                mapIcon.setVisibility(View.VISIBLE);
            } else {
                showDefaultNavigation();
            }
            mMap.setVisibility(View.GONE);
            return true;
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VanSellerDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                // Both the back stack pop and an explicit removal are done, so the details
                // fragment leaves the container either way.
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
                Fragment clientListFragment = getSupportFragmentManager().findFragmentByTag(VanSellerClientListFragment.class.getSimpleName());
                // After details close, the header goes back to the assign-client layout if the
                // tagged client list is in its without-schedules mode.
                if (clientListFragment != null && ((VanSellerClientListFragment) clientListFragment).isClientsWithoutSchedules()) {
                    showAssignClientNavigation();
                } else {
                    showDefaultNavigation();
                }
                return true;
            }
            Fragment clientListFragment = getSupportFragmentManager().findFragmentByTag(VanSellerClientListFragment.class.getSimpleName());
            if (clientListFragment != null && ((VanSellerClientListFragment) clientListFragment).isClientsWithoutSchedules()) {
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(clientListFragment)
                        .commitAllowingStateLoss();
                showDefaultNavigation();
                // The more button is also reached through the clientButton field, which
                // showDefaultNavigation has just made visible.
                findViewById(R.id.more).setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }
    }

    /**
     * Main header: action button, cashier image, map icon and more button visible; back button and
     * search hidden.
     */
    public final void showDefaultNavigation() {
        navigationBackButtonView.setVisibility(View.GONE);
        navigationActionButtonView.setVisibility(View.VISIBLE);
        navigationTitleTextView.setText(R.string.vanseller_title);
        mapIcon.setVisibility(View.VISIBLE);
        cashierImage.setVisibility(View.VISIBLE);
        clientButton.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
    }

    /**
     * Header while the map is shown: only the back button and the route title remain.
     */
    public final void showRouteNavigation() {
        navigationBackButtonView.setVisibility(View.VISIBLE);
        navigationActionButtonView.setVisibility(View.GONE);
        navigationTitleTextView.setText(R.string.vanseller_route);
        mapIcon.setVisibility(View.GONE);
        cashierImage.setVisibility(View.GONE);
        clientButton.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    @OnClick(R.id.hamburger_menu)
    public void onHamburgerMenuClick() {
        // Opens settings only if no SettingsActivity is already in the app's activity pool,
        // passing the current fragment's class name and the current order; the result callback is
        // empty because onActivityResult handles the return.
        if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("bundle_activity", getCurrentFragmentActivity().getClass().getSimpleName());
            prepareCurrentOrderToPass(intent);
            openActivityForResult(intent, SettingsActivity.class, t -> {
            });
        }
    }

    public final void startLocationTracking() {
        LocationUtils.startLocation(getApp());
    }

    /**
     * Stores a route node only while a cashier is logged in; getDouble throws when a key is
     * missing, so the catch drops the whole node rather than saving part of it.
     */
    public final void persistRouteNode(JSONObject jsonObject) {
        User cashier = getCurrentCashier();
        if (cashier != null) {
            try {
                RouteNode node = new RouteNode();
                // Created and updated times come from separate getDate calls.
                node.setCreatedAt(PBLDateUtils.getDate());
                node.setUpdatedAt(PBLDateUtils.getDate());
                node.setSource(PushableAbstractBean.Source.terminal);
                node.setUser(cashier);
                node.setLatitude(jsonObject.getDouble("latitude"));
                node.setLongitude(jsonObject.getDouble("longitude"));
                node.setVelocity(jsonObject.getDouble("velocity"));
                node.setTerminalShortId(getApp().getTerminalShortId());
                node.persistWithTime(PBLDateUtils.getDate());
                Log.e("RouteNode coordinates", "Long: " + node.getLongitude() + ", lat:" + node.getLatitude());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }
    }

    /**
     * Returns showScheduleInfo's false, so the marker listener reports the tap as not consumed.
     */
    public final boolean handleMarkerClick(Marker marker, MapView mapView) {
        return showScheduleInfo(marker);
    }

    /**
     * Takes a View so it can serve as the map's click listener through a method reference in
     * onMapReady.
     */
    public final void hideAdditionalInfo(View view) {
        additionalInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the map's keys into a list to find the marker's position. With three markers, tapping
     * the second (index 1) links index 0 and index 2; tapping the third gives next index 3, past
     * the last index 2, so the next arrow is hidden. A marker not in the map, such as the
     * current-location marker, changes nothing. It always returns false.
     */
    public final boolean showScheduleInfo(Marker marker) {
        DriverSchedule schedule = markerScheduleMap.get(marker);
        List<Marker> markerList = new ArrayList<>(markerScheduleMap.keySet());
        if (schedule != null) {
            additionalInfoLayout.setVisibility(View.VISIBLE);
            // The client is refreshed before its address and name are read, so the panel shows the
            // stored values.
            schedule.getClient().refresh();
            addressTextView.setText(schedule.getClient().getAddressInOneLine(this));
            clientTextView.setText(schedule.getClient().getName());
            navigationImageView.setTag(schedule);
            int indexOfPrevious = markerList.indexOf(marker) - 1;
            int indexOfNext = markerList.indexOf(marker) + 1;
            if (indexOfPrevious < 0) {
                previousImageView.setVisibility(View.INVISIBLE);
            } else {
                previousImageView.setTag(markerList.get(indexOfPrevious));
                previousImageView.setVisibility(View.VISIBLE);
            }
            if (indexOfNext > markerList.size() - 1) {
                nextImageView.setVisibility(View.INVISIBLE);
            } else {
                nextImageView.setTag(markerList.get(indexOfNext));
                nextImageView.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    /**
     * Header for assigning a client: back button and search view shown; cashier image, more button
     * and map icon hidden.
     */
    public final void showAssignClientNavigation() {
        navigationBackButtonView.setVisibility(View.VISIBLE);
        navigationActionButtonView.setVisibility(View.GONE);
        navigationTitleTextView.setText(R.string.code_assign_client);
        mapIcon.setVisibility(View.GONE);
        clientButton.setVisibility(View.GONE);
        cashierImage.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
    }

    public List<DriverSchedule> getDriverScheduleList() {
        return driverScheduleList;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    @OnClick(R.id.map_button)
    public void onMapClick() {
        // The map needs a logged-in cashier; without one only a toast is shown.
        if (getCurrentCashier() == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }
        mMap.setVisibility(View.VISIBLE);
        showRouteNavigation();
        // Markers are rebuilt each time the map opens, so they reflect the schedule list as it is
        // now.
        onMapReady();
    }

    public void onMapReady() {
        // Clearing all overlays also removes the tap overlay added in setupMap, so it and the current
        // location marker are added again right after; marker map and overlays are rebuilt together
        // so they never disagree.
        mMap.getOverlays().clear();
        mMap.getOverlays().add(tapOverlay);
        progressBar.setVisibility(View.GONE);
        markerScheduleMap.clear();
        addCurrentLocationMarker();
        // Decoded once and copied per marker below, so each icon gets its own number without
        // drawing onto the shared base bitmap.
        final Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);
        int markerNumber = 1;
        for (DriverSchedule driverSchedule : driverScheduleList) {
            if (driverSchedule.getClient().getLatitude() != null
                    && driverSchedule.getClient().getLongitude() != null) {
                GeoPoint point = new GeoPoint(driverSchedule.getClient().getLatitude(), driverSchedule.getClient().getLongitude());
                // The marker icon shows the client's position on the route
                Bitmap textBitmap = markerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(textBitmap);
                Paint textPaint = new Paint();
                // Three-digit numbers use the normal text size so they fit on the icon; shorter
                // numbers use the large size.
                textPaint.setTextSize(markerNumber > 99 ? getResources().getDimension(R.dimen.text_normal) : getResources().getDimension(R.dimen.text_large));
                textPaint.setColor(Color.WHITE);
                int xMarkerValue;
                // The text start moves left as digits are added. At density 2 the baseline is y 40
                // and x is 30 for 1 to 9, 20 for 10 to 99, and 16 from 100 up.
                int yMarkerValue = (int) (20 * getResources().getDisplayMetrics().density);
                if (markerNumber > 99) {
                    xMarkerValue = (int) (8 * getResources().getDisplayMetrics().density);
                } else if (markerNumber > 9) {
                    xMarkerValue = (int) (10 * getResources().getDisplayMetrics().density);
                } else {
                    xMarkerValue = (int) (15 * getResources().getDisplayMetrics().density);
                }
                canvas.drawText(String.valueOf(markerNumber), xMarkerValue, yMarkerValue, textPaint);
                Marker marker = new Marker(mMap);
                marker.setPosition(point);
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setIcon(new BitmapDrawable(getResources(), textBitmap));
                marker.setTitle(driverSchedule.getClient().getAddressInOneLine(this));
                // The listener routes taps to handleMarkerClick, which fills the info panel for
                // this marker's schedule.
                marker.setOnMarkerClickListener((m, v) -> handleMarkerClick(m, v));
                mMap.getOverlays().add(marker);
                markerScheduleMap.put(marker, driverSchedule);
                // Numbers advance only for placed markers, so a client skipped for missing
                // coordinates does not leave a gap.
                markerNumber++;
            }
        }
        // The current-location marker is not in markerScheduleMap, so it never affects the
        // framing; with no client markers the camera is left unchanged.
        if (!markerScheduleMap.isEmpty()) {
            final List<GeoPoint> markerPointsList = new ArrayList<>();
            if (markerScheduleMap.size() > 1) {
                for (Map.Entry<Marker, DriverSchedule> entry: markerScheduleMap.entrySet()) {
                    markerPointsList.add(entry.getKey().getPosition());
                }
                final int width = getResources().getDisplayMetrics().widthPixels;
                // Frames every client marker with a border of 15 percent of the screen width, e.g.
                // 162 px on a 1080 px wide screen, and caps the zoom at 16.
                mMap.zoomToBoundingBox(BoundingBox.fromGeoPointsSafe(markerPointsList), false, (int)(width * 0.15), 16d, null);
            } else {
                Marker singleMarker = markerScheduleMap.entrySet().iterator().next().getKey();
                // A single marker cannot form a bounding box, so the camera centres on it with the
                // same minimum zoom of 12.
                mMap.getController().animateTo(singleMarker.getPosition(), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
            }
        }
        // A plain click on the map hides the info panel.
        mMap.setOnClickListener(this::hideAdditionalInfo);
        mMap.invalidate();
    }

    @OnClick(R.id.more)
    public void onMoreClick() {
        // Shows a new client list instance with the action_activity_clients flag set, then
        // switches the header to the assign-client layout with search.
        Fragment fragment = new VanSellerClientListFragment();
        Bundle args = new Bundle();
        args.putBoolean("action_activity_clients", true);
        fragment.setArguments(args);
        injectFragment(fragment, R.id.container, -1, -1, true, false);
        showAssignClientNavigation();
    }

    /**
     * Shows the details for one schedule and sets a header with back button and order-details
     * title; the search view's visibility is left as it was.
     */
    public void injectVanSellerDetailsFragment(DriverSchedule driverSchedule, boolean fromPayment) {
        injectFragment(VanSellerDetailsFragment.newInstance(driverSchedule, fromPayment),
                R.id.container,
                -1,
                -1,
                true,
                false);
        navigationBackButtonView.setVisibility(View.VISIBLE);
        navigationActionButtonView.setVisibility(View.GONE);
        navigationTitleTextView.setText(R.string.open_order_details_title_tm);
        mapIcon.setVisibility(View.GONE);
        cashierImage.setVisibility(View.GONE);
        clientButton.setVisibility(View.GONE);
    }

    /**
     * Device results are ignored on this screen.
     */
    @Override
    public void onDeviceResult(String action, Intent data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After any returned activity, such as settings, the current order is checked again and
        // replaced if it no longer fits the cashier.
        updateOrder(false);
    }

    @OnClick(R.id.navigation)
    public void onNavigationClick() {
        // The tag is filled by showScheduleInfo, which also makes visible the panel holding this
        // button.
        DriverSchedule driverSchedule = (DriverSchedule) navigationImageView.getTag();
        openNavigation(driverSchedule.getClient(), this);
    }

    @OnClick(R.id.previous)
    public void onPreviousClick() {
        // Shows the neighbour's popup, refills the panel and its arrows for that marker, and
        // centres the map on it with a minimum zoom of 12.
        Marker marker = (Marker) previousImageView.getTag();
        marker.showInfoWindow();
        showScheduleInfo(marker);
        mMap.getController().animateTo(new GeoPoint(marker.getPosition().getLatitude(),
                marker.getPosition().getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
    }

    @OnClick(R.id.next)
    public void onNextClick() {
        // Same steps as onPreviousClick, in the other direction along the route order.
        Marker marker = (Marker) nextImageView.getTag();
        marker.showInfoWindow();
        showScheduleInfo(marker);
        mMap.getController().animateTo(new GeoPoint(marker.getPosition().getLatitude(),
                marker.getPosition().getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
    }

    @Override
    public void onUserChange() {
        // A user change updates the cashier image and re-fetches the schedules shown in the list.
        updateCashierButton();
        refresh();
    }

    public void updateCashierButton() {
        User cashier = getApp().getCurrentCashier();
        if (cashier == null) {
            // A null path is passed when no cashier is logged in, and the user placeholder is left
            // to the display helper.
            PBLDisplayUtils.displayImage(null, cashierImage, ImageType.USER, getApp());
        } else {
            PBLDisplayUtils.displayImage(cashier.getImageMediumPath(), cashierImage, ImageType.USER, getApp());
        }
    }

    @Override
    public void reloadContent(final String type,
                              final Order order) {
        // Only user sync reloads users; other types and the order argument are ignored here.
        if ("action_sync_service_users".equals(type)) {
            final LoadUsersTask loadUsersTask = new LoadUsersTask(this, getApp().getTerminalShortId());
            loadUsersTask.start();
        }
    }

    @OnClick(R.id.users_button)
    public void onUserClick() {
        // Opens the user picker, flagged as opened from delivery settlement and carrying the
        // current order.
        final Intent intent = new Intent(this, UsersPopupActivity.class);
        intent.putExtra("bundle_open_from_delivery_settlement", true);
        prepareCurrentOrderToPass(intent);
        startActivity(intent);
    }

    @Override
    public void updateOrder(boolean refreshOrder) {
        final AbstractBean cashier = getCurrentCashier();
        // A new order starts when the current one is not open, or when it belongs to another user
        // than the cashier and is neither collective nor persisted as collective. An open order
        // owned by the current cashier is kept.
        if (getCurrentOrder() != null && (getCurrentOrder().getStatus() != Status.open
                || (getCurrentOrder().getUser() != null && cashier != null
                && !getCurrentOrder().isCollective() && !cashier.equals(getCurrentOrder().getUser())
                && !getCurrentOrder().isPersistedCollective()))) {
            startNewOrder();
            // The recursive call checks the new order and already runs super.updateOrder(false),
            // so after a replacement super runs a second time below with the caller's flag.
            updateOrder(false);
        }
        super.updateOrder(refreshOrder);
    }

    public void refresh() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VanSellerClientListFragment.class.getSimpleName());
        if (fragment != null) {
            // Schedules are fetched again only when the tagged list is found and is not in its
            // clients-without-schedules mode.
            if (!((VanSellerClientListFragment)fragment).isClientsWithoutSchedules()) {
                ((VanSellerClientListFragment)fragment).fetchDriverSchedules();
            }
        }
    }

    public void setDriverScheduleList(List<DriverSchedule> driverScheduleList) {
        // Replaces the reference only; the map changes the next time onMapReady runs.
        this.driverScheduleList = driverScheduleList;
    }

    @Override
    public void updateCashier(final User user) {
        // The cashier image and the schedules follow a cashier change in the same way as
        // onUserChange.
        super.updateCashier(user);
        updateCashierButton();
        refresh();
    }

    @Override
    public VanSellerViewModel getViewModel() {
        // ViewModelProvider keeps one VanSellerViewModel per activity, so repeated calls return
        // the same instance.
        return new ViewModelProvider(this).get(VanSellerViewModel.class);
    }
}
