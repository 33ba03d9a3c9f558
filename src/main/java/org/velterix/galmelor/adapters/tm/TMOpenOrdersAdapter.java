/*
 * A RecyclerView adapter shows a mixed list of open Order and Cart objects as cards on a terminal
 * screen. Binding passes each holder's views to PBOpenOrdersUtils, which fills them according to
 * the item type. Each holder stores its bound item, so the click listeners set up once in the
 * holder constructor act on whatever item is bound at click time. For a pending cart, the status
 * button stores the cart in objectToPass and then either calls onTimeSet directly or opens a
 * dialog that is given this adapter as its listener. onTimeSet then stamps the requested time and
 * starts a CartSubmitTask that moves the cart to accepted.
 */
package org.velterix.galmelor.adapters.tm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.CartDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.fragments.dialogs.ChoosePredictedAtCartTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.tasks.carts.CartSubmitTask;
import org.velterix.galmelor.utils.PBOpenOrdersUtils;

public class TMOpenOrdersAdapter extends RecyclerView.Adapter<TMOpenOrdersAdapter.OpenOrderHolder> implements PickTimeDialogFragment.OnPickTimeListener {

    /**
     * Holds Order and Cart items. Any other type still counts toward getItemCount, but
     * onBindViewHolder leaves it unbound.
     */
    public List<Object> ordersList = new ArrayList<>();
    public final TMOpenOrdersActivity activity;
    /**
     * This cashier is fixed when the adapter is built and is read only by the row click for carts.
     * The more button checks activity.getCurrentCashier(), and onTimeSet reads the app's current
     * cashier, so the three checks can see different users.
     */
    public User currentCashier;
    /**
     * Shared by all holders: it holds the item whose status button was tapped last, and onTimeSet
     * reads it when a time arrives.
     */
    public Object objectToPass;

    public TMOpenOrdersAdapter(TMOpenOrdersActivity activity, User currentCashier) {
        this.activity = activity;
        this.currentCashier = currentCashier;
    }

    public TMOpenOrdersActivity getActivity() {
        return activity;
    }

