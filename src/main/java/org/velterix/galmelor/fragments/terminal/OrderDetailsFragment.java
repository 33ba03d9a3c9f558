/*
 * Shows the current order's items in a swipeable list beside its note, pager number, collective
 * flag, client, delivery address and predicted time, and opens the screens that edit them. The
 * host activity, used as BaseOrderActivity, holds the current order; this fragment reads it
 * through getBistroActivity() and reports changes back with updateOrder and reloadContent.
 * Removing an item starts in onAttemptingRemoveOrderItem, which either removes it at once or hands
 * off to a refund-note dialog, a lock-pattern permission screen or a last-item confirmation. The
 * item being removed is stored in itemToDelete, which onRefundNoteAdded, onActivityResult and
 * disapprove read later, so it must be set before those callbacks arrive. Taps send an item to the
 * set, pizza, ingredient or customization screens.
 */
package org.velterix.galmelor.fragments.terminal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.SetSummaryPopupActivity;
import org.velterix.galmelor.adapters.OrderDetailsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.NoteDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundOrderItemDialogFragment;
import org.velterix.galmelor.interfaces.OnAddNoteListener;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OnOrderItemRemoveListener;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.interfaces.OrderDetailsEventClickInterface;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaUpdateBuilder;

/**
 * The listener interfaces let the adapter, the refund and note dialogs and the last-item
 * confirmation call back into this fragment.
 */
