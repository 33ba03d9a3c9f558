/*
 * Persistent bean for one line of a cash report in the cash_report_entries table: an amount of one
 * EntriesType, such as a cash entry, a payment method, a refund, a tip or a refundable-deposit
 * line, linked to its CashReport and cashier. generateRowNumber gives an entry a running row
 * number and a printable number built from the location's cash-in or cash-out prefix plus the
 * current month and year, depending on the sign of the value. Storage and JSON conversion go
 * through the generated CashReportEntriesTableWelroRia helper. Entries have no nested relations of
 * their own; the parent CashReport nests them in its pushable relations.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CashReportEntriesTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "cash_report_entries")
public class CashReportEntries extends PushableAbstractBean implements CheckBeanInterface, WelroRiaInterface {

	/**
	 * An en dash (U+2013) with a space on each side. getNameForPrint replaces the same
	 * three-character sequence with a plain hyphen.
	 */
	public static final String SEPARATOR_REFUNDABLE_DEPOSIT = " \u2013 ";

    public CashReport cashReport;
	public String terminalId = null;
	public double value;
    public String cashierName;
    public EntriesType type;
	public String name;
	public int paymentCount;
    /**
     * Stays null until setReceiptType is called.
     */
    public PaymentType receiptType = null;
	public boolean deposit;
    public String number;
	/**
	 * Null until generateRowNumber or setRowNumber assigns it.
	 */
	public Integer rowNumber;
    public User cashier;
	public User deletedBy;

	public static enum EntriesType {
		entry,
		initial_state,
		payment_method,
		refund_method,
		refund_value,
		deposit_method,
		tip_method,
		discount_type,
		driver,
		refunded_refundable_deposit,
		paid_refundable_deposit,
		paid_refundable_deposits_payment,
		refunded_refundable_deposits_payment,
		printout;

		public static EntriesType[] getAllEntriesTypes() {
			// Lists all fourteen constants in declaration order in a new array on each call.
			return new EntriesType[] { entry, initial_state, payment_method, refund_method, refund_value, deposit_method,
					tip_method, discount_type, driver, refunded_refundable_deposit, paid_refundable_deposit,
					paid_refundable_deposits_payment, refunded_refundable_deposits_payment, printout };
		}
	}

    /**
     * A new entry gets a fresh random UUID.
     */
    public CashReportEntries() {
        super();
        this.id = UUID.randomUUID();
    }

	public CashReportEntries(UUID id) {
		super();
		this.id = id;
	}

	/**
	 * The value must be set before this call, since its sign picks the counter and prefix. A value
	 * above 0 uses the cash-in counter and prefix; zero or a negative value uses the cash-out
	 * ones. For example, prefix IN, row 12 and month 03 give IN/12/03/ followed by the four-digit
	 * year.
	 */
	public void generateRowNumber(Location location) {
		// Month and year both come from this single Calendar instant, so they always belong to the
		// same moment. Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
		Calendar cal = Calendar.getInstance();
		if (this.value > 0) {
			this.rowNumber = PBLDbUtils.getCashEntryRowNo(true);
			this.number =
					location.getCashInPrefix() + "/" + rowNumber + "/" + new SimpleDateFormat("MM", Locale.ENGLISH).format(cal.getTime()) + "/"
					+ new SimpleDateFormat("yyyy", Locale.ENGLISH).format(cal.getTime());
		} else {
			this.rowNumber = PBLDbUtils.getCashEntryRowNo(false);
			this.number =
					location.getCashOutPrefix() + "/" + rowNumber + "/" + new SimpleDateFormat("MM", Locale.ENGLISH).format(cal.getTime()) + "/"
					+ new SimpleDateFormat("yyyy", Locale.ENGLISH).format(cal.getTime());
		}
	}

	/**
	 * The body is empty; only the WelroRiaLazyMethod annotation and its column list matter here.
	 */
	@WelroRiaLazyMethod(values = { "id", "updated_at", "sync_order_column", "is_synced", "active", "number", "row_number" })
	public void getOldBean() {
		// lazy
	}

	public CashReport getCashReport() {
		return cashReport;
	}

	public User getCashier() {
		return cashier;
	}

    public String getCashierName() {
        return cashierName;
    }

	public User getDeletedBy() {
		return deletedBy;
	}

	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return CashReportEntriesTableWelroRia.getJSONObject(this, dateInferface);
	}

	/**
     * @return the name
     */
    public String getName() {
        return name;
	}
	
	/**
	 * A null name is returned unchanged. Only the two refundable-deposits payment types are
	 * rewritten: a name such as A – B prints as A - B, and every other type keeps its en dash.
	 */
	public String getNameForPrint() {
		String name = this.name;
		if (name != null) {
			if (EntriesType.paid_refundable_deposits_payment == type
					|| EntriesType.refunded_refundable_deposits_payment == type) {
				name = name.replace(" \u2013 ", " - ");
			}
		}
		return name;
	}

	public String getNumber() {
		return this.number;
	}

    /**
     * Always null, because an entry is not tied to an order.
     */
    public Order getOrder() {
        return null;
    }

	@Override
	public AbstractBean getOldAbstractBean(String id) {
		// Returns the first row fetched with the given string, or null when there is none.
		List<CashReportEntries> cashReportEntries = CashReportEntriesTableWelroRia.getOldBean(id, null, 1, 0);
		return cashReportEntries.isEmpty() ? null : cashReportEntries.get(0);
	}

	/**
	 * @return the paymentCount
	 */
	public int getPaymentCount() {
		return paymentCount;
	}

	/**
	 * Returns null rather than an empty array, because an entry has no nested relations.
	 */
	public JSONArray getPushableRelations() throws JSONException {
		return null;
	}

	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return CashReportEntriesTableWelroRia.getPushableRow(this, dateInferface);
    }

	public PaymentType getReceiptType() {
        return receiptType;
    }

	public Integer getRowNumber() {
		return rowNumber;
	}

	/**
     * @return the terminalId
     */
    public String getTerminalId() {
        return terminalId;
	}

	/**
     * @return the type
     */
    public EntriesType getType() {
        return type;
    }

    /**
     * @return the value
     */
    public double getValue() {
        return value;
    }

    /**
     * @return the deposit
     */
    public boolean isDeposit() {
        return deposit;
    }

	/**
	 * SQL errors are logged and not rethrown.
	 */
	public void persist() {
		try {
			CashReportEntriesTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(CashReportEntries.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Unlike CashReport.persistWithTime, this does no transaction and does not re-read the stored
	 * row. It only stamps the data with the date and writes.
	 */
	public void persistWithTime(Date date) {
		this.setDataForPersist(date);
		persist();
    }

	/**
	 * Reloads only this entry's own fields; the linked report is not refreshed.
	 */
	public void refresh() {
		CashReportEntriesTableWelroRia.refresh(this);
	}

	public void setCashReport(CashReport cashReport) {
		this.cashReport = cashReport;
	}

    public void setCashier(User cashier) {
		this.cashier = cashier;
	}

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
	}

	public void setDeletedBy(User deletedBy) {
		this.deletedBy = deletedBy;
	}

    /**
     * @param deposit the deposit to set
     */
    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @param paymentCount the paymentCount to set
	 */
	public void setPaymentCount(int paymentCount) {
		this.paymentCount = paymentCount;
	}

	public void setReceiptType(PaymentType receiptType) {
        this.receiptType = receiptType;
    }

	public void setRowNumber(Integer rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
     * @param tablet the terminalId to set
     */
    public void setTerminalId(String tablet) {
        this.terminalId = tablet;
	}

	/**
     * @param type the type to set
     */
    public void setType(EntriesType type) {
        this.type = type;
    }

    /**
     * @param value the value to set
     */
    public void setValue(double value) {
        this.value = value;
	}

    /**
     * SQL errors from the update are logged and swallowed.
     */
    public void update(WelroRiaUpdateBuilder updateQuery) {
		try {
			CashReportEntriesTableWelroRia.update(updateQuery, this);
		} catch (SQLException e) {
			Log.e(CashReportEntries.class.getSimpleName(), e.toString(), e);
		}
	}

}
