package pl.aprilapps.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmelor.poslib.POSlibApp;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

/**
 * Base fragment: gives access to its activity, and shows or hides the progress_layout view found
 * by initializeProgressLayout.
 */
public abstract class AaFragment extends Fragment {
    public View progressLayout;

    public FragmentActivity getAaActivity() {
        return getActivity();
    }

    public GalmelorApplication getApp() {
        return (GalmelorApplication) POSlibApp.getInstance();
    }

    public void initializeProgressLayout(View containerView) {
        progressLayout = containerView.findViewById(R.id.progress_layout);
    }

    public void showProgressLayout(String text, View... toHide) {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
            if (imageProgressView != null && imageProgressView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) imageProgressView.getDrawable()).start();
            }
            TextView textView = progressLayout.findViewById(R.id.progress_label);
            if (textView != null && text != null) {
                textView.setText(text);
            }
            for (View view : toHide) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideProgressLayout(View... toShow) {
        hideProgressLayout(false, toShow);
    }

    public void hideProgressLayout(boolean gone, View... toShow) {
        if (progressLayout != null) {
            progressLayout.setVisibility(gone ? View.GONE : View.INVISIBLE);
            ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
            if (imageProgressView != null && imageProgressView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) imageProgressView.getDrawable()).stop();
            }
            for (View view : toShow) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
