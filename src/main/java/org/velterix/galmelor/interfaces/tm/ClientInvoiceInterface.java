/*
 * Contract for an invoice screen that accepts a selected client, shows an invoice date, requests
 * an invoice number for an order, and stores and returns a list of edit views.
 */
package org.velterix.galmelor.interfaces.tm;

import android.view.View;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;

import java.util.ArrayList;
import java.util.Date;

public interface ClientInvoiceInterface {
    void onClientSelected(ClientsBasicInterface client);

    void setInvoiceDate(Date dateToDisplay);

    void getInvoiceNumberTask(Order order);

    void setEditService(ArrayList<View> views);

    ArrayList<View> getEditService();
}
