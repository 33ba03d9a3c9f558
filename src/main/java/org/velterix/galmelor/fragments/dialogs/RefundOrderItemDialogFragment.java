/*
 * Shows a dialog where a refund reason is picked and a note edited, then attaches a refund Note to
 * one order item and reports it to the listener. newInstance fills the order, item, listener and
 * optional refunding user as plain fields before the dialog is shown. Choosing a spinner reason
 * copies its text into the note field. On save, the note is built directly when a refunding user
 * is present and no permission prompt applies to the item's persisted state. Otherwise a lock
 * pattern screen is opened, and the user it returns becomes the refunding user before the same
 * note is built. Orientation is locked while the view is built and unlocked in onDestroy.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.RefundReason;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class RefundOrderItemDialogFragment extends BistroDialogFragment {

    public OnRefundOrderItemNoteListener listener;
    public Order order;
    public OrderItem orderItem;
    /**
     * May be null when the dialog is created. While null, saveNote always goes through the lock
     * pattern path. handleLockPatternResult replaces it with the user returned by that screen.
     */
    public User refundingUser;

    @BindView(R.id.reject_reason_spinner)
    Spinner rejectReason;
    @BindView(R.id.edit_note)
    EditText editText;

    /**
     * The values are kept only in fields, not in an arguments bundle. setRetainInstance(true) in
     * onCreateView keeps this instance, with these fields, across configuration changes.
     */
    public static RefundOrderItemDialogFragment newInstance(Order order, OrderItem orderItem, OnRefundOrderItemNoteListener listener, User refundingUser) {
        RefundOrderItemDialogFragment refundOrderDialogFragment = new RefundOrderItemDialogFragment();
        refundOrderDialogFragment.setListener(listener);
        refundOrderDialogFragment.setOrder(order);
        refundOrderDialogFragment.setRefundingUser(refundingUser);
        refundOrderDialogFragment.setOrderItem(orderItem);
        return refundOrderDialogFragment;
    }

    /**
     * Each selection overwrites the whole note with the reason's text, so anything typed before is
     * lost. The row's text view is looked up by the id its row layout uses: android.R.id.text1 for
     * TM rows, R.id.spinner_item otherwise.
     */
    public final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (getBistroActivity().isTm()) {
                editText.setText(((TextView) view.findViewById(android.R.id.text1)).getText());
            } else {
                editText.setText(((TextView) view.findViewById(R.id.spinner_item)).getText());
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }

    };

    /**
     * Opens the given lock pattern intent and hands its result intent to handleLockPatternResult.
     */
    @SuppressLint("CheckResult")
    public final void requestLockPattern(Intent intent) {
        openActivityForResult(intent, LockPatternActivity.class, result ->
                handleLockPatternResult(result));
    }

    /**
     * Uses the "user" extra from the lock pattern result as the refunding user. It then builds,
     * attaches and reports the note exactly as the direct path in saveNote does, and dismisses the
     * dialog.
     */
    public final void handleLockPatternResult(Intent result) {
        refundingUser = (User) result.getSerializableExtra("user");

        Note refundNote = Note.newRefundNoteInstance(
                refundingUser,
                orderItem,
                order,
                editText.getText().toString()
        );

        orderItem.setRefundNote(refundNote);
        listener.onRefundNoteAdded(order, refundNote);
        dismiss();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unlockOrientation call in onDestroy.
        PBDisplayUtils.lockOrientation(getBistroActivity());
        int layoutId = getBistroActivity().isTm()
                ? R.layout.dialog_tm_refund_note
                : R.layout.dialog_refund_note;
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);
        // The no-title feature is requested here, before the inflated view is set as the dialog's
        // content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setStyle(STYLE_NO_TITLE, 0);
        setRetainInstance(true);

        // Both branches load the refund reasons with the TM flag. The TM row layout names
        // android.R.id.text1 as its text view, which the selection listener then reads.
        ArrayAdapter adapter;
        if (getBistroActivity().isTm()) {
            adapter = new ArrayAdapter<>(getBistroActivity(),
                    R.layout.spinner_tm_item,
                    android.R.id.text1,
                    RefundReason.getRefundReasons(getApp(), getBistroActivity().isTm())
            );
        } else {
            adapter = new ArrayAdapter<>(getBistroActivity(),
                    R.layout.spinner_item_refund_note,
                    RefundReason.getRefundReasons(getApp(), getBistroActivity().isTm())
            );
        }

        adapter.setDropDownViewResource(
                getBistroActivity().isTm()
                        ? R.layout.spinner_tm_settings_dropdown_item
                        : R.layout.spinner_refund_note_dropdown
        );
        rejectReason.setAdapter(adapter);
        // The listener is attached in a posted runnable, so it is only in place once that queued
        // task runs after onCreateView returns.
        rejectReason.post(new Runnable() {

            @Override
            public void run() {
                rejectReason.setOnItemSelectedListener(itemSelectedListener);
            }
        });

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return view;
    }

    @Override
    public void onDestroy() {
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        super.onDestroy();
    }

    @OnClick(R.id.button_note_save)
    public void saveNote() {
        // An empty note only shows a toast; no note is built and no lock pattern is requested.
        if (!editText.getText().toString().isEmpty()) {

            // The persisted state picks which permission is checked. An item not yet saved uses
            // "remove_position_before_persist" on "Order", and a saved one uses "destroy" on
            // "OrderItem".
            boolean isPersisted = PBLDbUtils.isBeanPersisted("order_items",
                    orderItem);

            // The note is built directly only when a user is set and the permission matching the
            // persisted state needs no prompt. For example, a persisted item with "destroy" not
            // prompting saves at once. A null user, or a prompting permission, falls through to
            // the lock pattern.
            if (refundingUser != null &&
                    (isPersisted ||
                            !shouldAskForPermission(
                                    "remove_position_before_persist",
                                    "Order",
                                    orderItem.getItemName()))
                    &&
                    (!isPersisted ||
                            !shouldAskForPermission("destroy",
                                    "OrderItem",
                                    orderItem.getItemName()))) {
                if (refundingUser != null) {
                    Note refundNote = Note.newRefundNoteInstance(
                            refundingUser,
                            orderItem,
                            order,
                            editText.getText().toString()
                    );

                    orderItem.setRefundNote(refundNote);
                    listener.onRefundNoteAdded(order, refundNote);
                    dismiss();
                }
            } else {
                // The lock pattern is opened with the same permission key and subject that the
                // check above used for this persisted state.
                if (isPersisted) {
                    requestLockPattern(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                            getString(R.string.pattern_operation_remove_item),
                            null,
                            "destroy",
                            "OrderItem", orderItem.getItemName()));
                } else {
                    requestLockPattern(LockPatternActivity.getOpeningIntent(getBistroActivity(),
                            getString(R.string.pattern_operation_remove_item),
                            null,
                            "remove_position_before_persist",
                            "Order",
                            orderItem.getItemName()));
                }
            }
        } else {
            showToast(R.string.order_history_refundation_note_empty, 2);
        }
    }

    public void setListener(OnRefundOrderItemNoteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public void setRefundingUser(User refundingUser) {
        this.refundingUser = refundingUser;
    }

}
