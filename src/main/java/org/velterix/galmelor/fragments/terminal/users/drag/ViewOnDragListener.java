/*
 * Handles clicks, long clicks and drag events for one target, a User or an
 * OrdersRecyclerAdapter.OrderHolder, on the order transfer screen, keeping all selection and list
 * state in the OrderTransferFragment. A long click on an order row selects it, hides the
 * fragment's listed views and starts a drag whose PassedObject has no user, while a click only
 * toggles selection. During a drag, enter and exit recolour the hovered row, drop reassigns orders
 * through the fragment, and drag end undoes the hiding when no drop has cleared the selection.
 */
package org.velterix.galmelor.fragments.terminal.users.drag;

import android.content.ClipData;
import android.graphics.Canvas;
import android.view.DragEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.users.OrdersRecyclerAdapter;
import org.velterix.galmelor.adapters.users.UsersAdapter;
import org.velterix.galmelor.fragments.terminal.users.OrderTransferFragment;

public class ViewOnDragListener implements View.OnDragListener, View.OnLongClickListener, View.OnClickListener {

	public OrderTransferFragment fragment;
	/**
	 * A User or an OrderHolder; handlers branch on its class and cast the view's tag to
	 * UsersAdapter.UserHolder for user rows.
	 */
	public Object target;
	/**
	 * Read once at construction; when true, enter and exit skip all highlighting.
	 */
	public boolean tmMode;

	public ViewOnDragListener(Object target, OrderTransferFragment fragmentUsers) {

		this.target = target;
		this.fragment = fragmentUsers;
		this.tmMode = fragment.getBistroActivity().isTm();
	}

	@Override
	public void onClick(View view) {

		if (this.target.getClass().isAssignableFrom(OrdersRecyclerAdapter.OrderHolder.class)) {

			// The adapter position indexes fragment.getOrders(), so that list must follow the
			// recycler adapter's order.
			int position = fragment.getRecyclerViewOrders().getChildPosition(view);
			
			Order order = fragment.getOrders().get(position);

			// Removing an order clears select-all; adding sets it only once the selection reaches
			// getAllOrdersSize(), e.g. with 5 orders and 4 selected the fifth click gives 5 == 5.
			if(fragment.getSelectedOrders().contains(order)){
				
				fragment.getSelectedOrders().remove(order);
				
				fragment.setSelectAllOrders(false);
			}
			else{
				
				fragment.getSelectedOrders().add(order);
				
				if(fragment.getSelectedOrders().size() == fragment.getAllOrdersSize()) fragment.setSelectAllOrders(true);
			}
			
			fragment.getOrdersRecyclerAdapter().notifyItemChanged(position);
			
			fragment.checkSelectedOrders();
		}
	}

