/*
 * Shows a kitchen alert for a table, with the name, description and table object read from the
 * arguments bundle. Tapping cancel closes the dialog. Only when the host is a TablesPopupActivity
 * is that activity also told to mark the alert for the stored table.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Table;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;

public class TableKitchenAlertDialogFragment extends BistroDialogFragment implements Constants, Contract.TerminalPermission {
	@BindView(R.id.table_number) TextView tableName;
	@BindView(R.id.description) TextView description;
	public Table table;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_table_alert_kitchen, container, false);
		ButterKnife.bind(this, view);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The caller must set arguments. A missing string key yields null, which the TextView
		// shows as empty text.
		tableName.setText(getArguments().getString("bundle_table_name"));
		description.setText(getArguments().getString("bundle_table_description"));
		// The table is kept for onCancelClicked, which passes it back to the host.
		table = (Table) getArguments().getSerializable("bundle_table");
		return view;
	}

	@OnClick(R.id.cancel_button)
    public void onCancelClicked() {
		// The activity is fetched before dismissing, so the call below does not depend on the
		// fragment still being attached.
		BistroActivity bistroActivity = getBistroActivity();
		dismissAllowingStateLoss();
		// Any other host gets no callback, and the dialog simply closes.
		if (bistroActivity instanceof TablesPopupActivity) {
			((TablesPopupActivity)bistroActivity).markKitchenAlert(table);
		}
	}
}
