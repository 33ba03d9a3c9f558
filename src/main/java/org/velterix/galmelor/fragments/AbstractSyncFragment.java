/*
 * Base fragment that runs a sync task and shows its progress on a progress bar and a percentage
 * label. The fragment is retained, so the task and the running flag outlive activity recreation.
 * start launches the task once, and cancel marks it as failed and drops it. Progress callbacks
 * update the UI only while the fragment is added. progressBar and progressLabel are dereferenced
 * without checks, so subclasses must assign them before updates arrive.
 */
package org.velterix.galmelor.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnSyncingListener;
import com.galmelor.poslib.tasks.AbstractSyncTask;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.loginactivity.LoginFragment;
import org.welroria.WelroRiaDatabaseHelper;

public abstract class AbstractSyncFragment extends BistroFragment
		implements Constants, OnSyncingListener {

	protected AbstractSyncTask task;
	protected boolean running;
	protected ProgressBar progressBar;
	protected TextView progressLabel;
	protected int maxprogress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and with it task and running, when the activity is recreated, e.g.
		// on rotation.
		this.setRetainInstance(true);

	}

	@Override
	public void cancel() {
		// After cancel, task is null, so a later start needs setTask first. A second cancel does
		// nothing.
		if(running) {
			task.markError(this.getClass().getSimpleName());
			task = null;
			running= false;
		}
	}

	@Override
	public int getMaxprogress() {
		return maxprogress;
	}

	@Override
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public AbstractSyncTask getTask() {
		return task;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void onPercentUpdate(int percent) {
		if(isAdded()){
			// Example: percent 50 with a bar max of 200 gives 25.0, shown as "25%". Values above
			// 100 are clamped to 100.
			float currentProgressPercentageDouble = (float) (percent * 100.0 / progressBar.getMax());
			float currentProgressPercentage = currentProgressPercentageDouble > 100 ? 100 : currentProgressPercentageDouble;
			progressLabel.setText(String.format(Locale.getDefault(), "%.0f%%", currentProgressPercentage));
		}

	}

	@Override
	public void onProgressBarUpdate(int percent) {
		if(isAdded()) {
			// Animates the bar to the new value over 500 ms, slowing toward the end.
			ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", percent);
			anim.setDuration(500);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.start();
		}
	}

	@Override
	public void recreateDB() {
		// Has an effect only when the host is a LoginActivity. It resets the host to a new
		// LoginFragment, then recreates the database.
		if(this.getBistroActivity() instanceof LoginActivity) {
			LoginActivity activity = (LoginActivity) this.getBistroActivity();
			activity.setCurrentDisplayLoginFragment(new LoginFragment());
			activity.switchFragment(activity.getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
			activity.unlockOrientationChanges();
			activity.setError(true);
			activity.getApp().setVisibleInternetConnectionAlert(false);
			activity.getApp().runInternetConnectionAlert();
			PBLUtils.getDbHelper(this.getApp()).recreateDatabase(WelroRiaDatabaseHelper.getDB());
		}

	}

	@Override
	public void setMaxprogress(int maxprogress) {
		// The new max is ignored unless a sync is running and the host activity is still alive, so
		// maxprogress keeps its old value otherwise.
		if(running && this.isAdded() && !this.getBistroActivity().isDestroyed()) {
			progressBar.setMax(maxprogress);
			this.maxprogress = maxprogress;
		}

	}

	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void setTask(AbstractSyncTask task) {
		this.task = task;
	}

	@Override
	public void start() {
		// task must already be set. Calling start while running does nothing.
		if(!running) {
			Log.e("sync status", "started");
			task.start();
			running = true;
		}
	}

}
