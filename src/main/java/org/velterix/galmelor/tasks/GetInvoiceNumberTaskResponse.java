/*
 * Holds the server-issued invoice number and its invoice; either may be null.
 */
package org.velterix.galmelor.tasks;

import com.galmelor.poslib.db.beans.Invoice;

public class GetInvoiceNumberTaskResponse {
    public String invoiceNumber;
    public Invoice invoice;

    public GetInvoiceNumberTaskResponse(String invoiceNumber, Invoice invoice) {
        this.invoiceNumber = invoiceNumber;
        this.invoice = invoice;
    }
}
