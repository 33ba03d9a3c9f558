/*
 * Asks the user to confirm taking over an open order, showing its transaction id, owner, creation
 * time and terminal. On confirm, if shouldAskForPermission says the takeover_order operation needs
 * authorisation, a LockPatternActivity is opened with the order, and the takeover runs only when
 * that screen returns a result. Otherwise the takeover runs at once. performTakeover then hands
 * the order to whichever known activity type hosts the dialog, so the host's class decides what a
 * takeover does.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.utils.PBLCommunicationUtils;

import java.text.SimpleDateFormat;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;

public class TakeoverOrderDialogFragment extends BistroDialogFragment implements Constants, Contract.TerminalPermission {

    @BindView(R.id.takeover_order_summarize)
    TextView takeoverSummarize;

    /**
     * Pattern HH:mm gives a 24-hour time without the date, such as 14:05, formatted in the default
     * locale.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Reads getActivity again at result time, so the takeover goes to the host that is current
     * when the pattern screen returns; a host that is not a BistroActivity only gets the dialog
     * closed.
     */
    public final void onLockPatternResult(Intent data) {
        if (getActivity() instanceof BistroActivity) {
            performTakeover((BistroActivity) getActivity());
        }
        dismissAllowingStateLoss();
    }

    public final void onLockPatternCanceled(Intent data) {
        dismissAllowingStateLoss();
    }

    /**
     * The first matching type wins. A host of none of these types gets no call, and the callers
     * still close the dialog.
     */
    public final void performTakeover(BistroActivity source) {
        if (source instanceof OpenOrdersActivity) {
            ((OpenOrdersActivity) source).takeoverOrder(order);
        } else if (source instanceof TablesPopupActivity) {
            ((TablesPopupActivity) source).takeoverOrder(order);
        } else if (source instanceof OpenOrdersDetailsActivity) {
            // This host takes the order inside an Intent, stored under a key built from the order
            // id and this class's simple name, rather than as the order object.
            Intent data = new Intent();
            prepareBeanToPass(data, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TakeoverOrderDialogFragment.class.getSimpleName()));
            source.takeoverOrder(data);
        } else if (source instanceof ClientsPopupActivity) {
            ((ClientsPopupActivity) source).takeoverOrder(order);
        } else if (source instanceof ComposeOrderActivity) {
            ((ComposeOrderActivity) source).onTakeoverOrder(order);
        } else if (source instanceof TMOpenOrdersActivity) {
            ((TMOpenOrdersActivity) source).takeoverOrder(order, null);
        } else if (source instanceof TMClientsActivity) {
            ((TMClientsActivity) source).takeoverOrder(order, null);
        } else if (source instanceof TMMainActivity) {
            ((TMMainActivity) source).onTakeoverOrder(order);
        }
    }

    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.ok_button)
    public void onConfirmClicked() {
        BistroActivity activity = getBistroActivity();
        // The operation name, entity name and transaction id checked here are the same ones passed
        // to the pattern screen below.
        if (shouldAskForPermission("takeover_order", "Order", order.getTransactionId())) {
            activity.setLockPatternActive(true, 29462);
            Intent lockPatternIntent = LockPatternActivity.getOpeningIntent(activity, getString(R.string.pattern_operation_takeover_order), null, "takeover_order", "Order", order.getTransactionId());
            prepareBeanToPass(lockPatternIntent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TakeoverOrderDialogFragment.class.getSimpleName()));
            activity.openActivityForResult(lockPatternIntent, LockPatternActivity.class, requestData -> TakeoverOrderDialogFragment.this.onLockPatternResult(requestData),
                    requestData -> TakeoverOrderDialogFragment.this.onLockPatternCanceled(requestData));
        } else {
            // No authorisation is needed, so the takeover runs on the current host and the dialog
            // closes right away.
            performTakeover(activity);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.dialog_takeover_order_tm, container, false);
        } else {
            view = inflater.inflate(R.layout.dialog_takeover_order, container, false);
        }
        ButterKnife.bind(this, view);
        setStyle(STYLE_NO_TITLE, 0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The order and its user are refreshed before their fields are read for the summary, but
        // only under TablesPopupActivity.
        if (getBistroActivity() instanceof TablesPopupActivity) {
            order.refresh();
            order.getUser().refresh();
        }

        // Format arguments in order: transaction id, user name or email, creation time as HH:mm,
        // terminal short id.
        takeoverSummarize.setText(String.format(getString(R.string.takeover_summarize), order.getTransactionId(), order.getUser().getNameOrEmail(), timeFormat.format(order.getCreatedAt()), order.getTerminalShortId()));

        return view;
    }

}
