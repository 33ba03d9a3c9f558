/*
 * Shows a dialog that lists printer names for the current order and offers compensation, a split
 * of the order, or closing. The names are held in a field set by newInstance rather than in
 * fragment arguments. They are saved in onSaveInstanceState and restored in onCreateView when the
 * field is null, then shown as one centred text line each. Compensation marks the order, its items
 * and their active set members completed unless they are on the way or taken, then calls
 * compensateOrderItems and broadcasts "action_update_order". Split hands off to the host activity.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;

public class OrderSizeExceededFragment extends BistroDialogFragment implements Constants {

  /**
   * Bundle key under which the printer names survive recreation.
   */
  private static final String KEY_PRINTERS = "order_size_exceeded_printers";

  public LinearLayout linearContainer;
  /**
   * A raw list; addPrinterViews casts each element to String, so any other element type throws
   * ClassCastException.
   */
  public List printers;

  /**
   * Create OrderSizeExceededFragment instance,
   *
   * @param printers printer names listed in the dialog
   * @return {@link OrderSizeExceededFragment}
   */
  public static OrderSizeExceededFragment newInstance(List<String> printers) {
    OrderSizeExceededFragment fragment = new OrderSizeExceededFragment();
    fragment.setPrinters(printers);
    return fragment;
  }

  public final void addPrinterViews() {
    // Appends one TextView per name to linearContainer, so the container must be found and
    // printers must be non-null before this runs.
    for (Object printerObj : printers) {
      TextView txt = new TextView(getBistroActivity());
      txt.setText((String) printerObj);
      txt.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.textview_color));
      txt.setGravity(Gravity.CENTER);
      // setTextSize(float) uses sp units: 14 sp on TM hosts and 16 sp otherwise.
      txt.setTextSize(getBistroActivity().isTm() ? 14 : 16);
      linearContainer.addView(txt);
    }

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        getBistroActivity().isTm() ? R.layout.dialog_order_size_exceeded_tm : R.layout.dialog_order_size_exceeded, container, false);

    ButterKnife.bind(this, view);
    // Decides below whether the compensation button stays visible.
    boolean itemExists = getBistroActivity().getCurrentOrder().isOrderItemToCompensate();
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setStyle(STYLE_NO_TITLE, 0);
    setRetainInstance(true);
    linearContainer = view.findViewById(R.id.linear_container);
    // The list is restored only when the field is empty; a retained instance keeps its field and
    // skips this.
    if (printers == null && savedInstanceState != null) {
      printers = savedInstanceState.getStringArrayList(KEY_PRINTERS);
    }
    addPrinterViews();
    if (!itemExists)
      view.findViewById(R.id.btn_compensation).setVisibility(View.GONE);

    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    return view;
  }

  @OnClick(R.id.btn_compensation)
  public void onYesClicked() {
    // Anything already on_the_way or taken is skipped. For example, an order in taken keeps its
    // status and push type, while any other status becomes completed with push type
    // full_with_progress_status.
    if (getBistroActivity().getCurrentOrder().getProgressStatus() != ProgressStatus.on_the_way
        && ProgressStatus.taken != getBistroActivity().getCurrentOrder().getProgressStatus()) {
      getBistroActivity().getCurrentOrder().setProgressStatus(ProgressStatus.completed);
      getBistroActivity().getCurrentOrder().setPushType(PushType.full_with_progress_status);
    }

    for (OrderItem item : getBistroActivity().getCurrentOrder().getOrderItems(true)) {
      if (item.getProgressStatus() != ProgressStatus.on_the_way
          && ProgressStatus.taken != item.getProgressStatus()) {
        item.setProgressStatus(ProgressStatus.completed);
        item.adjustPushType(PushType.full_with_progress_status);
      }

      // Set members are checked even when their parent item was skipped, and inactive members are
      // left as they are.
      for (OrderItem setMember : item.getSetMembers()) {
        if ((setMember.isActive()) && (setMember.getProgressStatus() != ProgressStatus.on_the_way)
            && (ProgressStatus.taken != setMember.getProgressStatus())) {
          setMember.setProgressStatus(ProgressStatus.completed);
          setMember.adjustPushType(PushType.full_with_progress_status);
        }
      }
    }

    // compensateOrderItems runs only after all statuses are updated; the broadcast then tells
    // receivers to refresh the order.
    getBistroActivity().getCurrentOrder().compensateOrderItems(getApp(), true);
    Intent intent = new Intent();
    intent.setAction("action_update_order");
    getApp().sendBroadcast(intent);

    dismiss();
  }

  @OnClick(R.id.btn_no)
  public void onNoClicked() {
    dismiss();
  }

  @OnClick(R.id.btn_split_order)
  public void onSplitOrderClicked() {
    // Hosts other than these two activities get no split; the dialog only closes.
    if (getBistroActivity() instanceof ComposeOrderActivity) {
      ((ComposeOrderActivity) getBistroActivity()).openSplitOrder();
    } else if (getBistroActivity() instanceof TMMainActivity) {
      ((TMMainActivity) getBistroActivity()).openSplitOrder();
    }

    dismiss();
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Copied into an ArrayList because putStringArrayList needs that type; a null list saves
    // nothing.
    if (printers != null) {
      outState.putStringArrayList(KEY_PRINTERS, new ArrayList<String>(printers));
    }
  }

  public void setPrinters(List<String> printers) {
    // The list is assigned directly, not copied, and is not in the fragment arguments, so after
    // recreation only the saved state can bring it back.
    this.printers = printers;
  }
}
