/*
 * Lists the payment terminals for the app's terminal short id and lets the user pick one. Named
 * devices come first, sorted by name. When the user taps a device, it goes to the listener
 * together with the stored payment method, and with the amount when one was given; the dialog then
 * dismisses. The factories keep the listener, amount and method in plain fields, not in fragment
 * arguments.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.PaymentTerminalAdapter;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;

public class ChoosePaymentTerminalDialogFragment extends BistroDialogFragment implements Constants {
  /**
   * Bound by ButterKnife.bind in onCreateView and used only after that.
   */
  @BindView(R.id.listview_payment_terminal) ListView listView;
  public OnPaymentTerminalSelected listener;
  public PaymentTerminalAdapter adapter;
  public BigDecimal amount;
  public PaymentMethod paymentMethod;

  /**
   * Leaves amount null, so the two-argument callback is used on selection.
   */
  public static ChoosePaymentTerminalDialogFragment newInstance(OnPaymentTerminalSelected listener,
      PaymentMethod paymentMethod) {
    ChoosePaymentTerminalDialogFragment dialog = new ChoosePaymentTerminalDialogFragment();
    dialog.setListener(listener);
    dialog.setPaymentMethod(paymentMethod);
    return dialog;
  }

  /**
   * A null amount here behaves exactly like the first factory.
   */
  public static ChoosePaymentTerminalDialogFragment newInstance(OnPaymentTerminalSelected listener,
      BigDecimal amount, PaymentMethod paymentMethod) {
    ChoosePaymentTerminalDialogFragment dialog = new ChoosePaymentTerminalDialogFragment();
    dialog.setListener(listener);
    dialog.setAmount(amount);
    dialog.setPaymentMethod(paymentMethod);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getBistroActivity().isTm()
        ? inflater.inflate(R.layout.dialog_choose_payment_terminal_tm, container, false)
        : inflater.inflate(R.layout.dialog_choose_payment_terminal, container, false);
    ButterKnife.bind(this, view);
    // This list is sorted in place below, so it must be modifiable.
    final List<Device> paymentTerminals =
        PBLDeviceUtils.getPaymentTerminals(getApp().getTerminalShortId());

    // Devices without a name are ordered by id and placed after the named devices.
    Collections.sort(paymentTerminals, (device, device2) -> {
      // Two unnamed devices compare by id. Example: "b", "A", unnamed id 7 and unnamed id 3 sort
      // to "A", "b", id 3, id 7.
      if (device.getDeviceName() == null || device2.getDeviceName() == null) {
        if (device.getDeviceName() != null) {
          return -1;
        }
        if (device2.getDeviceName() != null) {
          return 1;
        }
        return device.getId().compareTo(device2.getId());
      }
      // compareToIgnoreCase places "apple" before "Banana".
      return device.getDeviceName().compareToIgnoreCase(device2.getDeviceName());
    });

    adapter = new PaymentTerminalAdapter(getBistroActivity(), paymentTerminals);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((adapterView, view1, i, l) -> {
      onPaymentTerminalItemClick(adapterView, view1, i, l);
    });
    return view;
  }

  @OnClick(R.id.close_button)
  @Optional
  public void closeButton() {
    this.dismiss();
  }

  /**
   * The position indexes the adapter built from the sorted list. The listener must have been set,
   * because it is called without a null check.
   */
  public final void onPaymentTerminalItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Device device = adapter.getItem(position);
    if (amount != null) {
      listener.onPaymentTerminalSelected(device, amount, paymentMethod);
    } else {
      listener.onPaymentTerminalSelected(device, paymentMethod);
    }
    // The dialog dismisses only after the listener has returned.
    dismiss();
  }

  public void setListener(OnPaymentTerminalSelected listener) {
    this.listener = listener;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
}
