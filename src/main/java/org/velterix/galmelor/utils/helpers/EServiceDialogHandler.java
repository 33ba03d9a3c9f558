/*
 * Shows the payment library's dialogs one at a time. Each interface method posts to mainHandler,
 * which later runs the matching show*Dialog method on the main thread. That method dismisses the
 * current fragment if it is a different kind, then either reuses it or builds a new one and shows
 * it over the first running activity from a fixed list. The field dialogFragment is the only
 * shared state: the show methods write it, and clearDialog and hideDialog read and reset it.
 */
package org.velterix.galmelor.utils.helpers;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.galmelor.poslib.interfaces.EServiceDialogInterface;
import com.galmelor.poslib.interfaces.OnEServiceDCCListener;
import com.galmelor.poslib.interfaces.OnEServiceQuestionListener;
import com.galmelor.poslib.interfaces.OnEServiceValueListener;
import com.galmelor.poslib.interfaces.OnTerminalInfo;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.RefundableDepositActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EServiceAmountDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EServiceDCCDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EServiceInputDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EServiceQuestionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.EServiceRateDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuOrderFragment;

public class EServiceDialogHandler implements EServiceDialogInterface {
    public final GalmelorApplication app;
    /**
     * The single current dialog, or null. It is volatile so that a thread calling clearDialog or
     * hideDialog sees the value last written by a posted show method.
     */
    public volatile BistroDialogFragment dialogFragment;
    /**
     * Bound to the main looper, so every posted runnable creates and shows its fragment on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EServiceDialogHandler(GalmelorApplication app) {
        this.app = app;
    }

    @Override
    public void clearDialog() {
        // A local copy makes the null check and the dismiss act on the same instance, even if the
        // field is replaced between them.
        BistroDialogFragment dialog = dialogFragment;
        if (dialog != null)
            dialog.dismissAllowingStateLoss();
        // The field is reset even when the fragment was never added, unlike in hideDialog.
        dialogFragment = null;
    }

    @Override
    public boolean isEmenu(OnTerminalInfo listener) {
        // True only when the listener is an EmenuOrderFragment; a null listener gives false.
        return listener instanceof EmenuOrderFragment;
    }

    @Override
    public void hideDialog() {
        BistroDialogFragment dialog = dialogFragment;
        // Only a fragment that is currently added is dismissed and forgotten; one that was created
        // but never shown stays in the field.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
            dialogFragment = null;
        }
    }

    @Override
    public void showDialog(String title, String content, OnEServiceQuestionListener listener) {
        // Posting rather than showing directly moves fragment work to the main thread, and the
        // handler keeps requests in the order they were posted.
        mainHandler.post(() -> showQuestionDialog(listener, title, content));
    }

    @Override
    public void showDialogInput(int min, int max, String title, String content, OnEServiceValueListener listener) {
        mainHandler.post(() -> showInputDialog(min, max, title, content, listener));
    }

    @Override
    public void showDialogAmount(int min, int max, String title, String content, OnEServiceValueListener listener) {
        mainHandler.post(() -> showAmountDialog(min, max, title, content, listener));
    }

    @Override
    public void showDialogRate(int min, int max, String title, String content, OnEServiceValueListener listener) {
        mainHandler.post(() -> showRateDialog(min, max, title, content, listener));
    }

    @Override
    public void showDialogDCC(List<String> list, OnEServiceDCCListener listener) {
        mainHandler.post(() -> showDccDialog(listener, list));
    }

    /**
     * If a question dialog is already current, this changes its text instead of creating a new
     * one.
     */
    public final void showQuestionDialog(OnEServiceQuestionListener listener, String title, String content) {
        // A dialog of another kind is dismissed first, so at most one EService dialog is tracked
        // at a time.
        if (dialogFragment != null) {
            if (!(dialogFragment instanceof EServiceQuestionDialogFragment)) {
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment = null;
            }
        }
        if (dialogFragment == null) {
            dialogFragment = EServiceQuestionDialogFragment.newInstance(listener, title, content);

            // Host lookup order is Payment, Settings, RefundableDeposit, ComposeOrder, then
            // TMMain, and the first running one wins. If none is found, the new fragment stays in
            // the field but is never shown.
            FragmentActivity bistroActivity = app.getBistroActivity(PaymentActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(SettingsActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(RefundableDepositActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(ComposeOrderActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(TMMainActivity.class);

            if (bistroActivity != null)
                dialogFragment.showAllowingStateLoss(bistroActivity.getSupportFragmentManager(), EServiceQuestionDialogFragment.class.getSimpleName());
        } else {
            // An in-place update passes only the new title and content; the listener from the
            // first call stays attached.
            if(dialogFragment instanceof EServiceQuestionDialogFragment)
                ((EServiceQuestionDialogFragment)dialogFragment).updateQuestion(title, content);
        }
    }


    /**
     * Unlike the question dialog, an input dialog that is already current is left as it is, so the
     * new min, max, title, hint and listener of this call are dropped.
     */
    public final void showInputDialog(int min, int max, String title, String hint, OnEServiceValueListener listener) {
        if (dialogFragment != null) {
            if (!(dialogFragment instanceof EServiceInputDialogFragment)) {
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment = null;
            }
        }
        if (dialogFragment == null) {
            dialogFragment = EServiceInputDialogFragment.newInstance(min, max, title, hint, listener);
            FragmentActivity bistroActivity = app.getBistroActivity(PaymentActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(SettingsActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(RefundableDepositActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(ComposeOrderActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(TMMainActivity.class);
            if (bistroActivity != null)
                dialogFragment.show(bistroActivity.getSupportFragmentManager(), EServiceInputDialogFragment.class.getSimpleName());
        }
    }

    public final void showAmountDialog(int min, int max, String title, String hint, OnEServiceValueListener listener) {
        if (dialogFragment != null) {
            if (!(dialogFragment instanceof EServiceAmountDialogFragment)) {
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment = null;
            }
        }
        if (dialogFragment == null) {
            dialogFragment = EServiceAmountDialogFragment.newInstance(min, max, title, hint, listener);
            // The skip flag depends on which host is found. A PaymentActivity host sets it through
            // this else branch. A Settings or RefundableDeposit host leaves it unset. If neither
            // of those is found, the ComposeOrder and TMMain blocks both set it, whether or not
            // the lookup succeeds. Trace: only TMMain running → the Payment, Settings and
            // RefundableDeposit lookups give null, the ComposeOrder block sets skip and gives
            // null, and the TMMain block sets skip again and finds the host.
            FragmentActivity bistroActivity = app.getBistroActivity(PaymentActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(SettingsActivity.class);
            else
                ((EServiceAmountDialogFragment) dialogFragment).setSkip(true);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(RefundableDepositActivity.class);
            if (bistroActivity == null) {
                bistroActivity = app.getBistroActivity(ComposeOrderActivity.class);
                ((EServiceAmountDialogFragment) dialogFragment).setSkip(true);
            }
            if (bistroActivity == null) {
                bistroActivity = app.getBistroActivity(TMMainActivity.class);
                ((EServiceAmountDialogFragment) dialogFragment).setSkip(true);
            }
            if (bistroActivity != null)
                dialogFragment.show(bistroActivity.getSupportFragmentManager(), EServiceAmountDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Same pattern as the input dialog: a rate dialog already on screen ignores this call's range,
     * texts and listener.
     */
    public final void showRateDialog(int min, int max, String title, String hint, OnEServiceValueListener listener) {
        if (dialogFragment != null) {
            if (!(dialogFragment instanceof EServiceRateDialogFragment)) {
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment = null;
            }
        }
        if (dialogFragment == null) {
            dialogFragment = EServiceRateDialogFragment.newInstance(min, max, title, hint, listener);
            FragmentActivity bistroActivity = app.getBistroActivity(PaymentActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(SettingsActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(RefundableDepositActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(ComposeOrderActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(TMMainActivity.class);
            if (bistroActivity != null)
                dialogFragment.show(bistroActivity.getSupportFragmentManager(), EServiceRateDialogFragment.class.getSimpleName());
        }
    }

    /**
     * The list of rate and amount strings is handed unchanged to the new DCC fragment. As with the
     * other kinds, an existing DCC dialog is not refreshed with a new list.
     */
    public final void showDccDialog(OnEServiceDCCListener listener, List<String> rateAmountList) {
        if (dialogFragment != null) {
            if (!(dialogFragment instanceof EServiceDCCDialogFragment)) {
                dialogFragment.dismissAllowingStateLoss();
                dialogFragment = null;
            }
        }
        if (dialogFragment == null) {
            dialogFragment = EServiceDCCDialogFragment.newInstance(listener, rateAmountList);
            FragmentActivity bistroActivity = app.getBistroActivity(PaymentActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(SettingsActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(RefundableDepositActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(ComposeOrderActivity.class);
            if (bistroActivity == null)
                bistroActivity = app.getBistroActivity(TMMainActivity.class);
            if (bistroActivity != null)
                dialogFragment.show(bistroActivity.getSupportFragmentManager(), EServiceDCCDialogFragment.class.getSimpleName());
        }
    }

}
