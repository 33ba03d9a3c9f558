/*
 * Shows a full-screen dialog that lists the payment types this device can take and reports the one
 * the user picks. The list is rebuilt in onCreateView from an e-menu option and two device checks,
 * then handed to EmenuPaymentTypeAdapter with this fragment as its listener. The adapter reports a
 * choice through setSelectedPaymentType, which stores it and restyles the next button as the
 * clickable call to action. Next passes the stored choice to the listener given to newInstance and
 * dismisses. Cancel dismisses without calling the listener.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.adapters.emenu.EmenuPaymentTypeAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public class EmenuPaymentTypeDialogFragment extends BistroDialogFragment implements EmenuPaymentTypeAdapter.OnPaymentTypeEmenuAdapterListener {

    public interface EmenuPaymentTypeListener {
        void onPaymentTypeSelected(final PaymentType paymentType);
    }

    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.title_label) TextView title;
    @BindView(R.id.next) TextView next;
    @BindView(R.id.cancel) TextView cancel;
    @BindView(R.id.divider) View divider;
    @BindView(R.id.divider2) View divider2;
    @BindView(R.id.layout) View background;
    public EmenuPaymentTypeListener listener;
    /**
     * Shared with the adapter; it is refilled in the order cash, credit_card, loyalty_card, and
     * each entry is added only when its condition holds.
     */
    public List<PaymentType> paymentTypes = new ArrayList<>();
    /**
     * Stays null until the adapter reports a choice; while it is null, the next button keeps its
     * plain style and is not clickable.
     */
    public PaymentType selectedPaymentType;

    /**
     * The listener is stored directly on the new instance rather than passed in a Bundle.
     */
    public static EmenuPaymentTypeDialogFragment newInstance(EmenuPaymentTypeListener listener) {
        EmenuPaymentTypeDialogFragment dialogFragment = new EmenuPaymentTypeDialogFragment();
        dialogFragment.setListener(listener);
        return dialogFragment;
    }

    @OnClick(R.id.cancel)
    public void close() {
        dismissAllowingStateLoss();
    }

    /**
     * Part of the adapter listener interface, so the adapter can read the current choice back from
     * the dialog.
     */
    @Override
    public PaymentType getSelectedPaymentType() {
        return this.selectedPaymentType;
    }

    /**
     * Only upgrades the button; with no selection it changes nothing, so the button keeps the
     * non-clickable style set in onCreateView.
     */
    public final void refreshNextButton() {
        if (selectedPaymentType != null) {
            next.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            next.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            PBLEmenuDisplayUtils.changeBackgroundCTA(next, this.getBistroActivity());
            next.setClickable(true);
        }
    }

    @OnClick(R.id.next)
    public void next() {
        // Hands over whatever choice is stored, then closes the dialog.
        listener.onPaymentTypeSelected(selectedPaymentType);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate so it applies before the dialog is built; STYLE_NO_TITLE drops
        // the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_emenu_sizes, container, false);
        ButterKnife.bind(this, view);

        //Transparent, full-size dialog window
        Dialog dialog = getDialog();
        // Without a window the bound view is returned unstyled, with no payment list and no
        // adapter.
        if (dialog.getWindow() == null)
            return view;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Background color
        background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(this.getBistroActivity()));

        // Clearing stops entries doubling up when the view is created again. For example, with
        // only_order_with_payment off, one terminal and no reader, the list becomes [cash,
        // credit_card].
        paymentTypes.clear();
        if (!PBLEmenuUtils.checkEmenuOption(EmenuOption.only_order_with_payment)) {
            paymentTypes.add(PaymentType.cash);
        }
        // A credit card is offered only when the count is exactly PaymentTerminalCount.one; any
        // other result adds nothing.
        if (PBLDeviceUtils.isPaymentTerminal(this.getApp().getTerminalShortId()) == PaymentTerminalCount.one) {
            paymentTypes.add(PaymentType.credit_card);
        }
        if (PBLDeviceUtils.isReader(this.getApp().getTerminalShortId(), this.getApp())) {
            paymentTypes.add(PaymentType.loyalty_card);
        }
        // The host activity must be an EmenuActivity, or this cast throws ClassCastException.
        EmenuPaymentTypeAdapter adapter = new EmenuPaymentTypeAdapter((EmenuActivity)this.getBistroActivity(), this, paymentTypes);
        listView.setAdapter(adapter);

        title.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        title.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        cancel.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        cancel.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        PBLEmenuDisplayUtils.changeBackground(cancel, this.getBistroActivity());

        next.setTypeface(PBLEmenuDisplayUtils.getFont(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        next.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.button));
        // Starts disabled with the plain button style; the refreshNextButton call at the end
        // upgrades it if a choice was already stored.
        next.setClickable(false);
        PBLEmenuDisplayUtils.changeBackground(next, this.getBistroActivity());

        title.setText(getString(R.string.select_payment_type));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //List divider color
        Drawable divider = listView.getDivider();
        // mutate() gives this list its own drawable state, so recoloring does not change other
        // views that share the divider; the cast requires a ColorDrawable divider.
        if (divider != null) {
            ((ColorDrawable) divider.mutate()).setColor(PBLEmenuDisplayUtils.getMenuBorderColor(this.getBistroActivity()));
        }

        //Background color
        this.divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(this.getBistroActivity()));
        this.divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(this.getBistroActivity()));
        background.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(this.getBistroActivity()));

        refreshNextButton();

        return view;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from reporting a
        // dismissal when only its view is torn down, as on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public void setListener(EmenuPaymentTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the adapter when the user taps a row; restyles the next button at once.
     */
    @Override
    public void setSelectedPaymentType(PaymentType paymentType) {
        this.selectedPaymentType = paymentType;
        this.refreshNextButton();
    }
}