	@Override
	public boolean onDrag(View view, DragEvent e) {
		// A null user in the local state means selected orders are being dragged, a non-null user
		// means a user is.
		final PassedObject passedObject = ((PassedObject) e.getLocalState());

		switch (e.getAction()) {

			// Exit undoes enter: a user row returns to the popup background and selector text when
			// it is the selected user or none is selected, otherwise to gray with white text; an
			// order row gets its open or closed frame by whether it is selected. The dragged
			// user's own row was never changed.
			case DragEvent.ACTION_DRAG_EXITED: {
				if (tmMode) {
					break;
				}
				if (passedObject.getUser() != null) {
					if (this.target.getClass().isAssignableFrom(User.class)) {
						if (passedObject.getUser().equals(this.target)) {

						}
						else {
							if (this.target.equals(fragment.getSelectedUser())) {
								view.setBackgroundResource(R.color.popup_background);
								((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
								((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
							}
							else if (fragment.getSelectedUser() != null) {
								((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
								((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
								view.setBackgroundResource(R.color.gray_gray);
							}
							else {
								view.setBackgroundResource(R.color.popup_background);
								((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
								((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
							}
						}
					}
					else {
						if (fragment.getSelectedOrders().contains(target)) {
							view.findViewById(R.id.container_frame).setBackgroundResource(R.drawable.view_order_background_open);
						}
						else {
							view.findViewById(R.id.container_frame).setBackgroundResource(R.drawable.view_order_background_closed);
						}
					}
				}
				else {
					if (this.target.getClass().isAssignableFrom(User.class)) {
						if (fragment.getSelectedUser() != null) {
							if (this.target.equals(fragment.getSelectedUser())) {
								view.setBackgroundResource(R.color.popup_background);
								((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
								((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
							}
							else {
								((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
								((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
								view.setBackgroundResource(R.color.gray_gray);
							}
						}
						else {
							((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
							((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color));
							view.setBackgroundResource(R.color.popup_background);
						}
					}
				}
			}
			break;
			case DragEvent.ACTION_DRAG_STARTED: {
				break;
			}
			// A dragged user highlights other user rows and order rows; dragged orders highlight
			// only user rows, as a drop on an order row is refused.
			case DragEvent.ACTION_DRAG_ENTERED: {
				if (tmMode) {
					break;
				}
				if (passedObject.getUser() != null) {
					if (this.target.getClass().isAssignableFrom(User.class)) {
						if (passedObject.getUser().equals(this.target)) {

						}
						else {
							view.setBackgroundResource(R.color.gray);
							((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
							((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
						}
					}
					else {
						view.findViewById(R.id.container_frame).setBackgroundResource(R.drawable.view_order_background_current);
					}
				}
				else if (this.target.getClass().isAssignableFrom(User.class)) {
					view.setBackgroundResource(R.color.gray);
					((UsersAdapter.UserHolder) view.getTag()).ordersLabel.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
					((UsersAdapter.UserHolder) view.getTag()).label.setTextColor(ContextCompat.getColor(fragment.getApp(), R.color.white));
				}

				break;
			}
			// A drop on a user has already cleared the selection, so this acts only after a
			// cancelled drag or a refused drop, posting each view's return to visibility and
			// resetting the selection.
			case DragEvent.ACTION_DRAG_ENDED: {
				if (fragment.getSelectedOrders() != null && !fragment.getSelectedOrders().isEmpty()) {
					for (final View listItem : fragment.getViewsByList()) {
						listItem.post(new Runnable() {

							@Override
							public void run() {
								listItem.setVisibility(View.VISIBLE);
							}
						});
					}
					fragment.getSelectedOrders().clear();
					fragment.checkSelectedOrders();
					fragment.notifyOrdersAdapter();
				}
				break;
			}
			case DragEvent.ACTION_DROP: {
				if (passedObject.getUser() != null) {
					if (passedObject.getUser().getClass().isAssignableFrom(this.target.getClass())) {
						if (passedObject.getUser().equals(this.target)) {

							// A user dropped on its own row changes nothing and skips the reload.
							return true;
						}
						// counter is the dragged user's order count from the users adapter; when
						// non-zero each of that user's orders in fragment.getOrders() goes to the
						// target and the plural toast uses the count.
						int counter = fragment.getUsersAdapter().getOrdersPerUser().get(passedObject.getUser().getId());

						if (counter != 0) {

							for (Order order : fragment.getOrders()) {

								if (passedObject.getUser().equals(order.getUser())) {

									OrderTransferFragment.changeUser((User) this.target, order, fragment.getApp());
								}
							}
							fragment.showToast(fragment.getBistroActivity().getResources().getQuantityString(R.plurals.users_orders_takeover, counter), Toast.LENGTH_SHORT);

						}
						else {
							fragment.showToast(R.string.user_no_order, Toast.LENGTH_SHORT);
						}
					}
					else {

						// A user dropped on an order row takes over that order; when changeUser
						// returns false the toast adds the dragged user's name or email to the
						// users_orders_takeover_already text.
						OrdersRecyclerAdapter.OrderHolder holder = (OrdersRecyclerAdapter.OrderHolder) target;

						Order order = fragment.getOrders().get(holder.getPosition());

						boolean success = OrderTransferFragment.changeUser(passedObject.getUser(), order, fragment.getApp());

						if (success) {
							fragment.getBistroActivity().showToast(fragment.getString(R.string.users_orders_takeover_single), Toast.LENGTH_SHORT);
						}
						else {
							fragment.getBistroActivity().showToast(String.format("%s %s", fragment.getString(R.string.users_orders_takeover_already), passedObject.getUser().getNameOrEmail()), Toast.LENGTH_SHORT);
						}
					}
				}
				else {
					if (!fragment.getSelectedOrders().isEmpty()) {

						// Returning false leaves the selection and hidden views for
						// ACTION_DRAG_ENDED to restore.
						if (this.target.getClass().isAssignableFrom(OrdersRecyclerAdapter.OrderHolder.class)) {
							return false;
						}
						else {

							int counter = fragment.transferOrders((User) this.target);

							fragment.getBistroActivity().showToast(fragment.getBistroActivity().getResources().getQuantityString(R.plurals.users_orders_takeover, counter), Toast.LENGTH_SHORT);

							for (View listItem : fragment.getViewsByList()) {
								listItem.setVisibility(View.VISIBLE);
							}
						}
						passedObject.getView().setVisibility(View.VISIBLE);
						fragment.setSelectAllOrders(false);
						// Emptying the selection makes the end events that follow do nothing.
						fragment.getSelectedOrders().clear();
					}
				}
				// Runs for every drop that did not return early, even when nothing moved.
				fragment.loadOrders(true);

				break;
			}
		}
		// Returning true, ACTION_DRAG_STARTED included, keeps this view receiving the drag's later
		// events.
		return true;
	}


	@Override
	public boolean onLongClick(View view) {

		if (this.target.getClass().isAssignableFrom(OrdersRecyclerAdapter.OrderHolder.class)) {

			int position = fragment.getRecyclerViewOrders().getChildPosition(view);
			
			Order order = fragment.getOrders().get(position);
			
			fragment.getSelectedOrders().add(order);
			if(fragment.getSelectedOrders().size() == fragment.getAllOrdersSize()) fragment.setSelectAllOrders(true);

			ClipData data = ClipData.newPlainText("tekst", "przenies");

			// The null user routes the drop into the selected-orders branch.
			PassedObject passedObject = new PassedObject(view, null);

			DragShadow shadow = new DragShadow(view);

			List<View> list = fragment.getViewsByList();

			// All listed views, then the pressed row, are hidden; a drop on a user or the drag end
			// shows them again.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setVisibility(View.INVISIBLE);
			}
			view.startDrag(data, shadow, passedObject, 0);
			view.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	public class DragShadow extends View.DragShadowBuilder {

		public DragShadow(View view) {

			super(view);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {

			// Scaling by 0.5 then translating by half the canvas size in scaled units draws the
			// view at half size, centred: a 200 by 100 row becomes a 100 by 50 image at (50, 25).
			canvas.scale(0.5f, 0.5f);
			canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
			super.onDrawShadow(canvas);
		}
	}
}
