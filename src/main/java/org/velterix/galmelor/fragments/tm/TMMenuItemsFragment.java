/*
 * Page listing the items of one category (type 1). setNewCategory must run before the page is
 * shown, because getPageName dereferences category and the loader reads currentCategoryId. When
 * its view is destroyed it collapses the search view and drops its loader. It then hands the
 * search listener back to the parent menu page and triggers a reload there. Like the menu page, it
 * shows a pay button whose badge is refreshed on creation and on every resume.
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
import com.galmelor.poslib.db.beans.Category;

import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.welroria.generated.CategoryTableWelroRia;

public class TMMenuItemsFragment extends TMMenuAbstractFragment implements SearchView.OnQueryTextListener {
	/**
	 * Parent page that gets the search listener and a reload back when this view is destroyed.
	 */
	public TMMenuFragment menuFragment;
	public Category category;
	public View rootView;

	@SuppressWarnings("UnusedParameters")
    private void onPayClick(View view) {
        ((TMMainActivity) getBistroActivity()).payOrder();
    }

	@Override
	public String getPageName(Context context) {
		// Uses the upper-cased category name, so category must already be set.
		return category.getName().toUpperCase();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView != null) {
			FloatingActionButton fabButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
			// Both the button and the badge lookups are null-checked, so a layout without them is
			// skipped silently.
			if (fabButton != null) {
				fabButton.setVisibility(View.VISIBLE);
				fabButton.setOnClickListener(this::onPayClick);
				refreshFabCount(((TMMainActivity) getBistroActivity()).getOrderItemsCount());
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
        // The activity may already be detached, in which case search and loader handling are
        // skipped.
        if (this.getBistroActivity() != null) {
            ((TMMainActivity) getBistroActivity()).getSearchView().onActionViewCollapsed();

            // Drops the item loader so no further results reach this page's adapter.
            getLoaderManager().destroyLoader(type);

            if (menuFragment != null) {
                ((TMMainActivity) getBistroActivity()).getSearchView().setOnQueryTextListener(menuFragment);
                menuFragment.restartLoader();
            }
        }
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
        // The order count may have changed while this page was hidden.
        refreshFabCount(((TMMainActivity) getBistroActivity()).getOrderItemsCount());
	}


	public void refreshFabCount(int count) {
		if (rootView != null) {
			final TextView fabCount = rootView.findViewById(R.id.fab_count);
			if (fabCount != null) {
				if (count > 0) {
					fabCount.setVisibility(View.VISIBLE);
					fabCount.setText(String.valueOf(count));
				} else {
					fabCount.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void refreshPage(BistroActivity activity) {
        if (activity != null) {
		    ((TMMainActivity) activity).getSearchView().setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Stores the category for loader 1 and the page title, and remembers which menu page to hand
	 * control back to.
	 */
	public void setNewCategory(UUID id, TMMenuFragment fragment) {
		currentCategoryId = id;
		this.menuFragment = fragment;
		category = CategoryTableWelroRia.getCategory(id);
	}
}