    public List<Object> getOrdersList() {
        return ordersList;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller must trigger
     * a refresh for the change to show.
     */
    public void setOrdersList(List<Object> ordersList) {
        this.ordersList = ordersList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public OpenOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself once the holder
        // is returned.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tm_open_order, parent, false);
        return new OpenOrderHolder(view);
    }

    @Override
    public void onBindViewHolder(OpenOrderHolder holder, int position) {
        Object o = this.ordersList.get(position);

        // Both branches pass the same holder views in the same order, with nulls in the slots this
        // card supplies no view for. The item is stored on the holder before the views are filled,
        // so later clicks act on this item.
        if (o instanceof Order) {
            Order order = (Order) o;
            holder.setObject(order);
            PBOpenOrdersUtils.createOpenOrderSingleView(activity.getApp(), activity, order,
                    holder.noteLabel,
                    holder.deliveryLabel,
                    holder.invoiceLabel,
                    holder.predictedLabel,
                    holder.clientLabel,
                    holder.collectiveLabel,
                    holder.pagerLabel,
                    null,
                    null,
                    holder.orderCashier,
                    holder.totalPriceView,
                    holder.identifierView,
                    holder.shortNoView,
                    holder.highlightsView,
                    holder.createdAtView,
                    holder.statusButton,
                    holder.targetButton,
                    holder.moreButton,
                    holder.targetTableNumber,
                    holder.targetRoomCode,
                    holder.roomLayout,
                    null,
                    holder.orderSource,
                    holder.alertLayout,
                    holder.alertLabel,
                    holder.infoContainer,
                    holder.typeView);
        } else if (o instanceof Cart) {
            // A cart goes through the cart-specific builder with the same view set, so the card
            // shows the same fields for both types.
            Cart cart = (Cart) o;
            holder.setObject(cart);
            PBOpenOrdersUtils.createCartSingleView(activity.getApp(), activity, cart,
                    holder.noteLabel,
                    holder.deliveryLabel,
                    holder.invoiceLabel,
                    holder.predictedLabel,
                    holder.clientLabel,
                    holder.collectiveLabel,
                    holder.pagerLabel,
                    null,
                    null,
                    holder.orderCashier,
                    holder.totalPriceView,
                    holder.identifierView,
                    holder.shortNoView,
                    holder.highlightsView,
                    holder.createdAtView,
                    holder.statusButton,
                    holder.targetButton,
                    holder.moreButton,
                    holder.targetTableNumber,
                    holder.targetRoomCode,
                    holder.roomLayout,
                    null,
                    holder.orderSource,
                    holder.alertLayout,
                    holder.alertLabel,
                    holder.infoContainer,
                    holder.typeView);
        }
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    /**
     * Inflated once per card and reused across positions. Its listeners read obj at click time
     * rather than capturing an item.
     */
    public class OpenOrderHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView noteLabel;
        public TextView deliveryLabel;
        public TextView clientLabel;
        public TextView invoiceLabel;
        public TextView predictedLabel;
        public TextView collectiveLabel;
        public TextView pagerLabel;
        public TextView orderCashier;
        public TextView totalPriceView;
        public TextView identifierView;
        public TextView shortNoView;
        public TextView highlightsView;
        public TextView createdAtView;
        public TextView statusButton;
        public TextView targetButton;
        public TextView moreButton;
        public TextView orderSource;
        public View typeView;
        public TextView targetTableNumber;
        public TextView targetRoomCode;
        public LinearLayout roomLayout;

        public LinearLayout alertLayout;
        public TextView alertLabel;
        public RelativeLayout infoContainer;

        /**
         * The item last bound by onBindViewHolder. Every listener in this holder branches on its
         * runtime type.
         */
        public Object obj;

        public void setObject(Object obj) {
            this.obj = obj;
        }

        public OpenOrderHolder(View itemView) {
            super(itemView);
            noteLabel = itemView.findViewById(R.id.current_order_note);
            deliveryLabel = itemView.findViewById(R.id.current_order_delivery);
            clientLabel = itemView.findViewById(R.id.current_client_label);
            invoiceLabel = itemView.findViewById(R.id.current_order_invoice);
            predictedLabel = itemView.findViewById(R.id.current_order_completed_at);
            collectiveLabel = itemView.findViewById(R.id.current_collective_label);
            pagerLabel = itemView.findViewById(R.id.current_pager_label);

            orderCashier = itemView.findViewById(R.id.order_cashier);
            totalPriceView = itemView.findViewById(R.id.order_price_total);
            identifierView = itemView.findViewById(R.id.order_transaction_id);
            shortNoView = itemView.findViewById(R.id.order_short_no);
            highlightsView = itemView.findViewById(R.id.order_highlights);
            createdAtView = itemView.findViewById(R.id.order_created_at);
            statusButton = itemView.findViewById(R.id.button_status);
            targetButton = itemView.findViewById(R.id.button_target);
            moreButton = itemView.findViewById(R.id.button_more);
            alertLayout = itemView.findViewById(R.id.alert_layout);
            alertLabel = itemView.findViewById(R.id.alert_label);

            infoContainer = itemView.findViewById(R.id.container_info);
            LinearLayout containerFrame = itemView.findViewById(R.id.container_frame);

            orderSource = itemView.findViewById(R.id.order_source);
            typeView = itemView.findViewById(R.id.type_view);

            // Opens the details screen for the bound item, but only when the activity has a
            // cashier; otherwise it shows a toast. Orders go under "bundle_order_id" and open
            // OpenOrdersDetailsActivity. Carts also pass the cashier and open CartDetailsActivity
            // with the same request code that the row click uses.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.getCurrentCashier() == null) {
                        activity.showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
                        return;
                    }

                    if (obj instanceof Order) {
                        Order order = (Order) obj;
                        Bundle bundle = new Bundle();
                        // The pass key combines the item id with the activity's simple class name,
                        // so the receiving screen can look up the object that was stored for it.
                        activity.prepareBeanToPass(bundle, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), activity.getClass().getSimpleName()));
                        activity.startActivityForResult(9152, null, OpenOrdersDetailsActivity.class, bundle);
                    } else if (obj instanceof Cart) {
                        Cart cart = (Cart) obj;
                        Bundle bundle = new Bundle();
                        activity.prepareObjectToPass(bundle, cart, "bundle_cart_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(cart.getId(), activity.getClass().getSimpleName()));
                        // This uses the activity's cashier, the same one the guard above checks.
                        activity.prepareObjectToPass(bundle, activity.getCurrentCashier(), "user", PBLCommunicationUtils.getPassBetweenActivitiesKey(activity.getCurrentCashier().getId(), activity.getClass().getSimpleName()));
                        activity.startActivityForResult(9510, null, CartDetailsActivity.class, bundle);
                    }
                }
            });

            // For orders only: marks every kitchen alert of the order inactive and persists them
            // all with one shared timestamp. Failures are only logged, and the banner is hidden
            // afterwards whether or not persisting succeeded. Taps on a cart's alert do nothing.
            alertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (obj instanceof Order) {
                        try {
                            // A null list skips the loop, so the banner is just hidden.
                            List<KitchenAlert> kitchenAlerts = PBLDbGetOrder.getKitchenAlertWithKitchenAlert((Order) obj, activity);
                            if (kitchenAlerts != null) {
                                Date currentDate = PBLDateUtils.getDate();
                                for (KitchenAlert alert : kitchenAlerts) {
                                    alert.setActive(false);
                                    alert.persistWithTime(currentDate);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TMOpenOrdersAdapter.class.getSimpleName(), e.toString(), e);
                        }

                        v.setVisibility(View.GONE);
                    }
                }
            });

            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the type checks, so any status tap overwrites the shared item,
                    // even one that then does nothing.
                    objectToPass = obj;
                    if (obj instanceof Order) {
                        // The cashier guard applies only to orders. Cart acceptance checks for a
                        // cashier later, inside onTimeSet.
                        if (activity.getCurrentCashier() == null) {
                            activity.showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
                            return;
                        }
                        activity.onOrderStatusClicked(v, (Order) obj);
                    } else if (obj instanceof Cart) {
                        Cart cart = (Cart) obj;
                        // Only pending carts react; taps on carts in any other status are ignored.
                        if (cart.getStatus() == CartStatus.pending) {
                            // Carts from emenu, poskiosk or postable skip the time dialog and are
                            // accepted at once with the current time and fragment id 0. Carts from
                            // any other source let the user choose the predicted time first.
                            if (cart.getSource() == PushableAbstractBean.Source.emenu || cart.getSource() == PushableAbstractBean.Source.poskiosk || cart.getSource() == PushableAbstractBean.Source.postable) {
                                TMOpenOrdersAdapter.this.onTimeSet(PBLDateUtils.getDate(), 0);
                            } else {
                                ChoosePredictedAtCartTimeDialogFragment.getInstanceAndShow(cart, TMOpenOrdersAdapter.this, activity);
                            }
                        }
                    }
                }
            });

            targetTableNumber = itemView.findViewById(R.id.button_target_table_number);
            targetRoomCode = itemView.findViewById(R.id.button_target_room_code);
            roomLayout = itemView.findViewById(R.id.target_container);

            // A tap anywhere else on the card goes to the holder's own onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A negative position means the holder is no longer bound to a list position, for
            // example while it is being removed, so the tap is dropped.
            if (getAdapterPosition() < 0) {
                return;
            }

            if (obj instanceof Order) {
                Order order = (Order) obj;
                // Orders are handled by the activity directly and need no cashier check here.
                activity.onOrderClicked(order, 0);
            } else if (obj instanceof Cart) {
                // Uses the adapter's constructor cashier, which is also sent to
                // CartDetailsActivity under "user".
                if (currentCashier == null) {
                    activity.showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
                    return;
                }

                Cart cart = (Cart) obj;
                Bundle bundle = new Bundle();
                activity.prepareObjectToPass(bundle, cart, "bundle_cart_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(cart.getId(), activity.getClass().getSimpleName()));
                activity.prepareObjectToPass(bundle, currentCashier, "user", PBLCommunicationUtils.getPassBetweenActivitiesKey(currentCashier.getId(), activity.getClass().getSimpleName()));
                activity.startActivityForResult(9510, null, CartDetailsActivity.class, bundle);

            }
        }
    }

    @Override
    public void onTimeSet(Date date, int fragmentId) {
        if (date != null) {
            if (objectToPass instanceof Cart) {
                Cart cart = (Cart) objectToPass;
                User cashier = activity.getApp().getCurrentCashier();

                // The requested time is set before the cashier check, so with no cashier the cart
                // keeps the new time but is not submitted.
                cart.setRequestedAt(date);

                if (cashier == null) {
                    activity.showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
                    return;
                }

                // Submits the cart with the accepted status using the app's current cashier.
                // Subscribing the activity lets it receive the task's outcome.
                CartSubmitTask task = new CartSubmitTask(cashier, cart, CartStatus.accepted, 4, activity, activity.getHandler());
                task.subscribe(activity);
            }
        }
    }
}
