/*
 * Asks the operator to confirm despite missing ingredients. Confirming notifies the host activity
 * through OnNotEnoughIngredientsDialogFragmentListener and then closes the dialog; cancelling only
 * closes it. A separate layout is used when the host reports isTm().
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;

public class NotEnoughIngredientsDialogFragment extends BistroDialogFragment
    implements Constants {

  /**
   * Listener for {@link NotEnoughIngredientsDialogFragment}.
   */
  public interface OnNotEnoughIngredientsDialogFragmentListener {
    void onNotEnoughIngredientsConfirmed();
  }

  public final OnNotEnoughIngredientsDialogFragmentListener getNotEnoughIngredientsListener() {
    // The host is cast on each call, so a host that does not implement the listener throws
    // ClassCastException only when OK is pressed.
    return (OnNotEnoughIngredientsDialogFragmentListener) getActivity();
  }

  @Override
  public void onCreate(Bundle arguments) {
    super.onCreate(arguments);
    // Calling setStyle in onCreate, before the dialog exists, removes the title bar from the
    // dialog.
    setStyle(STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(
        getBistroActivity().isTm() ? R.layout.dialog_tm_not_enough_ingredients : R.layout.dialog_not_enough_ingredients, container, false);

    ButterKnife.bind(this, rootView);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return rootView;
  }

  @OnClick(R.id.cancel_button)
  public void onCancelClicked() {
    dismiss();
  }

  @OnClick(R.id.ok_button)
  public void onConfirmClicked() {
    // The listener runs before dismiss, while getActivity still returns the host.
    getNotEnoughIngredientsListener().onNotEnoughIngredientsConfirmed();
    dismiss();
  }
}
