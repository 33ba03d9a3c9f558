/*
 * Shows one button for each active size of the item passed in the arguments, and reports the
 * tapped size to the host activity. onCreate reads the item, copies its sizes into an array and
 * takes the hosting activity as listener. onCreateView sorts that array, inflates one cell for
 * each active size and tags it with its array index, and onSizeClicked maps the tag back to a
 * size. A stored preference decides whether a tap also closes the dialog, and the tm flag of the
 * host activity picks the alternate layouts.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Arrays;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.interfaces.OnItemSizeSelectedListener;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * Dialog that shows the available sizes of a meal.
 */
public class ItemSizeDialogFragment extends BistroDialogFragment implements Constants {

	/**
	 * Copied from the item in onCreate and sorted in place in onCreateView, so the cell tags index
	 * into the sorted order.
	 */
	public MealSize[] sizes;
	/**
	 * Read from preferences in onCreateView. When true, a size tap also dismisses the dialog and
	 * the close button is hidden.
	 */
	public boolean closeOnSelect = false;

	@BindView(R.id.item_name) TextView itemName;
	@BindView(R.id.close_button) View buttonClose;

	public OnItemSizeSelectedListener listener;
	public Item item;
    public boolean tmMode = false;

	@OnClick(R.id.close_button)
	public void closeButton() {
	    dismiss();
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
	    super.onAttach(activity);
		// Any host that does not implement the listener fails here with ClassCastException, before
		// the dialog is created.
		if (!(activity instanceof OnItemSizeSelectedListener))
			throw new ClassCastException(activity.toString() + " must implement " + getClass().getName() + ".OnItemSizeSelectedListener"
					+ " to host " + getClass().getName());

        listener = (OnItemSizeSelectedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);

		// The item comes only from this argument key. A missing item stops creation with
		// NullPointerException, so the later steps can rely on it.
		item = (Item) this.getArguments().getSerializable("bundle_main_activity_item");
		if (item == null) throw new NullPointerException("Item can not be null");
		sizes = item.getSizes().toArray(new MealSize[0]);
		
		if (!(getActivity() instanceof OnItemSizeSelectedListener))
		throw new ClassCastException(getActivity().getClass().toString() + " must implement " + getClass().getName() + ".OnItemSizeSelectedListener"
				+ " to host " + getClass().getName());
		this.listener = (OnItemSizeSelectedListener) getActivity();

		// Taken once at creation and used by onCreateView to pick the tm or normal layouts for
		// both the dialog and its cells.
		tmMode = getBistroActivity().isTm();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(tmMode ? R.layout.dialog_tm_item_size : R.layout.dialog_item_size, container, false);
        ButterKnife.bind(this, dialogView);
		
		// Read again each time the view is built, so a changed preference takes effect the next
		// time the dialog is shown.
		closeOnSelect = PBLPreferencesUtils.getCloseItemSizeDialog();
		if (closeOnSelect) 
			buttonClose.setVisibility(View.GONE);

		setStyle(STYLE_NO_TITLE, 0);
		// getDialog() or its window can be null, so the transparent background is only applied
		// when both exist.
		if (getDialog() != null && getDialog().getWindow() != null)
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		itemName.setText(item.getName());
		ViewGroup buttonContainer = (LinearLayout) dialogView.findViewById(R.id.button_container);

		// Uses MealSize's natural order and must run before the loop, because each tag is an index
		// into the sorted array. For example, if [L, S] sorts to [S, L], the S cell gets tag 0 and
		// a tap on it selects sizes[0].
		Arrays.sort(sizes);

		View lastSizeView = null;
		for (int i = 0; i < sizes.length; i++) {
			// Inactive sizes get no cell, but the index still advances, so tags can skip numbers:
			// with size 1 inactive, the cells carry tags 0 and 2.
			if (sizes[i].isActive()) {
				View sizeView = inflater.inflate(tmMode ? R.layout.cell_tm_size : R.layout.cell_size, null);
				sizeView.setTag(i);
				TextView name = (TextView) sizeView.findViewById(R.id.name);
				name.setText(sizes[i].getSize());
				buttonContainer.addView(sizeView);
				lastSizeView = sizeView;

                PBDisplayUtils.checkStock(sizeView, item, this.sizes[i]);
                sizeView.setOnClickListener(view -> onSizeClicked(view));
			}
		}
		// In tm layouts the last shown cell shows no divider.
		if (tmMode && lastSizeView != null) {
			lastSizeView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
		}
        return dialogView;
	}

    /**
     * With closeOnSelect set, the dialog is dismissed before the listener hears of the size. With
     * no listener, the tap only logs an error.
     */
    private void onSizeClicked(View v) {
        if (listener != null) {
            if (closeOnSelect) {
                dismiss();
            }
            listener.onItemSizeSelected(item, sizes[((Integer)v.getTag()).intValue()]);
        } else Log.e(ItemSizeDialogFragment.class.getSimpleName(), "no listener registered for size selection");
    }

	@Override
	public void onDetach() {
	    super.onDetach();
	    // After detach, a late click finds no listener and only logs. A ComposeOrderActivity host
	    // also loses its reference to this dialog.
	    listener = null;
	    if (getActivity() instanceof ComposeOrderActivity) {
	    	((ComposeOrderActivity)getActivity()).setBistroDialogFragment(null);
	    }
	}

	public View triggeredView;

	public void setTriggeredView(View triggeredView) {
		this.triggeredView = triggeredView;
	}

}
