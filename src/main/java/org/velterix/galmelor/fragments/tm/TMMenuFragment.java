/*
 * Top-level menu page: the base class lists categories (type 2), and this class adds a visible pay
 * button with a badge showing the activity's order item count.
 */
package org.velterix.galmelor.fragments.tm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;

public class TMMenuFragment extends TMMenuAbstractFragment implements SearchView.OnQueryTextListener {

	public View rootView;

	@Override
	public String getPageName(Context context) {
		return context.getString(R.string.tm_menu);
	}

	/**
	 * Wired as the pay button's click listener; the activity carries out the payment.
	 */
	@SuppressWarnings("UnusedParameters")
	public final void onPayClick(View v) {
    	((TMMainActivity) getBistroActivity()).payOrder();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView != null) {
			FloatingActionButton fabButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
			fabButton.setVisibility(View.VISIBLE);
			fabButton.setOnClickListener(this::onPayClick);
			// The badge starts from the activity's current count; later changes arrive through
			// refreshFabCount.
			refreshFabCount(((TMMainActivity) getBistroActivity()).getOrderItemsCount());
		}

		return rootView;
	}

	/**
	 * A positive count shows that number, while zero or a negative count hides the badge. It does
	 * nothing until onCreateView has stored rootView.
	 */
	public void refreshFabCount(int count) {
		if (rootView != null) {
			final TextView fabCount = rootView.findViewById(R.id.fab_count);
			if (count > 0) {
				fabCount.setVisibility(View.VISIBLE);
				fabCount.setText(String.valueOf(count));
			} else {
				fabCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called when this page is shown, so the search view becomes visible again.
	 */
	@Override
	public void refreshPage(BistroActivity activity) {
		((TMMainActivity) activity).getSearchView().setVisibility(View.VISIBLE);
	}
}
