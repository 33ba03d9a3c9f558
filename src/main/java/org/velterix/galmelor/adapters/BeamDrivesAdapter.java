/*
 * Feeds a RecyclerView with DriverCoordinates: each cell is inflated from cell_driver, its views
 * are bound through ButterKnife, and every bind recomputes the text and icon from the driver at
 * that position. The list is held by reference and only swapped wholesale via setDrivers, which
 * redraws everything. Clicks carry no position or driver, so the listener learns only that some
 * cell was tapped.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnDriverItemListener;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.helpers.DistanceCalculator;
import org.velterix.galmelor.utils.helpers.DriverCoordinates;

/**
 * Lists drivers with their picture and name, order count, distance from the current location and a delivery icon;
 * any cell click goes to the single listener.
 */
public class BeamDrivesAdapter extends RecyclerView.Adapter<BeamDrivesAdapter.ViewHolder> {

    /**
     * Read on every bind and count; a list replaced through setDrivers takes effect only because
     * that method also notifies the adapter.
     */
    private List<DriverCoordinates> drivers;
    /**
     * Used as the Context for drawables and as the source of the current location for distances.
     */
    private GalmelorApplication app;
    private OnDriverItemListener driverItemListener;

    public BeamDrivesAdapter(List<DriverCoordinates> drivers, final GalmelorApplication app, OnDriverItemListener listener) {
        this.drivers = drivers;
        this.app = app;
        this.driverItemListener = listener;
    }

    public void setDrivers(final List<DriverCoordinates> drivers) {
        this.drivers = drivers;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BeamDrivesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_driver, parent, false);
        return new BeamDrivesAdapter.ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final DriverCoordinates driver = drivers.get(position);
        // The picture path and the same text view that shows the name are passed to
        // PBDisplayUtils, so picture and name share one view.
        PBDisplayUtils.displayRoundedDrawable(driver.getImagePath(), viewHolder.tvImageDriver, app, 28);
        viewHolder.tvImageDriver.setText(driver.getFullNameOrEmail());
        GeoPoint geoPoint = new GeoPoint(driver.getLatitude(), driver.getLongitude());
        viewHolder.tvOrderCount.setText(String.valueOf(driver.getOrderSize()));
        // Distance text runs from the app's current location to this driver's point, e.g. a driver
        // at (52.2, 21.0) is measured against wherever the app last located itself.
        viewHolder.tvFarDistance.setText(DistanceCalculator.getDistance(app.getCurrentLocation(), geoPoint));
        // Exactly zero orders picks the off icon; any other count, including a negative one, picks
        // the on icon.
        if (driver.getOrderSize() == 0) {
            viewHolder.ivOrder.setImageDrawable(ContextCompat.getDrawable(app, R.drawable.dostawa_off));
        } else {
            viewHolder.ivOrder.setImageDrawable(ContextCompat.getDrawable(app, R.drawable.dostawa_on));
        }
        // A listener is set again on every bind; all cells call the same no-argument
        // onDriverClick.
        viewHolder.itemView.setOnClickListener(this::onDriverCellClick);
    }

    private void onDriverCellClick(View view) {
        this.driverItemListener.onDriverClick();
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_order_count)
        TextView tvOrderCount;
        @BindView(R.id.iv_order)
        ImageView ivOrder;
        @BindView(R.id.tv_far_distance)
        TextView tvFarDistance;
        @BindView(R.id.tv_image_driver)
        TextView tvImageDriver;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields from the inflated cell before any bind reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
