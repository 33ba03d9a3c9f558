/*
 * Collects a text note for one of two flows: a refund note for an order, or a rejection note for a
 * cart. The newInstance overload that is used decides the flow by setting either the order and its
 * refund listener, or the cart, its reject listener and the blockClient flag. While the dialog is
 * shown the activity's orientation is locked; onDismiss unlocks it. In the order flow a spinner of
 * refund reasons fills the note text. saveNote refuses empty text and otherwise hands the note to
 * the matching listener.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.RefundReason;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRejectCartListener;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class RefundDialogFragment extends BistroDialogFragment {

    //region fields
    @BindView(R.id.reject_reason_spinner) Spinner rejectReason;
    @BindView(R.id.edit_note) EditText editText;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.warning) TextView warning;
    /**
     * Order flow only; when cart is set, it takes precedence in both onCreateView and saveNote.
     */
    public Order order;
    public Cart cart;
    /**
     * Passed unchanged to the reject listener together with the cart.
     */
    public boolean blockClient;
    public OnRefundNoteAdded refundNoteListener;
    public OnRejectCartListener rejectListener;
    public User refundingUser;
    public User authorizingUser;
    /**
     * Kept so that onDismiss unlocks the same activity whose orientation onCreateView locked.
     */
    public BistroActivity activity;
    //endregion

    //region static methods
    public static RefundDialogFragment newInstance(Order order, OnRefundNoteAdded listener, User refundingUser, User authorizingUser) {
        RefundDialogFragment instance = new RefundDialogFragment();
        instance.setListener(listener);
        instance.setOrder(order);
        instance.setRefundingUser(refundingUser);
        instance.setAuthorizingUser(authorizingUser);

        return instance;
    }

    public static RefundDialogFragment newInstance(Cart cart, OnRejectCartListener listener, User user, boolean blockClient) {
        RefundDialogFragment instance = new RefundDialogFragment();
        instance.setListener(listener);
        instance.setCart(cart);
        instance.setRefundingUser(user);
        instance.setBlockClient(blockClient);
        // In the cart flow one user is both the refunding and the authorizing user.
        instance.setAuthorizingUser(user);

        return instance;
    }
    //endregion

    //region lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getBistroActivity();
        PBDisplayUtils.lockOrientation(activity);
        final View detachedView = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_refund_note :
            R.layout.dialog_refund_note, container, false);
        ButterKnife.bind(this, detachedView);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The cart flow hides the reason spinner. The warning is shown only when the cart already
        // has a payment.
        if (cart != null) {
            rejectReason.setVisibility(View.GONE);
            title.setText(R.string.cart_reject_reason_title);
            if (cart.hasPayment())
                warning.setVisibility(View.VISIBLE);
        } else {
            final ArrayAdapter<String> spinnerArrayAdapter;
            if (getBistroActivity().isTm()) {
                spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_tm_item,
                        android.R.id.text1, RefundReason.getRefundReasons(getApp(), activity.isTm()));
            } else {
                spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_refund_note, RefundReason.getRefundReasons(getApp(), activity.isTm()));
            }
            spinnerArrayAdapter.setDropDownViewResource(
                    getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_refund_note_dropdown
            );
            rejectReason.setAdapter(spinnerArrayAdapter);
            // The selection listener is attached in a posted runnable rather than right after the
            // adapter is set.
            rejectReason.post(new Runnable() {
                public void run() {
                    rejectReason.setOnItemSelectedListener(itemSelectedListener);
                }
            });
        }

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return detachedView;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // The orientation is unlocked before the base dismissal runs.
        PBLDisplayUtils.unlockOrientation(this.activity);
        super.onDismiss(dialog);
    }

    @OnClick(R.id.button_note_save)
    public void saveNote() {
        // Empty text shows a toast and leaves the dialog open; the text is not trimmed, so spaces
        // alone count as a note.
        if(!editText.getText().toString().isEmpty()) {
            if (cart != null) {
                cart.setRejectNote(editText.getText().toString());
                rejectListener.onRejectCart(cart, blockClient);
            } else {
                // The refund note is built from the refunding user, then the authorizing user is
                // passed separately to the listener.
                Note refundNote = Note.newRefundNoteInstance(refundingUser, order, editText.getText().toString());
                order.setRefundNote(refundNote);
                refundNoteListener.refundNoteAdded(order, authorizingUser);
            }
            dismiss();
        } else {
            showToast(R.string.order_history_refundation_note_empty, 2);
        }
    }
    //endregion

    //region getters/setters
    public void setListener(OnRefundNoteAdded listener) {
        this.refundNoteListener = listener;
    }

    public void setListener(OnRejectCartListener listener) {
        this.rejectListener = listener;
    }

    @Override
    public void setOrder(Order order) {
        this.order = order;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public void setRefundingUser(User refundingUser) {
        this.refundingUser = refundingUser;
    }

    public void setAuthorizingUser(User authorizingUser) {
        this.authorizingUser = authorizingUser;
    }

    public void setBlockClient(boolean blockClient) {
        this.blockClient = blockClient;
    }
    //endregion

    //region other methods
    public final AdapterView.OnItemSelectedListener itemSelectedListener =
        new AdapterView.OnItemSelectedListener() {
            // Stays true until the first pick at a position above 0, which triggers the one-time
            // adapter swap.
            boolean init = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection overwrites the note with the chosen reason's text. The TM layout
                // keeps it in text1, the other in spinner_item.
                if (activity.isTm())
                    editText.setText(((TextView)view.findViewById(android.R.id.text1)).getText());
                else
                    editText.setText(((TextView)view.findViewById(R.id.spinner_item)).getText());
                // Example: picking position 3 swaps in the list from getRefundReasonsWithoutEmpty
                // and selects position 2. The same reason stays selected only if that list drops
                // just the first entry. That setSelection fires this listener again with init
                // false, so only the text is refreshed.
                if (init && position > 0) {
                    int itemPos = rejectReason.getSelectedItemPosition();
                    final ArrayAdapter<String> spinnerArrayAdapter;
                    if (getBistroActivity().isTm()) {
                        spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_tm_item,
                                android.R.id.text1, RefundReason.getRefundReasonsWithoutEmpty());
                    } else {
                        spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_refund_note, RefundReason.getRefundReasonsWithoutEmpty());
                    }
                    spinnerArrayAdapter.setDropDownViewResource(
                            getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_refund_note_dropdown
                    );
                    rejectReason.setAdapter(spinnerArrayAdapter);
                    rejectReason.setSelection(itemPos - 1);
                    init = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
    };
    //endregion
}
