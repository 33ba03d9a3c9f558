package pl.aprilapps.ui;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLUtils;

/**
 * Base task that reports start and finish to an IAaTask listener; finished is false only while the
 * task is running.
 */
public abstract class AaAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements Constants {
    public boolean finished = true;
    public IAaTask listener;

    /**
     * Create class
     *
     * @param baseListener Listener to communicate with outside
     */
    public AaAsyncTask(IAaTask baseListener) {
        listener = baseListener;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Cleared before notifying the listener, so isFinished() is already false inside
        // onDownloaderStarted().
        finished = false;
        Log.i(this.getClass().getSimpleName(),"Executing task: "+this.getClass().getSimpleName());
        // A throwing or null listener is only logged, so the task still runs.
        try {
            listener.onDownloaderStarted();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    @Override
    public Result doInBackground(Params... args) {
        // Subclasses that override this should call super so the worker thread gets named.
        PBLUtils.setThreadName(this);
        return null;
    }

    @SuppressWarnings("all")
    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);

        try {
            // A cancelled task skips the finish callback; onCancelled marks it finished.
            if (isCancelled()) {
                return;
            }

            listener.onDownloaderFinished();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        finished = true;
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        finished = true;
    }

      public void detach() {
        onDetach();
    }

    public void onDetach() {
        // Dropping the listener stops callbacks after detach; a detached task then fails inside
        // the try blocks, which only log the error.
        this.listener = null;
    }

    public IAaTask getBaseListener() {
        return listener;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public IAaTask getListener() {
        return listener;
    }

    public void setListener(IAaTask pAaTask) {
        listener = pAaTask;
    }

    /**
     * Force-cancels the underlying async task.
     * <p>
     * Override when additional cleanup is needed.
     */
    public void forceCancel() {
        this.cancel(true);
    }

    /**
     * Get Activity by checking type of listener.
     * If listener is a Fragment, the fragment's activity is returned.
     * If listener is an Activity, the listener itself is returned.
     *
     * @return the activity, or null if the listener is neither
     */
    public FragmentActivity getActivity() {
        // Falls through to null for any other listener type, including a null listener.
        if (getListener() instanceof FragmentActivity) {
            return (FragmentActivity) getListener();
        } else if (getListener() instanceof Fragment) {
            return ((Fragment) getListener()).getActivity();
        }
        return null;
    }

    public POSlibApp getApp() {
        // Throws NullPointerException when getActivity() returns null.
        return (POSlibApp) getActivity().getApplication();
    }

}
