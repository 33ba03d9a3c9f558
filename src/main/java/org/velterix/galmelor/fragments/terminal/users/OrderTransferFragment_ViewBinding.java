/*
 * Sets the fragment's view fields from views found by id in the inflated layout, and clears them
 * again on unbind. The four required views fail through Utils when missing or of the wrong type.
 * The optional ones and the plain findViewById lookups are left null when absent, which is why the
 * fragment checks several of them for null.
 */
package org.velterix.galmelor.fragments.terminal.users;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class OrderTransferFragment_ViewBinding implements Unbinder {
    public OrderTransferFragment target;

    @UiThread
    public OrderTransferFragment_ViewBinding(OrderTransferFragment target, View source) {
        this.target = target;

        target.recyclerViewOrders = Utils.findRequiredViewAsType(source, R.id.orders, "field 'recyclerViewOrders'", RecyclerView.class);
        target.listViewUsers = Utils.findRequiredViewAsType(source, R.id.users, "field 'listViewUsers'", ListView.class);
        target.buttonSelectAllOrders = Utils.findRequiredView(source, R.id.button_select_all, "field 'buttonSelectAllOrders'");
        target.textSelectUserToAssign = Utils.findRequiredViewAsType(source, R.id.text_select_all, "field 'textSelectUserToAssign'", TextView.class);
        target.listLabel = Utils.findOptionalViewAsType(source, R.id.list_label, "field 'listLabel'", TextView.class);
        // users_layout, user_frame, frame and close_button are looked up directly, so a layout
        // without them leaves the field null with no type check.
        target.usersLayout = source.findViewById(R.id.users_layout);
        target.avatarImage = Utils.findOptionalViewAsType(source, R.id.avatar_image, "field 'avatarImage'", CircularImageView.class);
        target.cashierName = Utils.findOptionalViewAsType(source, R.id.cashier_name, "field 'cashierName'", TextView.class);
        target.userFrame = source.findViewById(R.id.user_frame);
        target.frame = source.findViewById(R.id.frame);
        target.close = source.findViewById(R.id.close_button);
    }

    @CallSuper
    @Override
    public void unbind() {
        OrderTransferFragment target = this.target;
        // A second unbind fails with an exception instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind hit the check above.
        this.target = null;

        target.recyclerViewOrders = null;
        target.listViewUsers = null;
        target.buttonSelectAllOrders = null;
        target.textSelectUserToAssign = null;
        target.listLabel = null;
        target.usersLayout = null;
        target.avatarImage = null;
        target.cashierName = null;
        target.userFrame = null;
        target.frame = null;
        target.close = null;
    }
}
