/*
 * Compares kitchen orders by creation time, so sorting puts the earliest-created order first.
 */
package org.velterix.galmelor.adapters.kitchen;

import com.galmelor.poslib.db.beans.Order;

import java.util.Comparator;

public class KitchenOrderComparator implements Comparator<Order> {

    @Override
    public int compare(Order o1, Order o2) {
        return o1.getCreatedAt().compareTo(o2.getCreatedAt());
    }
}
