/*
 * Payment line of an invoice stored in the "invoice_payments" table, with payment form, amount,
 * fraction and an optional account number. Invoice.generateInvoicePayment creates these, sets the
 * invoice back-reference and zeroes both amounts when the invoice is unpaid. Storage and JSON
 * conversion go through the generated InvoicePaymentTableWelroRia helper, and SQL errors are
 * logged only.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.PaymentType;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.InvoicePaymentTableWelroRia;

@WelroRiaTable(tableName = "invoice_payments", superClass = "PushableAbstractBean")
public class InvoicePayment extends PushableAbstractBean implements WelroRiaInterface {
	public Invoice invoice;
	public PaymentType paymentForm;
	public double pricePaid;
	/**
	 * Holds either a payment's total fraction or, for the remaining entry, 1.0 minus the summed
	 * fractions; 0 on unpaid invoices.
	 */
	public double totalPricePaid;
	/**
	 * Set by Invoice only for transfer payments; otherwise stays null.
	 */
	public String accountNumber;


    public String getAccountNumber() {
		return accountNumber;
	}
    
	public Invoice getInvoice() {
		return invoice;
	}

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateFormat) throws JSONException {
        return InvoicePaymentTableWelroRia.getJSONObject(this, dateFormat);
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Null: a payment pushes no nested relations.
        return null;
    }

	public PaymentType getPaymentForm() {
		return paymentForm;
	}

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Double getPricePaid() {
        return pricePaid;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateFormat) throws JSONException {
        return InvoicePaymentTableWelroRia.getPushableRow(this, dateFormat);
    }

    public Double getTotalPricePaid() {
        return totalPricePaid;
    }

    @Override
    public void persist() {
        try {
            // SQLException is logged and swallowed.
            InvoicePaymentTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(InvoicePayment.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        InvoicePaymentTableWelroRia.refresh(this);
    }

    public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

    public void setInvoice(Invoice invoice) {
		this.invoice = invoice;
	}

    public void setPaymentForm(PaymentType paymentForm) {
		this.paymentForm = paymentForm;
	}

    public void setPricePaid(double pricePaid) {
        this.pricePaid = pricePaid;
    }

    public void setTotalPricePaid(double totalPricePaid) {
        this.totalPricePaid = totalPricePaid;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            InvoicePaymentTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(InvoicePayment.class.getSimpleName(), e.toString(), e);
        }
    }

}
