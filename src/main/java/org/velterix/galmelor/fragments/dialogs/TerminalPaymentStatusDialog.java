/*
 * Displays the card-terminal details of one Payment passed in the fragment arguments, and lets the
 * user print a copy of the matching receipt or close the dialog. onCreateView inflates one of two
 * layouts, binds the views, reads the Payment and calls showPaymentInfo to fill the message text.
 * printCopy later uses the same stored payment. It reads a JSON extra on the payment's terminal
 * info and chooses confirmation, refund or void printing from its transaction_type entry.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.velterix.galmelor.R;

public class TerminalPaymentStatusDialog extends BistroDialogFragment implements Constants {

    @BindView(R.id.title_label)
    TextView title;

    @BindView(R.id.message_label)
    TextView message;

    @BindView(R.id.print_copy)
    ImageButton printButton;

    /**
     * Set in onCreateView from the arguments; printCopy relies on it having been set there.
     */
    public Payment payment;
    /**
     * Shared by every instance; the date and time lines are both formatted from the same
     * transaction timestamp.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * Builds one line per non-empty field, in a fixed order, each ending in a newline. The views
     * must already be bound, because it writes to message and may hide printButton.
     */
    public final void showPaymentInfo(Payment payment) {
        StringBuilder transactionInfo = new StringBuilder();

        if (!TextUtils.isEmpty(payment.getPosId())) {
            transactionInfo.append("POS ID: ").append(payment.getPosId()).append("\n");
        }
        if (!TextUtils.isEmpty(payment.getMerchantId())) {
            transactionInfo.append("MID: ").append(payment.getMerchantId()).append("\n");
        }
        if (!TextUtils.isEmpty(payment.getAid())) {
            transactionInfo.append("AID: ").append(payment.getAid()).append("\n");
        }
        // A PAN of four characters or fewer is left out. A longer one shows twelve asterisks and
        // its last four characters, so 1234567890123456 becomes ************3456.
        if (!TextUtils.isEmpty(payment.getPan()) && payment.getPan().length() > 4) {
            transactionInfo.append("PAN: ").append("************")
                    .append(payment.getPan() != null && payment.getPan().length() > 4
                            ? payment.getPan().substring(payment.getPan().length() - 4)
                            : "").append("\n");
        }
        if (!TextUtils.isEmpty(payment.getAuthCode())) {
            transactionInfo.append(getBistroActivity().getString(R.string.paymax_confirmation_auth_code)).append(" ").append(payment.getAuthCode()).append("\n");
        }
        if (!TextUtils.isEmpty(payment.getTransactionCode())) {
            transactionInfo.append("TC: ").append(payment.getTransactionCode()).append("\n");
        }
        if (payment.getTransactionCreatedAt() != null) {
            transactionInfo.append(getBistroActivity().getString(R.string.paymax_confirmation_date)).append(" ").append(dateFormat.format(payment.getTransactionCreatedAt())).append("\n");
        }
        if (payment.getTransactionCreatedAt() != null) {
            transactionInfo.append(getBistroActivity().getString(R.string.paymax_confirmation_hour)).append(" ").append(timeFormat.format(payment.getTransactionCreatedAt())).append("\n");
        }
        // The amount line needs a currency; the subtotal is appended in its default string form
        // before it.
        if (!TextUtils.isEmpty(payment.getCurrency())) {
            transactionInfo.append(getBistroActivity().getString(R.string.paymax_confirmation_amount)).append(" ").append(payment.getSubtotalAmount()).append(" ").append(payment.getCurrency()).append("\n");
        }
        // When no field produced a line, a no-info text replaces the details and the print button
        // is hidden. INVISIBLE keeps its space in the layout.
        if (transactionInfo.length() == 0) {
            transactionInfo.append(getBistroActivity().getString(R.string.setting_info_signal_level_no_info)).append("\n");
            printButton.setVisibility(View.INVISIBLE);
        }
        message.setText(transactionInfo.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // isTm picks the alternate layout. Both layouts need title_label, message_label,
        // print_copy and ok_button, or binding throws.
        View view = getBistroActivity().isTm() ? inflater.inflate(R.layout.dialog_tm_terminal_info, container, false)
                : inflater.inflate(R.layout.dialog_terminal_info, container, false);
        ButterKnife.bind(this, view);

        title.setText(R.string.settings_payment_terminal_title);
        // The caller must have put a Payment under "bundle_object"; showPaymentInfo dereferences
        // it straight away.
        payment = (Payment) getArguments().getSerializable("bundle_object");
        showPaymentInfo(payment);

        return view;
    }

    @OnClick(R.id.print_copy)
    public void printCopy() {
        // Nothing is printed when the terminal info carries no extra string.
        PaymentTerminalInfo paymentTerminalInfo = payment.getPaymentTerminalInfo();

        //send copy to printer
        String extra = paymentTerminalInfo.getExtraInfo();

        if (extra != null) {
            try {
                JSONObject jsonObject = new JSONObject(extra);

                // The extra must parse as a JSON object whose transaction_type string names a
                // PaymentTerminalTransactionType constant; without that key nothing is printed.
                if (jsonObject.has("transaction_type")) {
                    PaymentTerminalTransactionType type = PaymentTerminalTransactionType.valueOf(jsonObject.getString("transaction_type"));

                    // CANCEL and VOID share the void copy, and a constant not listed here prints
                    // nothing.
                    switch (type) {
                        case SALE:
                            PBLPrinterUtils.sendCardConfirmationCopy(getApp(), payment.getOrder(), paymentTerminalInfo);
                            break;
                        case REFUND:
                            PBLPrinterUtils.sendCardRefundCopy(getApp(), payment.getOrder(), paymentTerminalInfo);
                            break;
                        case CANCEL:
                        case VOID:
                            PBLPrinterUtils.sendCardVoidCopy(getApp(), payment.getOrder(), paymentTerminalInfo);
                            break;
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, or a type name valueOf rejects with IllegalArgumentException, is
                // only logged, so the press has no visible effect.
                Log.e(TerminalPaymentStatusDialog.class.getSimpleName(), e.toString(), e);
            }
        }
    }

    @OnClick(R.id.ok_button)
    public void closeButton() {
        dismiss();
    }
}
