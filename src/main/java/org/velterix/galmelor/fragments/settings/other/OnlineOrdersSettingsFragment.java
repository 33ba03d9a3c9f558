/*
 * Shows the online-order settings screen: a group of checkboxes that each mirror one
 * PBLPreferencesUtils value, plus an osmdroid map panel for setting the current location's
 * coordinates. onCreateView inflates one of two layouts, binds the views and builds the map. It
 * loads every checkbox from preferences and only then attaches the shared listener, and it
 * restores any saved map state. In the map flow, onMapReady places a marker from the stored
 * coordinates or geocodes the address, a tap moves the marker, and the set button sends the
 * position through LocationCoordinatesRequestTask. The results come back to onSuccess or onFailed,
 * which hide the panel. All map methods share the locationMarker field.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.interfaces.OnCoordinatesPulled;
import com.galmelor.poslib.tasks.CoordinatesTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnLocationCoordinatesListener;
import org.velterix.galmelor.tasks.LocationCoordinatesRequestTask;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * Implements OnLocationCoordinatesListener because it subscribes itself to
 * LocationCoordinatesRequestTask in two places: after a geocode succeeds, and when the user
 * presses the set button.
 */
public class OnlineOrdersSettingsFragment extends AbstractSettingsFragment implements
        OnLocationCoordinatesListener {

    /**
     * The checkbox fields are bound by ButterKnife in onCreateView and stay null until then. The
     * listener below tells them apart by identity, so each one maps to exactly one preference
     * branch.
     */
    @BindView(R.id.order_hold_print_client_note)
    CheckBox printClientNote;
    @BindView(R.id.upmenu)
    CheckBox upMenuCheckBox;
    @BindView(R.id.print_delivery_after_pay)
    CheckBox printDeliveryCheckBox;
    @BindView(R.id.show_call_waiter)
    CheckBox callWaiterCheckBox;
    @BindView(R.id.show_cart_online)
    CheckBox cartOnlineCheckBox;
    @BindView(R.id.mute_cart_online)
    CheckBox muteSoundCheckBox;
    @BindView(R.id.repeat_cart_online)
    CheckBox repeatSoundCheckBox;
    @BindView(R.id.show_reservation_online)
    CheckBox showReservationOnlineCheckBox;
    @BindView(R.id.skip_card_payment)
    CheckBox skipCardPaymentCheckBox;
    @BindView(R.id.show_cart_online_emenu)
    CheckBox cartOnlineCheckBoxEMenu;
    @BindView(R.id.auto_accept_paid_cart)
    CheckBox autoAcceptCartCheckBox;
    @BindView(R.id.auto_accept_cart_emenu)
    CheckBox autoAcceptCartEmenuCheckBox;

    /**
     * The map sits inside the R.id.map_fragment panel, whose visibility is switched by the click
     * handlers and the result callbacks and is saved across recreation.
     */
    @BindView(R.id.map)
    MapView mMap;

    /**
     * Holds the single marker this screen keeps on the map. Each method that places a marker first
     * removes the previous one from the overlays, so taps never pile up markers. onSuccess and
     * onFailed reset it to null. onLocationSetClick and onSaveInstanceState read its position.
     */
    public Marker locationMarker;
    /**
     * Holds the inflated layout. Panel lookups by R.id.map_fragment go through it, so those
     * methods assume onCreateView has already run.
     */
    public View rootView;

    /**
     * One listener serves all twelve checkboxes. The else-if chain compares the clicked view with
     * each bound field and writes the matching preference, so a new checkbox needs both a field
     * here and a branch below.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.equals(printClientNote)) {
                PBLPreferencesUtils.putPrintClientNote(isChecked);
            } else if (buttonView.equals(upMenuCheckBox)) {
                PBLPreferencesUtils.putUpMenu(isChecked);
                // Besides the flag, stores the current time from PBLDateUtils.getDate() in
                // milliseconds, so every toggle of this box also updates that timestamp.
                PBLPreferencesUtils.putLastUpMenuUpdatedAt(PBLDateUtils.getDate().getTime());
            } else if (buttonView.equals(printDeliveryCheckBox)) {
                PBLPreferencesUtils.putPrintDeliveryAfterPay(isChecked);
            } else if (buttonView.equals(showReservationOnlineCheckBox)) {
                PBLPreferencesUtils.putShowReservationOnline(isChecked);
                // The repeat-sound box is shown only when at least one of cart info, e-menu cart
                // info or online reservations is on and sound is not muted. For example, cart on
                // and mute off gives VISIBLE, while mute on gives GONE whatever the other three
                // are. The same expression is re-evaluated after each of those four preferences
                // changes, and the new value is written first so the check sees it.
                repeatSoundCheckBox.setVisibility((PBLPreferencesUtils.isShowCartInfo() || PBLPreferencesUtils.isShowCartInfoEMenu() || PBLPreferencesUtils.isShowReservationOnline()) && !PBLPreferencesUtils.isMuteDelivery() ? View.VISIBLE : View.GONE);
            } else if (buttonView.equals(muteSoundCheckBox)) {
                PBLPreferencesUtils.putMuteDelivery(isChecked);
                repeatSoundCheckBox.setVisibility((PBLPreferencesUtils.isShowCartInfo() || PBLPreferencesUtils.isShowCartInfoEMenu() || PBLPreferencesUtils.isShowReservationOnline()) && !PBLPreferencesUtils.isMuteDelivery() ? View.VISIBLE : View.GONE);
            } else if (buttonView.equals(repeatSoundCheckBox)) {
                PBLPreferencesUtils.putDeliverySoundRepeat(isChecked);
            } else if (buttonView.equals(skipCardPaymentCheckBox)) {
                PBLPreferencesUtils.putDeliverySkipCardPayment(isChecked);
            } else if (buttonView.equals(callWaiterCheckBox)) {
                // On API 23 and above, turning this on without the draw-over-other-apps permission
                // opens the system overlay-permission screen for this app's package. Turning it
                // off, or running on older versions, skips the intent.
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApp())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getBistroActivity().getPackageName()));
                    // The callback handed to openActivityForResult writes true again for this
                    // preference.
                    openActivityForResult(intent, null, data -> PBLPreferencesUtils.putShowCallWaiter(true));
                }
                // The checked state is stored right away, whether or not the permission screen was
                // opened above.
                PBLPreferencesUtils.putShowCallWaiter(isChecked);
            } else if (buttonView.equals(cartOnlineCheckBox)) {
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApp())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getBistroActivity().getPackageName()));
                    openActivityForResult(intent, null, data -> PBLPreferencesUtils.putShowCartInfo(true));
                }
                PBLPreferencesUtils.putShowCartInfo(isChecked);
                repeatSoundCheckBox.setVisibility((PBLPreferencesUtils.isShowCartInfo() || PBLPreferencesUtils.isShowCartInfoEMenu() || PBLPreferencesUtils.isShowReservationOnline()) && !PBLPreferencesUtils.isMuteDelivery() ? View.VISIBLE : View.GONE);
            } else if (buttonView.equals(cartOnlineCheckBoxEMenu)) {
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApp())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getBistroActivity().getPackageName()));
                    openActivityForResult(intent, null, data -> PBLPreferencesUtils.putShowCartInfoEMenu(true));
                }
                PBLPreferencesUtils.putShowCartInfoEMenu(isChecked);
                repeatSoundCheckBox.setVisibility((PBLPreferencesUtils.isShowCartInfo() || PBLPreferencesUtils.isShowCartInfoEMenu() || PBLPreferencesUtils.isShowReservationOnline()) && !PBLPreferencesUtils.isMuteDelivery() ? View.VISIBLE : View.GONE);
            } else if (buttonView.equals(autoAcceptCartCheckBox)) {
                PBLPreferencesUtils.putAutoAcceptCarts(isChecked);
            } else if (buttonView.equals(autoAcceptCartEmenuCheckBox)) {
                PBLPreferencesUtils.putAutoAcceptEmenuCarts(isChecked);
            }
        }
    };

    /**
     * Enables dragging on the given marker. Only the drag-start callback does anything: it points
     * locationMarker at the dragged marker, so the set button later reads that marker's position.
     */
    private void makeMarkerDraggable(Marker mMarker) {
        mMarker.setDraggable(true);
        mMarker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                locationMarker = marker;
            }
        });
    }

    /**
     * Prepares the map through PBLUtils, then adds an events overlay. A confirmed single tap moves
     * the marker there with animation and consumes the event. A long press returns false, so it is
     * left for other overlays. It finishes by calling onMapReady to place the initial marker.
     */
    private void initMap() {
        PBLUtils.prepareOsmMap(mMap, getApp());
        mMap.getOverlays().add(new MapEventsOverlay(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                showLocationMarker(p, true);
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }
        }));
        onMapReady();
    }

    /**
     * Replaces the current marker with a new one at p and centres the map on it. It does nothing
     * when the fragment is not added or the map or its tile repository is missing. The zoom never
     * drops below 12: a current zoom of 8 animates to 12, while 15 stays at 15. withAnimation
     * chooses a 1000 ms move or an instant one (0 ms).
     */
    public final void showLocationMarker(GeoPoint p, boolean withAnimation) {
        if (isAdded() && mMap != null && mMap.getRepository() != null) {
            if (locationMarker != null) {
                locationMarker.remove(mMap);
            }

            locationMarker = new Marker(mMap);
            locationMarker.setInfoWindow(null);
            locationMarker.setPosition(new GeoPoint(p.getLatitude(), p.getLongitude()));
            locationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            locationMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
            makeMarkerDraggable(locationMarker);

            mMap.getOverlays().add(locationMarker);
            mMap.getController().animateTo(new GeoPoint(p.getLatitude(), p.getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), (withAnimation ? 1000L : 0L));
        }
    }

    /**
     * Looks up coordinates for the location's building, street, postcode and city through
     * CoordinatesTask. If none are found, or the lookup fails, nothing happens and the map stays
     * without a marker.
     */
    private void geocodeLocation(Location location) {
        new CoordinatesTask(getApp(), location.getBuilding(), location.getStreet(), location.getPostcode(), location.getCity())
                .subscribe(new OnCoordinatesPulled() {
                    @Override
                    public void onCoordinatesNotFound() {

                    }

                    @Override
                    public void onCoordinatesPulled(double lat, double lon) {

                        // The same guard as in showLocationMarker, because the result may arrive
                        // after the fragment has been removed.
                        if (isAdded() && mMap != null && mMap.getRepository() != null) {
                            if (locationMarker != null) {
                                locationMarker.remove(mMap);
                            }

                            locationMarker = new Marker(mMap);
                            locationMarker.setInfoWindow(null);
                            locationMarker.setPosition(new GeoPoint(lat, lon));
                            // Writes the found coordinates into the Location and sends them
                            // through LocationCoordinatesRequestTask at once, without waiting for
                            // the set button. onSuccess will then persist the location, hide the
                            // panel and drop the marker just placed here.
                            location.setLatitude(lat);
                            location.setLongitude(lon);
                            new LocationCoordinatesRequestTask(location, getApp()).subscribe(OnlineOrdersSettingsFragment.this);
                            // 0.5 by 1.0 equals ANCHOR_CENTER by ANCHOR_BOTTOM, so the marker's
                            // tip sits on the point, as with the other markers here.
                            locationMarker.setAnchor(0.5f, 1.0f);
                            locationMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
                            makeMarkerDraggable(locationMarker);

                            mMap.getOverlays().add(locationMarker);
                            mMap.getController().animateTo(new GeoPoint(lat, lon), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
                        }
                    }

                    @Override
                    public void onCoordinatesError(String errMsg) {

                    }
                });
    }

    @OnClick(R.id.coordinates)
    public void onCoordinatesClick() {
        // Shows the map panel and re-runs onMapReady, so the marker is rebuilt from the stored
        // location rather than from an earlier tap.
        rootView.findViewById(R.id.map_fragment).setVisibility(View.VISIBLE);
        onMapReady();
    }

    @OnClick(R.id.location_cancel)
    public void onLocationCancelClick() {
        // Only hides the panel. The marker and the stored location are left as they are.
        rootView.findViewById(R.id.map_fragment).setVisibility(View.GONE);
        showToast(R.string.payment_terminal_cancelled, 2, new Object[0]);
    }

    @OnClick(R.id.location_set)
    public void onLocationSetClick() {
        // Setting coordinates needs both a placed marker and a current location. If either is
        // missing, the panel is hidden with the same toast as cancelling.
        Location location = getApp().getCurrentLocation();

        if (locationMarker != null) {
            GeoPoint p = locationMarker.getPosition();
            if (location != null) {
                // The marker's current position, including any drag or tap, is copied into the
                // location before sending. The outcome arrives later through onSuccess or
                // onFailed.
                location.setLatitude(p.getLatitude());
                location.setLongitude(p.getLongitude());

                new LocationCoordinatesRequestTask(location, getApp()).subscribe(this);
            } else {
                rootView.findViewById(R.id.map_fragment).setVisibility(View.GONE);
                showToast(R.string.payment_terminal_cancelled, 2, new Object[0]);
            }
        } else {
            rootView.findViewById(R.id.map_fragment).setVisibility(View.GONE);
            showToast(R.string.payment_terminal_cancelled, 2, new Object[0]);
        }
    }

    @Override
    public void onSuccess(Location location) {
        // The UI work is posted to the activity's handler instead of running inside the callback
        // directly.
        getBistroActivity().getHandler().post(() -> {
            // The location is persisted only here, after the request task reports success. A
            // failed request keeps the changed coordinates only on the in-memory object.
            location.persist();
            rootView.findViewById(R.id.map_fragment).setVisibility(View.GONE);
            showToast(R.string.settings_reports_info, 0, new Object[0]);
            if (locationMarker != null) {
                locationMarker.remove(mMap);

                locationMarker = null;
            }
        });
    }

    @Override
    public void onFailed() {
        // Hides the panel and drops the marker, as on success, but persists nothing and shows the
        // cancelled toast.
        getBistroActivity().getHandler().post(() -> {
            rootView.findViewById(R.id.map_fragment).setVisibility(View.GONE);
            showToast(R.string.payment_terminal_cancelled, 2, new Object[0]);
            if (locationMarker != null) {
                locationMarker.remove(mMap);
                locationMarker = null;
            }
        });
    }

    /**
     * Places the marker from the current location's stored coordinates. If latitude or longitude
     * is null, it geocodes the address instead, but only when both city and street are set.
     * Otherwise no marker is shown. When there is no current location, the old marker is only
     * removed from the map.
     */
    public void onMapReady() {
        Location location = getApp().getCurrentLocation();

        if (locationMarker != null) {
            locationMarker.remove(mMap);
        }

        if (location != null) {
            if (location.getLongitude() == null || location.getLatitude() == null) {
                if (location.getCity() != null && location.getStreet() != null) {
                    geocodeLocation(location);
                }
            } else {
                if (isAdded() && mMap != null && mMap.getRepository() != null) {
                    locationMarker = new Marker(mMap);
                    locationMarker.setInfoWindow(null);
                    // Reads the coordinates from getApp().getCurrentLocation() again rather than
                    // from the local variable. The zoom floor of 12 works as in
                    // showLocationMarker, with no animation.
                    locationMarker.setPosition(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()));
                    locationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    locationMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
                    makeMarkerDraggable(locationMarker);

                    mMap.getOverlays().add(locationMarker);
                    mMap.getController().animateTo(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()), Math.max(mMap.getZoomLevelDouble(), 12d), 0L);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false means the fragment is recreated on configuration changes. The map panel
        // and marker survive only through the Bundle handled in onSaveInstanceState.
        setRetainInstance(false);
        // The isTm flag picks between two layouts. Both must contain every view bound below except
        // back_button.
        if (getBistroActivity().isTm()) {
            rootView = inflater.inflate(R.layout.fragment_settings_online_orders_tm, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_settings_online_orders, container, false);
        }
        // Binding must come before any field use. Until this call the checkboxes and mMap are
        // null.
        ButterKnife.bind(this, rootView);

        // The map is built before saved state is restored, so a restored marker from
        // showLocationMarker replaces the one onMapReady placed.
        initMap();

        // Each box gets its stored value before the listener is attached. Otherwise loading would
        // fire onCheckedChanged, rewrite the preferences, refresh the timestamp and could open the
        // overlay-permission screen.
        printClientNote.setChecked(PBLPreferencesUtils.getPrintClientNote(false));
        printClientNote.setOnCheckedChangeListener(checkedChangeListener);
        upMenuCheckBox.setChecked(PBLPreferencesUtils.isUpMenu());
        upMenuCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        printDeliveryCheckBox.setChecked(PBLPreferencesUtils.isPrintDeliveryAfterPay());
        printDeliveryCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        callWaiterCheckBox.setChecked(PBLPreferencesUtils.isShowCallWaiter());
        callWaiterCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        cartOnlineCheckBox.setChecked(PBLPreferencesUtils.isShowCartInfo());
        cartOnlineCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        cartOnlineCheckBoxEMenu.setChecked(PBLPreferencesUtils.isShowCartInfoEMenu());
        cartOnlineCheckBoxEMenu.setOnCheckedChangeListener(checkedChangeListener);
        muteSoundCheckBox.setChecked(PBLPreferencesUtils.isMuteDelivery());
        muteSoundCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        repeatSoundCheckBox.setChecked(PBLPreferencesUtils.isDeliverySoundRepeat());
        repeatSoundCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        showReservationOnlineCheckBox.setChecked(PBLPreferencesUtils.isShowReservationOnline());
        showReservationOnlineCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        skipCardPaymentCheckBox.setChecked(PBLPreferencesUtils.isDeliverySkipCardPayment());
        skipCardPaymentCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        autoAcceptCartCheckBox.setChecked(PBLPreferencesUtils.isAutoAcceptCarts());
        autoAcceptCartCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        autoAcceptCartEmenuCheckBox.setChecked(PBLPreferencesUtils.isAutoAcceptEmenuCarts());
        autoAcceptCartEmenuCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        PBDisplayUtils.fixCheckboxMargins(printClientNote, getApp());
        PBDisplayUtils.fixCheckboxMargins(upMenuCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(printDeliveryCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(callWaiterCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(cartOnlineCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(cartOnlineCheckBoxEMenu, getApp());
        PBDisplayUtils.fixCheckboxMargins(muteSoundCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(repeatSoundCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(showReservationOnlineCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(skipCardPaymentCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(autoAcceptCartCheckBox, getApp());
        PBDisplayUtils.fixCheckboxMargins(autoAcceptCartEmenuCheckBox, getApp());


        // The box is forced visible only when up-menu settings exist. Otherwise it keeps the
        // visibility the layout gives it.
        if (PBLDbUtils.hasUpMenuSettings()) {
            upMenuCheckBox.setVisibility(View.VISIBLE);
        }

        repeatSoundCheckBox.setVisibility((PBLPreferencesUtils.isShowCartInfo() || PBLPreferencesUtils.isShowCartInfoEMenu() || PBLPreferencesUtils.isShowReservationOnline()) && !PBLPreferencesUtils.isMuteDelivery() ? View.VISIBLE : View.GONE);
        // The reservation box appears only when the booking module is enabled for the current
        // location.
        showReservationOnlineCheckBox.setVisibility(PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, getApp().getCurrentLocation()) ? View.VISIBLE : View.GONE);

        if (savedInstanceState != null) {
            // "bundle_maps" is saved only when the panel was open. In that case the zoom is
            // restored and the panel reopened before the marker is placed, so the marker keeps
            // that zoom unless it is below 12.
            if (savedInstanceState.containsKey("bundle_maps") && savedInstanceState.getBoolean("bundle_maps")) {
                if (savedInstanceState.containsKey("bundle_maps_zoom_level")) {
                    final double zoomLevel = savedInstanceState.getDouble("bundle_maps_zoom_level");
                    mMap.getController().setZoom(zoomLevel);
                }
                rootView.findViewById(R.id.map_fragment).setVisibility(View.VISIBLE);
            }
            if (savedInstanceState.containsKey("bundle_geo_point")) {
                // Restores the marker at its saved position with no animation, replacing the
                // marker from stored coordinates, so an unsaved tap or drag survives recreation.
                showLocationMarker((GeoPoint) savedInstanceState.getParcelable("bundle_geo_point"), false);
            }
        }

        return rootView;
    }

    @Optional
    @OnClick(R.id.back_button)
    public void onBackButtonClick() {
        getBistroActivity().returnToPreviousFragment();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys written here are the ones onCreateView reads. The marker position is saved
        // whenever a marker exists, but the panel flag and zoom are saved only while the panel is
        // visible.
        if (locationMarker != null) {
            outState.putParcelable("bundle_geo_point", locationMarker.getPosition());
        }
        if (rootView.findViewById(R.id.map_fragment).getVisibility() == View.VISIBLE) {
            outState.putBoolean("bundle_maps", true);
            outState.putDouble("bundle_maps_zoom_level", mMap.getZoomLevelDouble());
        }
        super.onSaveInstanceState(outState);
    }
}
