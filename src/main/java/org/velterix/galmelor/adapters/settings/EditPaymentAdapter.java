/*
 * Shows editable payment rows in a dialog and writes the user's edits back into the Payment
 * objects. Each row has a payment-method spinner, an amount field and a remove button. The
 * constructor keeps only plain payment methods (no client required, not RW, no discount, free
 * sale, loyalty card or currency factor), and their names fill each spinner. getView appends a
 * payment's old method to the spinner when that method is not one of them. Shared listeners find a
 * row's PaymentRowHolder through the tag on the view's parent. A method change may first need a
 * pattern-lock activity to succeed, and every amount edit makes the dialog recalculate its
 * payments.
 */
package org.velterix.galmelor.adapters.settings;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.EditPaymentDialog;

public class EditPaymentAdapter extends ArrayAdapter<Payment> {

	public final EditPaymentDialog dialog;
	public final GalmelorApplication app;
	public final LayoutInflater inflater;
	public final boolean tmMode;
	/**
	 * Its order matches methodNames and the first spinner entries, so a spinner position below its
	 * size maps straight to a method here.
	 */
	public final List simplePaymentMethods;
	public final String[] methodNames;
	public final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView parent, View view, int position, long id) {
			// The spinner's parent is taken to be the row view that getView tagged with its
			// holder.
			PaymentRowHolder holder = (PaymentRowHolder)(((View)parent.getParent()).getTag());
			final PaymentMethod method;
			// A position past the plain methods can only be the entry getView appended for the
			// payment's old method.
			if (position < simplePaymentMethods.size()) {
				method = (PaymentMethod)(simplePaymentMethods.get(position));
			} else {
				method = holder.payment.getOldPaymentMethod();
			}
			// Choosing the payment's existing method skips every permission check and just copies
			// it back.
			if (!method.equals(holder.payment.getOldPaymentMethod())) {
				// For RW methods there are two checks. If any user is permitted for the method id,
				// the per-method check runs with the current cashier; otherwise a stock-depletion
				// permission is checked against the order's transaction id.
				if (method.isRW()) {
					if(PBLDbUtils.isAnyUserPermitted(method.getId().toString())) {
						// When a pattern is needed, the method is copied only in the authorized
						// callback. Cancelling redraws the list, and getView then resets the
						// spinner from the payment's stored type.
						if(PBLDbUtils.shouldAskForPermission(app, dialog.getBistroActivity().getCurrentCashier(),method.getId().toString(),buildOperationTitle(method))) {
							Intent intent = LockPatternActivity.getOpeningIntent(
									dialog.getBistroActivity(),
									app.getString(R.string.pattern_operation_payment_method),
									null,
									"select_payment_method",
									"Order",
									buildOperationTitle(method)
							);
							// These extras have the pattern activity check a permission for this
							// method id.
							intent.putExtra("action_check_permissible", true);
							intent.putExtra("bundle_permissible_id", method.getId().toString());
							dialog.getBistroActivity().openActivityForResult(
									intent,
									LockPatternActivity.class,
									data -> onRwMethodAuthorized(holder, method, data),
									data -> onRwMethodCancelled(data)
							);
						} else {
							copyMethodIntoPayment(holder, method);
						}
					} else {
						boolean ask_permission = dialog.getBistroActivity().shouldAskForPermission("payment_type_stock_depletion",
								"StockDepletion", dialog.getOrder().getTransactionId());

						if(ask_permission) {
							Intent intent = LockPatternActivity.getOpeningIntent(
									dialog.getBistroActivity(),
									app.getString(R.string.pattern_operation_payment_type_stock_depletion),
									null,
									"payment_type_stock_depletion",
									"StockDepletion",
									dialog.getOrder().getTransactionId()
							);
							dialog.getBistroActivity().openActivityForResult(
									intent,
									LockPatternActivity.class,
									data -> onStockDepletionAuthorized(holder, method, data),
									data -> onStockDepletionCancelled(data)
							);
						} else {
							copyMethodIntoPayment(holder, method);
						}
					}
				} else {
					// Non-RW methods get the per-method permission check directly, without the
					// any-user test.
					if(PBLDbUtils.shouldAskForPermission(app, dialog.getBistroActivity().getCurrentCashier(),method.getId().toString(),buildOperationTitle(method))) {
						Intent intent = LockPatternActivity.getOpeningIntent(
								dialog.getBistroActivity(),
								app.getString(R.string.pattern_operation_payment_method),
								null,
								"select_payment_method",
								"Order",
								buildOperationTitle(method)
						);
						intent.putExtra("action_check_permissible", true);
						intent.putExtra("bundle_permissible_id", method.getId().toString());
						dialog.getBistroActivity().openActivityForResult(
								intent,
								LockPatternActivity.class,
								data -> onMethodAuthorized(holder, method, data),
								data -> onMethodCancelled(data)
						);
					} else {
						copyMethodIntoPayment(holder, method);
					}
				}
			} else {
				copyMethodIntoPayment(holder, method);
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}

		public final void onRwMethodAuthorized(PaymentRowHolder holder, PaymentMethod method, Intent data) {
			copyMethodIntoPayment(holder, method);
		}

		// Each cancel callback only redraws the list, so the payment keeps the method it had
		// before.
		public final void onRwMethodCancelled(Intent data) {
			EditPaymentAdapter.this.notifyDataSetChanged();
		}

		public final void onStockDepletionAuthorized(PaymentRowHolder holder, PaymentMethod method, Intent data) {
			copyMethodIntoPayment(holder, method);
		}

		public final void onStockDepletionCancelled(Intent data) {
			EditPaymentAdapter.this.notifyDataSetChanged();
		}

		public final void onMethodAuthorized(PaymentRowHolder holder, PaymentMethod method, Intent data) {
			copyMethodIntoPayment(holder, method);
		}

		public final void onMethodCancelled(Intent data) {
			EditPaymentAdapter.this.notifyDataSetChanged();
		}
	};

	public final View.OnClickListener removeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's parent is the tagged row view, which gives the payment to remove.
			PaymentRowHolder holder = (PaymentRowHolder)(((View)v.getParent()).getTag());
			dialog.removePayment(holder.payment);
			EditPaymentAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * The filter builds the text as it would read after the edit. It returns "" unless the result
	 * has 1-5 digits and an optional comma or dot with up to two decimals; null accepts the edit.
	 * With "123.4", typing 5 gives "123.45", which is kept, and typing 6 next is dropped. A
	 * deletion has an empty source, so returning "" still lets it through.
	 */
	public final InputFilter amountFilter = (source, start, end, dest, dstart, dend) -> {
		String curVal = dest.toString();
		String newVal = curVal.substring(0, dstart) + source.subSequence(start, end) + curVal.substring(dend);
		//the pattern is checking is the string is int or double with max 2 decimal places;
		if (!newVal.matches("\\d{1,5}((,|\\.)\\d{0,2})?"))
			return "";
		return null;
	};

	/**
	 * The plain method list is built once per adapter, from the methods known at that moment.
	 */
	public EditPaymentAdapter(final EditPaymentDialog dialog, @NonNull List<Payment> objects) {
		super(dialog.getBistroActivity(), 0, objects);
		this.tmMode = dialog.getBistroActivity().isTm();
		inflater = LayoutInflater.from(dialog.getBistroActivity());
		this.app = dialog.getBistroActivity().getApp();
		simplePaymentMethods = new ArrayList();
		// A method is kept only if it passes every one of these checks; the rest can reach a
		// spinner only as a payment's appended old method.
		for (PaymentMethod method : PaymentMethod.getPaymentMethods()) {
			if (!method.isClientRequired() && !method.isRW() && method.getDiscount() == null
					&& !method.isFreeSale() && !method.isLoyaltyCard() && !method.hasCurrencyFactor()) {
				simplePaymentMethods.add(method);
			}
		}
		methodNames = PaymentMethod.getPaymentMethodsNamesArray(simplePaymentMethods);
		this.dialog = dialog;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		PaymentRowHolder holder;
		// New rows get their spinner adapter, remove listener, text watcher and filter once.
		// Recycled rows keep them and only rebind the payment.
		if (convertView == null) {
			convertView = inflater.inflate(tmMode ? R.layout.edit_payment_row_tm :  R.layout.edit_payment_row, parent, false);
			holder = new PaymentRowHolder();
			holder.rowView = convertView;
			holder.removeButton = (ImageButton)(convertView.findViewById(R.id.remove_button));
			holder.typeSpinner = (Spinner)(convertView.findViewById(R.id.payment_type));
			holder.priceInput = (EditText)(convertView.findViewById(R.id.edit_price_input));
			ArrayAdapter<String> pmAdapter = new ArrayAdapter(app, tmMode ? R.layout.spinner_item_tm_payment : R.layout.spinner_item_payment, methodNames);
			pmAdapter.setDropDownViewResource(tmMode ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
			holder.typeSpinner.setAdapter(pmAdapter);
			holder.removeButton.setOnClickListener(removeClickListener);
			// The watcher keeps its own EditText, so each row gets a separate one.
			holder.priceInput.addTextChangedListener(new InputWatcher(holder.priceInput));
			holder.priceInput.setFilters(new InputFilter[]{amountFilter});
			convertView.setTag(holder);
		} else {
			holder = (PaymentRowHolder)(convertView.getTag());
		}
		Payment item = getItem(position);
		// The payment is set before setText and setSelection, because the text watcher and
		// selection listener both read holder.payment.
		holder.payment = item;
		// A recycled row may still hold the longer adapter with an appended old method. A count
		// unlike methodNames.length puts the plain list back before the next payment is bound.
		if (holder.typeSpinner.getAdapter().getCount() != methodNames.length) {
			ArrayAdapter<String> simpleAdapter = new ArrayAdapter<String>(app, tmMode ? R.layout.spinner_item_tm_payment : R.layout.spinner_item_payment, methodNames);
			simpleAdapter.setDropDownViewResource(tmMode ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
			holder.typeSpinner.setAdapter(simpleAdapter);
		}
		if (item != null) {
			// setText fires the InputWatcher, which writes the value back. The field shows the
			// absolute amount, and the watcher negates it again for refunded orders.
			holder.priceInput.setText(PBLStringUtils.getMoneyStringWithoutCurrency(Math.abs(item.getSubtotalAmount())));
			// Selects the first plain method whose type equals the payment's type. With no match,
			// the row keeps whatever selection it had.
			for (int i = 0, count = simplePaymentMethods.size(); i < count ; i++) {
				if (((PaymentMethod)simplePaymentMethods.get(i)).getType().equals(holder.payment.getPaymentType())) {
					holder.typeSpinner.setSelection(i);
					break;
				}
			}
		}
		// A payment whose old method is not plain gets that method's name appended as the last
		// spinner entry, so the original choice can still be picked.
		if (!simplePaymentMethods.contains(holder.payment.getOldPaymentMethod())) {
			List<String> oldMethodNames = new ArrayList<String>(Arrays.asList(methodNames));
			oldMethodNames.add(holder.payment.getOldPaymentMethod().getName());
			ArrayAdapter<String> pmAdapter = new ArrayAdapter<String>(app, tmMode ? R.layout.spinner_item_tm_payment :  R.layout.spinner_item_payment,
					oldMethodNames.toArray(new String[oldMethodNames.size()]));
			holder.typeSpinner.setAdapter(pmAdapter);
			// If the payment was switched away from its old method, that method is selected by
			// type; otherwise the appended last entry is selected.
			if (!holder.payment.getMethod().equals(holder.payment.getOldPaymentMethod())) {
				for (int i = 0, count = simplePaymentMethods.size(); i < count ; i++) {
					if (((PaymentMethod)simplePaymentMethods.get(i)).getType().equals(holder.payment.getPaymentType())) {
						holder.typeSpinner.setSelection(i);
						break;
					}
				}
			} else {
				holder.typeSpinner.setSelection(oldMethodNames.size() - 1);
			}
			pmAdapter.setDropDownViewResource(tmMode ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
		}
		holder.typeSpinner.setOnItemSelectedListener(itemSelectedListener);
		return convertView;
	}

	/**
	 * Copies every method-derived field into the payment and leaves the amounts as they are.
	 */
	public final void copyMethodIntoPayment(PaymentRowHolder holder, PaymentMethod method) {
		holder.payment.setPaymentType(method.getType());
		holder.payment.setCurrencyFactor(method.getCurrencyFactor());
		holder.payment.setReceiptType(method.getReceiptType());
		holder.payment.setMethod(method);
		holder.payment.setMethodName(method.getName());
		holder.payment.setDepletionType(method.getDepletionType());
	}

	public static class PaymentRowHolder {

		public View rowView;
		public ImageButton removeButton;
		public Spinner typeSpinner;
		public EditText priceInput;
		public Payment payment;
    }

	/**
	 * The result reads title, " - ", the settle-order label joined straight to the transaction id,
	 * " - ", then the method name.
	 */
	public final String buildOperationTitle(PaymentMethod paymentMethod) {
		return app.getString(R.string.pattern_operation_payment_method) + " - "
				+ app.getString(R.string.delivery_settlement_settle_order_number) +
				dialog.getOrder().getTransactionId() + " - " + paymentMethod.getName();
	}

	public class InputWatcher implements TextWatcher {

		public final EditText editText;

		public InputWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text is skipped, so clearing the field leaves the last amount in the payment.
			if (editText.getText().length() > 0) {
				PaymentRowHolder holder = (PaymentRowHolder) (((View) editText.getParent()).getTag());
				try {
					// A comma is turned into a dot before parsing. For example "12,5" becomes 12.5
					// and then 12.50 with HALF_UP. The value passes through a double, so the
					// double's binary value is what gets rounded.
					BigDecimal bdValue = new BigDecimal(Double.parseDouble(editText.getText().toString().replace(",", "."))).setScale(2, RoundingMode.HALF_UP);
					// Refunded orders store negative amounts even though the field shows a
					// positive one.
					if (dialog.getOrder().getStatus() == Status.refunded) {
						bdValue = bdValue.negate();
					}
					holder.payment.setSubtotalAmount(bdValue.doubleValue());
					// The change is cleared and the amount set equal to the subtotal before the
					// dialog recalculates its payments.
					holder.payment.setChange(0.0);
					holder.payment.setAmount(bdValue.doubleValue());
					dialog.calculatePayments();
				} catch (NumberFormatException nfe) {
					// A parse failure is only logged, and the payment keeps its previous amounts.
					Log.e(EditPaymentAdapter.class.getSimpleName(), nfe.toString(), nfe);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
