package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.AutomaticDiscountsViewModel;
import org.velterix.galmelor.utils.PBOrderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Several automatic discounts fit the ordered line: the cashier picks the one to apply. Extras
 * (passable keys): "bundle_order_id" the current order (BistroActivity takes it), "bundle_main_activity_item" the line,
 * "bundle_automatic_discounts" the discounts. Picking one applies it to the line and returns
 * RESULT_OK with the order; close returns nothing.
 */
public class AutomaticDiscountsActivity extends BaseOrderActivity {

    public OrderItem orderItem;
    public List<Discount> discounts = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        orderItem = (OrderItem) getApp().getPassableBean(getIntent().getStringExtra("bundle_main_activity_item"));
        Object passedDiscounts = getApp().getPassableBean(getIntent().getStringExtra("bundle_automatic_discounts"));
        if (passedDiscounts instanceof List) {
            discounts = (List<Discount>) passedDiscounts;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_discounts);

        List<String> names = new ArrayList<>();
        for (Discount discount : discounts) {
            names.add(discount.getName());
        }
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> applyDiscount(discounts.get(position)));
        findViewById(R.id.close_button).setOnClickListener(v -> finish());
    }

    public void applyDiscount(Discount discount) {
        if (orderItem != null) {
            User cashier = getCurrentCashier();
            PBOrderUtils.onItemSelected(getApp(), null, getCurrentOrder(), orderItem, discount, null, true, cashier, cashier);
        }
        Bundle data = new Bundle();
        prepareCurrentOrderToPass(data);
        finishWithResult(Activity.RESULT_OK, null, data);
    }

    @Override
    public void onDeviceResult(String action, Intent data) {
        // no device is read on this screen
    }

    @Override
    public void reloadContent(String action, Order order) {
        // the list does not change while it is shown
    }

    @Override
    public AutomaticDiscountsViewModel getViewModel() {
        return new ViewModelProvider(this).get(AutomaticDiscountsViewModel.class);
    }
}
