/*
 * Binds CustomizeOrderItemPopupActivity's pager, tab bar, labels, quantity input and layouts into
 * its fields, and connects five clickable views to its handlers. The one-argument constructor
 * searches from the window's decor view. The two-argument constructor requires every id to exist
 * with the expected widget type and fails otherwise. Each clickable view is also kept in a field
 * of this binding, so unbind can remove its listener after the activity's fields are nulled.
 * unbind may run only once: a second call throws.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.BistroTabBar;

public class CustomizeOrderItemPopupActivity_ViewBinding implements Unbinder {
    public CustomizeOrderItemPopupActivity target;

    /**
     * Four of the five retained views (all but the edit-price button) have no field on the
     * activity, so these references are the only way back to them.
     */
    public View quantityDecreaseView;

    public View defaultQuantitiesView;

    public View quantityIncreaseView;

    /**
     * Also bound to the activity as editPriceButton, but that field is nulled in unbind before its
     * listener is removed, so the view is kept here as well.
     */
    public View editPriceView;

    public View closeView;

    @UiThread
    public CustomizeOrderItemPopupActivity_ViewBinding(CustomizeOrderItemPopupActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CustomizeOrderItemPopupActivity_ViewBinding(final CustomizeOrderItemPopupActivity target, View source) {
        this.target = target;

        View view;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager2.class);
        target.tabBar = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'tabBar'", BistroTabBar.class);
        // One lookup feeds both the field cast to ImageButton and the click handler, and the
        // description names both so a lookup error reports both.
        view = Utils.findRequiredView(source, R.id.edit_price_button, "field 'editPriceButton' and method 'onEditPriceClicked'");
        target.editPriceButton = Utils.castView(view, R.id.edit_price_button, "field 'editPriceButton'", ImageButton.class);
        editPriceView = view;
        // Each debouncing listener ignores further clicks until the current one is handled, so a
        // double tap calls its handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditPriceClicked();
            }
        });
        target.quantityInput = Utils.findRequiredViewAsType(source, R.id.editext_quantity, "field 'quantityInput'", EditText.class);
        target.priceLabel = Utils.findRequiredViewAsType(source, R.id.textview_item_price, "field 'priceLabel'", TextView.class);
        target.nameLabel = Utils.findRequiredViewAsType(source, R.id.textview_item_name, "field 'nameLabel'", TextView.class);
        target.sizeLabel = Utils.findRequiredViewAsType(source, R.id.textview_item_size, "field 'sizeLabel'", TextView.class);
        target.quantityLayout = Utils.findRequiredViewAsType(source, R.id.quantity_layout, "field 'quantityLayout'", LinearLayout.class);
        target.priceLayout = Utils.findRequiredViewAsType(source, R.id.price_layout, "field 'priceLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.button_default_quantities, "method 'onDefaultQuantitiesClicked'");
        defaultQuantitiesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is cast to Button before the handler runs, which fails if the
                // layout gives this id any other widget type.
                target.onDefaultQuantitiesClicked(Utils.castParam(v, "doClick", 0, "onDefaultQuantitiesClicked", 0, Button.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.button_minus, "method 'onQuantityDecreased'");
        quantityDecreaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuantityDecreased();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_plus, "method 'onQuantityIncreased'");
        quantityIncreaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuantityIncreased();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_button, "method 'closeButton'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomizeOrderItemPopupActivity target = this.target;
        // Clearing target first means any later call throws instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.tabBar = null;
        target.editPriceButton = null;
        target.quantityInput = null;
        target.priceLabel = null;
        target.nameLabel = null;
        target.sizeLabel = null;
        target.quantityLayout = null;
        target.priceLayout = null;

        // Listeners are removed through the retained views because the activity's own references
        // are already null at this point.
        editPriceView.setOnClickListener(null);
        editPriceView = null;
        defaultQuantitiesView.setOnClickListener(null);
        defaultQuantitiesView = null;
        quantityDecreaseView.setOnClickListener(null);
        quantityDecreaseView = null;
        quantityIncreaseView.setOnClickListener(null);
        quantityIncreaseView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
