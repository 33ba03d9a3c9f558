/*
 * Invoice record stored in the "invoices" table, holding seller and client details, totals, dates
 * and three child relations: positions, payments and one InvoiceOrder. Reading, writing,
 * refreshing and JSON conversion go through the generated InvoiceTableWelroRia helper, and SQL
 * errors are logged instead of thrown. The generateInvoicePayment overloads rebuild the
 * InvoicePayment list from an Order's payments. prepareForNumberReservation and prepareForPersist
 * flip the reservation flag and cut or restore each position's links before persisting it.
 * getPushableRelations nests the order link, positions and payments into the push payload, leaving
 * out the order link while the invoice is a reservation.
 */
package com.galmelor.poslib.db.beans;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderDependencyInterface;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.InvoiceOrderTableWelroRia;
import org.welroria.generated.InvoicePaymentTableWelroRia;
import org.welroria.generated.InvoicePositionTableWelroRia;
import org.welroria.generated.InvoiceTableWelroRia;

/**
 * Table name "invoices" is the one used in the invoice_id child lookups of refresh.
 */
@WelroRiaTable(tableName = "invoices", superClass = "PushableAbstractBean")
public class Invoice extends PushableAbstractBean implements WelroRiaInterface, CheckBeanOrderDependencyInterface, CheckBeanInterface {

    /**
     * Invoice kinds; allValues returns a new array with the same five constants in declaration
     * order on every call, so a caller may change its copy freely.
     */
    public enum Type {
        invoice, proforma, corrective, advance, final_invoice;
        public static Type[] allValues() {
            return new Type[] { Type.invoice, Type.proforma, Type.corrective, Type.advance, Type.final_invoice };
        }
    }

    public String note;
    public String deleteComment;
    public String number;
    public String clientName;
    public String clientStreet;
    public String clientPostCode;
    public String clientCity;
    public String clientNip;

    public String sellerName;
    public String sellerStreet;
    public String sellerPostCode;
    public String sellerCity;
    public String sellerNip;
    public String accountNumber;
    public String sellerPhone;

    /**
     * Both lists are created only by the no-argument constructor; after Invoice(UUID) they stay
     * null until set or loaded by refresh, and generateInvoicePayment and getPushableRelations
     * iterate them directly.
     */
    public List<InvoicePosition> invoicePositions;
    public List<InvoicePayment> invoicePayments;

    public InvoiceOrder invoiceOrder;

    public double priceTotal;
    public double pricePaid;

    public Date preparedAt;
    public Date soldAt;
    public Date paidAt;
    public Date paidToAt;
    /**
     * Defaults to "PLN" unless a setter or parsed data replaces it.
     */
    public String currency = "PLN";

    public User user;
    public Client client;

    public Type type;
    public boolean paid;
    public boolean assured;
    public boolean gastronomicService;
    /**
     * Boxed so it can hold null; isReservation reads null as false.
     */
    public Boolean reservation = false;
    
	public UUID advancesGroup;
	public Date receiveAdvanceAt;
	/**
	 * Nullable; one setter overload takes a Double and so can store null, the other takes a
	 * primitive double.
	 */
	public Double priceTotalWithAdvances;
    public String clientEmail;

    public Invoice() {
        this.invoicePositions = new ArrayList<>();
        this.invoicePayments = new ArrayList<>();
    }

    public Invoice(UUID id) {
        this.id = id;
    }

    /**
     * Parses each array element with the shared date format and keeps input order; an empty array
     * gives an empty list, and a non-object element makes getJSONObject throw.
     */
    public static List<Invoice> parseBeanCollection(JSONArray jsonArray) throws Exception {
        List<Invoice> invoices = new LinkedList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);

