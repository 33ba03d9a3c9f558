/*
 * Lets the user set a time for a cart in one of three ways: a fixed offset from now (15 to 120
 * minutes), accepting the cart's requested time, or opening a full time picker. The static
 * getInstanceAndShow methods build the fragment, give it the cart, the pick-time listener and,
 * optionally, an action plus an accept listener, lock the orientation, and call showDialog.
 * showDialog uses the static dialogShowing flag and lastShowTime to suppress repeat shows. Each
 * choice reports a Date through pickTimeListener and, when an accept listener was set, calls
 * acceptAndAction with the stored action. A map shows the device location and, when the delivery
 * address has coordinates, the client; onViewCreated frames whichever markers exist.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.tm.TMPickTimeDialog;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBExtensionsUtils;

public class ChoosePredictedAtCartTimeDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * Receives every chosen time and is called without a null check, so it must be set before any
     * option is clicked.
     */
    public PickTimeDialogFragment.OnPickTimeListener pickTimeListener;

    /**
     * Static, so it is shared by all instances. showDialog sets it, and a runnable posted by
     * showDialog clears it 2 seconds later. While it is true, a show within 10 seconds of
     * lastShowTime is ignored. Example: a show at t=0 sets the flag, a call at t=1s returns early,
     * the flag clears at t=2s, and a call at t=3s shows again.
     */
    public static boolean dialogShowing;
    /**
     * Set at class load, but dialogShowing starts false, so the first call is never blocked by
     * this value.
     */
    public static long lastShowTime = System.currentTimeMillis();

    /**
     * Must be set before the view is created, because onCreateView reads its requested time,
     * predicted date and delivery address.
     */
    public Cart cart;
    /**
     * Passed unchanged to acceptAndAction and to the follow-up pickers; it stays 0 when the
     * three-argument overload is used.
     */
    public int action;
    public PickTimeDialogFragment.OnAcceptListener acceptListener;


    /**
     * Both markers are kept so a later add can remove the old marker first, and so onViewCreated
     * can frame them.
     */
    public Marker locationMarker;
    public Marker clientMarker;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView and the edit handler use it.
     */
    public BistroActivity activity;

    /**
     * In this overload acceptListener stays null, so a choice only reports the time and never
     * calls acceptAndAction.
     */
    public static void getInstanceAndShow(Cart cart, PickTimeDialogFragment.OnPickTimeListener listener, BistroActivity activity) {
        ChoosePredictedAtCartTimeDialogFragment choosePredictedAtCartTimeDialogFragment = new ChoosePredictedAtCartTimeDialogFragment();
        choosePredictedAtCartTimeDialogFragment.setListener(listener);
        choosePredictedAtCartTimeDialogFragment.setCart(cart);
        // Paired with unlockOrientation in onDetach.
        PBDisplayUtils.lockOrientation(activity);

        choosePredictedAtCartTimeDialogFragment.showDialog(activity);
    }

    public static void getInstanceAndShow(Cart cart, PickTimeDialogFragment.OnPickTimeListener listener, int action, PickTimeDialogFragment.OnAcceptListener acceptListener, BistroActivity activity) {
        ChoosePredictedAtCartTimeDialogFragment choosePredictedAtCartTimeDialogFragment = new ChoosePredictedAtCartTimeDialogFragment();
        choosePredictedAtCartTimeDialogFragment.setListener(listener);
        choosePredictedAtCartTimeDialogFragment.setCart(cart);
        choosePredictedAtCartTimeDialogFragment.setAction(action);
        choosePredictedAtCartTimeDialogFragment.setAcceptListener(acceptListener);
        PBDisplayUtils.lockOrientation(activity);

        choosePredictedAtCartTimeDialogFragment.showDialog(activity);
    }

    /**
     * Handles all seven offset buttons. The button's tag holds the number of minutes, which is
     * added to the current date from PBLDateUtils and rounded down to the whole minute. Example:
     * tag "45" at 12:07:33.500 reports 12:52:00.000. The fragment's own id is passed as the second
     * argument to onTimeSet.
     */
    private void onScheduleOptionClicked(View v) {
        dismiss();
        // The tag must be a numeric String; otherwise the cast or Integer.valueOf throws.
        int minutes = Integer.valueOf((String) v.getTag());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(PBLDateUtils.getDate());
        calendar.add(Calendar.MINUTE, minutes);
        // Clearing seconds and milliseconds makes the reported time fall on a whole minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        pickTimeListener.onTimeSet(calendar.getTime(), getId());
        if (acceptListener != null) {
            acceptListener.acceptAndAction(action);
        }
    }

    /**
     * Needs a non-null cart.getRequestedAt(), because Calendar.setTime dereferences it. The accept
     * button is made visible only when that value exists. The second argument to onTimeSet is
     * always 1 here. The dialog is dismissed with state loss allowed, after both callbacks have
     * run.
     */
    private void onAcceptRequestedTimeClicked(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(cart.getRequestedAt());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        pickTimeListener.onTimeSet(calendar.getTime(), 1);
        if (acceptListener != null) {
            acceptListener.acceptAndAction(action);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Hands the cart's requested time, the listener, the accept listener and the action to a
     * second picker, which reports the final result. The TM variant is shown directly; the other
     * is shown through the activity with the date in a bundle under "date". This dialog then
     * dismisses itself.
     */
    private void onEditTimeClicked(View v) {
        if (getBistroActivity().isTm()) {
            TMPickTimeDialog tmPickTimeDialog = new TMPickTimeDialog(cart.getRequestedAt(), TMPickTimeDialog.TMDatePickerType.date_time, getBistroActivity(), pickTimeListener);
            tmPickTimeDialog.setAcceptListener(acceptListener);
            tmPickTimeDialog.setAction(action);
            tmPickTimeDialog.show();
        } else {
            PickTimeDialogFragment pickTimeDialogFragment = new PickTimeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("date", cart.getRequestedAt());
            pickTimeDialogFragment.setListener(pickTimeListener);
            pickTimeDialogFragment.setAcceptListener(acceptListener);
            pickTimeDialogFragment.setAction(action);
            activity.showDialogFragment(pickTimeDialogFragment, bundle);
        }
        dismiss();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be a BistroActivity, or this cast throws ClassCastException.
        this.activity = (BistroActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps cart, listeners and markers across configuration changes,
        // since none of them are saved in a bundle.
        setRetainInstance(true);

        // requestFeature must run before the window gets content, so it comes before the inflated
        // view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both layouts must contain every id looked up below. The one exception is
        // time_max_separator, which is checked for null.
        View view = inflater.inflate(activity.isTm() ? R.layout.dialog_choose_kitchen_time_tm : R.layout.dialog_choose_kitchen_time, container, false);

        final View.OnClickListener scheduleButtonListener = this::onScheduleOptionClicked;

        view.findViewById(R.id.time_max_content).setVisibility(View.GONE);
        view.findViewById(R.id.time_max_title).setVisibility(View.GONE);
        View timeMaxSeparator = view.findViewById(R.id.time_max_separator);
        if (timeMaxSeparator != null) {
            timeMaxSeparator.setVisibility(View.GONE);
        }
        // All seven buttons share one listener; each gets its offset from its own tag.
        view.findViewById(R.id.schedule_strict_15).setOnClickListener(scheduleButtonListener);
        view.findViewById(R.id.schedule_strict_30).setOnClickListener(scheduleButtonListener);
        view.findViewById(R.id.schedule_strict_45).setOnClickListener(scheduleButtonListener);
        view.findViewById(R.id.schedule_strict_60).setOnClickListener(scheduleButtonListener);
        view.findViewById(R.id.schedule_strict_75).setOnClickListener(scheduleButtonListener);
        view.findViewById(R.id.schedule_strict_90).setOnClickListener(scheduleButtonListener);
        view.findViewById(R.id.schedule_strict_120).setOnClickListener(scheduleButtonListener);


        ((TextView) view.findViewById(R.id.time_label)).setText(R.string.choose_kitchen_time_set);
        ((TextView) view.findViewById(R.id.time_label)).setTextColor(ContextCompat.getColor(activity, R.color.red_warning));
        TextView requestedAtTime = view.findViewById(R.id.schedule_strict_time);
        requestedAtTime.setText(PBExtensionsUtils.getCartRequestedAtText(cart, activity));

        Date predictedDate = cart.getSafePredictedDate();

        // Highlights the text when the predicted date is more than 4 hours ahead of now or more
        // than 15 minutes behind it. Example: at 12:00, a predicted 16:30 (4.5 h ahead) or 11:40
        // (20 min behind) turns it red, while 11:50 (10 min behind) does not.
        if (predictedDate.getTime() - PBLDateUtils.getDate().getTime() > TimeUnit.HOURS.toMillis(4) || (PBLDateUtils.getDate().getTime() - predictedDate.getTime() > TimeUnit.MINUTES.toMillis(15))) {
            requestedAtTime.setTextColor(ContextCompat.getColor(activity, R.color.red_warning));
            requestedAtTime.setTypeface(null, Typeface.BOLD);
            // getDimension returns pixels, so the unit is COMPLEX_UNIT_PX; the TM layout uses
            // text_large, the other uses text_xl.
            requestedAtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.isTm() ? getResources().getDimension(R.dimen.text_large) :  getResources().getDimension(R.dimen.text_xl));
            ((ImageView) view.findViewById(R.id.schedule_strict_image)).setColorFilter(ContextCompat.getColor(activity, R.color.red_warning), PorterDuff.Mode.SRC_ATOP);
        }

        // Otherwise the accept button keeps the visibility set in the layout.
        if (cart.getRequestedAt() != null) {
            view.findViewById(R.id.schedule_strict_time_accept).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.schedule_strict_time_accept).setOnClickListener(this::onAcceptRequestedTimeClicked);
        view.findViewById(R.id.schedule_strict_time_edit).setOnClickListener(this::onEditTimeClicked);

        setStyle(STYLE_NO_TITLE, 0);


        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setupMap adds the markers here; onViewCreated, which runs after this view is returned,
        // then centres and zooms on them.
        MapView mapView = view.findViewById(R.id.map);
        setupMap(mapView);

        return view;
    }

    @Override
    public void onDetach() {
        PBLDisplayUtils.unlockOrientation(activity);
        activity = null;
        super.onDetach();
    }

    /**
     * With two markers, the map centres on their bounding box, at the zoom that fits the box to
     * the display's pixel size minus 2 levels for margin. With one marker, it centres on that
     * marker at level 12. In every case Math.max keeps the current zoom when it is already higher,
     * so the map only zooms in. A duration of 0 moves the map at once.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MapView mapView = view.findViewById(R.id.map);
        if (mapView != null) {
            if (locationMarker != null && clientMarker != null) {
                List<GeoPoint> geoPoints = new ArrayList<>();
                geoPoints.add(locationMarker.getPosition());
                geoPoints.add(clientMarker.getPosition());
                BoundingBox boundingBox = BoundingBox.fromGeoPointsSafe(geoPoints);
                // Uses the whole display's width and height rather than the map view's own size.
                double postZoom = mapView.getTileSystem().getBoundingBoxZoom(boundingBox, getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels) - 2;
                IMapController mapController = mapView.getController();
                GeoPoint geoPoint = new GeoPoint(boundingBox.getCenterLatitude(), boundingBox.getCenterLongitude());
                mapController.animateTo(geoPoint, Math.max(mapView.getZoomLevelDouble(), postZoom), 0L);
            } else if (locationMarker != null) {
                IMapController mapController = mapView.getController();
                mapController.animateTo(locationMarker.getPosition(), Math.max(mapView.getZoomLevelDouble(), 12), 0L);
            } else if (clientMarker != null) {
                IMapController mapController = mapView.getController();
                mapController.animateTo(clientMarker.getPosition(), Math.max(mapView.getZoomLevelDouble(), 12), 0L);
            }
        }
    }

    /**
     * Adds the location marker whenever addLocationMarker's checks pass. The client marker is
     * added, and the map made visible, only when the delivery address has both coordinates;
     * otherwise the map keeps its layout visibility.
     */
    public final void setupMap(MapView mapView) {
        PBLUtils.prepareOsmMap(mapView, getApp());
        addLocationMarker(mapView);
        if (cart.getDeliveryAddress() != null && cart.getDeliveryAddress().getLongitude() != null && cart.getDeliveryAddress().getLatitude() != null) {
            addClientMarker(mapView, cart.getDeliveryAddress());
            mapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the app has a current location with both coordinates, the fragment is
     * attached, and the map has a repository. Any previous marker is removed so that at most one
     * location marker exists. With a null info window, tapping the marker shows no bubble. Anchor
     * (center, 1.0) puts the bottom middle of the icon on the point.
     */
    public final void addLocationMarker(MapView mapView) {
        if (getApp().getCurrentLocation() != null
                && getApp().getCurrentLocation().getLatitude() != null
                && getApp().getCurrentLocation().getLongitude() != null
                && isAdded() && mapView != null && mapView.getRepository() != null) {
            if (locationMarker != null) {
                locationMarker.remove(mapView);
            }

            locationMarker = new Marker(mapView);
            locationMarker.setInfoWindow(null);
            locationMarker.setPosition(new GeoPoint(getApp().getCurrentLocation().getLatitude(), getApp().getCurrentLocation().getLongitude()));
            locationMarker.setAnchor(Marker.ANCHOR_CENTER, 1.0f);
            locationMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.marker_location)));

            mapView.getOverlays().add(locationMarker);
        }
    }

    /**
     * Add Client location marker.
     *
     * @param mapView map
     */
    public final void addClientMarker(MapView mapView, CartClient cartClient) {
        // Only attachment and the map are checked here; the caller must make sure the client's
        // latitude and longitude are non-null, as setupMap does.
        if (isAdded() && mapView != null && mapView.getRepository() != null) {
            if (clientMarker != null) {
                clientMarker.remove(mapView);
            }

            clientMarker = new Marker(mapView);
            clientMarker.setPosition(new GeoPoint(cartClient.getLatitude(), cartClient.getLongitude()));
            // The client's address becomes the marker title.
            clientMarker.setTitle(cartClient.getAddress());
            clientMarker.setAnchor(Marker.ANCHOR_CENTER, 1.0f);
            clientMarker.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.pin_red_clear)));

            mapView.getOverlays().add(clientMarker);
        }
    }

    public void setListener(PickTimeDialogFragment.OnPickTimeListener listener) {
        this.pickTimeListener = listener;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public void setAcceptListener(PickTimeDialogFragment.OnAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * The elapsed time is measured from the last show that was allowed, not from the last call.
     */
    public void showDialog(BistroActivity activity) {
        long elapsedTime = System.currentTimeMillis() - lastShowTime;
        if (dialogShowing && elapsedTime <= 10000) {
            return;
        } else {
            dialogShowing = true;
            lastShowTime = System.currentTimeMillis();
        }
        activity.showDialogFragment(this, null);
        // Clears the flag after 2 seconds, so in practice the 10-second limit applies only while
        // the flag is still set.
        activity.getHandler().postDelayed(() -> {
            dialogShowing = false;
        }, 2000);
    }

}
