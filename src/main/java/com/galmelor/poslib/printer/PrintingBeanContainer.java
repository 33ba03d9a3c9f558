/*
 * Collects the objects one print job needs from an Intent. Each extra holds a string id, and the
 * constructor swaps every id for the object POSlibApp.getPassableBean returns for it. The results
 * go into final fields that the getters expose. An absent extra or bundle leaves its field null,
 * so a job fills only the fields it uses. kitchenNotifiedItems and newFlag are the only fields
 * that change after construction, through their setters.
 */
package com.galmelor.poslib.printer;

import android.content.Intent;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.List;
import java.util.Set;

public class PrintingBeanContainer implements Constants {
	
	public final POSlibApp app;

	public final CashReport       report;
	public final Order            order;
	public final Invoice          invoice;
	public final User             cashier;
	public final User             cancelledBy;
	public final Set<OrderItem>   alreadyRefunded;
	public final Transaction      transaction;
	public final Payment          payment;
	public final InvoiceSettings  settings;
	public final Cart             cart;
	public final LoyaltyCard      card;
	public final List<OrderItem>  paidWithPoints;
	public final TerminalSettlementReport terminalSettlementReport;
	public final List<String>     lines;
	public final List<AbstractCommand> commands;
	public final PaymentTerminalInfo terminalInfo;

	/**
	 * Not read from the intent; stays null until setKitchenNotifiedItems is called.
	 */
	public List<OrderItem> kitchenNotifiedItems = null;
	
	public boolean newFlag = false;

	public PrintingBeanContainer(POSlibApp app, Intent intent) {
		super();
		// Assigned before any readBean call, since readBean looks beans up through app.
		this.app = app;

		// Each cast is checked against the bean found, so a bean of another class under one of
		// these ids makes the constructor throw ClassCastException. The raw List and Set casts
		// check only the collection type, not its elements.
		report = (CashReport)     readBean(intent, "bundle_print_service_report_id");
		order = (Order)           readBean(intent, "bundle_print_service_order_id");
		invoice = (Invoice)       readBean(intent, "bundle_print_service_invoice_id");
		cashier = (User)          readBean(intent, "bundle_print_service_cashier_id");
		cancelledBy = (User)      readBean(intent, "bundle_order_cancelled_by");
		alreadyRefunded = (Set)   readBean(intent, "bundle_order_items_already_refunded");
		transaction = (Transaction) readBean(intent, "bundle_transaction_id");
		payment = (Payment)       readBean(intent, "bundle_payment_id");
		settings = (InvoiceSettings) readBean(intent, "bundle_invoice_settings_id");
		cart = (Cart)             readBean(intent, "bundle_cart_id");
		card = (LoyaltyCard)      readBean(intent, "bundle_print_service_loyalty_card_id");
		paidWithPoints = (List) readBean(intent, "bundle_print_service_paid_with_points");
		terminalSettlementReport = (TerminalSettlementReport) readBean(intent, "bundle_print_service_terminal_settlement_id");
		lines = (List) readBean(intent, "bundle_print_service_lines");
		commands = (List) readBean(intent, "bundle_print_commands");
		terminalInfo = (PaymentTerminalInfo) readBean(intent, "bundle_payment_terminal_info");
	}

	/**
	 * Final, so a subclass cannot change the lookup the constructor runs before the subclass's own
	 * fields are set. A null intent, no extras or no string under the key all give null; otherwise
	 * the result is whatever getPassableBean returns for the id.
	 */
	public final Object readBean(Intent intent, String key){
		Object bean = null;
		if(intent!=null && intent.getExtras()!=null){
			String beanId = intent.getExtras().getString(key) ;
			if(beanId!=null){
				bean = app.getPassableBean(beanId);
			}
		}		
		return bean;
	}

	public Set<OrderItem> getAlreadyRefunded() {
		return alreadyRefunded;
	}

	public User getCancelledBy() {
		return cancelledBy;
	}

	public LoyaltyCard getCard() {
		return card;
	}

	public Cart getCart() {
		return cart;
	}

	public User getCashier() {
		return cashier;
	}

	public List<AbstractCommand> getCommands() {
		return commands;
	}

	public PaymentTerminalInfo getInfo() {
		return terminalInfo;
	}

	public Invoice getInvoice() {
		return invoice;
	}

	public List<OrderItem> getKitchenNotifiedItems() {
		return kitchenNotifiedItems;
	}

	public List<String> getLines() {
		return lines;
	}

	public Order getOrder() {
		return order;
	}

	public List<OrderItem> getPaidWithPoints() {
		return paidWithPoints;
	}

	public Payment getPayment() {
		return payment;
	}

	public CashReport getReport() {
		return report;
	}

	public InvoiceSettings getSettings() {
		return settings;
	}

	public TerminalSettlementReport getTerminalSettlementReport() {
		return terminalSettlementReport;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public boolean isNew() {
		return newFlag;
	}

	public void setKitchenNotifiedItems(List<OrderItem> kitchenNotifiedItems) {
		this.kitchenNotifiedItems = kitchenNotifiedItems;
	}

	public void setNew(boolean newFlag) {
		this.newFlag = newFlag;
	}

}
