/*
 * Mutable holder that groups a list of orders with their coordinates as JSON, the assigned driver
 * and the delivery. Fields are public and also reachable through getters; setters store the given
 * references as they are, so a list passed to setOrders is shared with the caller.
 */
package org.velterix.galmelor.utils.helpers;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;

import java.util.List;

import org.json.JSONObject;

public class ClientWithCoordinates {

    public List<Order> orders;
    public JSONObject coordinates;
    public User driver;
    public Delivery delivery;

    public JSONObject getCoordinates() {
        return coordinates;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public User getDriver() {
        return driver;
    }

    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Each setter returns this so calls can be chained, for example new
     * ClientWithCoordinates().setOrders(list).setDriver(user).
     */
    public ClientWithCoordinates setCoordinates(JSONObject coordinates) {
        this.coordinates = coordinates;
        return this;
    }

    public ClientWithCoordinates setDelivery(Delivery delivery) {
        this.delivery = delivery;
        return this;
    }

    public ClientWithCoordinates setDriver(User driver) {
        this.driver = driver;
        return this;
    }

    public ClientWithCoordinates setOrders(List<Order> orders) {
        this.orders = orders;
        return this;
    }
}
