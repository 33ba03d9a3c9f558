/*
 * Attaches a drivers spinner row holder to the label and avatar views of one inflated row, and
 * releases both references again on unbind.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class DriversSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
	public DriversSpinnerAdapter.ViewHolder target;

	@UiThread
	public DriversSpinnerAdapter$ViewHolder_ViewBinding(DriversSpinnerAdapter.ViewHolder target, View source) {
		this.target = target;

		// Each lookup throws if the view with that ID is missing from the row or has a different
		// type, so every row layout used by the adapter needs both IDs.
		target.label = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'label'", TextView.class);
		target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarView'", CircularImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DriversSpinnerAdapter.ViewHolder target = this.target;
		// A second unbind on the same binding fails here instead of silently clearing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.label = null;
		target.avatarView = null;
	}
}
