/*
 * Base dialog fragment for the tm screens. It caches the host activity as a BistroActivity when
 * attached and hands it, and its application object, to subclasses. It keeps its instance across
 * configuration changes and offers a show variant that commits with state loss allowed. It also
 * hides the soft keyboard for edit fields.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.BistroActivity;

public class TMDialogAbstractFragment extends DialogFragment implements Constants {

	public BistroActivity activity;

	public GalmelorApplication getApp() {
		// Relies on activity set in onAttach; calling this before attachment dereferences null.
		return activity.getApp();
	}

	public BistroActivity getTMActivity() {
		return activity;
	}

	public void hideKeyboard(View view) {
		// Only EditText views trigger the input method call; any other view is ignored.
		if (view instanceof EditText) {
			InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the dialog is hosted by any other activity type,
		// so every tm dialog needs a BistroActivity host.
		this.activity = (BistroActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		// Adding a fragment that is already added makes the transaction throw, so a repeated show
		// call is silently ignored.
		if (isAdded())
			return;

		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}
}
