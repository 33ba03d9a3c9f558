/*
 * Fullscreen dialog that summarises active, non-history orders from the local SQLite database,
 * optionally limited to one cashier. onCreate reads the cashier from the arguments. onCreateView
 * binds the views and then runs two queries on the calling thread. The first fills the open-order
 * count and gross sum. The second fills the paid-order count, one row per payment method and the
 * overall payment total. Query errors are only logged, which leaves those labels as the layout
 * defines them.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.velterix.galmelor.R;
import org.welroria.WelroRiaDatabaseHelper;

public class CalculateActiveOrdersDialog extends BistroDialogFragment implements Constants {

	@BindView(R.id.open_orders_count)
	TextView openOrdersCountTextView;
	@BindView(R.id.open_orders_sum)
	TextView openOrdersSumTextView;
	@BindView(R.id.paid_orders_count)
	TextView paidOrdersCountTextView;
	@BindView(R.id.paid_orders_sum)
	TextView paidOrdersSumTextView;
	@BindView(R.id.payment_method_table_layout)
	TableLayout paymentMethodTableLayout;
	/**
	 * When null, the summaries cover every cashier.
	 */
	public User cashier;
	
	/*** Methods ***/
	public final void addPaymentMethodRow(String paymentMethod, double paymentMethodSum) {
		TextView paymentMethodTextView = new TextView(getBistroActivity());
		paymentMethodTextView.setText(Html.fromHtml(paymentMethod + ": <b>" + PBLStringUtils.getMoneyString(paymentMethodSum, getApp()) + "</b>"));
		paymentMethodTextView.setTextColor(ContextCompat.getColor(getApp(), R.color.gray));
		paymentMethodTextView.setPadding(0, 3, 0, 3);
		paymentMethodTableLayout.addView(paymentMethodTextView);
	}
	public final void updateOpenOrdersSummary() {
		// This is an aggregate without GROUP BY, so SQLite returns a single row even when no order
		// matches.
		String [] projection = { "count(id) AS OPEN_ORDERS_COUNT", "sum(gross_price_total) AS OPEN_ORDERS_SUM" };
		
		StringBuilder selection = new StringBuilder();
		selection.append("active")
		.append("=1 AND ")
		.append("is_history")
		.append("=0 AND ")
		.append("status")
		.append("='")
		.append(Status.open)
		.append("'");
		// The cashier id is inserted as a quoted string literal in the WHERE clause.
		if (cashier != null) {
			selection.append(" AND ")
			.append("cashier_id")
			.append("='")
			.append(cashier.getId().toString())
			.append("'");
		}
		
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("orders");
			builder.appendWhere(selection.toString());
			
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), projection, null, null, null, null, null, null);
			
			// The loop runs once for the single aggregate row.
			while(cursor.moveToNext()) {
				openOrdersCountTextView.setText(String.valueOf(cursor.getInt(0)));
				openOrdersSumTextView.setText(PBLStringUtils.getMoneyString(cursor.getDouble(1), getApp()));
			}
		} catch (Exception e) {
			Log.e(CalculateActiveOrdersDialog.class.getSimpleName(), e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	public final void updatePaidOrdersSummary() {
		// Grouping by payments.id makes each row a single payment. Its sum is just that payment's
		// subtotal, tagged with its order id and method name.
		String [] projection = { "orders.id", "payments.payment_method_name", "sum(payments.subtotal_amount) AS PAYMENT_SUM" };
		
		StringBuilder selection = new StringBuilder();
		selection.append("orders").append(".").append("active")
		.append("=1 AND ")
		.append("orders").append(".").append("is_history")
		.append("=0 AND ")
		.append("orders").append(".").append("status")
		.append("='")
		.append(Status.paid)
		.append("'");
		if (cashier != null) {
			selection.append(" AND ")
			.append("orders").append(".").append("cashier_id")
			.append("='")
			.append(cashier.getId().toString())
			.append("'");
		}
		
		// The inner join yields one row per payment, so paid orders without any payment are not
		// counted.
		StringBuilder tables = new StringBuilder();
		tables.append("orders")
		.append(" INNER JOIN ")
		.append("payments")
		.append(" ON ")
		.append("payments").append(".").append("order_id")
		.append(" = ")
		.append("orders").append(".").append("id");
		
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(tables.toString());
			builder.appendWhere(selection.toString());
			
			cursor = builder.query(WelroRiaDatabaseHelper.getDB(), projection, null, null, "payments.id", null, null);
			
			// A set counts each order once even if it has several payments. For example, order A
			// paid 10 in cash and 5 by card gives two rows, a count of 1, cash 10, card 5 and a
			// total of 15.
			Set<String> orderIds = new HashSet<>();
			Map<String, Double> paymentMethods = new HashMap<>();
			while(cursor.moveToNext()) {
				orderIds.add(cursor.getString(0));
				
				String paymentMethod = cursor.getString(1);
				// The first row of a method starts its total; later rows of that method add to it.
				Double paymentMethodSum = paymentMethods.get(paymentMethod);
				if (paymentMethodSum != null) {
					paymentMethods.put(paymentMethod, paymentMethodSum + cursor.getDouble(2));
				} else {
					paymentMethods.put(paymentMethod, cursor.getDouble(2));
				}
			}
			
			double paymentSum = 0;
			// Rows are added in HashMap iteration order, which is unspecified. Rows are only
			// appended, never cleared, so each call adds a fresh set.
			for (Map.Entry<String, Double> entry : paymentMethods.entrySet()) {
				String paymentMethod = entry.getKey();
				Double paymentMethodSum = entry.getValue();
				paymentSum += paymentMethodSum;
				addPaymentMethodRow(paymentMethod, paymentMethodSum);
			}
			
			paidOrdersCountTextView.setText(String.valueOf(orderIds.size()));
			paidOrdersSumTextView.setText(PBLStringUtils.getMoneyString(paymentSum, getApp()));
		} catch (Exception e) {
			Log.e(CalculateActiveOrdersDialog.class.getSimpleName(), e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/*** ClickListeners ***/
	@Optional
	@OnClick(R.id.close_button)
	public void closeButton() {
		dismiss();
	}

	/*** Lifycycle ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
		
		// Arguments must be set, and the key "cashier_id" must hold a serialized User or null.
		cashier = (User) getArguments().getSerializable("cashier_id");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to run before the dialog content is set, so it comes before the view
		// is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		
		View v = null;
		if(getBistroActivity().isTm()) {
			v = inflater.inflate(R.layout.dialog_calc_active_orders_tm, container, false);
		} else {
			v = inflater.inflate(R.layout.dialog_calc_active_orders, container, false);
		}
		ButterKnife.bind(this, v);
		
		// Both queries run after binding, because they write into the bound views.
		updateOpenOrdersSummary();
		updatePaidOrdersSummary();
		
		return v;
	}

}
