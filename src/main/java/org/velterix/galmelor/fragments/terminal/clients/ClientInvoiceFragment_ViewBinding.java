/*
 * Connects the invoice fragment's annotated fields to the views of an inflated layout and later
 * releases them. The constructor looks up each id under the source view, and each lookup fails if
 * the view is missing or has the wrong type. It also attaches a debounced click listener to the
 * NIP button that calls onNipNumberClick. unbind nulls every field, removes that listener, and may
 * run only once.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

/**
 * Binding class required by Butterknife library.
 */
public class ClientInvoiceFragment_ViewBinding implements Unbinder {
	/**
	 * Becomes null in unbind. That is how a second unbind call is detected.
	 */
	public ClientInvoiceFragment target;

	/**
	 * Kept only so unbind can detach the click listener set on it.
	 */
	public View nipButtonView;

	@UiThread
	public ClientInvoiceFragment_ViewBinding(final ClientInvoiceFragment target, View source) {
		this.target = target;

		View view;
		target.textInvoiceName = Utils.findRequiredViewAsType(source, R.id.client_name_invoice, "field 'textInvoiceName'", TextView.class);
		target.textInvoiceNip = Utils.findRequiredViewAsType(source, R.id.client_nip_invoice, "field 'textInvoiceNip'", TextView.class);
		target.textInvoiceAddress = Utils.findRequiredViewAsType(source, R.id.client_adress_invoice, "field 'textInvoiceAddress'", TextView.class);
		target.textInvoiceNumber = Utils.findRequiredViewAsType(source, R.id.client_invoice_number, "field 'textInvoiceNumber'", TextView.class);
		target.buttonDatePick = Utils.findRequiredViewAsType(source, R.id.client_date_pick, "field 'buttonDatePick'", Button.class);
		target.clientContainer = Utils.findRequiredViewAsType(source, R.id.client_container, "field 'clientContainer'", LinearLayout.class);
		target.buttonGetInvoiceNumber = Utils.findRequiredViewAsType(source, R.id.client_invoice_number_get, "field 'buttonGetInvoiceNumber'", Button.class);
		target.checkboxGastronomicService = Utils.findRequiredViewAsType(source, R.id.checkbox_gastronomic_service, "field 'checkboxGastronomicService'", CheckBox.class);
		target.serviceContainer = Utils.findRequiredViewAsType(source, R.id.invoice_layout, "field 'serviceContainer'", LinearLayout.class);
		target.removeClientButton = Utils.findRequiredViewAsType(source, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
		target.checkboxSendEmail = Utils.findRequiredViewAsType(source, R.id.checkbox_send_email, "field 'checkboxSendEmail'", CheckBox.class);
		target.textNipNumber = Utils.findRequiredViewAsType(source, R.id.client_nip_number, "field 'textNipNumber'", EditText.class);
		target.textNipTitle = Utils.findRequiredViewAsType(source, R.id.client_nip_title, "field 'textNipTitle'", TextView.class);
		target.textNipRow = Utils.findRequiredViewAsType(source, R.id.client_nip_row, "field 'textNipRow'", TableRow.class);
		// The NIP button is found once and then cast, because the same view serves both as the
		// buttonNip field and as the target of the click listener.
		view = Utils.findRequiredView(source, R.id.client_nip_number_get, "field 'buttonNip' and method 'onNipNumberClick'");
		target.buttonNip = Utils.castView(view, R.id.client_nip_number_get, "field 'buttonNip'", Button.class);
		nipButtonView = view;
		// The debouncing listener filters out repeat clicks arriving in quick succession, so one
		// tap starts only one NIP lookup.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onNipNumberClick();
			}
		});
		target.checkboxCorporate = Utils.findRequiredViewAsType(source, R.id.corporate, "field 'checkboxCorporate'", CheckBox.class);
		target.checkboxInvoicePaid = Utils.findRequiredViewAsType(source, R.id.invoice_paid, "field 'checkboxInvoicePaid'", CheckBox.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ClientInvoiceFragment target = this.target;
		// A second call throws IllegalStateException instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		target.textInvoiceName = null;
		target.textInvoiceNip = null;
		target.textInvoiceAddress = null;
		target.textInvoiceNumber = null;
		target.buttonDatePick = null;
		target.clientContainer = null;
		target.buttonGetInvoiceNumber = null;
		target.checkboxGastronomicService = null;
		target.serviceContainer = null;
		target.removeClientButton = null;
		target.checkboxSendEmail = null;
		target.textNipNumber = null;
		target.textNipTitle = null;
		target.textNipRow = null;
		target.buttonNip = null;
		target.checkboxCorporate = null;
		target.checkboxInvoicePaid = null;

		// Removing the listener drops the anonymous class's reference to the fragment, so the view
		// no longer keeps it alive.
		nipButtonView.setOnClickListener(null);
		nipButtonView = null;
	}
}
