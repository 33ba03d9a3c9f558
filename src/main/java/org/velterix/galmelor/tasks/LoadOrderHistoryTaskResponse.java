/*
 * Holds one order history page: the date-grouped orders, whether the caller should replace its
 * list, and whether another page can be requested.
 */
package org.velterix.galmelor.tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.velterix.galmelor.adapters.orderhistory.OrderHistoryObject;

public class LoadOrderHistoryTaskResponse {

    public boolean clearList;
    public boolean hasNextPage;
    public LinkedHashMap<String, ArrayList<OrderHistoryObject>> allItems;

    public LoadOrderHistoryTaskResponse(boolean clearList, boolean hasNextPage, LinkedHashMap<String, ArrayList<OrderHistoryObject>> allItems) {
        this.clearList = clearList;
        this.hasNextPage = hasNextPage;
        this.allItems = allItems;
    }
}
