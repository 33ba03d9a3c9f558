/*
 * Shows a modal notification dialog built from a FirebaseContainer passed in the fragment
 * arguments. It picks one of two layouts by the host activity's isTm flag. It fills or hides the
 * title, body, image and OK button by which container fields are non-null. OK hands the container
 * to the activity's handleNotification, and both buttons strip the "notification_data" extra from
 * the activity's intent before dismissing.
 */
package org.velterix.galmelor.fragments.terminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.helpers.FirebaseContainer;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public class NotificationDialogFragment extends BistroDialogFragment {	
	
	@BindView(R.id.image)
	ImageView image;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.body)
	TextView body;
	
	public FirebaseContainer notification;
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title bar is dropped before inflating, because a window feature must be requested
		// before content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View rootView;
		if (getBistroActivity().isTm()) {
			rootView = inflater.inflate(R.layout.dialog_notification_tm, container, false);
		} else {
			rootView = inflater.inflate(R.layout.dialog_notification, container, false);
		}
		ButterKnife.bind(this, rootView);
		// Back presses and outside touches no longer dismiss the dialog, so only the two buttons
		// close it.
		setCancelable(false);
		if (getArguments() != null) {
			notification = (FirebaseContainer) getArguments().getSerializable("notification_data");
		}
		// Without a container, the layout keeps its default texts, image and OK button visibility.
		if (notification == null) return rootView;
		// Title and body are set only together, so a container with just a title leaves both views
		// untouched.
		if (notification.getTitle() != null && notification.getBody() != null) {
			title.setText(notification.getTitle());
			body.setText(notification.getBody());
		}
        if (notification.getAssetsUrl() != null) {
            getApp().getImageLoader().displayImage(notification.getAssetsUrl(), image);
        } else {
        	image.setVisibility(View.GONE);
		}
        // OK appears only when the container carries a URL.
        rootView.findViewById(R.id.ok).setVisibility(notification.getUrl() == null ? View.GONE : View.VISIBLE);
        return rootView;
	}

	@OnClick(R.id.ok)
	public void onOkClick() {
		getBistroActivity().handleNotification(notification);
		// Once the extra is removed, a later read of the activity's intent no longer finds this
		// notification.
		getBistroActivity().getIntent().removeExtra("notification_data");
		// Dismisses even after the activity has saved its state, where plain dismiss would throw.
		dismissAllowingStateLoss();
	}

	@OnClick(R.id.close)
	public void onCloseClick() {
		getBistroActivity().getIntent().removeExtra("notification_data");
		dismissAllowingStateLoss();
	}
}
