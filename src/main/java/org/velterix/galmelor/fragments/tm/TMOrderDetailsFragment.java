/*
 * Shows the terminal activity's current order as a list of order items, with header blocks for the
 * note, collective flag, client, delivery address, predicted time and pager number. The change*
 * methods show or hide each block from the Order's fields, and refreshContent and
 * updateOrderDetails call them in turn. A tap on a row opens a set, pizza, ingredient or details
 * screen, started for a result; a long press goes straight to the details screen. Removing a row
 * stores the chosen item in itemToDelete, so the refund-note callback or the lock-pattern result
 * (request 19460) can finish the deletion later.
 */
package org.velterix.galmelor.fragments.tm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.SetSummaryPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivtity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.adapters.OrderDetailsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundOrderItemDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMNoteDialogFragment;
import org.velterix.galmelor.interfaces.OnAddNoteListener;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OnOrderItemRemoveListener;
import org.velterix.galmelor.interfaces.OrderDetailsEventClickInterface;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.utils.PBDbUtils;
import org.welroria.WelroRiaUpdateBuilder;

public class TMOrderDetailsFragment extends BistroFragment implements OnOrderItemRemoveListener, OnOrderDetailsAdapterListener, OnRefundOrderItemNoteListener, OnAddNoteListener, OrderDetailsEventClickInterface {
    /**
     * Created in onCreateView with the current order. updateOrderDetails(Order) checks it for
     * null, but addItemToOrder, reloadOrder, scrollToBottom and the removal paths expect
     * onCreateView to have run first.
     */
    public OrderDetailsAdapter listAdapter;
    @BindView(R.id.current_order_items)
    public RecyclerView recyclerView;
    @BindView(R.id.current_order_note)
    public TextView noteInput;
    @BindView(R.id.current_order_note_block)
    public RelativeLayout noteBlock;
    @BindView(R.id.current_order_collective_block)
    public RelativeLayout collectiveBlock;
    @BindView(R.id.current_order_client)
    public TextView orderClientInput;
    @BindView(R.id.current_order_client_block)
    public RelativeLayout orderClientBlock;
    @BindView(R.id.current_pager_label)
    public TextView pagerInput;
    @BindView(R.id.current_order_pager_block)
    public RelativeLayout pagerBlock;
    @BindView(R.id.current_order_delivery)
    public TextView orderRecipientInput;
    @BindView(R.id.current_order_delivery_block)
    public RelativeLayout orderRecipientBlock;
    @BindView(R.id.current_order_predicted_time)
    public TextView orderPredictedTimeInput;
    @BindView(R.id.current_order_predicted_time_block)
    public RelativeLayout orderPredictedTimeBlock;
    /**
     * Row picked for removal in onAttemptingRemoveOrderItem. It is held across the asynchronous
     * step (refund dialog or lock pattern) so that onActivityResult and onRefundNoteAdded can act
     * on the same instance.
     */
    public OrderItem itemToDelete;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tm_order_details, container, false);
        // Until this bind runs, every @BindView field is null, so it must come before the first
        // use of recyclerView or any input.
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter hands taps and long presses on a row to setOnItemClickListener and
        // setOnItemLongClickListener below.
        listAdapter = new OrderDetailsAdapter(getApp(), this, this, getTMActivity().getCurrentOrder());
        recyclerView.setAdapter(listAdapter);
        // Four outcomes. With no order, a toast. With no cashier on the app, the lock pattern
        // opens under request 19476 on the activity, so the activity gets the result, not this
        // fragment. With the fragment's own cashier set, the note dialog opens. Otherwise the user
        // chooser opens with the current order attached.
        noteInput.setOnClickListener(v -> {
            if (getTMActivity().getCurrentOrder() == null) {
                showToast(R.string.bistro_toast_order_empty, 0);
            } else {
                if (getTMActivity().getApp().getCurrentCashier() == null) {
                    Intent intent = LockPatternActivity.getOpeningIntent(getTMActivity(),
                            getString(R.string.pattern_log_cashier),
                            null, null, null);
                    getTMActivity().startActivityForResult(intent, 19476);
                } else if (getCurrentCashier()!= null) {
                    TMNoteDialogFragment dialog = new TMNoteDialogFragment();
                    // The target fragment lets the dialog call back into this fragment, which
                    // implements OnAddNoteListener.
                    dialog.setTargetFragment(this, -1);
                    dialog.show(this.getFragmentManager(), TMNoteDialogFragment.class.getSimpleName());
                } else {
                    Intent intent = new Intent(getTMActivity(), UsersPopupActivtity.class);
                    getTMActivity().prepareCurrentOrderToPass(intent);
                    startActivity(intent);
                }
            }
        });

        // Like the recipient block below, this only asks for a cashier login when none is logged
        // in; with a cashier present the tap does nothing here.
        orderClientInput.setOnClickListener(v -> {
            if (getTMActivity().getCurrentOrder() == null) {
                showToast(R.string.bistro_toast_order_empty, 0);
            } else {
                if (getApp().getCurrentCashier() == null) {
                    Intent intent = LockPatternActivity.getOpeningIntent(getTMActivity(),
                            getTMActivity().getString(R.string.pattern_log_cashier),
                            null, null, null);
                    getTMActivity().startActivityForResult(intent, 19476);
                }
            }
        });

        orderRecipientInput.setOnClickListener(v -> {
            if (getTMActivity().getCurrentOrder() == null) {
                showToast(R.string.bistro_toast_order_empty, 0);
            } else {
                if (getApp().getCurrentCashier() == null) {
                    Intent intent = LockPatternActivity.getOpeningIntent(getTMActivity(),
                            getTMActivity().getString(R.string.pattern_log_cashier),
                            null, null, null);
                    getTMActivity().startActivityForResult(intent, 19476);
                }
            }
        });

        // With an order present the tap does nothing; the block is only informative.
        orderPredictedTimeInput.setOnClickListener(v -> {
            if (getTMActivity().getCurrentOrder() == null) {
                getTMActivity().showToast(R.string.bistro_toast_order_empty, 0);
            }
        });

        // Fills the header blocks from the current order each time the view is built.
        refreshContent();
        return view;
    }

    public final TMMainActivity getTMActivity() {
       return (TMMainActivity)getBistroActivity();
    }

    @Override
    public void setOnItemClickListener(OrderItem item) {
        // Runs only when the activity holds both a pending time-item code and its floating view,
        // and the tapped row is a time item; otherwise the normal edit routing below runs.
        if(getTMActivity().getTimeItemCode() != null && getTMActivity().getTimeItemView() != null && item.isTimeItem()) {
            // Move the pending time item code onto the tapped item
            WindowManager wm = (WindowManager) getBistroActivity().getSystemService(Context.WINDOW_SERVICE);
            // The view must be removed before setTimeItemView(null) below, because afterwards the
            // reference to it is gone.
            wm.removeView(getTMActivity().getTimeItemView());
            // Clearing the code from the whole order first keeps it on a single item once it is
            // set on the tapped one.
            getBistroActivity().getCurrentOrder().clearAssignedCode(getTMActivity().getTimeItemCode());
            item.setAssignedCode(getTMActivity().getTimeItemCode());
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder.put("assigned_code", getTMActivity().getTimeItemCode());
            // Writes only the assigned_code column of this item.
            item.update(builder);
            // Resetting both activity fields makes the next tap take the normal edit path.
            getTMActivity().setTimeItemCode(null);
            getTMActivity().setTimeItemView(null);
            getTMActivity().updateOrder(false);
        }
        else {

            // The bean is reloaded from the database before any screen opens. An item found
            // inactive is stopped with the outdated-menu toast. A row without an item is treated
            // as a set and only refreshed.
            if (item.getItem() != null)
            {
                PBLDbUtils.refreshItem(item.getItem());
                if (!item.getItem().isActive()) {
                    getTMActivity().showToast(R.string.bistro_error_menu_outdated, 2);
                    return;
                }
            } else {
                PBLDbUtils.refreshItemSet(item.getItemSet());
            }


            // Rows of a collective order are not editable from here; the refresh above still runs
            // first.
            if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
                showToast(R.string.takeover_group_order_error_info, 2);
            } else {

                // Sets are checked first. Mixed and plain pizzas both go to the pizza module.
                // Multi-ingredient items get the ingredient popup only when the ingredients module
                // is enabled for the current location. Everything else, such as a multi-ingredient
                // item with that module disabled, falls to the details screen.
                if (item.isSet()) {
                    showSetSummary(item);
                } else if (item.isMixedPizza()) {
                    showPizzaModule(item);
                } else if (!item.isMixedPizza() && item.isPizza()) {
                    showPizzaModule(item);
                } else if (item.isMultipleIngredientsItem() && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                    showMultipleIngredients(item);
                } else {
                    showOrderItemCustomizationDialog(item);
                }
            }
        }
    }

    /**
     * A long click always opens the generic details screen, skipping the set, pizza and
     * ingredient popups.
     */
    @Override
    public void setOnItemLongClickListener(OrderItem item) {
        showOrderItemCustomizationDialog(item);
    }

    /**
     * Adds the row through the adapter and then scrolls so the new last row is visible.
     */
    public void addItemToOrder(OrderItem item) {
        listAdapter.addToOrder(item);
        scrollToBottom();
    }

    public void scrollToBottom() {
        // An empty list is skipped so that position -1 is never requested.
        if (listAdapter.getCount() > 0) {
            recyclerView.smoothScrollToPosition(listAdapter.getCount() - 1);
        }
    }

    /**
     * Redraws the rows only; the header blocks are left as they are.
     */
    public void updateOrderDetails() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * May be called before the view exists, hence the adapter check. It swaps the adapter's order
     * and then refreshes every header block from the same order.
     */
    public void updateOrderDetails(Order order) {
        if(listAdapter != null) {
            listAdapter.setOrder(order);
            listAdapter.notifyDataSetChanged();
            changeNote(order);
            changeOrderClient(order);
            changeCollective(order);
            changeOrderPredictedTime(order);
            changeOrderRecipient(order);
            changeOrderPager(order);
        }
    }

    /**
     * Replaces the order and redraws without losing scroll position. The layout manager's state is
     * saved before notifyDataSetChanged and restored after it. Without a view only the order is
     * swapped.
     */
    public void reloadOrder(Order order) {
        listAdapter.setOrder(order);
        if(getView() != null) {
            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
            listAdapter.notifyDataSetChanged();
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    /**
     * Applies the same collective and outdated-menu guards as a tap, so a long press cannot bypass
     * them. The item id is passed as a string under bundle_order_item_id, and the activity
     * receives the result under request 9467.
     */
    public final void showOrderItemCustomizationDialog(OrderItem item) {
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
        } else {
            if (item.getItem() != null) {
                PBLDbUtils.refreshItem(item.getItem());
                if (!item.getItem().isActive()) {
                    showToast(R.string.bistro_error_menu_outdated, 2);
                    return;
                }
            } else {
            PBLDbUtils.refreshItemSet(item.getItemSet());
        }

        Intent intent = new Intent(getTMActivity(), TMItemDetailsActivity.class);
        getTMActivity().prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_order_item_id", item.getId().toString());
        getBistroActivity().startActivityForResult(intent, 9467);
        }
    }

    /**
     * The order item is passed through prepareBeanToPass under a key built from its id, along with
     * the current order. The activity receives the result under request 9466.
     */
    public void showPizzaModule(OrderItem item) {
        Intent intent = new Intent(getTMActivity(), PizzaActivity.class);
        prepareBeanToPass(intent, item, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(item.getId()));
        getTMActivity().prepareCurrentOrderToPass(intent);
        getTMActivity().startActivityForResult(intent, 9466);
    }

    /**
     * Same pattern as the pizza module, with the ingredients key, request 9452 and the item under
     * bundle_main_activity_item.
     */
    public void showMultipleIngredients(OrderItem item) {
        Intent intent = new Intent(getTMActivity(), ItemMultipleIngredientsPopupActivity.class);
        getTMActivity().prepareCurrentOrderToPass(intent);
        prepareBeanToPass(intent, item, "bundle_main_activity_item", PBLCommunicationUtils.getPassOrderItemToItemIngredients(item.getId()));
        getTMActivity().startActivityForResult(intent, 9452);
    }

    /**
     * Like the details screen, passes only the item id as a string; the result goes to the
     * activity under request 9469.
     */
    public void showSetSummary(OrderItem item) {
        Intent intent = new Intent(getBistroActivity(), SetSummaryPopupActivity.class);
        getBistroActivity().prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_order_item_id", item.getId().toString());
        getBistroActivity().startActivityForResult(intent, 9469);
    }

    @Override
    public boolean onAttemptingRemoveOrderItem(int position) {
        OrderItem orderItemToDelete = listAdapter.getItem(position);
        Order order = getTMActivity().getCurrentOrder();
        if (!CalcHelper.canOrderItemBeDeleted(order, orderItemToDelete)) {
            getTMActivity().showToast(R.string.bistro_error_order_value_item, 2);
            return false;
        } else if (order.consistPayments()) {
            getTMActivity().showToast(R.string.bistro_error_order_payment_incomplete, 2);
            return false;
        } else if (order.getOrderItems(true) != null) {
            // Picks the order's own instance that equals the adapter row, so later steps act on
            // the bean held by the order. If several are equal, the last one wins.
            for (OrderItem item : order.getOrderItems()) {
                if (item.equals(orderItemToDelete)) {
                    itemToDelete = item;
                }
            }

            // Persisted means the bean already exists in the order_items table; this picks the
            // refund or destroy rules below.
            boolean isPersisted = PBLDbUtils.isBeanPersisted("order_items", orderItemToDelete);
            // The guarded path is taken when any of these holds: the item is saved, it is the last
            // item, the kitchen was already notified, or removing an unsaved item needs
            // permission. Example: an unsaved second item, not sent to the kitchen, with no
            // permission rule, skips to the direct removal at the end.
            if (isPersisted || order.getOrderItems(true).size() == 1 || orderItemToDelete.getKitchenNotifiedAt() != null || order.consistPayments() || shouldAskForPermission("remove_position_before_persist",
                    "Order", itemToDelete.getItemName())) {
                // A saved item with refund reasons enabled opens the refund dialog with this
                // fragment as listener; onRefundNoteAdded then finishes the job.
                if (isPersisted && RefundSettings.askForReasonRejectOrder()) {
                    RefundOrderItemDialogFragment refundOrderItemDialogFragment = RefundOrderItemDialogFragment.newInstance(order, itemToDelete, this, order.getUser());
                    refundOrderItemDialogFragment.show(getTMActivity().getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
                } else if (!isPersisted &&shouldAskForPermission("remove_position_before_persist",
                        "Order", itemToDelete.getItemName())) {
                        Intent input = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                getString(R.string.pattern_operation_remove_item),
                                null, "remove_position_before_persist",
                                "Order", itemToDelete.getItemName());
                        // Started on the fragment, not the activity, so the result comes back to
                        // this fragment's onActivityResult under 19460.
                        startActivityForResult(input, 19460);
                }
                else if (isPersisted && shouldAskForPermission("destroy", "OrderItem", itemToDelete.getItemName())) {
                        Intent input = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                getString(R.string.pattern_operation_remove_item),
                                null, "destroy",
                                "OrderItem", itemToDelete.getItemName());
                        startActivityForResult(input, 19460);
                }
                else {
                    PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getTMActivity());
                    listAdapter.removeFromOrder(itemToDelete);
                }
            } else {
                PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getTMActivity());
                listAdapter.removeFromOrder(itemToDelete);
            }
            return false;

        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 19460:
                if (itemToDelete != null) {
                    // On success the pending refund note is saved with the current time. The item
                    // is then removed in the name of the user returned by the pattern screen, not
                    // the current cashier. On cancel the note is dropped so it does not stay on
                    // the item.
                    if (resultCode == Activity.RESULT_OK) {
                        Note note = itemToDelete.getRefundNote();
                        if(note != null) {
                            note.persistWithTime(PBLDateUtils.getDate());
                        }
                        // Relies on the pattern screen always returning data with a user extra on
                        // RESULT_OK.
                        User user  = (User)data.getSerializableExtra("user");
                        PBDbUtils.removeOrderItem(getCurrentOrder(), itemToDelete, user, getTMActivity());
                        listAdapter.removeFromOrder(itemToDelete);
                    } else {
                        itemToDelete.setRefundNote(null);
                    }
                }
            break;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 9464:
                        getTMActivity().reloadContent("action_activity_clients", null);
                        break;
                }
                break;
        }
    }

    public void setNoteText(String text) {
        // Uses the same italic three-line trimming as the note block.
        noteInput.setText(setTextStyleItalic(text));
    }

    /**
     * Each hide* method maps true to GONE, which also frees the block's layout space, and false to
     * VISIBLE.
     */
    public void hideNote(boolean hide) {
        if (hide) {
            noteBlock.setVisibility(View.GONE);
        } else {
            noteBlock.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrderPager(boolean hide) {
        if (hide) {
            pagerBlock.setVisibility(View.GONE);
        } else {
            pagerBlock.setVisibility(View.VISIBLE);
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

    public void changeNote(Order order) {
        // A null order leaves the note block as it was. changeCollective and changeOrderPager
        // instead hide their blocks on null.
        if (order == null) {
            return;
        }
        Note note = order.getOrderNote();
        // Shown only for an active note with non-empty text; a blank or inactive note hides the
        // block.
        if (note != null && note.getText() != null && note.getText().length() > 0 && note.isActive()) {
            noteInput.setText(setTextStyleItalic(note.getText()));
            hideNote(false);
        } else {
            hideNote(true);
        }
    }

    public void changeCollective(Order order) {
        if (order == null) {
            hideCollective(true);
        } else if (order.isCollective()) {
                hideCollective(false);
        } else {
            hideCollective(true);
        }

    }

    /**
     * The pager number is shown as italic text only when the order reports that it has one.
     */
    public void changeOrderPager(Order order) {
        if (order == null) {
            hideOrderPager(true);
        } else if (order.hasPagerNo()) {
            pagerInput.setText(setTextStyleItalic(String.valueOf(order.getPagerNo())));
            hideOrderPager(false);
        }
        else {
            hideOrderPager(true);
        }
    }

    public void changeOrderClient(Order order) {
        if (order == null) {
            return;
        }
        OrderClient orderClient = order.getOrderClient();
        if (orderClient != null) {
            // The block is hidden when getClientInfo yields null, even though a client is
            // attached.
            String client = PBLUtils.getClientInfo(orderClient, getActivity());
            if (client != null) {
                orderClientInput.setText(client);
                hideOrderClient(false);
            } else
                {
                hideOrderClient(true);
            }
        } else {
            hideOrderClient(true);
        }
    }

    public void changeOrderRecipient(Order order) {
        if (order == null) {
            return;
        }
        OrderClient orderRecipient = order.getOrderRecipient();
        // Both the recipient and its client must be set, and the street-and-city text must be
        // non-empty, before the address is shown.
        if(orderRecipient!=null && orderRecipient.getClient() != null) {
            String fastClientAddress = orderRecipient.getStreetAndCity();
            if(fastClientAddress != null && !fastClientAddress.isEmpty()) {
                orderRecipientInput.setText(fastClientAddress);
                hideOrderRecipient(false);
            } else {
                hideOrderRecipient(true);
            }
        } else {
            hideOrderRecipient(true);
        }
    }

    public void changeOrderPredictedTime(Order order) {
        if (order == null) {
            return;
        }
        Date predictedTime = order.getPredictedAt();
        // A predicted date without a prediction type still hides the block.
        if (predictedTime != null && order.getPredictionType() != null) {
            orderPredictedTimeInput.setText(PBLStringUtils.getDateTimeString(predictedTime));
            hideOrderPredictedTime(false);
        } else {
            hideOrderPredictedTime(true);
        }
    }

    /**
     * text must be non-null. It is split on the platform line separator; when there are more than
     * three lines, the first three are kept and "..." is appended. Example: "a", "b", "c", "d" on
     * four lines becomes "a", "b", "c..." on three lines. The italic span always covers the whole
     * resulting text.
     */
    public static CharSequence setTextStyleItalic(CharSequence text){
        StyleSpan s = new StyleSpan(Typeface.ITALIC);
        String[] stringArray = text.toString().split(System.getProperty("line.separator"));
        if(stringArray.length > 3) {
            text = stringArray[0] + System.getProperty("line.separator") + stringArray[1] + System.getProperty("line.separator") + stringArray[2] + "...";
        }
        SpannableString stringSpannable= new SpannableString(text);
        stringSpannable.setSpan(s, 0, text.length(), 0);
        return stringSpannable;
    }

    @Override
    public boolean hasDifferentServedOrders() {
       return getTMActivity().getCurrentOrder().hasDifferentServedOrders();
    }

    @Override
    public Order getCurrentOrder() {
        return getTMActivity().getCurrentOrder();
    }

    @Override
    public void onRefundNoteAdded(Order order, Note note) {
        // itemToDelete is the item stored by onAttemptingRemoveOrderItem before the dialog opened.
        boolean isPersisted = PBLDbUtils.isBeanPersisted("order_items", itemToDelete);
        if(note!=null) {
            note.persistWithTime(PBLDateUtils.getDate());
            PBDbUtils.removeOrderItem(order, itemToDelete, note.getUser(), getTMActivity());
            listAdapter.removeFromOrder(itemToDelete);
        } else if (!isPersisted && shouldAskForPermission("remove_position_before_persist",
                "Order", itemToDelete.getItemName())) {
                Intent input = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_remove_item),
                        null, "remove_position_before_persist",
                        "Order", itemToDelete.getItemName());
                startActivityForResult(input, 19460);
        } else if (isPersisted && shouldAskForPermission("destroy",
                "OrderItem", itemToDelete.getItemName())) {
                Intent input = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                        getString(R.string.pattern_operation_remove_item),
                        null, "destroy",
                        "OrderItem", itemToDelete.getItemName());
                startActivityForResult(input, 19460);
        } else {

            PBDbUtils.removeOrderItem(order, itemToDelete, getCurrentCashier(), getTMActivity());
            listAdapter.removeFromOrder(itemToDelete);
        }
    }

    @Override
    public void refreshContent() {
        changeNote(getTMActivity().getCurrentOrder());
        changeCollective(getTMActivity().getCurrentOrder());
        changeOrderClient(getTMActivity().getCurrentOrder());
        changeOrderPredictedTime(getTMActivity().getCurrentOrder());
        changeOrderRecipient(getTMActivity().getCurrentOrder());
        changeOrderPager(getTMActivity().getCurrentOrder());
    }
}
