/*
 * Models one payment on an order (amount, subtotal, tip, change, status, the chosen PaymentMethod
 * and the card-terminal transaction data) as a pushable bean stored through the generated
 * PaymentTableWelroRia class. copyPayment builds a refunded counterpart of an existing payment and
 * attaches it to an order. calculatePaymentFraction records what share of an order total this
 * payment covers. getPaymentTerminalInfo and setPaymaxInfo move the twelve terminal fields to and
 * from a PaymentTerminalInfo. isLoyaltyCard, isOnline and isFiscal read the linked method, first
 * refreshing it when its name is null, and write failures from persist and update are logged, not
 * thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.sql.SQLException;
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
import org.welroria.generated.PaymentTableWelroRia;

@WelroRiaTable(tableName = "payments", superClass = "PushableAbstractBean")
public class Payment extends PushableAbstractBean implements WelroRiaInterface,
		OnSendingOrderListener {

	public Order order;
	public double amount;
	public double subtotalAmount;
	public String paymentType;
	public String methodName;
	public LoyaltyCard loyaltyCard;
	public PaymentMethod method;
	public PaymentMethod oldPaymentMethod;
	public String depletionType;
	public PaymentType receiptType;
	public double currencyFactor;
	public User cashier;
	public double change;
	public Status status;
	public String terminalShortId;
	public double tipAmount;
	/**
	 * Starts at 1, meaning the payment covers the whole total, until calculatePaymentFraction
	 * stores a share.
	 */
	public double totalPaymentFraction = 1;
	public boolean deposit;
	public String currency;
	public Date transactionCreatedAt;
	public String transactionCode;
	public String transactionAuthCode;
	public String merchantId;
	public String pan;
	public String transactionStatus;
	public String merchantName;
	public String posId;
	public String authCode;
	public String aid;
	/**
	 * Starts as the text of an empty JSON object rather than null; setPaymaxInfo and copyPayment
	 * may replace it with whatever their source holds, null included.
	 */
	public String extraInfo = "{}";

	public Payment(UUID id) {
		super();
		this.id = id;
	}

	public Payment() {
		super();
	}

	/**
	 * Parses each JSON element with the shared AbstractBean date format, keeping array order; one
	 * element that fails to parse aborts the whole call.
	 */
	public static List<Payment> parseBeanCollection(JSONArray jsonArray)
			throws Exception {
		List<Payment> payments = new LinkedList<>();
		Payment object;
		for (int i = 0; i < jsonArray.length(); i++) {
			object = PaymentTableWelroRia.parseBean(jsonArray.getJSONObject(i),
					AbstractBean.getDateFormat());
			payments.add(object);
		}
		return payments;
	}

	/**
	 * Requires p to have a method and o to have a payments list. The copy's type, currency factor,
	 * receipt type, method name and depletion type come from p's current method, not from the
	 * values stored on p.
	 */
	public static Payment copyPayment(Payment p, Order o, User user,
			POSlibApp app) {
		Payment payment = new Payment();
		payment.setCreatedAt(PBLDateUtils.getDate());
		// A fresh random id and the current date make the copy a separate row from p.
		payment.setId(UUID.randomUUID());
		payment.setPaymentType(p.getMethod().getType());
		payment.setCurrencyFactor(p.getMethod().getCurrencyFactor());
		payment.setReceiptType(p.getMethod().getReceiptType());
		payment.setMethod(p.getMethod());
		payment.setMethodName(p.getMethod().getName());
		payment.setDepletionType(p.getMethod().getDepletionType());
		payment.setOrder(o);
		payment.setCashier(user);
		payment.setTerminalShortId(app.getTerminalShortId());
		payment.setAmount(p.getAmount());
		payment.setSubtotalAmount(p.getSubtotalAmount());
		payment.setChange(0);
		// The copy is always marked refunded, with zero change and tip, while amount and subtotal
		// are copied from p unchanged, sign included.
		payment.setStatus(Status.refunded);
		payment.setTipAmount(0);
		payment.setTotalPaymentFraction(1);
		payment.setDeposit(p.isDeposit());
		payment.setCurrency(p.getCurrency());
		payment.setTotalPaymentFraction(payment.getTotalPaymentFraction());
		payment.setTransactionCreatedAt(p.getTransactionCreatedAt());
		payment.setTransactionCode(p.getTransactionCode());
		payment.setTransactionAuthCode(p.getTransactionAuthCode());
		payment.setMerchantId(p.getMerchantId());
		payment.setPan(p.getPan());
		payment.setTransactionStatus(p.getTransactionStatus());
		payment.setMerchantName(p.getMerchantName());
		payment.setPosId(p.getPosId());
		payment.setAuthCode(p.getAuthCode());
		payment.setAid(p.getAid());
		payment.setExtraInfo(p.getExtraInfo());
		// The copy is added to the order's own payment list here, so callers need not add it
		// themselves.
		o.getPayments().add(payment);
		return payment;
	}

	public double getTotalPaymentFraction() {
		return totalPaymentFraction;
	}

	public void setTotalPaymentFraction(double totalPaymentFraction) {
		this.totalPaymentFraction = totalPaymentFraction;
	}

	/**
	 * Example: a subtotal of 30 and a total of 90 give 30/90 = 0.3333…, which is passed to
	 * PBLUtils.roundDown with 9. A zero total gives 1 instead of dividing by zero, and equal
	 * values give exactly 1 without any division. The result is stored in totalPaymentFraction as
	 * well as returned.
	 */
	public double calculatePaymentFraction(double totalAmount) {
		if (totalAmount == 0) {
			totalPaymentFraction = 1;
		} else if (subtotalAmount != totalAmount) {
			totalPaymentFraction = PBLUtils.roundDown(subtotalAmount
					/ totalAmount, 9);
		} else {
			totalPaymentFraction = 1;
		}
		return totalPaymentFraction;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Date getTransactionCreatedAt() {
		return transactionCreatedAt;
	}

	public void setTransactionCreatedAt(Date transactionCreatedAt) {
		this.transactionCreatedAt = transactionCreatedAt;
	}

	public String getTransactionCode() {
		return transactionCode;
	}

	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}

	public String getTransactionAuthCode() {
		return transactionAuthCode;
	}

	public void setTransactionAuthCode(String transactionAuthCode) {
		this.transactionAuthCode = transactionAuthCode;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getPosId() {
		return posId;
	}

	public void setPosId(String posId) {
		this.posId = posId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public boolean isLoyaltyCard() {
		// A method with a null name is treated as not yet loaded and refreshed before its flags
		// are read; isOnline and isFiscal use the same guard.
		if (method != null && method.getName() == null) {
			method.refresh();
		}
		return (method != null && method.isLoyaltyCard());
	}

	/**
	 * Copies the twelve terminal fields into a new PaymentTerminalInfo; merchantId maps to mid,
	 * currency to currencyCode and transactionCreatedAt to transactionDate.
	 */
	public PaymentTerminalInfo getPaymentTerminalInfo() {
		PaymentTerminalInfo info = new PaymentTerminalInfo();
		info.setTransactionDate(transactionCreatedAt);
		info.setTransactionCode(transactionCode);
		info.setTransactionAuthCode(transactionAuthCode);
		info.setMid(merchantId);
		info.setPan(pan);
		info.setTransactionStatus(transactionStatus);
		info.setCurrencyCode(currency);
		info.setMerchantName(merchantName);
		info.setPosid(posId);
		info.setAuthCode(authCode);
		info.setAid(aid);
		info.setExtraInfo(extraInfo);
		return info;
	}

	public void setPaymaxInfo(PaymentTerminalInfo info) {
		// The inverse of getPaymentTerminalInfo. All twelve fields are overwritten, so a null in
		// info clears the matching field here, including the default extraInfo.
		transactionCreatedAt = info.getTransactionDate();
		transactionCode = info.getTransactionCode();
		transactionAuthCode = info.getTransactionAuthCode();
		merchantId = info.getMid();
		pan = info.getPan();
		transactionStatus = info.getTransactionStatus();
		currency = info.getCurrencyCode();
		merchantName = info.getMerchantName();
		posId = info.getPosid();
		authCode = info.getAuthCode();
		aid = info.getAid();
		extraInfo = info.getExtraInfo();
	}

	public boolean isPaymax() {
		// Only transactionAuthCode is checked, so a payment counts as terminal-backed once
		// setPaymaxInfo or copyPayment has set a non-null auth code.
		return transactionAuthCode != null;
	}

	/**
	 * True for the online, welrilin and blik method types. Without a method it is false.
	 */
	public boolean isOnline() {
		if (method != null && method.getName() == null) {
			method.refresh();
		}
		return (method != null && (method
				.isPaymentMethod(PaymentType.online)
				|| method.isPaymentMethod(PaymentType.welrilin) || method
					.isPaymentMethod(PaymentType.blik)));
	}

	public boolean isDeposit() {
		return deposit;
	}

	public void setDeposit(boolean deposit) {
		this.deposit = deposit;
	}

	public String getTerminalShortId() {
		return terminalShortId;
	}

	public void setTerminalShortId(String terminalShortId) {
		this.terminalShortId = terminalShortId;
	}

	public boolean shouldOpenDrawer() {
		// Unlike the other method checks, this one does no refresh, so a method with a null name
		// answers with whatever flag it currently holds.
		return (method != null && method.isOpenDrawer());
	}

	public PaymentMethod getOldPaymentMethod() {
		return oldPaymentMethod;
	}

	public void setOldPaymentMethod(PaymentMethod oldPaymentMethod) {
		this.oldPaymentMethod = oldPaymentMethod;
	}

	public boolean isFiscal() {
		if (method != null && method.getName() == null) {
			method.refresh();
		}
		// A zero or negative subtotal makes the payment non-fiscal even when its method prints
		// receipts.
		return (method != null && method.isPrintReceipt() && subtotalAmount > 0);
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	public User getCashier() {
		return cashier;
	}

	public void setCashier(User cashier) {
		this.cashier = cashier;
	}

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public Order getOrder() {
		return order;
	}

	@Override
	public UUID getOrderId() {
		// Returns null when no order is linked, so callers must handle a missing id.
		if (order != null) {
			return order.getId();
		}
		return null;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getSubtotalAmount() {
		return subtotalAmount;
	}

	public void setSubtotalAmount(double subtotalAmount) {
		this.subtotalAmount = subtotalAmount;
	}

	public LoyaltyCard getLoyaltyCard() {
		return loyaltyCard;
	}

	public void setLoyaltyCard(LoyaltyCard loyaltyCard) {
		this.loyaltyCard = loyaltyCard;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public PaymentMethod getMethod() {
		return method;
	}

	public void setMethod(PaymentMethod method) {
		this.method = method;
	}

	public PaymentType getReceiptType() {
		return receiptType;
	}

	public void setReceiptType(PaymentType receiptType) {
		this.receiptType = receiptType;
	}

	public String getDepletionType() {
		return depletionType;
	}

	public void setDepletionType(String depletionType) {
		this.depletionType = depletionType;
	}

	public double getCurrencyFactor() {
		return currencyFactor;
	}

	public void setCurrencyFactor(double currencyFactor) {
		this.currencyFactor = currencyFactor;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * The body is empty; the annotation names the columns id, amount, payment_type,
	 * payment_method_name and subtotal_amount for the generated table class.
	 */
	@WelroRiaLazyMethod(values = { "id", "amount", "payment_type",
			"payment_method_name", "subtotal_amount" })
	public void getPaymentsForDeliverySettlement() {
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface)
			throws JSONException {
		return PaymentTableWelroRia.getPushableRow(this, dateInferface);
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface)
			throws JSONException {
		return PaymentTableWelroRia.getJSONObject(this, dateInferface);
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException {
		// No related rows are pushed with a payment; the result is null, not an empty array.
		return null;
	}

	@Override
	public void persist() {
		try {
			// Only SQLException is caught and logged, so persistWithTime and other callers are not
			// told that the write failed.
			PaymentTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(Payment.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date updatedAt) {
		// setDataForPersist runs first so the values it sets from updatedAt are included in the
		// write.
		setDataForPersist(updatedAt);
		this.persist();
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			PaymentTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(Payment.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void refresh() {
		// There is no exception handling here, unlike persist and update, so failures from the
		// generated refresh reach the caller.
		PaymentTableWelroRia.refresh(this);
	}

}
