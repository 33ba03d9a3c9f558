/*
 * Connects the fragment's fields to its views. The constructor looks up each required view by id
 * in the inflated layout, assigns it to the fragment's package-private fields, and routes
 * btn_filter clicks through a debouncing listener to buttonFilter. unbind reverses this by nulling
 * every field and removing the click listener. The required-view lookups fail if any id is missing
 * from the layout, and unbind may run only once.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class AbstractDeliveryFragment_ViewBinding implements Unbinder {
    public AbstractDeliveryFragment target;

    /**
     * Kept so that unbind can detach the click listener.
     */
    public View filterButtonView;

    @UiThread
    public AbstractDeliveryFragment_ViewBinding(final AbstractDeliveryFragment target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableSwipeListView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
        target.spinnerDrivers = Utils.findRequiredViewAsType(source, R.id.driver_spinner, "field 'spinnerDrivers'", Spinner.class);
        target.spinnerPaymentTypes = Utils.findRequiredViewAsType(source, R.id.payment_type_spinner, "field 'spinnerPaymentTypes'", Spinner.class);
        target.headerLabel = Utils.findRequiredViewAsType(source, R.id.delivery_settlement_header_label, "field 'headerLabel'", TextView.class);
        target.userIdView = Utils.findRequiredView(source, R.id.user_id, "field 'userIdView'");
        target.userCashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'userCashierImage'", CircularImageView.class);
        target.userCashierText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userCashierText'", TextView.class);
        target.tableFiltersContainer = Utils.findRequiredViewAsType(source, R.id.table_filters_container, "field 'tableFiltersContainer'", TableRow.class);
        filterButtonView = Utils.findRequiredView(source, R.id.btn_filter, "method 'buttonFilter'");
        filterButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.buttonFilter(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AbstractDeliveryFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.contentLayout = null;
        target.spinnerDrivers = null;
        target.spinnerPaymentTypes = null;
        target.headerLabel = null;
        target.userIdView = null;
        target.userCashierImage = null;
        target.userCashierText = null;
        target.tableFiltersContainer = null;

        filterButtonView.setOnClickListener(null);
        filterButtonView = null;
    }
}
