/*
 * Adds an optional progress dialog to the base task and dismisses it when the task ends normally
 * or is force-cancelled. The dialog is attached with setProgressDialog. Any exception from
 * dismissing is caught and printed, so it never escapes the callback.
 */
package pl.aprilapps.ui;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.utils.PBLUtils;

public abstract class AaUndeterminedAsyncTask<Params, Progress, Result> extends AaAsyncTask<Params, Progress, Result> {
    public DialogFragment progressDialog;

    /**
     * Create class
     *
     * @param pAaTask Listener to communicate with outside
     */
    public AaUndeterminedAsyncTask(IAaTask pAaTask) {
        super(pAaTask);
    }

    @Override
    public void onPreExecute() {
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
        // The base method returns early for a cancelled task before setting finished, so this call
        // sets it on that path too.
        setFinished(true);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setProgressDialog(DialogFragment progressDialog) {
        this.progressDialog = progressDialog;
    }

    public DialogFragment getProgressDialog() {
        return this.progressDialog;
    }

    @Override
    public void forceCancel() {
        // A cancelled task does not reach onPostExecute, so the dialog has to be dismissed here.
        super.forceCancel();
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
