/*
 * Shows delivery orders, the current location and driver positions as markers on an osmdroid map.
 * On view creation the map is prepared, driver coordinates are observed from the host activity's
 * LiveData, and refresh asks the activity for new-delivery orders. When those arrive through
 * onDeliverySettlementReceived, their markers are drawn and the on-the-way orders are requested
 * next, so the two loads run one after the other. Marker positions collect in the shared geoPoints
 * list, which zoomToFitPoints uses to frame the camera. Driver markers are tracked separately, so
 * each coordinates update replaces only them.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnCoordinatesPulled;
import com.galmelor.poslib.tasks.CoordinatesTask;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.deliverysettlement.utils.OsmInfoWindow;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.tasks.LoadDeliverySettlementTask;
import org.velterix.galmelor.utils.helpers.DriverCoordinates;

public class MapOsmDeliveryFragment extends BistroFragment implements OnDeliverySettlementListener {
    @BindView(R.id.map)
    MapView mMap;

    /**
     * Points the camera must fit: located recipients of both order kinds, the current location
     * when it has coordinates, and driver positions; refresh empties it and clearDriverMarkers
     * takes out only the driver entries.
     */
    public final List<GeoPoint> geoPoints = new ArrayList<>();
    /**
     * Driver positions and overlays added by the last drawDriverMarkers call, kept so the next
     * update can remove exactly those and nothing else.
     */
    public final List<GeoPoint> driverPoints = new ArrayList<>();
    public final List<Marker> driverMarkers = new ArrayList<>();
    /**
     * Set by onDeliverySettlementReceived just before the matching show method reads them; null
     * until the first response.
     */
    public List<Order> newDeliveryOrders;
    public List<Order> onTheWayOrders;
    /**
     * Holds only the green markers, the orders the current cashier may take, each mapped to its
     * order.
     */
    public final HashMap<Marker, Order> markerOrders = new HashMap<>();

    // Methods ---------------------------------------------------------------------------------------------------------

    private void refresh() {
        geoPoints.clear();
        // Clearing the overlays also drops the events overlay, so it is added back first at index
        // 0.
        mMap.getOverlays().clear();

        addMapEventsOverlay();
        mMap.invalidate();

        // The current location goes in before the orders load, and the new_delivery response comes
        // back to onDeliverySettlementReceived with this as listener.
        addCurrentLocationMarker();
        ((DeliverySettlementActivity) getBistroActivity()).loadDelivers(true, this, null, DeliverySettlement.new_delivery);
    }

    private void prepareMap() {
        PBLUtils.prepareOsmMap(mMap, getApp());
    }

    /**
     * Inserted at index 0 so clearDriverMarkers can check that slot to tell whether it is still
     * present. A confirmed single tap anywhere closes every open info window and counts as
     * handled; long presses are left unhandled by returning false.
     */
    public final void addMapEventsOverlay() {
        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(new MapEventsReceiver() {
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
        mMap.getOverlays().add(0, mapEventsOverlay);
    }

    public final void drawDriverMarkers(ArrayList<DriverCoordinates> driverCoordinatesList) {
        clearDriverMarkers();

        MapView map = mMap;
        // A missing view or a map with no repository means the map is not usable, so nothing is
        // drawn.
        if (map == null || map.getRepository() == null) {
            return;
        }

        // A 30 dp square, in pixels, sets the decode size of driver avatars and also serves as the
        // corner radius below.
        int size = PBLDisplayUtils.convertDpToPixel(30f, getApp());
        final ImageSize targetSize = new ImageSize(size, size);

        for (int i = 0; i < driverCoordinatesList.size(); i++) {
            DriverCoordinates coordinates = driverCoordinatesList.get(i);
            Marker newMarker = new Marker(mMap);
            newMarker.setPosition(new GeoPoint(coordinates.getLatitude(), coordinates.getLongitude()));
            newMarker.setInfoWindow(new OsmInfoWindow(R.layout.osm_info_window, mMap, coordinates.getFullNameOrEmail(), coordinates.getOrderInfo(), null));
            newMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            // Without an image path, or when loading fails, the marker keeps its default icon.
            if (!TextUtils.isEmpty(coordinates.getImagePath())) {
                String assetsUrl = Preferences.getPreferences().getAssetsUrl();
                // In demo mode the image path is used as given; otherwise it is appended to the
                // assets base URL from preferences.
                String imagePath = PBLUtils.isDemo() ? coordinates.getImagePath() : assetsUrl + coordinates.getImagePath();
                // Loaded off the main thread; the icon is set when the image arrives.
                getApp().getImageLoader().loadImage(imagePath, targetSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap imageBitmap) {
                        if (imageBitmap != null) {
                            // The avatar is clipped to a rounded shape: a white rounded rectangle
                            // with radius size is drawn first, then SRC_IN paints the image only
                            // where that shape is opaque. For example, 30 dp at density 2 gives 60
                            // px, so a 60x60 image gets corner radii of 60 and ends up round.
                            Bitmap resultBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(resultBitmap);
                            int color = ContextCompat.getColor(getApp(), R.color.white);

                            final Paint paint = new Paint();
                            final Rect rect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());

                            final RectF rectF = new RectF(rect);

                            paint.setAntiAlias(true);
                            // Clears the new bitmap to transparent so the area outside the rounded
                            // shape stays see-through.
                            canvas.drawARGB(0, 0, 0, 0);
                            paint.setColor(color);

                            canvas.drawRoundRect(rectF, (float) size, (float) size, paint);

                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawBitmap(imageBitmap, rect, rect, paint);
                            // This runs after the marker is already on the map, so the map must be
                            // invalidated to show the new icon.
                            newMarker.setIcon(new BitmapDrawable(map.getResources(), resultBitmap));
                            map.invalidate();
                        }
                    }
                });
            }
            // The marker is added at once with the default icon, and its point is recorded in all
            // three lists so the next update can undo it.
            mMap.getOverlays().add(newMarker);
            GeoPoint newDriverPoint = new GeoPoint(coordinates.getLatitude(), coordinates.getLongitude());
            geoPoints.add(newDriverPoint);
            driverPoints.add(newDriverPoint);
            driverMarkers.add(newMarker);
        }
        // Zooms to fit the drivers together with every recipient and location point already in
        // geoPoints.
        zoomToFitPoints();
    }

    public final void showNewDeliveryMarkers() {
        MapView map = mMap;
        if (map == null || map.getRepository() == null) {
            return;
        }
        AbstractBean user = getApp().getCurrentCashier();
        // Needs newDeliveryOrders to be set. Orders with no recipient or no coordinates get no
        // marker and are left out of the zoom.
        for (Order order : newDeliveryOrders) {
            if (order.getOrderRecipient() == null) {
                continue;
            }
            OrderClient orderRecipient = order.getOrderRecipient();
            if (orderRecipient.getLatitude() == null || orderRecipient.getLongitude() == null) {
                continue;
            }
            // Each located recipient counts toward the zoom, whichever colour its marker gets.
            geoPoints.add(new GeoPoint(orderRecipient.getLatitude(), orderRecipient.getLongitude()));
            // A green marker, whose info window action adds the order to the activity's delivery
            // list, goes only to paid, completed orders with no driver or with the current cashier
            // as driver, and only while a cashier is logged in. For example, a paid, completed
            // order assigned to another driver gets a violet marker with no action.
            if (user != null && order.getStatus() == Status.paid && order.getProgressStatus() == ProgressStatus.completed && (order.getDriver() == null || user.equals(order.getDriver()))) {
                Marker newMarker = new Marker(mMap);
                newMarker.setPosition(new GeoPoint(orderRecipient.getLatitude(), orderRecipient.getLongitude()));
                newMarker.setInfoWindow(new OsmInfoWindow(R.layout.osm_info_window, mMap, orderRecipient.getAddressInOneLine(), "", () -> addOrderToDelivery(order)));
                newMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                newMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.pin_green)));
                mMap.getOverlays().add(newMarker);
                markerOrders.put(newMarker, order);
            } else {
                Marker newMarker = new Marker(mMap);
                newMarker.setPosition(new GeoPoint(orderRecipient.getLatitude(), orderRecipient.getLongitude()));
                newMarker.setInfoWindow(new OsmInfoWindow(R.layout.osm_info_window, mMap, orderRecipient.getAddressInOneLine(), "", null));
                newMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                newMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.pin_violet)));
                mMap.getOverlays().add(newMarker);
            }
        }
    }

    public final void showOnTheWayMarkers() {
        MapView map = mMap;
        if (map == null || map.getRepository() == null) {
            return;
        }

        // Needs onTheWayOrders to be set. Orders with no driver are skipped as well, because the
        // red marker's title is the driver's name.
        for (Order order : onTheWayOrders) {
            if (order.getOrderRecipient() == null || order.getDriver() == null) {
                continue;
            }
            User driver = order.getDriver();
            OrderClient orderRecipient = order.getOrderRecipient();
            if (orderRecipient.getLatitude() == null || orderRecipient.getLongitude() == null) {
                continue;
            }
            Marker newMarker = new Marker(mMap);
            newMarker.setPosition(new GeoPoint(orderRecipient.getLatitude(), orderRecipient.getLongitude()));
            newMarker.setInfoWindow(new OsmInfoWindow(R.layout.osm_info_window, mMap, driver.getFullNameOrEmail(), orderRecipient.getAddressInOneLine(), null));
            newMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            newMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.pin_red)));
            mMap.getOverlays().add(newMarker);
            geoPoints.add(new GeoPoint(orderRecipient.getLatitude(), orderRecipient.getLongitude()));
        }
    }

    /**
     * Geocodes the address in the background through CoordinatesTask and adds the marker in the
     * callback. The point is not added to geoPoints, so the zoom does not include it. When the
     * address is not found or the lookup fails, the callbacks do nothing and no marker appears.
     */
    public final void addLocationMarkerFromAddress(Location location) {
        CoordinatesTask coordinatesTask = new CoordinatesTask(getApp(), location.getBuilding(), location.getStreet(), location.getPostcode(), location
                .getCity());
        coordinatesTask.subscribe(new OnCoordinatesPulled() {
            @Override
            public void onCoordinatesPulled(double latitude, double longitude) {
                MapView map = mMap;
                // The callback can arrive after the view is gone, so the map is checked again
                // here.
                if (map == null || map.getRepository() == null) {
                    return;
                }
                Marker newMarker = new Marker(mMap);
                newMarker.setPosition(new GeoPoint(latitude, longitude));
                newMarker.setInfoWindow(new OsmInfoWindow(R.layout.osm_info_window, mMap, location.getName(), "", null));
                newMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                newMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
                mMap.getOverlays().add(newMarker);
            }

            @Override
            public void onCoordinatesNotFound() {

            }

            @Override
            public void onCoordinatesError(String message) {

            }
        });
    }

    public final void addOrderToDelivery(Order order) {
        // The contains check keeps the same order from being added twice; the toast shows only
        // when the order is actually added.
        if (!((DeliverySettlementActivity) getBistroActivity()).getOrdersToDelivery().contains(order)) {
            ((DeliverySettlementActivity) getBistroActivity()).getOrdersToDelivery().add(order);
            showToast(R.string.delivery_settlement_added, 0);
        }
    }

    private void addCurrentLocationMarker() {
        MapView map = mMap;
        if (map == null || map.getRepository() == null) {
            return;
        }

        Location location = getApp().getCurrentLocation();
        if (location == null) {
            return;
        }

        // Uses stored coordinates when both are present. Otherwise it falls back to geocoding when
        // city and street are known, and with neither it draws no marker.
        if (location.getLongitude() != null && location.getLatitude() != null) {
            Marker newMarker = new Marker(mMap);
            newMarker.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));
            newMarker.setInfoWindow(new OsmInfoWindow(R.layout.osm_info_window, mMap, location.getName(), "", null));
            newMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            newMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));
            mMap.getOverlays().add(newMarker);
            geoPoints.add(new GeoPoint(location.getLatitude(), location.getLongitude()));
        } else if (location.getCity() != null && location.getStreet() != null) {
            addLocationMarkerFromAddress(location);
        }
    }

    public final void showDriverMarkers(ArrayList<DriverCoordinates> lastMarkerAddedList) {
        drawDriverMarkers(lastMarkerAddedList);
    }

    public final void clearDriverMarkers() {
        // List.remove drops the first equal entry, so each driver point removes one matching entry
        // from geoPoints.
        for (GeoPoint position : driverPoints) {
            geoPoints.remove(position);
        }

        for (Overlay marker : driverMarkers) {
            mMap.getOverlays().remove(marker);
        }
        driverMarkers.clear();
        driverPoints.clear();

        // Puts the events overlay back if the overlays are empty or something else sits at index
        // 0, so tap-to-close keeps working.
        if (mMap.getOverlays().isEmpty() || !(mMap.getOverlays().get(0) instanceof MapEventsOverlay)) {
            addMapEventsOverlay();
        }
        mMap.invalidate();
    }

    public final void addMyLocationOverlay() {
        // Uses the device's GPS through GpsMyLocationProvider; enableMyLocation starts the
        // location updates.
        MyLocationNewOverlay myLouc = new MyLocationNewOverlay(new GpsMyLocationProvider(requireContext()), mMap);
        myLouc.enableMyLocation();
        mMap.getOverlays().add(myLouc);
    }

    // Override Methods ------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_delivery_map_osm, container, false);
        // Binding must come first, since prepareMap and every later step use mMap.
        ButterKnife.bind(this, layout);

        prepareMap();
        addMyLocationOverlay();

        ((DeliverySettlementActivity) requireActivity()).getDriversCoordinatesLiveData().observe(getViewLifecycleOwner(), this::onDriversCoordinatesUpdated);

        refresh();
        return layout;
    }

    @Override
    public void onDeliverySettlementReceived(LoadDeliverySettlementTask.LoadDeliverySettlementTaskResponse response) {
        // A response that arrives after the fragment is detached is ignored.
        if (!isAdded()) {
            return;
        }
        try {
            if (response.settlement == DeliverySettlement.on_the_way) {
                onTheWayOrders = response.ordersDelivered;
                showOnTheWayMarkers();
            } else if (response.settlement == DeliverySettlement.new_delivery) {
                newDeliveryOrders = response.ordersDelivered;
                showNewDeliveryMarkers();
                ((DeliverySettlementActivity) getBistroActivity()).loadDelivers(true, this, null, DeliverySettlement.on_the_way);
            }
            // Zooms again after each batch, so the frame widens as more points arrive.
            zoomToFitPoints();
        } catch (Exception ex) {
            // Any failure while drawing is logged and swallowed, so one bad response does not
            // crash the screen.
            Log.e(MapOsmDeliveryFragment.class.getSimpleName(), ex.toString(), ex);
        }

    }

    public final void onDriversCoordinatesUpdated(ArrayList<DriverCoordinates> lastMarkerAddedList) {
        // Posting to the activity's handler defers the redraw to a later message instead of
        // running it inside the LiveData dispatch.
        getBistroActivity().getHandler().post(() -> showDriverMarkers(lastMarkerAddedList));
    }

    public void zoomToFitPoints() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Padding is 15% of the screen width, for example 162 px on a 1080 px screen. Zoom is
        // capped at 16 so a single point is not zoomed in further, and the move is not animated.
        mMap.zoomToBoundingBox(BoundingBox.fromGeoPointsSafe(geoPoints), false, (int) (screenWidth * 0.15), 16.0, null);
    }

}
