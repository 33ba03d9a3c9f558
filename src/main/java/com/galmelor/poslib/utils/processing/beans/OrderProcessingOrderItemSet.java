package com.galmelor.poslib.utils.processing.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Product line of type SET. It groups member products under one set ID, SKU, price and quantity.
 */
public class OrderProcessingOrderItemSet implements OrderProcessingProduct {

    public UUID id;

    public UUID setId;

    public String name;

    public String setSku;

    public double price;

    public double quantity;

    public OrderProcessingPromotion promotion;

    /**
     * Raw List starts empty. getSetProducts() treats its elements as
     * OrderProcessingOrderItemMember, so other types fail only when they are read.
     */
    public List setProducts = new ArrayList<OrderProcessingOrderItemMember>();

    /**
     * Get order item set name
     *
     * @return Order item set name
     */
    @Override
    public String getName() {

        return this.name;

    }

    /**
     * Get order item set ID
     *
     * @return Order item set ID
     */
    @Override
    public UUID getId() {

        return this.id;

    }

    /**
     * Get order item set variation price.
     *
     * @return Order item set variation price.
     */
    @Override
    public double getPrice() {

        return this.price;

    }

    @Override
    public OrderProcessingPromotion getPromotion() {

        return this.promotion;

    }

    /**
     * Get order item set variation quantity.
     *
     * @return Order item set variation quantity.
     */
    public double getQuantity() {

        return this.quantity;

    }

    /**
     * Get order item set ID.
     *
     * @return Set ID.
     */
    public UUID getSetId() {

        return this.setId;

    }

    /**
     * Get order item set members products.
     *
     * @return Set members products.
     */
    public List<OrderProcessingOrderItemMember> getSetProducts() {

        return this.setProducts;

    }

    /**
     * Get order item set variation SKU.
     *
     * @return Order item set variation SKU
     */
    public String getSetSku() {

        return this.setSku;

    }

    /**
     * Type tag SET tells callers this line has members in setProducts.
     */
    @Override
    public OrderProcessingProductType getType() {

        return OrderProcessingProductType.SET;

    }

    /**
     * True only when a promotion object is attached to the whole set.
     */
    public boolean hasPromotion() {

        return (this.promotion != null) ? true : false;

    }

    /**
     * Set order item set id
     *
     * @param id Order item set id
     */
    public void setId(UUID id) {

        this.id = id;

    }

    /**
     * Set order item set name
     *
     * @param name Order item set name
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * Set order item set price
     *
     * @param price Order item set price
     */
    public void setPrice(double price) {

        this.price = price;

    }

    public void setPromotion(OrderProcessingPromotion promotion) {

        this.promotion = promotion;

    }

    /**
     * Set order item set quantity.
     *
     * @param quantity Quantity
     */
    public void setQuantity(double quantity) {

        this.quantity = quantity;

    }

    /**
     * Set order item set ID.
     *
     * @param setId Set ID.
     */
    public void setSetId(UUID setId) {

        this.setId = setId;

    }

    /**
     * Set order item set members products.
     *
     * @param setProducts Set members products.
     */
    public void setSetProducts(List<OrderProcessingOrderItemMember> setProducts) {

        // Keeps the given list by reference; null replaces the empty default.
        this.setProducts = setProducts;

    }

    /**
     * Set order item variation SKU.
     *
     * @param setSku Order item variation SKU
     */
    public void setSetSku(String setSku) {

        this.setSku = setSku;

    }

}
