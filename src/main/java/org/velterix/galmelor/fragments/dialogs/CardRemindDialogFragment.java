/*
 * Shows a reminder dialog with a card button and a skip button. The hosting activity learns the
 * choice through clientCardRemind: true for the card button and false for skip. After either
 * button the dialog closes itself. ButterKnife.bind in onCreateView wires both buttons, and the
 * window background is set to transparent so only the inflated layout is drawn.
 */
package org.velterix.galmelor.fragments.dialogs;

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

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnBackFromCardRemindDialogFragment;

/**
 * Shows either the TM or the normal client card reminder layout, depending on the activity type.
 */
public class CardRemindDialogFragment extends BistroDialogFragment implements Constants {

    /**
     * No arguments are stored, so the dialog has no per-instance data to restore.
     */
    public static CardRemindDialogFragment newInstance() {
        return new CardRemindDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getBistroActivity().isTm() ? inflater.inflate(R.layout.dialog_card_remind_tm, container, false) : inflater.inflate(R.layout.dialog_card_remind, container, false);
        ButterKnife.bind(this, v);

        setStyle(STYLE_NO_TITLE, 0);

        // getDialog() is null when the fragment is not shown as a dialog, and the window can also
        // be null; both checks guard the background change.
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (null != getDialog() && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @OnClick(R.id.button_card)
    public void searchCard() {
        // If the host does not implement the callback interface, the choice is dropped, but the
        // dialog still closes.
        if (getBistroActivity() instanceof OnBackFromCardRemindDialogFragment) {
            ((OnBackFromCardRemindDialogFragment) getBistroActivity()).clientCardRemind(true);
        }
        // dismissAllowingStateLoss still dismisses if the activity has already saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.button_skip)
    public void skipButton() {
        if (getBistroActivity() instanceof OnBackFromCardRemindDialogFragment) {
            ((OnBackFromCardRemindDialogFragment) getBistroActivity()).clientCardRemind(false);
        }
        dismissAllowingStateLoss();
    }
}
