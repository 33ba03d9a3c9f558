/*
 * Edits the order-level note of the current order in a BaseOrderActivity host. The view pre-fills
 * the input from the existing note and hands that note object to the save button, while the remove
 * button is wired through the view binding. Both paths call static helpers that change the note,
 * flag the order's items for the kitchen when needed, hide the keyboard, post an
 * "action_refresh_content" fragment result and dismiss, except when empty text meets a missing
 * cashier. Orientation is locked while the view is built and unlocked on dismissal, where a
 * ComposeOrderActivity host also refreshes its summary buttons and updates the order.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class NoteDialogFragment extends BistroDialogFragment
    implements Constants {

  /**
   * Set in onAttach and cleared in onDetach. onRemoveNoteClick dereferences it without a check, so
   * removal requires the fragment to be attached.
   */
  public BaseOrderActivity orderActivity;

  @Nullable
  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      final ViewGroup container,
      Bundle savedInstanceState) {
    // Locked here and unlocked in onDismiss, so the two calls must stay paired.
    PBDisplayUtils.lockOrientation(getBistroActivity());

    View view = inflater.inflate(R.layout.dialog_note, container, false);
    ButterKnife.bind(this, view);
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setStyle(STYLE_NO_TITLE, 0);
    setRetainInstance(true);
    noteInput = view.findViewById(R.id.edit_note);
    // The note captured here is the one saveNote edits. When it is null, onAddNoteClick creates a
    // new note for the order.
    Note note = orderActivity != null && orderActivity.getCurrentOrder() != null
        ? orderActivity.getCurrentOrder().getOrderNote() : null;
    if (orderActivity != null
        && orderActivity.getCurrentOrder() != null
        && note != null
        && note.getText() != null)
      noteInput.setText(note.getText());

    // The save button is wired here by a lambda rather than through the view binding, so it can
    // carry the captured note.
    view.findViewById(R.id.button_note_save).setOnClickListener(v -> saveNote(note, v));
    getDialog().getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    return view;
  }

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    // The cast requires a BaseOrderActivity host; any other activity throws ClassCastException on
    // attach.
    this.orderActivity = (BaseOrderActivity) activity;
  }

  @Override
  public void onDetach() {
    this.orderActivity = null;
    super.onDetach();
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    if (getBistroActivity() != null) {
      // Only a ComposeOrderActivity host refreshes its summary and calls updateOrder(false); other
      // hosts only get their orientation unlocked.
      if (getBistroActivity() instanceof ComposeOrderActivity) {
        if (((ComposeOrderActivity) getBistroActivity()).getOrderSummaryFragment() != null)
          ((ComposeOrderActivity) getBistroActivity()).getOrderSummaryFragment().refreshButtonState();

        ((ComposeOrderActivity) getBistroActivity()).updateOrder(false);
      }
      PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    super.onDismiss(dialog);
  }

  public final void saveNote(Note note, View view) {
    onAddNoteClick(noteInput, orderActivity, this, note);
  }

  @OnClick(R.id.remove_note_button)
  public void onRemoveNoteClicked() {
    onRemoveNoteClick(orderActivity, this, noteInput);
  }

  /**
   * Static, so it uses the activity, dialog and input passed in rather than this fragment's
   * fields. Non-empty text updates or creates the note, while empty text deactivates an existing
   * note.
   */
  public static void onAddNoteClick(EditText noteInput, BistroActivityInterface bistroActivity, DialogFragment dialogFragment, Note note) {
    if (noteInput.getText() != null && noteInput.getText().length() > 0) {
      if (bistroActivity != null && bistroActivity.getCurrentOrder() != null) {
        User cashier = bistroActivity.getApp().getCurrentCashier();
        // Without a current cashier the note is left unchanged and a toast is shown, but the
        // dialog is still dismissed at the end.
        if (cashier != null) {
          if (note == null)
            note = Note.newOrderNoteInstance(cashier, bistroActivity.getCurrentOrder());
          note.setUser(cashier);
          note.setText(noteInput.getText().toString());
          note.setUpdatedAt(PBLDateUtils.getDate());
          // The empty bundle carries no data; the key alone tells listeners in the parent fragment
          // manager to refresh.
          dialogFragment.getParentFragmentManager().setFragmentResult("action_refresh_content", new Bundle());
          ((InputMethodManager) bistroActivity.getApp().getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
          note.setActive(true);
          // All kitchen updates share one timestamp, so every item from getOrderItems(true) gets
          // the same order_note change time.
          if (bistroActivity.getCurrentOrder().isKitchenNeeded()) {
            Date updatedAt = PBLDateUtils.getDate();
            for (OrderItem item : bistroActivity.getCurrentOrder().getOrderItems(true))
              item.setKitchenStatus(KitchenStatus.order_note, bistroActivity.getApp(), updatedAt);
          }
        } else {
          bistroActivity.showToast(R.string.bistro_toast_no_cashier, 2);
        }
      }
    } else {
      // Empty text is taken as a request to clear the note.
      if (bistroActivity != null && bistroActivity.getCurrentOrder() != null) {
        User cashier = bistroActivity.getApp().getCurrentCashier();
        if (cashier == null) {
          bistroActivity.showToast(R.string.bistro_toast_no_cashier, 2);
          // This branch returns before dismiss when there is no cashier, so the dialog stays open.
          return;
        }
        // With no existing note there is nothing to clear, but the refresh result and the keyboard
        // hiding still run.
        if (note != null) {
          note.setActive(false);
          // The note is blanked, deactivated and marked unsynced rather than removed, so the
          // change stays on the existing record.
          note.setSynced(false);
          note.setText("");
          note.setUpdatedAt(PBLDateUtils.getDate());
          note.setUser(cashier);
          if (bistroActivity.getCurrentOrder().isKitchenNeeded()) {
            Date updatedAt = PBLDateUtils.getDate();
            for (OrderItem item : bistroActivity.getCurrentOrder().getOrderItems(true))
              item.setKitchenStatus(KitchenStatus.order_note, bistroActivity.getApp(), updatedAt);
          }
        }
        dialogFragment.getParentFragmentManager().setFragmentResult("action_refresh_content", new Bundle());
        ((InputMethodManager) bistroActivity.getApp().getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
      }
    }
    // Also reached when the host or its order is null, in which case only the dialog closes.
    dialogFragment.dismiss();
  }

  public static void onRemoveNoteClick(BistroActivityInterface bistroActivity, DialogFragment dialogFragment, EditText noteInput) {
    // bistroActivity and its order are dereferenced without a check, so callers must pass an
    // attached host that has a current order.
    AbstractBean note = bistroActivity.getCurrentOrder().getOrderNote();
    if (note != null) {
      // Removal only deactivates and timestamps the note; its text, user and sync flag keep their
      // values, unlike the empty-text path of onAddNoteClick.
      note.setActive(false);
      note.setUpdatedAt(PBLDateUtils.getDate());
      if (bistroActivity.getCurrentOrder().isKitchenNeeded()) {
        Date updatedAt = PBLDateUtils.getDate();
        for (OrderItem item : bistroActivity.getCurrentOrder().getOrderItems(true))
          item.setKitchenStatus(KitchenStatus.order_note, bistroActivity.getApp(), updatedAt);
      }
    }
    ((InputMethodManager) bistroActivity.getApp().getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
    dialogFragment.getParentFragmentManager().setFragmentResult("action_refresh_content", new Bundle());
    dialogFragment.dismiss();
  }

  /**
   * Assigned in onCreateView. The static helpers take it to read the text and to hide the keyboard
   * from its window.
   */
  public EditText noteInput;
}
