/*
 * Shows the delivery settlement map, with markers for the current location, new orders, orders on
 * the way and live driver positions, and then fits the camera around them. refresh clears the map
 * and starts a chain of loads: the new-delivery result draws order pins and requests on-the-way
 * orders, and that result draws their pins. Each driver-coordinate update from the activity's
 * LiveData runs refresh and then adds driver markers, whose avatars load asynchronously.
 * markersList and counter are shared by all these paths and replaced on each refresh. Tapping a
 * green new-order pin adds its order to the activity's delivery list.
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
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import java.util.concurrent.atomic.AtomicInteger;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.tasks.LoadDeliverySettlementTask;
import org.velterix.galmelor.utils.helpers.DriverCoordinates;

public class MapDeliveryFragment extends BistroFragment
                                 implements OnMapReadyCallback,
                                            OnDeliverySettlementListener {
    public View view;
    public GoogleMap mMap;
    public SupportMapFragment mapFragment;
    /**
     * Assigned from settlement responses in onDeliverySettlementReceived just before the matching
     * draw method iterates them.
     */
    public List<Order> newOrders;
    public List<Order> onTheWayOrders;
    /**
     * Only green, pickable new-order markers are keys here; the click listener looks up orders
     * through this map.
     */
    public HashMap<Marker, Order> newOrdersMap;
    /**
     * Every marker added since the last refresh; setMarkerList builds the camera bounds from it.
     */
    public List<Marker> markersList = new ArrayList<Marker>();
    /**
     * Counts drivers placed in the current round: avatar loads that have finished, whether they
     * succeeded or failed, and drivers without an image; setMarkerList runs when it reaches the
     * driver count.
     */
    public AtomicInteger counter = new AtomicInteger();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_delivery_map, container, false);
        } catch (InflateException e) {
            // If inflation fails, refresh still runs and the view field is returned as it stood,
            // which is null on a first call.
            refresh();
            return view;
        }

        // On API 17 and up the map is looked up as a child fragment first, with the parent
        // fragment manager as the fallback when that finds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        }

        if (mapFragment == null && getFragmentManager() != null) {
            mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
        }

        if (mapFragment != null) {
            // The map arrives later in onMapReady, so until then mMap is null and the draw methods
            // skip their work. Driver updates observed below are posted to the activity handler,
            // which runs drawMarkersDrivers.
            mapFragment.getMapAsync(this);
        }

        ((DeliverySettlementActivity) requireActivity()).getDriversCoordinatesLiveData().observe(getViewLifecycleOwner(), driverCoordinates ->
                getBistroActivity().getHandler().post(() -> drawMarkersDrivers(driverCoordinates)));

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Only markers in newOrdersMap whose order is not already queued react. With a logged-in
        // cashier the order is added to the activity's delivery list; otherwise a login reminder
        // toast is shown.
        mMap.setOnMarkerClickListener(marker -> {
            // order new delivery
            if(newOrdersMap != null && newOrdersMap.containsKey(marker) &&
                    !((DeliverySettlementActivity)getBistroActivity()).getOrdersToDelivery().contains(newOrdersMap.get(marker))) {
                User cashier = getApp().getCurrentCashier();

                Order o = newOrdersMap.get(marker);

                if (cashier != null) {
                    ((DeliverySettlementActivity) getBistroActivity()).getOrdersToDelivery().add(o);
                    showToast(R.string.delivery_settlement_added, 0);

                } else {
                    showToast(R.string.bistro_toast_cashier_login_reminder, 2);
                }
            }
            // Returning false keeps the map's default marker behaviour, such as showing the info
            // window.
            return false;
        });

        // This is the first refresh that can reach the map, because earlier calls found mMap null.
        refresh();
    }

    /**
     * Runs for each driver-coordinate update. It first refreshes, which clears the map and
     * restarts the order loads, so driver markers are rebuilt from scratch every time. Drivers
     * with an image path have their avatar loaded through setMarker, and the others get the
     * default icon at once. Each driver bumps counter, and the one that brings it to the list size
     * triggers setMarkerList.
     */
    public final void drawMarkersDrivers(ArrayList<DriverCoordinates> driverCoordinatesList) {
            refresh();
            if (mMap != null) {
                // Used both as the avatar load size and, in setMarker, as the corner radius of the
                // rounded icon.
                int pixels = PBLDisplayUtils.convertDpToPixel(30, getApp());
                ImageSize targetSize = new ImageSize(pixels, pixels);

                for (int i=0; i<driverCoordinatesList.size(); i++) {
                    DriverCoordinates driverCoordinates = driverCoordinatesList.get(i);
                    LatLng coords = new LatLng(driverCoordinates.getLatitude(), driverCoordinates.getLongitude());

                    MarkerOptions marker = new MarkerOptions().position(coords)
                            .title(driverCoordinates.getFullNameOrEmail())
                            .snippet(driverCoordinates.getOrderInfo());

                    // Drivers without an image path get the default icon directly and still
                    // advance the counter.
                    if (!TextUtils.isEmpty(driverCoordinates.getImagePath())) {

                        // Image paths are taken relative to the assets URL, except in demo mode,
                        // where the driver's path is used as given.
                        String serverPath = Preferences.getPreferences().getAssetsUrl();
                        String imagePath = serverPath + driverCoordinates.getImagePath();

                        if (PBLUtils.isDemo()) {
                            imagePath = driverCoordinates.getImagePath();
                        }

                        setMarker(pixels, targetSize, marker, imagePath, driverCoordinatesList.size());

                    } else {
                        // With no avatar to wait for, the driver is counted immediately.
                        counter.getAndIncrement();
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.delivery_with_background));
                        markersList.add(mMap.addMarker(marker));
                        // An empty driver list never enters the loop, so no camera fit happens on
                        // this path.
                        if (counter.get() == driverCoordinatesList.size()) {
                            setMarkerList();
                        }
                    }
                }
            }
    }

    /**
     * Fits the camera around every marker collected since the last refresh and then adjusts the
     * zoom; an empty list leaves the camera untouched.
     */
    public final void setMarkerList() {
        if (!markersList.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker m : markersList) {
                builder.include(m.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // In portrait the height is cut to 80 percent. For example, 1080 by 1920 pixels gives
            // a 1080 by 1536 area for the bounds fit.
            if (height > width) {
                height = (int) (height * 0.8);
            }

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, 0));

            CameraPosition cameraPosition = mMap.getCameraPosition();
            // A fit closer than zoom 15 is capped at 15. Otherwise the view zooms out by half a
            // level, so 12.3 becomes 11.8, which leaves some margin around the outermost markers.
            if (cameraPosition.zoom > 15f) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15f);
                mMap.animateCamera(cameraUpdate);
            } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(cameraPosition.zoom - 0.5f);
                mMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Loads a driver's avatar asynchronously, crops it to a rounded shape and adds the marker once
     * the load succeeds or fails. A failed load uses the default delivery icon instead.
     */
    public final void setMarker(final int pixels, ImageSize targetSize, final MarkerOptions marker, String imagePath, int driverCoordinatesListSize) {
        // Captures this round's counter object. refresh replaces counter with a new object, so a
        // callback started before a refresh compares unequal and returns without adding a stale
        // marker or counting toward the new round.
        final AtomicInteger round = counter;
        getApp().getImageLoader().loadImage(imagePath, targetSize, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadImage(null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            private void loadImage(Bitmap image) {
                if (round != counter) {
                    return;
                }
                counter.getAndIncrement();
                Bitmap roundedBitmap;
                if (image == null) {
                    image = BitmapFactory.decodeResource(getApp().getResources(), R.drawable.delivery_with_background);
                }

                // A white rounded rectangle with corner radius pixels is drawn first. The avatar
                // is then painted with SRC_IN, so only its pixels inside that shape remain.
                roundedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(roundedBitmap);
                final int color = ContextCompat.getColor(getApp(), R.color.white);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = pixels;

                paint.setAntiAlias(true);
                // Clearing the fresh bitmap to transparent first keeps everything outside the
                // rounded shape transparent in the final icon.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(image, rect, rect, paint);

                marker.icon(BitmapDescriptorFactory.fromBitmap(roundedBitmap));
                markersList.add(mMap.addMarker(marker));

                // Loads finish in any order, so whichever callback brings counter up to the driver
                // count, including drivers counted without an image, runs the camera fit.
                if (counter.get() == driverCoordinatesListSize) {
                    setMarkerList();
                }
            }
        });
    }

    /**
     * Adds a red pin at the recipient's coordinates for each on-the-way order that has both a
     * recipient and a driver. The title is the driver's name and the snippet is the address;
     * orders missing either coordinate are skipped.
     */
    public final void drawMarkersOrdersOnTheWay() {
        if (mMap != null) {
            for (Order order: onTheWayOrders) {
                if (order.getOrderRecipient() != null && order.getDriver() != null) {
                    User driver = order.getDriver();
                    OrderClient client = order.getOrderRecipient();

                    if (client.getLatitude() != null && client.getLongitude() != null) {
                        LatLng coords = new LatLng(client.getLatitude(), client.getLongitude());
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_red);

                        markersList.add(mMap.addMarker(new MarkerOptions()
                                .position(coords)
                                .title(driver.getFullNameOrEmail())
                                .snippet(client.getAddressInOneLine())
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds newOrdersMap and pins each new order whose recipient has both coordinates. Orders
     * meeting the pickup rule get green pins and go into the map so the click listener can queue
     * them. Every other order gets a violet pin.
     */
    public final void drawMarkersOrdersNew() {
        if (mMap != null) {
            newOrdersMap = new HashMap<>();
            AbstractBean loggedUser = getApp().getCurrentCashier();

            for (Order order : newOrders) {
                if (order.getOrderRecipient() != null) {
                    OrderClient client = order.getOrderRecipient();

                    if (client.getLatitude() != null && client.getLongitude() != null) {
                        LatLng coords = new LatLng(client.getLatitude(), client.getLongitude());
                        Bitmap bitmap;
                        Marker marker;

                        // paid, completed orders free or assigned to the logged cashier can be picked up
                        if (loggedUser != null && order.getStatus() == Status.paid && order.getProgressStatus() == ProgressStatus.completed && (order.getDriver() == null || loggedUser.equals(order.getDriver()))) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_green);
                            marker = mMap.addMarker(new MarkerOptions()
                                    .position(coords)
                                    .title(client.getAddressInOneLine())
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

                            markersList.add(marker);
                            newOrdersMap.put(marker, order);
                        } else {
                            // Violet pins stay out of newOrdersMap, so tapping them does nothing
                            // beyond the default marker behaviour.
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_violet);

                            marker = mMap.addMarker(new MarkerOptions()
                                    .position(coords)
                                    .title(client.getAddressInOneLine())
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                            markersList.add(marker);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the per-round state even when there is no map yet. With a map it clears all markers,
     * re-adds the location marker and requests new-delivery orders, and
     * onDeliverySettlementReceived continues the chain from there.
     */
    public final void refresh() {
        // A new counter object, rather than a reset to zero, is what lets setMarker's callbacks
        // tell that their round is over.
        counter = new AtomicInteger();
        markersList = new ArrayList<>();

        if (mMap != null) {
            mMap.clear();

            addLocationMarker();

            ((DeliverySettlementActivity) getBistroActivity()).loadDelivers(true, this, null, DeliverySettlement.new_delivery);
        }
    }

    /**
     * Places the current location's marker from its stored coordinates. If either coordinate is
     * missing but city and street are known, it geocodes the address instead; with neither, no
     * location marker is drawn.
     */
    public final void addLocationMarker() {
        if (getApp().getCurrentLocation() != null) {
            Location location = getApp().getCurrentLocation();

            if (location.getLongitude() != null && location.getLatitude() != null) {
                LatLng coords = new LatLng(location.getLatitude(), location.getLongitude());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_location);

                markersList.add(mMap.addMarker(new MarkerOptions()
                        .position(coords)
                        .title(location.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))));

            } else if (location.getCity() != null && location.getStreet() != null) {
                geoCodeAddress(location, mMap);
            }
        }
    }

    /**
     * Geocodes the address asynchronously. On success the marker is added to whichever markersList
     * is current at that moment, while errors and not-found results add nothing.
     */
    public final void geoCodeAddress(final Location location, GoogleMap googleMap) {
        new CoordinatesTask(getApp(), location.getBuilding(),
                                                                location.getStreet(), location.getPostcode(),
                                                                location.getCity()).subscribe(new OnCoordinatesPulled() {
            @Override
            public void onCoordinatesError(String message) {

            }

            @Override
            public void onCoordinatesPulled(double latitude, double longitude) {
                LatLng coords = new LatLng(latitude, longitude);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_location);
                markersList.add(mMap.addMarker(new MarkerOptions()
                        .position(coords)
                        .title(location.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))));
            }

            @Override
            public void onCoordinatesNotFound() {

            }
        });
    }

    /**
     * Continues the chain started by refresh. A new-delivery response stores and draws new orders
     * and then requests on-the-way orders; an on-the-way response draws those and ends the chain.
     * Any other settlement value is ignored.
     */
    @Override
    public void onDeliverySettlementReceived(LoadDeliverySettlementTask.LoadDeliverySettlementTaskResponse response) {
        if(response.settlement == DeliverySettlement.on_the_way) {
            onTheWayOrders = response.ordersDelivered;
            drawMarkersOrdersOnTheWay();
        } else if(response.settlement == DeliverySettlement.new_delivery) {
            newOrders = response.ordersDelivered;

            drawMarkersOrdersNew();
            ((DeliverySettlementActivity) getBistroActivity()).loadDelivers(true, this, null, DeliverySettlement.on_the_way);
        }
    }
}
