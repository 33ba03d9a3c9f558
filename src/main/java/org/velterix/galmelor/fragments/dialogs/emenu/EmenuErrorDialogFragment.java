/*
 * Shows an e-menu styled error dialog that can also show a cart payment amount, a print notice and
 * a tinted alert icon. initData reads the amount and print flag, and onCreate reads the icon flag.
 * onCreateView then applies all three, with theme fonts and colors taken from the hosting
 * EmenuActivity. Only showIcon is written to the saved state. On recreation onCreate reads it back
 * from there, and otherwise from the arguments. Each onStart restarts the activity's screen saver.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;

/**
 * A simple Error dialog.
 */
public class EmenuErrorDialogFragment extends BistroErrorDialog {

    @BindView(R.id.alert_icon)
    ImageView alertIcon;

    @BindView(R.id.background)
    RelativeLayout layout;

    @BindView(R.id.divider)
    View divider;

    @BindView(R.id.divider2)
    View divider2;

    @BindView(R.id.payment_label)
    TextView paymentLabel;

    @BindView(R.id.print_label)
    TextView printLabel;

    /**
     * Cart total for the payment label. It stays 0 unless the bundle holds "dialog_amount_cart",
     * and only a value above 0 is displayed.
     */
    public double cartAmount;
    /**
     * Whether the alert icon is tinted and made visible. onCreate restores it from
     * "bundle_show_icon".
     */
    public boolean showIcon = false;

    /**
     * Whether the print notice label is made visible. initData sets it from "dialog_print_info".
     */
    public boolean showPrintInfo = false;

    public static EmenuErrorDialogFragment newInstance() {
        return new EmenuErrorDialogFragment();
    }

    /**
     * Each value is overwritten only when its key is present, so a missing key keeps the field's
     * current value instead of resetting it.
     */
    @Override
    public void initData(final Bundle bundle) {
        super.initData(bundle);
        if (bundle.containsKey("dialog_amount_cart")) {
            cartAmount = bundle.getDouble("dialog_amount_cart", 0);
        }

        if (bundle.containsKey("dialog_print_info")) {
            showPrintInfo = bundle.getBoolean("dialog_print_info");
        }

    }

    /**
     * Reads the icon flag with a default of false. The bundle must not be null, because it is
     * dereferenced directly.
     */
    public final void loadShowIcon(final Bundle savedInstanceState) {
        showIcon = savedInstanceState.getBoolean("bundle_show_icon", false);
    }

    /* Overrides */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation takes the flag from the arguments, and a recreation takes it from the
        // state written by onSaveInstanceState. If both are null, loadShowIcon receives null.
        Bundle loadBundle = savedInstanceState == null && getArguments() != null ? getArguments() : savedInstanceState;
        loadShowIcon(loadBundle);
        setStyle(STYLE_NO_TITLE, R.style.EmenuDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_error_emenu, container, false);
        ButterKnife.bind(this, view);
        // Text, styling and the payment and print labels are applied only when the dialog has a
        // window; otherwise the bare inflated layout is returned.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleLabel.setText(title);
            messageLabel.setText(message);
            if (showIcon) {
                // mutate gives this ImageView its own drawable state, so the main-color tint does
                // not reach other views that use the same icon resource.
                alertIcon.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getMainColor(getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
                alertIcon.setVisibility(View.VISIBLE);
            }
            titleLabel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
            titleLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

            buttonOk.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            buttonOk.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.cta));
            PBLEmenuDisplayUtils.changeBackgroundCTA(buttonOk, getBistroActivity());
            messageLabel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            messageLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            paymentLabel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            paymentLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            printLabel.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            printLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
            PBLEmenuDisplayUtils.changeBackgroundCTA(buttonOk, getBistroActivity());
            // The background and both dividers are colored only when the background view is bound.
            if (layout != null) {
                layout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
                divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
                divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
            }
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // For example, an amount of 12.5 yields the payment label string, one space, then 12.5
            // formatted by getMoneyString and passed through getSmallCapsStringForPrice. At 0 or
            // below, the label keeps its layout text.
            if (cartAmount > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(getString(R.string.cfd_payment_label));
                builder.append(" ");

                builder.append(PBLStringUtils.getSmallCapsStringForPrice(
                        PBLStringUtils.getMoneyString(cartAmount, getApp())));

                paymentLabel.setText(builder);
            }
            if (showPrintInfo) {
                printLabel.setVisibility(View.VISIBLE);
            }

        }
        return view;
    }



    /**
     * For a retained instance, clearing the dismiss message stops the dialog's teardown from being
     * reported as a dismissal. The fragment therefore survives its view being rebuilt.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }




    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("bundle_show_icon", showIcon);

        super.onSaveInstanceState(outState);
    }

    /* Getters / setters */

    @Override
    public EmenuActivity getBistroActivity() {
        // The cast throws ClassCastException if the host activity is not an EmenuActivity, and
        // every styling call in onCreateView goes through it.
        return (EmenuActivity) super.getBistroActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including when the dialog returns from the background.
        getBistroActivity().restartScreenSaver();
    }

}
