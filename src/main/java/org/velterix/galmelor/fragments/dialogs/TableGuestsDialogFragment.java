/*
 * Collects a guest count for a table through a full-screen dialog with an on-screen keypad grid.
 * While the text field has focus, tapping a digit types it. Without focus, tapping 1–9 finishes at
 * once with that count. Save accepts a typed count from 1 to 999, and close finishes without a
 * count. Results go to the listener set through setOnGuestNumberListener.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.TableGuestAdapter;
import org.velterix.galmelor.interfaces.OnGuestNumberListener;

public class TableGuestsDialogFragment extends BistroDialogFragment implements Constants {
	@BindView(R.id.gridView1) GridView gridView;
	@BindView(R.id.edit_guest_number) EditText guestNumberEditText;
	
	/**
	 * Positions 0–8 hold 1–9, position 9 is blank, 10 is 0 and 11 is backspace, and
	 * onKeypadItemClicked relies on this order.
	 */
	public static final String[] KEYPAD_LABELS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<" };
	public OnGuestNumberListener guestNumberListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = getBistroActivity().isTm() ? R.layout.dialog_guest_table_tm : R.layout.dialog_guest_table;
		View mView = inflater.inflate(layoutId, container, false);
		ButterKnife.bind(this, mView);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // background for dialog
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // remove notification bar
		
		TableGuestAdapter tableGuestAdapter = new TableGuestAdapter(getBistroActivity(), getBistroActivity().isTm() ? R.layout.cell_guests_number_tm : R.layout.cell_guests_number, R.id.button_number, KEYPAD_LABELS);
		gridView.setAdapter(tableGuestAdapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> onKeypadItemClicked(parent, view, position, id));
		// Keeps the system keyboard hidden when the field gains focus, so the grid is the only way
		// to type.
		guestNumberEditText.setShowSoftInputOnFocus(false);
		return mView;
	}

	private void onKeypadItemClicked(AdapterView<?> parent, View v, int position, long id) {
		if (guestNumberEditText.hasFocus()) {
			// Position p types p+1, so position 4 appends "5".
			if (position < 9) {
				guestNumberEditText.append(String.valueOf(position + 1));
			} else if (position == 10) {
				guestNumberEditText.append("0");
			} else if (position == 11) {
				int length = guestNumberEditText.getText().length();
				// Backspace on an empty field does nothing.
				if (length > 0) {
					guestNumberEditText.getText().delete(length - 1, length);
				}
			}
		} else {
			// Without focus only 1–9 act as quick picks, and the blank, 0 and backspace cells are
			// ignored.
			if (position < 9) {
				dismiss();
				guestNumberListener.finishWithSetGuestNumber(position+1);
			}
		}
	}
	
	@OnClick(R.id.close_button)
	public void onCancelClick() {
		// The dialog closes first and then reports that no count was chosen.
		dismiss();
		guestNumberListener.finishWithoutSetGuestNumber();
	}
	
	@OnClick(R.id.save)
	public void onOkClick() {
		// Empty text or a missing listener leaves the dialog open with nothing reported.
		if (!guestNumberEditText.getText().toString().isEmpty() && guestNumberListener != null) {
			int guestNumber = Integer.valueOf(guestNumberEditText.getText().toString());
			// Counts outside 1–999, such as "0" or "1000", keep the dialog open, while "12" closes
			// it and reports 12.
			if (guestNumber >= 1 && guestNumber < 1000) {
				dismiss();
				guestNumberListener.finishWithSetGuestNumber(guestNumber);
			}
		}
	}
	
	public void setOnGuestNumberListener(OnGuestNumberListener guestNumberListener) {
		this.guestNumberListener = guestNumberListener;
	}
}
