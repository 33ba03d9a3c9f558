/*
 * Holds one order as it moves through processing: its id, order type string, total price, client,
 * an optional promotion and the list of products. Every field is public and the accessors only
 * read or replace it, with no validation, copying or derived values, so callers can set fields in
 * any order.
 */
package com.galmelor.poslib.utils.processing.beans;

import com.galmelor.poslib.db.beans.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrderProcessingOrder {

    public UUID id;

    public String orderType;

    public double price;

    public Client client;

    public OrderProcessingPromotion promotion;

    /**
     * Starts as an empty list so a new order has zero products instead of null; setProducts
     * replaces the list and can store null.
     */
    public List products = new ArrayList<OrderProcessingProduct>();

    public Client getClient() {

        return this.client;

    }

    /**
     * Get order ID.
     *
     * @return Order ID.
     */
    public UUID getId() {

        return this.id;

    }

    public String getOrderType() {
        return this.orderType;
    }

    /**
     * Get order price.
     *
     * @return Order price.
     */
    public double getPrice() {

        return this.price;

    }

    /**
     * @return Order products.
     */
    public List<OrderProcessingProduct> getProducts() {

        // Returns the stored list itself, so adding to it changes this order's products.
        return this.products;

    }

    public OrderProcessingPromotion getPromotion() {

        return this.promotion;

    }

    public void setClient(Client client) {

        this.client = client;

    }

    public void setId(UUID id) {

        this.id = id;

    }
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPrice(double price) {

        this.price = price;

    }

    public void setProducts(List<OrderProcessingProduct> products) {

        this.products = products;

    }

    public void setPromotion(OrderProcessingPromotion promotion) {

        this.promotion = promotion;

    }

}