public class OrderDetailsFragment extends BistroFragment implements OnOrderItemRemoveListener,
        OnOrderDetailsAdapterListener, OnRefundOrderItemNoteListener, OnAddNoteListener,
        OnRemoveOrderConfirmation, OrderDetailsEventClickInterface {

    @BindView(R.id.current_order_items)
    public RecyclerView recyclerView;
    @BindView(R.id.current_order_note_block)
    public RelativeLayout noteBlock;
    @BindView(R.id.current_order_note)
    public TextView noteInput;
    @BindView(R.id.avatar_location)
    public ImageView avatar;
    @BindView(R.id.current_pager_label)
    public TextView pagerInput;
    @BindView(R.id.current_order_collective_block)
    public RelativeLayout collectiveBlock;
    @BindView(R.id.current_order_pager_block)
    public RelativeLayout pagerBlock;
    @BindView(R.id.current_order_client_block)
    public RelativeLayout orderClientBlock;
    @BindView(R.id.current_order_client)
    public TextView orderClientInput;
    @BindView(R.id.current_order_delivery_block)
    public RelativeLayout orderRecipientBlock;
    @BindView(R.id.current_order_delivery)
    public TextView orderRecipientInput;
    @BindView(R.id.current_order_predicted_time)
    public TextView orderPredictedTimeInput;
    @BindView(R.id.current_order_predicted_time_block)
    public RelativeLayout orderPredictedTimeBlock;

    /**
     * Kept in step with the order by addToOrder and removeFromOrder, so every removal path calls
     * removeFromOrder after PBDbUtils.removeOrderItem.
     */
    public OrderDetailsAdapter listAdapter;

    /**
     * Holds the order's own instance of the row being removed, set in onAttemptingRemoveOrderItem
     * and read by the refund, permission and confirmation callbacks that finish the removal.
     */
    public OrderItem itemToDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_order_details, container, false);
        // Keeping the instance across configuration changes keeps itemToDelete while a permission
        // screen or dialog is open.
        this.setRetainInstance(true);

        // Binding has to come before any use of the @BindView fields below, which are null until
        // then.
        ButterKnife.bind(this, v);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter hands taps and long presses on a row to setOnItemClickListener and
        // setOnItemLongClickListener below.
        listAdapter = new OrderDetailsAdapter(getApp(), this, this, getBistroActivity().getCurrentOrder());
        recyclerView.setAdapter(listAdapter);

        // A row swiped sideways is removed when onAttemptingRemoveOrderItem agrees (it handles
        // the removal itself otherwise); the row then slides back and the order is refreshed.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // NO_POSITION is returned when the holder is no longer bound to the adapter, for
                // example when the data changed during the swipe; the removal attempt is skipped
                // then.
                int position = viewHolder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onAttemptingRemoveOrderItem(position);
                }
                listAdapter.notifyDataSetChanged();
                getBistroActivity().updateOrder(false);
            }
        }).attachToRecyclerView(recyclerView);

        noteInput.setOnClickListener(view -> {

                if (getBistroActivity().getCurrentOrder() == null) {
                    getApp().showToast(R.string.bistro_toast_order_empty, 0);
                    return;
                }

                // Without a logged-in cashier the lock pattern screen is started through the
                // activity with code 19476, so the result goes to the activity, and the note
                // dialog is not opened in this pass.
                if (getBistroActivity().getApp().getCurrentCashier() == null) {
                    Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null);
                    getBistroActivity().startActivityForResult(lockIntent, 19476);
                    return;
                }

                getBistroActivity().setBistroDialogFragment(new NoteDialogFragment());
                // Making this fragment the dialog's target lets the dialog call back into it.
                getBistroActivity().getBistroDialogFragment().setTargetFragment(this, -1);
                getBistroActivity().getBistroDialogFragment().show(getFragmentManager(), NoteDialogFragment.class.getSimpleName());
        });

        orderClientInput.setOnClickListener(view -> {
            if (getBistroActivity().getCurrentOrder() == null) {
                getApp().showToast(R.string.bistro_toast_order_empty, 0);
                return;
            }

            if (getApp().getCurrentCashier() == null) {
                Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getBistroActivity().getString(R.string.pattern_log_cashier), null, null, null);
                getBistroActivity().startActivityForResult(lockIntent, 19476);
                return;
            }

            // The client and the recipient clicks open the same ClientsPopupActivity and differ in
            // bundle_tab: 0 here, 1 for the recipient.
            Bundle bundle = new Bundle();
            bundle.putString("bundle_activity", ComposeOrderActivity.class.getSimpleName());
            bundle.putInt("bundle_tab", 0);
            getBistroActivity().prepareCurrentOrderToPass(bundle);
            // This goes through the activity's own startActivityForResult overload with 9464, so
            // the result reaches the activity rather than coming to this fragment directly.
            getBistroActivity().startActivityForResult(9464, "action_activity_clients", ClientsPopupActivity.class, bundle);
        });

        orderRecipientInput.setOnClickListener(view -> {
            if (getBistroActivity().getCurrentOrder() == null) {
                getApp().showToast(R.string.bistro_toast_order_empty, 0);
                return;
            }

            if (getApp().getCurrentCashier() == null) {
                Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getBistroActivity().getString(R.string.pattern_log_cashier), null, null, null);
                getBistroActivity().startActivityForResult(lockIntent, 19476);
                return;
            }

            Intent clientIntent = new Intent(getBistroActivity(), ClientsPopupActivity.class);
            getBistroActivity().prepareCurrentOrderToPass(clientIntent);
            clientIntent.putExtra("bundle_tab", 1);
            clientIntent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
            clientIntent.setAction("action_activity_clients");
            // Started from the fragment, so the 9464 result comes back to onActivityResult here,
            // which asks the activity to reload client content.
            startActivityForResult(clientIntent, 9464);
        });

        // Unlike the other three blocks, the predicted time has no cashier check; the dialog gets
        // the activity's packDataToReturn bundle as its arguments.
        orderPredictedTimeInput.setOnClickListener(view -> {
            if (getBistroActivity().getCurrentOrder() == null) {
                showToast(R.string.bistro_toast_order_empty, 0);
            } else {
                getBistroActivity().setBistroDialogFragment(new ChooseKitchenTimeDialogFragment());
                Bundle bundle = getBistroActivity().packDataToReturn();
                getBistroActivity().getBistroDialogFragment().setArguments(bundle);
                getBistroActivity().getBistroDialogFragment().show(getFragmentManager());
            }
        });

        refreshContent();
        showLogo();

        return v;
    }

    @Override
    public void setOnItemClickListener(OrderItem orderItem) {
        // When the activity holds a pending time-item code and its floating view, tapping a time
        // item assigns that code. The overlay is removed from the window, the code is cleared from
        // the order, set on this item and saved through an "assigned_code" update, then the
        // pending code and view are reset and the order refreshed.
        if (getBistroActivity().getTimeItemCode() != null && getBistroActivity().getTimeItemView() != null && orderItem.isTimeItem()) {
            WindowManager windowManager = (WindowManager) getBistroActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(getBistroActivity().getTimeItemView());
            getBistroActivity().getCurrentOrder().clearAssignedCode(getBistroActivity().getTimeItemCode());
            orderItem.setAssignedCode(getBistroActivity().getTimeItemCode());
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("assigned_code", getBistroActivity().getTimeItemCode());
            orderItem.update(updateBuilder);
            getBistroActivity().setTimeItemCode(null);
            getBistroActivity().setTimeItemView(null);
            getBistroActivity().updateOrder(false);
        } else {
            // The item is reloaded from the database before any editor opens; an item that is no
            // longer active has dropped out of the menu, so a toast is shown instead. Rows without
            // an item reload their item set instead.
            if (orderItem.getItem() != null) {
                PBLDbUtils.refreshItem(orderItem.getItem());
                if (!orderItem.getItem().isActive()) {
                    showToast(R.string.bistro_error_menu_outdated, 2);
                    return;
                }
            } else {
                PBLDbUtils.refreshItemSet(orderItem.getItemSet());
            }
            // The order of checks matters: a set always goes to the set summary, and a mixed pizza
            // goes to the pizza module before the ingredient check. A multiple-ingredients item
            // opens the ingredients popup only when that module is enabled for the current
            // location; otherwise it continues to the pizza check or the plain dialog.
            if (orderItem.isSet()) {
                showSetSummary(orderItem);
            } else if (orderItem.isMixedPizza()) {
                showPizzaModule(orderItem);
            } else if (orderItem.isMultipleIngredientsItem() && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                showMultipleIngredients(orderItem);
            } else if (orderItem.isPizza()) {
                showPizzaModule(orderItem);
            } else {
                showOrderItemCustomizationDialog(orderItem);
            }
        }
    }

    /**
     * A long press always opens the plain customization dialog and skips the set, pizza and
     * ingredient routing.
     */
    @Override
    public void setOnItemLongClickListener(OrderItem orderItem) {
        showOrderItemCustomizationDialog(orderItem);
    }

    public void addItemToOrder(OrderItem orderItem) {
        // The new row is added through the adapter, then the list scrolls to where it belongs.
        listAdapter.addToOrder(orderItem);
        scrollToBottom();
    }

    public void showLogo(){
        // The avatar is shown only when a location is set, opts into showing it and has a big
        // image path; otherwise it takes no layout space.
        if (getApp().getCurrentLocation() != null && getApp().getCurrentLocation().isShowAvatar() && getApp().getCurrentLocation().getAvatarBigPath() != null) {
            avatar.setVisibility(View.VISIBLE);
            PBDisplayUtils.displayImage(getApp().getCurrentLocation().getAvatarBigPath(), avatar, ImageType.USER, getApp());
        } else {
            avatar.setVisibility(View.GONE);
        }
    }

    public void scrollToBottom() {
        Order currentOrder = getBistroActivity().getCurrentOrder();
        // When the order has items for different guests, the list goes to the current guest's rows
        // instead of the end.
        if(currentOrder != null && currentOrder.hasDifferentGuestNo()){
            scrollToGuestItem(getBistroActivity().getOrderItemGuestNo());
        } else {
            if (listAdapter.getCount() > 0) {
                recyclerView.smoothScrollToPosition(listAdapter.getCount() - 1);
            }
        }
    }

    /** Shows the order item with that id in the list. */
    public void scrollToItem(UUID orderItemId) {
        for (int i = 0; i < listAdapter.getCount(); i++) {
            Object item = listAdapter.getItem(i);
            if (item instanceof OrderItem && orderItemId.equals(((OrderItem) item).getId())) {
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    public void scrollToGuestItem(int guest){
        Order currentOrder = getBistroActivity().getCurrentOrder();
        if(currentOrder == null) return;
        // The child count of the list, meaning the visible rows, is passed on. A result
        // outside 0 to count-1 falls back to scrolling to the last row.
        int firstItemPosition = currentOrder.getLastGuestNoItemIndex(guest, recyclerView.getChildCount());
        if(firstItemPosition > -1 && firstItemPosition < listAdapter.getCount()){
            recyclerView.scrollToPosition(firstItemPosition);
        } else if (listAdapter.getCount() > 0) {
            recyclerView.smoothScrollToPosition(listAdapter.getCount() - 1);
        }
    }

    public void updateOrderDetails() {
        listAdapter.notifyDataSetChanged();
    }

    public void reloadOrder(Order order) {
        // With no order the logo fades to 0.3 alpha over 1000 ms; the alpha check stops the fade
        // from restarting on each reload.
        if(order == null){
            if(avatar.getVisibility() == View.VISIBLE && avatar.getAlpha() != 0.3F) {
                avatar.animate().alpha(0.3F).setDuration(1000).start();
            }
            return;
        }
        listAdapter.setOrder(order);
        // Before the view exists there is nothing to refresh. Saving and restoring the layout
        // manager state around notifyDataSetChanged keeps the scroll position where it was.
        if (this.getView() != null) {
            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
            listAdapter.notifyDataSetChanged();
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
        if(avatar.getVisibility() == View.VISIBLE) {
            // Behind a non-empty list the logo fades almost out (0.03); for an empty order it
            // returns to 0.3.
            if(!order.isOrderEmpty()){
                if(avatar.getAlpha() != 0.03F) {
                    avatar.animate().alpha(0.03F).setDuration(1000).start();
                }
            } else {
                if(avatar.getAlpha() != 0.3F) {
                    avatar.animate().alpha(0.3F).setDuration(1000).start();
                }
            }
        }
    }

    public final void showOrderItemCustomizationDialog(OrderItem orderItem) {
        // Collective orders cannot be customized from here; only a toast is shown.
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }
        if (orderItem.getItem() != null) {
            PBLDbUtils.refreshItem(orderItem.getItem());
            if (!orderItem.getItem().isActive()) {
                showToast(R.string.bistro_error_menu_outdated, 2);
                return;
            }
        } else {
            PBLDbUtils.refreshItemSet(orderItem.getItemSet());
        }

        Intent intent = new Intent(getBistroActivity(), CustomizeOrderItemPopupActivity.class);
        getBistroActivity().prepareCurrentOrderToPass(intent);
        // The popup gets the order through prepareCurrentOrderToPass and the item only by its id
        // string.
        intent.putExtra("bundle_order_item_id", orderItem.getId().toString());

        // Started through the activity with 9467, so the result is handled there, not in this
        // fragment's onActivityResult.
        getBistroActivity().startActivityForResult(intent, 9467);
    }

    /**
     * This and showMultipleIngredients cast the host to ComposeOrderActivity, so they only work
     * inside that activity.
     */
    public void showPizzaModule(OrderItem orderItem){
        ((ComposeOrderActivity) getActivity()).openPizzaModule(orderItem);
    }

    public void showMultipleIngredients(OrderItem orderItem){
        ((ComposeOrderActivity) getActivity()).openMultipleIngredientPopup(orderItem);
    }

    /**
     * Unlike showOrderItemCustomizationDialog, this does not reload the item;
     * setOnItemClickListener does that before calling it.
     */
    public void showSetSummary(OrderItem orderItem) {
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }
        Intent intent = new Intent(getBistroActivity(), SetSummaryPopupActivity.class);
        getBistroActivity().prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_order_item_id", orderItem.getId().toString());

        getBistroActivity().startActivityForResult(intent, 9469);
    }

    @Override
    public boolean onAttemptingRemoveOrderItem(int position) {
        OrderItem orderItem = listAdapter.getItem(position);
        Order order = getBistroActivity().getCurrentOrder();

        if (!CalcHelper.canOrderItemBeDeleted(order, orderItem)) {
            showToast(R.string.bistro_error_order_value_item, 2);
            return false;
        }

        if (order.consistPayments()) {
            showToast(R.string.bistro_error_order_payment_incomplete, 2);
            return false;
        }

        // The loop finds the order's own instance equal to the adapter's row, so later callbacks
        // act on the object the order holds.
        if (order.getOrderItems(true) != null) {
            for (OrderItem i : order.getOrderItems()) {
                if (i.equals(orderItem)) {
                    itemToDelete = i;
                }
            }

            // An item counts as persisted when its row exists in the order_items table.
            boolean persisted = PBLDbUtils.isBeanPersisted("order_items", orderItem);

            // Branches in order: an unsaved item that is not the only one, not yet sent to the
            // kitchen and needs no permission is removed at once. A persisted item with
            // reason-asking enabled opens the refund dialog (onRefundNoteAdded). Items needing
            // permission open the lock screen (19460). The only item opens the last-item dialog
            // (approve or disapprove). Otherwise it is removed under the current cashier. Example:
            // a single unsaved item fails the first test on size 1 and, with no permission needed,
            // reaches the last-item dialog if the host supports it.
            if (!persisted && order.getOrderItems(true).size() != 1 && orderItem.getKitchenNotifiedAt() == null
                    && !order.consistPayments() && !shouldAskForPermission("remove_position_before_persist", "Order", itemToDelete.getItemName())) {
                PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getBistroActivity());
                listAdapter.removeFromOrder(itemToDelete);
                // Once no active items remain, the open-order count is refreshed and the served
                // order and guest number go back to 1 for the next item.
                if (!order.hasActiveOrderItems()) {
                    getBistroActivity().refreshOpenOrderSize();
                    getBistroActivity().setOrderItemServedOrder(1);
                    getBistroActivity().setOrderItemGuestNo(1);
                }
            } else if (persisted && RefundSettings.askForReasonRejectOrder()) {
                RefundOrderItemDialogFragment.newInstance(order, itemToDelete, this, order.getUser())
                    .show(getBistroActivity().getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
            } else if (!persisted && shouldAskForPermission("remove_position_before_persist", "Order", itemToDelete.getItemName())) {
                Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_remove_item),
                        null, "remove_position_before_persist", "Order", itemToDelete.getItemName());
                // Started from the fragment, so the 19460 result returns to onActivityResult
                // below, which finishes the removal of itemToDelete.
                startActivityForResult(lockIntent, 19460);
            } else if (persisted && shouldAskForPermission("destroy", "OrderItem", itemToDelete.getItemName())){
                Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_remove_item),
                        null, "destroy", "OrderItem", itemToDelete.getItemName());
                startActivityForResult(lockIntent, 19460);
            } else if (order.getOrderItems(true).size() == 1 && getBistroActivity() instanceof OnRemoveOrderConfirmation) {
                PBUtils.showRemoveLastOrderItemDialog(getBistroActivity(), this);
            } else {
                PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getBistroActivity());
                listAdapter.removeFromOrder(itemToDelete);
                if (!order.hasActiveOrderItems()) {
                    getBistroActivity().refreshOpenOrderSize();
                    getBistroActivity().setOrderItemServedOrder(1);
                    getBistroActivity().setOrderItemGuestNo(1);
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 19460 result only matters while an item is pending. On OK the removal is recorded
        // under the User returned as "user", and any refund note is saved with the current time
        // first. Otherwise the refund note is dropped, so the next attempt starts without it.
        if (requestCode == 19460 && itemToDelete != null) {
            if (resultCode == Activity.RESULT_OK) {
                User user = (User) data.getSerializableExtra("user");

                Note refundNote = itemToDelete.getRefundNote();
                if(refundNote != null) {
                    refundNote.persistWithTime(PBLDateUtils.getDate());
                }
                PBDbUtils.removeOrderItem(getCurrentOrder(), itemToDelete, user, getBistroActivity());
                listAdapter.removeFromOrder(itemToDelete);
                if (getCurrentOrder() != null && !getCurrentOrder().hasActiveOrderItems()) {
                    getBistroActivity().refreshOpenOrderSize();
                    getBistroActivity().setOrderItemServedOrder(1);
                    getBistroActivity().setOrderItemGuestNo(1);
                }
            } else {
                itemToDelete.setRefundNote(null);
            }
        }

        // A 9464 result comes from the client picker; the activity reloads its client content.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9464) {
                getBistroActivity().reloadContent("action_activity_clients", null);
            }
        }
    }

    /**
     * Each hide method uses GONE, so a hidden block also frees its layout space; false makes it
     * VISIBLE again.
     */
    public void hideNote(boolean hide) {
        if (hide) {
            noteBlock.setVisibility(View.GONE);
        } else {
            noteBlock.setVisibility(View.VISIBLE);
        }
    }

    public void hideCollective(boolean hide) {
        if (hide) {
            collectiveBlock.setVisibility(View.GONE);
        } else {
            collectiveBlock.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrderClient(boolean hide) {
        if (hide) {
            orderClientBlock.setVisibility(View.GONE);
        } else {
            orderClientBlock.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrderPager(boolean hide) {
        if (hide) {
            pagerBlock.setVisibility(View.GONE);
        } else {
            pagerBlock.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrderRecipient(boolean hide) {
        if (hide) {
            orderRecipientBlock.setVisibility(View.GONE);
        } else {
            orderRecipientBlock.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrderPredictedTime(boolean hide) {
        if (hide) {
            orderPredictedTimeBlock.setVisibility(View.GONE);
        } else {
            orderPredictedTimeBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The note is shown only when it is active and has non-empty text; a null order leaves the
     * block as it is.
     */
    public void changeNote(Order order) {
        if (order == null) return;
        Note note = order.getOrderNote();

        if (note != null && note.getText() != null && note.getText().length() > 0 && note.isActive()) {
            noteInput.setText(setTextStyleItalic(note.getText()));
            hideNote(false);
        } else {
            hideNote(true);
        }
    }

    public void changePager(Order order) {
        if (order == null) return;
        if (order.hasPagerNo()) {
            pagerInput.setText(setTextStyleItalic(String.valueOf(order.getPagerNo())));
            hideOrderPager(false);
        } else {
            hideOrderPager(true);
        }
    }

    /**
     * Unlike the other change methods, a null order hides this block.
     */
    public void changeCollective(Order order) {
        if (order == null) {
            hideCollective(true);
            return;
        }

        if (order.isCollective()) {
            hideCollective(false);
        } else {
            hideCollective(true);
        }
    }

    public void changeOrderClient(Order order) {
        if (order == null) return;
        OrderClient orderClient = order.getOrderClient();

        if (orderClient == null) {
            hideOrderClient(true);
            return;
        }

        // A client whose info string comes back null is hidden like an order with no client.
        String clientInfo = PBLUtils.getClientInfo(orderClient, getBistroActivity());

        if (clientInfo != null) {
            orderClientInput.setText(clientInfo);
            hideOrderClient(false);
        } else {
            hideOrderClient(true);
        }
    }

    public void changeOrderRecipient(Order order) {
        if (order == null) return;
        OrderClient orderRecipient = order.getOrderRecipient();

        // The delivery block needs a recipient with a linked client and a non-empty
        // street-and-city string.
        if (orderRecipient == null || orderRecipient.getClient() == null) {
            hideOrderRecipient(true);
            return;
        }

        String streetAndCity = orderRecipient.getStreetAndCity();

        if (streetAndCity != null && !streetAndCity.isEmpty()) {
            orderRecipientInput.setText(streetAndCity);
            hideOrderRecipient(false);
        } else {
            hideOrderRecipient(true);
        }
    }

    public void changeOrderPredictedTime(Order order) {
        if (order == null) return;
        Date predictedAt = order.getPredictedAt();

        // Both a predicted time and a prediction type are needed; either missing hides the block.
        if (predictedAt == null || order.getPredictionType() == null) {
            hideOrderPredictedTime(true);
            return;
        }

        orderPredictedTimeInput.setText(PBLStringUtils.getDateTimeString(predictedAt));
        hideOrderPredictedTime(false);
    }

    /**
     * Text is split on the platform line separator and kept to three lines. For example
     * "a\nb\nc\nd" becomes "a\nb\nc..." while a three-line text stays whole. The whole result is
     * then set in italics.
     */
    public static CharSequence setTextStyleItalic(CharSequence text) {
        StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
        String[] lines = text.toString().split(System.getProperty("line.separator"));
        if (lines.length > 3) {
            text = lines[0] + System.getProperty("line.separator") + lines[1] + System.getProperty("line.separator") + lines[2] + "...";
        }
        SpannableString ss = new SpannableString(text);
        ss.setSpan(italicSpan, 0, text.length(), 0);
        return ss;
    }

    @Override
    public boolean hasDifferentServedOrders() {
        return getBistroActivity() != null && getBistroActivity().getCurrentOrder() != null
                && getBistroActivity().getCurrentOrder().hasDifferentServedOrders();
    }

    @Override
    public BaseOrderActivity getBistroActivity() {
        return (BaseOrderActivity) super.getBistroActivity();
    }

    @Override
    public Order getCurrentOrder() {
        return getBistroActivity().getCurrentOrder();
    }

    // region Refund order item region
    @Override
    public void onRefundNoteAdded(Order order, Note note) {

        boolean persisted = PBLDbUtils.isBeanPersisted("order_items", itemToDelete);

        if (note != null) {
            note.persistWithTime(PBLDateUtils.getDate());
            PBDbUtils.removeOrderItem(order, itemToDelete, note.getUser(), getBistroActivity());
            listAdapter.removeFromOrder(itemToDelete);
            if (!order.hasActiveOrderItems()) {
                getBistroActivity().refreshOpenOrderSize();
                getBistroActivity().setOrderItemServedOrder(1);
                getBistroActivity().setOrderItemGuestNo(1);
            }
        } else if (!persisted && shouldAskForPermission("remove_position_before_persist", "Order", itemToDelete.getItemName())) {
            Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_item), null, "remove_position_before_persist", "Order", itemToDelete.getItemName());
            startActivityForResult(lockIntent, 19460);
        } else if (persisted && shouldAskForPermission("destroy", "OrderItem", itemToDelete.getItemName())) {
            Intent lockIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_item), null, "destroy", "OrderItem", itemToDelete.getItemName());
            startActivityForResult(lockIntent, 19460);
        } else {
            PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getBistroActivity());
            listAdapter.removeFromOrder(itemToDelete);
            if (!order.hasActiveOrderItems()) {
                getBistroActivity().refreshOpenOrderSize();
                getBistroActivity().setOrderItemServedOrder(1);
                getBistroActivity().setOrderItemGuestNo(1);
            }
        }
    }
    // endregion

    @Override
    public void refreshContent() {
        changeNote(getBistroActivity().getCurrentOrder());
    }

    // region On remove last order item dialog callback implementation
    @Override
    public void approve() {
        if (getBistroActivity() instanceof OnRemoveOrderConfirmation) {
            PBDisplayUtils.unlockOrientation(getBistroActivity());
            ((OnRemoveOrderConfirmation) getBistroActivity()).approve();
        }
    }

    @Override
    public void disapprove() {
        Order order = getCurrentOrder();
        if (order != null && itemToDelete != null) {
            PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getBistroActivity());
            listAdapter.removeFromOrder(itemToDelete);
            if (!order.hasActiveOrderItems()) {
                getBistroActivity().refreshOpenOrderSize();
                getBistroActivity().setOrderItemServedOrder(1);
                getBistroActivity().setOrderItemGuestNo(1);
            }
        }
    }
    // endregion
}
