/*
 * Shows and edits the paid-in and paid-out entries of one cash report. onCreateView reads the
 * report from the arguments, and D inflates the terminal-specific layout, builds one table row per
 * entry and wires the buttons. The plus and minus buttons open the input row and set paidOut,
 * which fixes the sign of the amount that the add button saves. Each add persists the entry and
 * the report with one timestamp and sends a print intent. Removal is soft: the entry is marked
 * inactive, records who removed it and stays listed, struck through, after the rows are rebuilt.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.welroria.generated.UserTableWelroRia;

public class CashReportEntriesFragment extends AbstractSettingsFragment implements Constants, Contract.TerminalPermission {
	
	/**
	 * Chooses the input row's title on the TM layout, as handled in setInputModeWithType.
	 */
	public enum CashOperationType {
	    paid_in, paid_out;
	}
	
	private EditText nameInput, valueInput;
	private LayoutInflater inflater;
	private ViewGroup container;
	private View rootView, inputAddRow, inputEditRow, emptyRow, addRowButton, removeRowButton;
	private TextView inputTitle;
	private TableLayout entriesLayout;
	private CheckBox openDrawerCheckBox;
	private CashReport cashReport;
	private CashReportEntries selectedEntry;
	private Button addRowPlusButton, addRowMinusButton;
	private User cashier;
	/**
	 * True after the minus button and false after the plus button; the add button negates the
	 * typed amount to match, so both 5 and -5 become -5 for a paid-out entry.
	 */
	private boolean paidOut = false;
	/**
	 * Row views kept in the same order as they sit at the top of entriesLayout: each new row goes
	 * to index 0 of both, so the last row added is shown first.
	 */
	private List entryRows = new ArrayList();
	
	/**
	 * The report travels in the arguments bundle, while the cashier is only set on the field; it
	 * becomes the author of new entries and the remover when no permission check runs.
	 */
	public static CashReportEntriesFragment newInstance(CashReport cashReport, User cashier) {
		CashReportEntriesFragment fragment = new CashReportEntriesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bundle_object1", cashReport);
		fragment.setArguments(bundle);
		fragment.setCashier(cashier);
		return fragment;
	}
	
	public CashReportEntriesFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args != null) {
			cashReport = (CashReport) args.getSerializable("bundle_object1");
		}
		// Kept for D and addEntryRow, which inflate rows into the same container and table later
		// on.
		this.inflater = inflater;
		this.container = container;
		D();
		return rootView;
	}

    /**
     * Builds the whole view: inflates the TM or standard layout, caches the views, lists existing
     * entries and installs the amount filter. On the standard layout it also sets the plus/minus
     * labels and the zero-clearing focus listener. It hides the drawer checkbox when no drawer is
     * present and wires the buttons last.
     */
    private void D() {
		if(getBistroActivity().isTm()){
			rootView = inflater.inflate(R.layout.fragment_settings_report_cash_entries_tm, container, false);
		}
		else {
			rootView = inflater.inflate(R.layout.fragment_settings_report_cash_entries, container, false);
		}	
		nameInput = (EditText) rootView.findViewById(R.id.report_cash_added_row_name);
		nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		valueInput = (EditText) rootView.findViewById(R.id.report_cash_edit_row);
		addRowPlusButton = (Button) rootView.findViewById(R.id.report_cash_button_add_row_plus);
		addRowMinusButton = (Button) rootView.findViewById(R.id.report_cash_button_add_row_minus);
		addRowButton = rootView.findViewById(R.id.report_cash_add_row);
		removeRowButton = rootView.findViewById(R.id.report_cash_remove_row);
		entriesLayout = (TableLayout) rootView.findViewById(R.id.report_cash_entries_layout);
		inputEditRow = rootView.findViewById(R.id.report_cash_input_edit);
		inputAddRow = rootView.findViewById(R.id.report_cash_input_add_row);
		entriesLayout.requestFocus();
		openDrawerCheckBox = (CheckBox)rootView.findViewById(R.id.checkbox_open_drawer);
		PBDisplayUtils.fixCheckboxMargins(openDrawerCheckBox, getApp());
		inputTitle = (TextView)rootView.findViewById(R.id.input_title);
		boolean hasCashReport = cashReport != null;
		if(hasCashReport) {
			cashReport.getCashReportEntries();
		}
		// Rows are built only when the report already has entries; an empty report gets neither
		// rows nor a placeholder here.
		if(cashReport != null && cashReport.getEntries() != null && cashReport.getEntries().size() > 0) {
			loadEntries(hasCashReport);
		}
		
		valueInput.setFilters(new InputFilter[] {amountFilter});

		if (!getBistroActivity().isTm()){

		    addRowPlusButton.setText("+ " + getString(R.string.report_cash_button_entries_plus_title));
            addRowMinusButton.setText("- " + getString(R.string.report_cash_button_entries_minus_title));

            // when valueInput gets focus while showing the zero amount, the amount is cleared
            valueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b && valueInput.getText().toString().equals(PBLStringUtils.getMoneyString(0.0, getApp(), false))) {
                        valueInput.setText("");
                    }
                }
            });
        }

		if(!PBLPrinterUtils.isDrawerPresent(getApp())) {
			openDrawerCheckBox.setVisibility(View.GONE);
		}
		setupButtonListeners();
	}
	
	/**
	 * Rejects any edit that would leave the amount outside the pattern of up to seven digits, then
	 * an optional comma or dot with up to two decimals, by returning "" so the edit is dropped;
	 * for example an eighth digit or a third decimal is refused, while 1234567,89 passes.
	 */
	private final InputFilter amountFilter = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String input = PBLStringUtils.generateInput(source, start, end, dest, dstart, dend);
			Pattern pattern = Pattern.compile("(\\d{0,7})((,|\\.)\\d{0,2})?");
			String result = source.toString();
			// When the text starts with the separator, such as ".5", a "0" is put in front of the
			// typed text and the text is rebuilt before the pattern check, so a leading separator
			// gains a zero.
			if(input.matches("([.,]\\d{0,2})")) {
				result = "0" + source.toString();
				input = PBLStringUtils.generateInput(result, start, end, dest, dstart, dend);
			}
			if(!pattern.matcher(input).matches()) {
				return "";
			}
			return result;
		}
	};

	public void setCashier(User cashier) {
		this.cashier = cashier;
	}

	/**
	 * A row's remove button is visible only when isFinish is true and the entry in its tag is
	 * active; otherwise it is INVISIBLE, so the row keeps its space. Rows without that view are
	 * skipped.
	 */
	private void updateRemoveButtons(boolean isFinish) {
		for(Object rowView : entryRows) {
			View rowRemoveView = ((View)rowView).findViewById(R.id.report_cash_button_remove_row);
			if(rowRemoveView != null) {
				boolean isActive = ((CashReportEntries)rowRemoveView.getTag()).isActive();
				if(isFinish && isActive) {
					rowRemoveView.setVisibility(View.VISIBLE);
				}
				else {
					rowRemoveView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Whether removal needs approval comes from shouldAskForPermission. When it does, the lock
	 * pattern screen returns the approving user under "user", and that user is recorded as the
	 * remover; otherwise the fragment's cashier is.
	 */
	private final View.OnClickListener entryRemoveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// selectedEntry is shared with deactivateEntry and getSelectedEntryDescription, so it
			// must be set before either of them runs.
			selectedEntry = (CashReportEntries)v.getTag();
			if(shouldAskForPermission("destroy", "CashReportEntry", getSelectedEntryDescription())) {
				Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_cash_entry), null, "destroy", "CashReportEntry", getSelectedEntryDescription());
				openActivityForResult(intent, LockPatternActivity.class, data -> onUserResult(data));
			}
			else {
				deactivateEntry(cashier);
			}
		}

		private void onUserResult(Intent data) {
			User user = (User)data.getSerializableExtra("user");
			deactivateEntry(user);
		}

	};

	/**
	 * Text sent with the permission request: the name and value joined by " - ", or empty when
	 * nothing is selected.
	 */
	private String getSelectedEntryDescription() {
		if(selectedEntry == null) {
			return "";
		}
		return selectedEntry.getName() + " - " + selectedEntry.getValue();
	}

	/**
	 * Creates an entry from the input row. Any exception in the steps below, such as an empty or
	 * unparsable amount, is caught and shown as the warning toast; a zero amount gets the warning
	 * before anything is created.
	 */
	private View.OnClickListener addRowButtonsListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(nameInput.getText() != null && valueInput.getText() != null) {
                try {
                    // Comma decimals are accepted by turning them into dots, so "12,50" parses as
                    // 12.5.
                    double value = Double.valueOf(valueInput.getText().toString().replace(",", "."));
                    if(value == 0) {
                        showToast(R.string.settings_reports_warn, 2);
                        return;
                    }
                    CashReportEntries entry = new CashReportEntries(UUID.randomUUID());
                    entry.setCashReport(cashReport);
                    entry.setType(CashReportEntries.EntriesType.entry);
                    entry.setReceiptType(PaymentType.none);
                    entry.setCashier(cashier);
                    entry.setTerminalId(getApp().getTerminalShortId());
                    entry.setCashierName(cashier.getFullNameOrEmail());
                    // The sign comes from the chosen button, not from what was typed: paid out
                    // with 5 gives -5, and paid in with -5 gives 5.
                    if((paidOut && value > 0) || (!paidOut && value < 0)) {
                        value = -value;
                    }
                    if(nameInput.getText().toString() != null) {
                        entry.setName(nameInput.getText().toString());
                    } else {
                        entry.setName("");
                    }
                    entry.setValue(value);
                    entry.generateRowNumber(getApp().getCurrentLocation());
                    // The entry is added to the report's list and shown before it is saved, then
                    // the input row goes back to the zero amount and the add buttons.
                    cashReport.getEntries().add(entry);
                    addEntryRow(entry);
                    showToast(R.string.settings_reports_info, 0);
                    nameInput.setText("");
                    valueInput.setText(PBLStringUtils.getMoneyString(0.0, getApp(), false));
                    setInputMode(1);
                    Date date = PBLDateUtils.getDate();
                    // saveEntries(true) persists every entry of the report as unsynced, using the
                    // same timestamp as the report, which is persisted right after.
                    saveEntries(true, date);
                    cashReport.persistWithTime(date);
                   
                    // The drawer is opened and the entry printed only after saving.
                    if(openDrawerCheckBox.isChecked()) {
                        PBLPrinterUtils.sendOpenDrawer(getApp());
                    }

                    PBLPrinterUtils.sendCashEntryPrinterIntent(getApp(), entry);

                } catch (Exception e) {
                    Log.e(CashReportEntriesFragment.class.getSimpleName(), e.getClass().getName());
                    showToast(R.string.settings_reports_warn, 0);
                }
            }else { showToast(R.string.bistro_toast_no_cashier, 2); }
        }
	};

	/**
	 * Soft delete: the entry stays in the report, marked inactive and tied to its remover. The
	 * whole list is then rebuilt so the row shows the removed styling and loses its remove button.
	 */
	private void deactivateEntry(User user) {
		selectedEntry.setActive(false);
		selectedEntry.setDeletedBy(user);
		Date date = PBLDateUtils.getDate();
		selectedEntry.persistWithTime(date);
		cashReport.persistWithTime(date);
		showToast(R.string.settings_reports_info, 0);
		clearEntryRows();
		loadEntries(true);
	}

	/**
	 * Removes only the rows this fragment added, including the placeholder, and empties the list,
	 * so loadEntries can rebuild without duplicates.
	 */
	private void clearEntryRows() {
		for(Object row : entryRows) {
			View rowView = (View)row;
			entriesLayout.removeView(rowView);
		}
		entryRows.clear();
	}

	/**
	 * Marks every entry of the report unsynced, fills a null name with "", relinks the entry to
	 * the report and persists it at date. With isFinish false every entry would also be
	 * deactivated; all calls in this class pass true.
	 */
	private void saveEntries(boolean isFinish, Date date) {
		for(CashReportEntries entry : cashReport.getEntriesToIterate()) {
			entry.setSynced(false);
			if(!isFinish) {
				entry.setActive(isFinish);
			}
			if(entry.getName() ==null) {
				entry.setName("");
			}
			entry.setCashReport(cashReport);
			entry.persistWithTime(date);
		}
	}

	/**
	 * Adds a row for each entry from getAllCashEntries, inactive ones included, or the placeholder
	 * row when there are none. It then sets the remove button visibility from isFinish.
	 */
	private void loadEntries(boolean isFinish) {
		boolean isEmptyList = true;
		for(CashReportEntries entry : cashReport.getAllCashEntries()) {
			addEntryRow(entry);
			isEmptyList = false;
		}
		if(isEmptyList) {
			addEmptyRow(entriesLayout);
		}
		updateRemoveButtons(isFinish);
	}
	
	private void setupButtonListeners() {
		addRowPlusButton.setOnClickListener(view -> onPaidInClicked(view));
		addRowMinusButton.setOnClickListener(view -> onPaidOutClicked(view));
		removeRowButton.setOnClickListener(view -> onCancelAddRowClicked(view));
		addRowButton.setOnClickListener(addRowButtonsListener);
	}

	/**
	 * Returns to the add buttons without creating an entry, but still saves all entries and the
	 * report.
	 */
	private void onCancelAddRowClicked(View view) {
		setInputMode(1);
		Date date = PBLDateUtils.getDate();
		saveEntries(true, date);
		cashReport.persistWithTime(date);
	}

	/**
	 * On the TM layout the type sets the input title and the value field starts empty. Otherwise
	 * the add buttons are hidden and the value starts at the formatted zero, which the focus
	 * listener clears.
	 */
	private void onPaidOutClicked(View view) {
		paidOut = true;

		CashOperationType cashOperationType = getBistroActivity().isTm() ? CashOperationType.paid_out : null;
		setInputModeWithType(2, cashOperationType);
		nameInput.setText("");
		if (!getBistroActivity().isTm()){
            valueInput.setText(PBLStringUtils.getMoneyString(0.0, getApp(), false));
            nameInput.requestFocus();
        }else {
		    valueInput.setText("");
        }
	}

	/**
	 * Mirrors onPaidOutClicked for money paid in, so the saved amount is kept positive.
	 */
	private void onPaidInClicked(View view) {
		paidOut = false;

		CashOperationType cashOperationType = getBistroActivity().isTm() ? CashOperationType.paid_in : null;
		setInputModeWithType(2, cashOperationType);
		nameInput.setText("");
        if (!getBistroActivity().isTm()){
            valueInput.setText(PBLStringUtils.getMoneyString(0.0, getApp(), false));
            nameInput.requestFocus();
        }else {
            valueInput.setText("");
        }
	}
	
	/**
	 * Builds one row and inserts it at the top of the table. The remove button carries the entry
	 * as its tag, which updateRemoveButtons and entryRemoveListener read back.
	 */
	private void addEntryRow(CashReportEntries entry) {
		View newRow = inflater.inflate(getBistroActivity().isTm() ?
				R.layout.report_cash_entry_tm : R.layout.report_cash_entry, entriesLayout, false);
		EditText nameText = (EditText) newRow.findViewById(R.id.report_cash_entries_name);
		TextView valueText = (TextView) newRow.findViewById(R.id.report_cash_entries_value);
		TextView createdBy = (TextView) newRow.findViewById(R.id.created_by_label);
		TextView deletedBy = (TextView) newRow.findViewById(R.id.deleted_by_label);
		TextView entryNumber = (TextView) newRow.findViewById(R.id.report_cash_entries_number);
		View removeRow = newRow.findViewById(R.id.report_cash_button_remove_row);
		removeRow.setTag(entry);
		removeRow.setOnClickListener(entryRemoveListener);
		String valueStr = PBLStringUtils.getMoneyString(entry.getValue(), getApp(), false);
		// Posted to the view's queue, so the name is set again and the editor listener attached
		// after the current setup finishes.
		nameText.post(() -> bindNameEditor(entry, nameText));

		if(entry.getName() !=null && !(entry.getName().isEmpty())) {
			nameText.setText(entry.getName());
		}else {nameText.setText(null);}

		if(entry.getNumber() !=null && !(entry.getNumber().isEmpty())) {
            entryNumber.setText(entry.getNumber());
		}else {entryNumber.setText(null);}

		// The cashier is refreshed before its name is read; with no name, the generic cashier
		// label is used.
		User user = entry.getCashier();
		if (user != null) {
			user.refresh();
		}
		String name = user != null ? user.getFullNameOrEmail() : null;
		if(name == null || name.isEmpty()) {
			name = getString(R.string.Cashier);
		}

		String addedText = getBistroActivity().isTm() ?
				getString(R.string.cash_report_entry_added_tm, name) : getString(R.string.cash_report_entry_added, name);
		createdBy.setText(addedText);
		if(!entry.isActive()) {
			// An inactive entry without a deleting user falls back to the generic cashier label.
			user = entry.getDeletedBy() != null ? UserTableWelroRia.getUser(entry.getDeletedBy().getId()) : null;
			name = user != null ? user.getFullNameOrEmail() : null;
			if(name == null || name.isEmpty()) {
				name = getString(R.string.Cashier);
			}
			deletedBy.setVisibility(View.VISIBLE);
			String removedText = getBistroActivity().isTm() ?
					getString(R.string.cash_report_entry_removed_tm, name) : getString(R.string.cash_report_entry_removed, name);
			deletedBy.setText(removedText);
		}else {
			deletedBy.setVisibility(View.GONE);
		}

		valueText.setText(valueStr);
		// Each new row goes on top, and once a real row exists the placeholder row is removed.
		entryRows.add(0, newRow);
		entriesLayout.addView(newRow, 0);
		// Inactive rows are greyed and their value struck through (the name too, except on TM);
		// they lose the remove button and the name cannot be edited.
		if(!entry.isActive()) {
			if (!getBistroActivity().isTm()) {
				nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			nameText.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_history_label_grey));
			valueText.setPaintFlags(valueText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			valueText.setTextColor(ContextCompat.getColor(getActivity(), R.color.order_history_label_grey));
			removeRow.setVisibility(View.INVISIBLE);
			nameText.setEnabled(false);
		}
		if(entryRows.contains(emptyRow)) {
			entriesLayout.removeView(emptyRow);
			entryRows.remove(emptyRow);
		}


        nameText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
	}

	/**
	 * Renames an entry when the keyboard's done action is pressed with a non-empty name that
	 * differs from the stored one. The entry and report are persisted and the entry is printed
	 * again. Returning false for other actions leaves them to default handling.
	 */
	private boolean onNameEditorAction(EditText nameText, CashReportEntries entry, TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE && !nameText.getText().toString().isEmpty() && !nameText.getText().toString().equals(entry.getName())) {

			entry.setName(nameText.getText().toString());
			entry.persistWithTime(PBLDateUtils.getDate());
			cashReport.persistWithTime(PBLDateUtils.getDate());

			PBLPrinterUtils.sendCashEntryPrinterIntent(getApp(), entry);
			PBLUtils.hideKeyboard(getBistroActivity());
			return true;
		}
		return false;
	}

	private void bindNameEditor(CashReportEntries entry, EditText nameText) {
		if (entry.getName() != null && !(entry.getName().isEmpty())) {
			nameText.setText(entry.getName());
		} else {
			nameText.setText(null);
		}
		nameText.setOnEditorActionListener((v, actionId, event) -> onNameEditorAction(nameText, entry, v, actionId, event));
	}

	/**
	 * Placeholder row showing the "none" text in both columns; it is kept in entryRows so
	 * addEntryRow can find and remove it.
	 */
	public void addEmptyRow(TableLayout entriesLayout) {
		emptyRow = inflater.inflate(R.layout.report_cash_entry_payment, entriesLayout, false);
		TextView nameText = (TextView)emptyRow.findViewById(R.id.report_cash_entries_name);
		nameText.setText(getString(R.string.customize_order_item_mealtype_none));
		TextView valueText = (TextView) emptyRow.findViewById(R.id.report_cash_entries_value);
		valueText.setText(getString(R.string.customize_order_item_mealtype_none));
		entryRows.add(0, emptyRow);
		entriesLayout.addView(emptyRow, 0);
	}

    private void setInputMode(int inputMode) {
        setInputModeWithType(inputMode, null);
    }

    // input mode 1 shows the add row buttons, 2 shows the edit row
    private void setInputModeWithType(int inputMode, CashOperationType type) {
        // Remove buttons are refreshed in both modes. Mode 2 with a type keeps the add row visible
        // and sets the title; without a type it hides the add row instead. Any other mode value
        // changes nothing.
        switch (inputMode) {
            case 1:
                inputEditRow.setVisibility(View.GONE);
                inputAddRow.setVisibility(View.VISIBLE);
                updateRemoveButtons(true);
                break;
            case 2:
                updateRemoveButtons(true);
                inputEditRow.setVisibility(View.VISIBLE);
                if(type != null) {
                    switch (type) {
                        case paid_in:
                            inputTitle.setText(getString(R.string.report_cash_button_entries_plus_title));
                            break;
                        case paid_out:
                            inputTitle.setText(getString(R.string.report_cash_button_entries_minus_title));
                    }
                }else {
                    inputAddRow.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Bound by the generated view binding, which attaches it only when the layout has a back
     * button.
     */
    @OnClick(R.id.back_button)
    @Optional
	public void onBackButtonClick() {
		getBistroActivity().returnToPreviousFragment();
	}

}
