/*
 * Binds TMClientInvoiceDetailsFragment to its inflated layout in the ButterKnife style. The
 * constructor looks up each required view by id, stores it in the fragment's fields, and attaches
 * debounced click listeners that call the fragment's three @OnClick handlers. It keeps those three
 * views so unbind can detach them. unbind nulls the fragment's view fields and listeners and may
 * run only once per binding.
 */
package org.velterix.galmelor.fragments.tm.clients;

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

public class TMClientInvoiceDetailsFragment_ViewBinding implements Unbinder {
	/**
	 * The bound fragment; set to null by unbind, which is how a second unbind is detected.
	 */
	public TMClientInvoiceDetailsFragment target;

	/**
	 * The three views carrying click listeners, kept only so unbind can remove those listeners.
	 */
	public View viewRemoveClient;
	public View viewChangeClient;
	public View viewNipNumberGet;

	@UiThread
	public TMClientInvoiceDetailsFragment_ViewBinding(final TMClientInvoiceDetailsFragment target, View source) {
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
		// Button views are looked up untyped first because one view serves both as field and as
		// click source, then cast for the field.
		view = Utils.findRequiredView(source, R.id.clients_remove_client, "field 'removeClientButton' and method 'onClientRemoveClick'");
		target.removeClientButton = Utils.castView(view, R.id.clients_remove_client, "field 'removeClientButton'", Button.class);
		viewRemoveClient = view;
		// DebouncingOnClickListener ignores a click that follows another too closely, so a double
		// tap triggers the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClientRemoveClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.clients_change_client, "field 'clientsChangeButton' and method 'onClientChangeClick'");
		target.clientsChangeButton = Utils.castView(view, R.id.clients_change_client, "field 'clientsChangeButton'", Button.class);
		viewChangeClient = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClientChangeClick();
			}
		});
		target.checkboxSendEmail = Utils.findRequiredViewAsType(source, R.id.checkbox_send_email, "field 'checkboxSendEmail'", CheckBox.class);
		// Read by onNipNumberClick as the NIP to look up.
		target.textNipNumber = Utils.findRequiredViewAsType(source, R.id.client_nip_number, "field 'textNipNumber'", EditText.class);
		target.textNipTitle = Utils.findRequiredViewAsType(source, R.id.client_nip_title, "field 'textNipTitle'", TextView.class);
		target.textNipRow = Utils.findRequiredViewAsType(source, R.id.client_nip_row, "field 'textNipRow'", TableRow.class);
		view = Utils.findRequiredView(source, R.id.client_nip_number_get, "field 'buttonNip' and method 'onNipNumberClick'");
		target.buttonNip = Utils.castView(view, R.id.client_nip_number_get, "field 'buttonNip'", Button.class);
		viewNipNumberGet = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onNipNumberClick();
			}
		});
		// The corporate and invoice-paid boxes are bound here without listeners; the fragment
		// attaches the corporate listener itself in onCreateView.
		target.checkboxCorporate = Utils.findRequiredViewAsType(source, R.id.corporate, "field 'checkboxCorporate'", CheckBox.class);
		target.checkboxInvoicePaid = Utils.findRequiredViewAsType(source, R.id.invoice_paid, "field 'checkboxInvoicePaid'", CheckBox.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TMClientInvoiceDetailsFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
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
		target.clientsChangeButton = null;
		target.checkboxSendEmail = null;
		target.textNipNumber = null;
		target.textNipTitle = null;
		target.textNipRow = null;
		target.buttonNip = null;
		target.checkboxCorporate = null;
		target.checkboxInvoicePaid = null;

		viewRemoveClient.setOnClickListener(null);
		viewRemoveClient = null;
		viewChangeClient.setOnClickListener(null);
		viewChangeClient = null;
		viewNipNumberGet.setOnClickListener(null);
		viewNipNumberGet = null;
	}
}
