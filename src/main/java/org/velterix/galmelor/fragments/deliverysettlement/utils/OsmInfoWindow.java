package org.velterix.galmelor.fragments.deliverysettlement.utils;

import android.view.View;
import android.widget.TextView;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.velterix.galmelor.R;

/**
 * The bubble over a delivery map marker: a title and a description line. With an action, a tap on
 * the bubble runs it (e.g. adds the order to the delivery); a tap always closes the bubble.
 */
public class OsmInfoWindow extends InfoWindow {

    private final String title;
    private final String description;
    private final Runnable onClickAction;

    public OsmInfoWindow(int layoutResId, MapView mapView, String title, String description, Runnable onClickAction) {
        super(layoutResId, mapView);
        this.title = title;
        this.description = description;
        this.onClickAction = onClickAction;
    }

    @Override
    public void onOpen(Object item) {
        TextView titleView = mView.findViewById(R.id.osm_info_window_title);
        TextView descriptionView = mView.findViewById(R.id.osm_info_window_description);
        titleView.setText(title);
        descriptionView.setText(description);
        descriptionView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
        mView.setOnClickListener(v -> {
            if (onClickAction != null) {
                onClickAction.run();
            }
            close();
        });
    }

    @Override
    public void onClose() {
    }
}
