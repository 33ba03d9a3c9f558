/*
 * Asks whether the current order goes to the kitchen, then continues with the action passed in the
 * "bundle_order_action" argument. "No" puts the order on hold. "Yes" enqueues a held or newly
 * created order. Both buttons then call dispatchAction and dismiss the dialog. The listener comes
 * only from newInstance, not from the host activity, and the action is read in onCreateView.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnKitchenSendListener;

/**
 * A fragment for asking if user wants to send order to the kitchen
 */
public class KitchenSendAskDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * Set only through newInstance or setListener. dispatchAction needs it non-null whenever
     * action is 1 or 2.
     */
    public OnKitchenSendListener listener;

    /**
     * Read from the arguments in onCreateView. Only 1 and 2 lead to a listener call, and any other
     * value does nothing.
     */
    public int action;

    public static KitchenSendAskDialogFragment newInstance(OnKitchenSendListener listener) {
        KitchenSendAskDialogFragment f = new KitchenSendAskDialogFragment();
        f.setListener(listener);
        return f;
    }

    @OnClick(R.id.button_no)
    public void clickNo() {
        // Both the current and the new progress status become hold, and this happens before the
        // listener runs, so it sees the held order.
        getBistroActivity().getCurrentOrder().setProgressStatus(ProgressStatus.hold);
        getBistroActivity().getCurrentOrder().setNewProgressStatus(ProgressStatus.hold);
        dispatchAction();
        dismiss();
    }

    @OnClick(R.id.button_yes)
    public void clickYes() {
        // "Yes" changes an order the question is asked for (held or just created): it becomes
        // enqueued and gets a kitchen start time. Any other status is left as it is.
        ProgressStatus status = getBistroActivity().getCurrentOrder().getProgressStatus();
        // An order with any other status, for example one already enqueued, keeps its status and
        // start time, and "Yes" only dispatches the action.
        if (status == ProgressStatus.hold || status == ProgressStatus.created) {
            getBistroActivity().getCurrentOrder().setProgressStatus(ProgressStatus.enqueued);
            getBistroActivity().getCurrentOrder().setNewProgressStatus(ProgressStatus.enqueued);
            getBistroActivity().getCurrentOrder().setKitchenStartedAt(PBLDateUtils.getDate());;
            // its items go to the kitchen with it (the kitchen shows enqueued items)
            PBLUtils.setProgressStatus(getBistroActivity().getCurrentOrder());
        }
        // Dispatch comes before dismiss in both handlers, so the listener runs while the dialog is
        // still attached.
        dispatchAction();
        dismiss();
    }

    // 1 holds the order, 2 goes on to payment
    public final void dispatchAction() {
        switch (action) {
            case 1: {
                listener.holdOrder();
                break;
            }
            case 2: {
                listener.onPayButtonPressed();
                break;
            }
            default: {
            	break;
            }
        }
    }

    public final void setListener(OnKitchenSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = getBistroActivity().isTm() ? inflater.inflate(R.layout.dialog_ask_kitchen_send_tm,container, false) :
                inflater.inflate(R.layout.dialog_ask_kitchen_send, container, false);
        ButterKnife.bind(this, dialogView);

        // Bundle.getInt gives 0 when the key is absent, and dispatchAction ignores 0.
        action = this.getArguments().getInt("bundle_order_action");

        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