            invoices.add(InvoiceTableWelroRia.parseBean(object, getDateFormat()));
        }

        return invoices;
    }

    /**
     * Appends new active payments built from the order's payments; it keeps the existing ones in
     * the list, but first marks each inactive and persists it with the current date.
     */
    public void generateInvoicePayment(Order order) {

        for (InvoicePayment payment : invoicePayments) {
            payment.setActive(false);
            payment.persistWithTime(PBLDateUtils.getDate());
        }

        // Each new payment takes its created and updated time from the source payment, not from
        // the current date.
        for (Payment payment : order.getPayments()) {

            InvoicePayment invoicePayment = new InvoicePayment();

            invoicePayment.setId(UUID.randomUUID());
        	invoicePayment.setCreatedAt(payment.createdAt);
        	invoicePayment.setUpdatedAt(payment.createdAt);
            invoicePayment.setPricePaid(payment.getSubtotalAmount());
            invoicePayment.setTotalPricePaid(payment.getTotalPaymentFraction());

            invoicePayment.setInvoice(this);
            invoicePayment.setActive(true);

            // A receipt type of none is stored as other; any other type is copied unchanged.
            if (payment.getReceiptType() == PaymentType.none) {
                invoicePayment.setPaymentForm(PaymentType.other);
            } else {
                invoicePayment.setPaymentForm(payment.getReceiptType());
            }
            
            // Only transfer payments carry the invoice's account number; the others keep it null.
            if (payment.getReceiptType() == PaymentType.transfer) {
                invoicePayment.setAccountNumber(Invoice.this.getAccountNumber());
            }

            invoicePayments.add(invoicePayment);
        }

        // On an unpaid invoice every entry is zeroed in memory, including the inactive ones, which
        // were already persisted with their old amounts.
        if (!this.isPaid()) {
            for (InvoicePayment payment : this.getInvoicePayments()) {
            	payment.setPricePaid(0);
            	payment.setTotalPricePaid(0);
            }
        }
    }
    
    /**
     * Replaces the payment list with one entry per given payment plus a final remaining entry,
     * then stores the paid flag. The local priceTotal below shadows the field, which is neither
     * read nor changed here.
     */
    public void generateInvoicePayment(Order order, Collection<Payment> payments, Date createdAt, PaymentType paymentType, double pricePaid, boolean paid) {

    	// invoice's total price
    	double priceTotal = order.getGrossPriceTotal(); 
    	
    	// payments fraction sum
    	double fractionSum = 0.0; // 0%
    	
    	// Sums the fraction each payment reports against the order's gross total; an empty
    	// collection leaves the sum at 0.0.
    	for (Payment payment : payments) {
    		double fraction = payment.calculatePaymentFraction(priceTotal);
    		fractionSum += fraction;
    	}
    	
        // resolve remaining part as complement to 100%
        double totalPricePaid = 1.0 - fractionSum;
        
        // invoice payments
        invoicePayments.clear();
        
        // Unlike the one-argument overload, the old entries were dropped by clear() without being
        // deactivated or persisted, and every new entry uses the supplied createdAt.
        for (Payment payment : payments) {

            InvoicePayment invoicePayment = new InvoicePayment();

            invoicePayment.setId(UUID.randomUUID());
        	invoicePayment.setCreatedAt(createdAt);
        	invoicePayment.setUpdatedAt(createdAt);
            invoicePayment.setPricePaid(payment.getSubtotalAmount());
            invoicePayment.setTotalPricePaid(payment.getTotalPaymentFraction());

            invoicePayment.setInvoice(this);
            invoicePayment.setActive(true);

            if (payment.getReceiptType() == PaymentType.none) {
                invoicePayment.setPaymentForm(PaymentType.other);
            } else {
                invoicePayment.setPaymentForm(payment.getReceiptType());
            }
            
            if (payment.getReceiptType() == PaymentType.transfer) {
                invoicePayment.setAccountNumber(Invoice.this.getAccountNumber());
            }

            invoicePayments.add(invoicePayment);
        }

    	// Remaining entry: its fraction is 1.0 minus the sum, so fractions of 0.3 and 0.2 give
    	// 0.5, and no payments give 1.0. Nothing clamps it, so a sum above 1.0 gives a negative
    	// value.
    	InvoicePayment remainingPayment = new InvoicePayment();

        remainingPayment.setId(UUID.randomUUID());
        remainingPayment.setCreatedAt(createdAt);
        remainingPayment.setUpdatedAt(createdAt);
        remainingPayment.setPricePaid(pricePaid);
        remainingPayment.setTotalPricePaid(totalPricePaid);

        remainingPayment.setInvoice(this);
        remainingPayment.setActive(true);

        // resolve remaining payment type
        if (paymentType == PaymentType.none) {
            // As with the individual payments, a type of none is stored as other.
            remainingPayment.setPaymentForm(PaymentType.other);
        } else {
            remainingPayment.setPaymentForm(paymentType);
        }

        if (paymentType == PaymentType.transfer) {
            remainingPayment.setAccountNumber(Invoice.this.getAccountNumber());
        }

        // add last remaining payment
        setPaid(paid);
        // The remaining entry is always last in the list, after the per-payment entries.
        invoicePayments.add(remainingPayment);

        // The paid argument decides here, not the previous field value; unpaid zeroes both amounts
        // on every entry, the remaining one included.
        if (!paid) {
            for (InvoicePayment payment : this.getInvoicePayments()) {
                payment.setPricePaid(0);
                payment.setTotalPricePaid(0);
            }
        }
	}

    public String getAccountNumber() {
        return accountNumber;
    }

    public UUID getAdvancesGroup() {
        return advancesGroup;
    }

    public Client getClient() {
        return client;
    }

    public String getClientCity() {
        return clientCity;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientNip() {
        return clientNip;
    }

    public String getClientPostCode() {
        return clientPostCode;
    }

    public String getClientStreet() {
        return clientStreet;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeleteComment() {
        return deleteComment;
    }
    
    public InvoiceOrder getInvoiceOrder() {
        return invoiceOrder;
    }

    public List<InvoicePayment> getInvoicePayments() {
        return invoicePayments;
    }

    public Collection<InvoicePosition> getInvoicePositions() {
        return invoicePositions;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateFormat) throws JSONException {
        return InvoiceTableWelroRia.getJSONObject(this, dateFormat);
    }

    public String getNote() {
        return note;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns the first bean of the helper's list, or null when the list is empty.
     */
    @Override
    public AbstractBean getOldAbstractBean(String tableName) {
        List<Invoice> result = InvoiceTableWelroRia.getOldBean(tableName, null, 1, 0);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Goes through the order link; null when no InvoiceOrder is attached.
     */
    @Override
    public Order getOrder() {
    	if (invoiceOrder != null)
    		return invoiceOrder.getOrder();
    	else
    		return null;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public Date getPaidToAt() {
        return paidToAt;
    }

    public Date getPreparedAt() {
        return preparedAt;
    }

    public double getPricePaid() {
        return pricePaid;
    }

    public double getPriceTotal() {
        return priceTotal;
    }
    
    public Double getPriceTotalWithAdvances() {
		return priceTotalWithAdvances;
	}

    /**
     * Builds the nested relations in a fixed order: order link, positions, payments. An empty
     * position or payment list adds no element.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        JSONArray relationsArray = new JSONArray();

        Collection<InvoicePosition> invoicePositions = this.getInvoicePositions();

        // The order link is pushed only for a non-reservation invoice that has one.
        if(!isReservation() && this.invoiceOrder != null){
            List<InvoiceOrder> invoiceOrders = new ArrayList<>();
            invoiceOrders.add(this.invoiceOrder);

            // As a side effect, the link's email flag is overwritten from clientEmail;
            // TextUtils.isEmpty treats both null and "" as empty, so either gives false.
            if(!TextUtils.isEmpty(clientEmail)){
                this.invoiceOrder.setEmail(true);
            }else{
                this.invoiceOrder.setEmail(false);
            }
            relationsArray.put(collectionToNestedJson("invoice_orders", invoiceOrders));
        }

        if(invoicePositions.size() > 0){
            relationsArray.put(collectionToNestedJson("invoice_positions", invoicePositions));
        }

        if(this.invoicePayments.size() > 0){
            relationsArray.put(collectionToNestedJson("invoice_payments", invoicePayments));
        }

        return relationsArray;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateFormat) throws JSONException {
        return InvoiceTableWelroRia.getPushableRow(this, dateFormat);
    }

    public Date getReceiveAdvanceAt() {
        return receiveAdvanceAt;
    }

    public String getSellerCity() {
        return sellerCity;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerNip() {
        return sellerNip;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public String getSellerPostCode() {
        return sellerPostCode;
    }

    public String getSellerStreet() {
        return sellerStreet;
    }

    public Date getSoldAt() {
        return soldAt;
    }

    public Type getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public boolean isAssured() {
        return assured;
    }

    public boolean isGastronomicService() {
        return gastronomicService;
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * Null-safe read of the boxed flag.
     */
    public boolean isReservation() {
        return reservation == null ? false : reservation;
    }

    /**
     * SQLException is logged and swallowed, so the caller cannot tell that the write failed.
     */
    @Override
    public void persist() {
        try {
            InvoiceTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Invoice.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        // setDataForPersist runs first so that whatever it sets from the date is part of the
        // stored row.
        setDataForPersist(date);
        persist();
    }

    /**
     * Marks the invoice as a reservation, then clears each position's order, order item and
     * invoice order links and persists the position. The invoice row itself is not persisted here.
     */
    public void prepareForNumberReservation() {
        setReservation(true);

        // detach and persist invoice positions
        for (InvoicePosition invoicePosition : getInvoicePositions()) {
            invoicePosition.setOrder(null);
            invoicePosition.setOrderItem(null);
            invoicePosition.setInvoiceOrder(null);
            invoicePosition.persist();
        }
    }

    /**
     * Reverse of prepareForNumberReservation: each position gets the given order, its temporary
     * order item and this invoice's current InvoiceOrder, so set invoiceOrder before calling this.
     * The invoice row itself is not persisted.
     */
    public void prepareForPersist(Order order) {
        setReservation(false);

        // attach and persist invoice positions
        for (InvoicePosition invoicePosition : getInvoicePositions()) {

            invoicePosition.setOrder(order);
            invoicePosition.setOrderItem(invoicePosition.getTempOrderItem());
            invoicePosition.setInvoiceOrder(this.getInvoiceOrder());

            invoicePosition.persist();
        }
    }

    @Override
    public void refresh() {
        // Reloads this row first, then replaces the order link and both child lists with what is
        // stored for this id, dropping any unsaved in-memory children.
        InvoiceTableWelroRia.refresh(this);

        invoiceOrder = InvoiceOrderTableWelroRia.getFirst("invoice_id='" + getId() + "'", null);
        invoicePositions = InvoicePositionTableWelroRia.get("invoice_id='" + getId() + "'", null);
        invoicePayments = InvoicePaymentTableWelroRia.get("invoice_id='" + getId() + "'", null);
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAdvancesGroup(UUID advancesGroup) {
        this.advancesGroup = advancesGroup;
    }

    public void setAssured(boolean assured) {
        this.assured = assured;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setClientCity(String clientCity) {
        this.clientCity = clientCity;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientNip(String clientNip) {
        // A null NIP is stored as an empty string; the seller NIP setter keeps null.
        this.clientNip = clientNip != null ? clientNip : "";
    }

    public void setClientPostCode(String clientPostCode) {
        // A null post code is stored as an empty string, as with the client NIP.
        this.clientPostCode = clientPostCode != null ? clientPostCode : "";
    }

    public void setClientStreet(String clientStreet) {
        this.clientStreet = clientStreet;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeleteComment(String deleteComment) {
        this.deleteComment = deleteComment;
    }

    public void setGastronomicService(boolean gastronomicService) {
        this.gastronomicService = gastronomicService;
    }

    public void setInvoiceOrder(InvoiceOrder invoiceOrder) {
        this.invoiceOrder = invoiceOrder;
    }

    public void setInvoicePositions(List<InvoicePosition> invoicePositions) {
        this.invoicePositions = invoicePositions;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    public void setPaidToAt(Date paidToAt) {
        this.paidToAt = paidToAt;
    }

    public void setPreparedAt(Date preparedAt) {
        this.preparedAt = preparedAt;
    }

    public void setPricePaid(double pricePaid) {
        this.pricePaid = pricePaid;
    }

    public void setPriceTotal(double priceTotal) {
        this.priceTotal = priceTotal;
    }

    public void setPriceTotalWithAdvances(Double priceTotalWithAdvances) {
		this.priceTotalWithAdvances = priceTotalWithAdvances;
	}

    public void setPriceTotalWithAdvances(double priceTotalWithAdvances) {
		this.priceTotalWithAdvances = priceTotalWithAdvances;
	}

	public void setReceiveAdvanceAt(Date receiveAdvanceAt) {
        this.receiveAdvanceAt = receiveAdvanceAt;
    }

    public void setReservation(Boolean reservation) {
        this.reservation = reservation;
    }

    public void setSellerCity(String sellerCity) {
        this.sellerCity = sellerCity;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setSellerNip(String sellerNip) {
        this.sellerNip = sellerNip;
    }

    public void setSellerPhone(String sellerPhone) {
        this.sellerPhone = sellerPhone;
    }

    public void setSellerPostCode(String sellerPostCode) {
        this.sellerPostCode = sellerPostCode;
    }

    public void setSellerStreet(String sellerStreet) {
        this.sellerStreet = sellerStreet;
    }

    public void setSoldAt(Date soldAt) {
        this.soldAt = soldAt;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The body is empty; only the WelroRiaLazyMethod annotation and its column list are attached
     * here.
     */
    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active"})
    public void getOldBean() {
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // As in persist, an SQLException is only logged.
            InvoiceTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Invoice.class.getSimpleName(), e.toString(), e);
        }
    }

}
