/*
 * Base class for background tasks that show a non-cancelable loading dialog on a BistroActivity
 * while they run. onPreExecute creates the dialog, registers it with setProgressDialog and shows
 * it, then hands over to the superclass. Subclasses supply the work in doInBackground, whose base
 * version only names the thread and returns null.
 */
package org.velterix.galmelor.tasks;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroLoadingDialog;

import pl.aprilapps.ui.AaUndeterminedAsyncTask;
import pl.aprilapps.ui.IAaTask;

public abstract class BistroIndeterminedAsyncTask<Params, Progress, Result> extends AaUndeterminedAsyncTask<Params, Progress, Result> {

    public BistroIndeterminedAsyncTask(IAaTask listener) {
        super(listener);
    }

    @Override
    public void onPreExecute() {
        DialogFragment bistroLoadingDialog = BistroLoadingDialog.newInstance(null);
        // The dialog is registered before showing so the superclass holds it even if show fails
        // below.
        setProgressDialog(bistroLoadingDialog);
        try {
            // A failure to show the dialog is only printed, so super.onPreExecute still runs and
            // the task continues.
            bistroLoadingDialog.show(getActivity().getSupportFragmentManager(), BistroLoadingDialog.class.getSimpleName());
            bistroLoadingDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPreExecute();
    }

    @Override
    public Result doInBackground(Params... params) {
        PBLUtils.setThreadName(this);

        return null;
    }

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
    }

    @Override
    public BistroActivity getActivity() {
        // The cast requires the task's activity to be a BistroActivity, or a ClassCastException is
        // thrown.
        return (BistroActivity) super.getActivity();
    }
}
