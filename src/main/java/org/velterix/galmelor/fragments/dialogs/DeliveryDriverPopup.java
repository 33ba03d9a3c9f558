package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnTakeoverAsDriverListener;

/**
 * Tells who took over or delivered which orders, or that a driver logging out still has selected
 * orders to take over. Arguments: "dialog_type" (a PopupType name), "dialog_user_name",
 * "dialog_order_no" (one transaction id or several joined). Ok closes it. Reuses the error layout.
 */
public class DeliveryDriverPopup extends BistroDialogFragment {

    /** What the popup reports; taken is also the result action of a takeover in the order details. */
    public enum PopupType {
        taken, delivered, logout_takeover
    }

    public OnTakeoverAsDriverListener listener;

    public static DeliveryDriverPopup getInstance(OnTakeoverAsDriverListener listener) {
        DeliveryDriverPopup popup = new DeliveryDriverPopup();
        popup.listener = listener;
        return popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_tm_error : R.layout.dialog_error, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        PopupType type = args.getString("dialog_type") != null ? PopupType.valueOf(args.getString("dialog_type")) : PopupType.taken;
        String userName = args.getString("dialog_user_name", "");
        String orderNo = args.get("dialog_order_no") != null ? String.valueOf(args.get("dialog_order_no")) : "";

        TextView titleLabel = view.findViewById(R.id.title_label);
        TextView messageLabel = view.findViewById(R.id.message_label);
        switch (type) {
            case delivered:
                titleLabel.setText(R.string.driver_status_delivered);
                messageLabel.setText(getString(R.string.delivery_driver_popup_delivered, userName, orderNo));
                break;
            case logout_takeover:
                titleLabel.setText(R.string.pattern_operation_logout);
                messageLabel.setText(getString(R.string.delivery_driver_popup_logout_takeover, userName));
                break;
            default:
                titleLabel.setText(R.string.progress_status_taken);
                messageLabel.setText(getString(R.string.delivery_driver_popup_taken, userName, orderNo));
                break;
        }
        view.findViewById(R.id.cancel_button).setVisibility(View.GONE);
        view.findViewById(R.id.retry_button).setVisibility(View.GONE);
        view.findViewById(R.id.ok_button).setOnClickListener(v -> dismissAllowingStateLoss());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
}
