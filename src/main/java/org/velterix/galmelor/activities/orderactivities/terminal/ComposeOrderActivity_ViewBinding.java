/*
 * Binds ComposeOrderActivity's layout views into its fields and wires the occupied-tables button
 * to its click handler, then undoes both on unbind. The one-argument constructor passes the
 * window's decor view to the two-argument one, which looks up each required id under that root and
 * casts it to the field's declared widget type. ButterKnife's required lookups throw when an id is
 * missing or has the wrong type, so the layout must contain every id used here. unbind may run
 * only once: it clears the target reference, nulls each bound field and detaches the listener
 * through the retained view.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class ComposeOrderActivity_ViewBinding implements Unbinder {
    public ComposeOrderActivity target;

    /**
     * Kept only so unbind can remove the click listener after the target's occupiedTablesButton
     * field has been nulled.
     */
    public View occupiedTablesView;

    @UiThread
    public ComposeOrderActivity_ViewBinding(ComposeOrderActivity target) {
        // The decor view is the search root, so the activity's content view must already be set
        // before this constructor runs, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ComposeOrderActivity_ViewBinding(final ComposeOrderActivity target, View source) {
        this.target = target;

        View view;
        target.filterText = Utils.findRequiredViewAsType(source, R.id.edit_menu_filter, "field 'filterText'", EditText.class);
        target.loggedUsersButton = Utils.findRequiredView(source, R.id.user_id, "field 'loggedUsersButton'");
        target.cashierImage = Utils.findRequiredViewAsType(source, R.id.user_cashier_image, "field 'cashierImage'", CircularImageView.class);
        target.userText = Utils.findRequiredViewAsType(source, R.id.user_cashier_text, "field 'userText'", TextView.class);
        target.buttonItemQuantity = Utils.findRequiredViewAsType(source, R.id.item_quantity, "field 'buttonItemQuantity'", Button.class);
        target.buttonItemServeOrder = Utils.findRequiredViewAsType(source, R.id.item_serve_order, "field 'buttonItemServeOrder'", Button.class);
        target.buttonItemGuestNo = Utils.findRequiredViewAsType(source, R.id.item_guest_no, "field 'buttonItemGuestNo'", Button.class);
        target.chatButton = Utils.findRequiredViewAsType(source, R.id.button_chat, "field 'chatButton'", ImageButton.class);
        target.mainView = Utils.findRequiredView(source, R.id.compose_order_container, "field 'mainView'");
        target.holdButton = Utils.findRequiredViewAsType(source, R.id.button_hold, "field 'holdButton'", Button.class);
        target.previousOrdersButton = Utils.findRequiredViewAsType(source, R.id.button_previous_orders, "field 'previousOrdersButton'", Button.class);
        target.payButton = Utils.findRequiredViewAsType(source, R.id.button_pay, "field 'payButton'", Button.class);
        // One lookup serves both the field and the click handler, so the description names both
        // and any lookup error reports both.
        view = Utils.findRequiredView(source, R.id.button_occupied_tables, "field 'occupiedTablesButton' and method 'onOccupiedTablesClicked'");
        target.occupiedTablesButton = Utils.castView(view, R.id.button_occupied_tables, "field 'occupiedTablesButton'", ImageButton.class);
        occupiedTablesView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a fast double tap calls onOccupiedTablesClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOccupiedTablesClicked();
            }
        });
        target.printerButton = Utils.findRequiredViewAsType(source, R.id.button_printer, "field 'printerButton'", ImageButton.class);
        target.refundableDepositButton = Utils.findRequiredViewAsType(source, R.id.menu_mode_selector, "field 'refundableDepositButton'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ComposeOrderActivity target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filterText = null;
        target.loggedUsersButton = null;
        target.cashierImage = null;
        target.userText = null;
        target.buttonItemQuantity = null;
        target.buttonItemServeOrder = null;
        target.buttonItemGuestNo = null;
        target.chatButton = null;
        target.mainView = null;
        target.holdButton = null;
        target.previousOrdersButton = null;
        target.payButton = null;
        target.occupiedTablesButton = null;
        target.printerButton = null;
        target.refundableDepositButton = null;

        // The listener is removed through the stored view because the activity's field no longer
        // points at it.
        occupiedTablesView.setOnClickListener(null);
        occupiedTablesView = null;
    }
}
