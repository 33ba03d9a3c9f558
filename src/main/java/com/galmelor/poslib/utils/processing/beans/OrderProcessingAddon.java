package com.galmelor.poslib.utils.processing.beans;

import java.util.UUID;

/**
 * Plain data holder for one addon of an order item or set member. Fields are public and also have
 * getters and setters, so values can be changed by either path without any check.
 */
public class OrderProcessingAddon {

    public UUID id;

    public UUID ingredientId;

    public UUID ingredientGroupId;

    public String name;

    public String sku;

    /**
     * Unit price: multiplying by quantity is left to the caller.
     */
    public double price;

    /**
     * Quantity is a double, so fractional amounts are allowed; no range is enforced.
     */
    public double quantity;

    /**
     * Get addon ID.
     *
     * @return Addon ID.
     */
    public UUID getId() {

        return this.id;

    }

    /**
     * Get addon ingredient group ID.
     *
     * @return Addon ingredient group ID.
     */
    public UUID getIngredientGroupId() {

        return this.ingredientGroupId;

    }

    /**
     * Get addon ingredient ID.
     *
     * @return Addon ingredient ID.
     */
    public UUID getIngredientId() {

        return this.ingredientId;

    }

    /**
     * Get addon name.
     *
     * @return Addon name.
     */
    public String getName() {

        return this.name;

    }

    /**
     * Get addon unit price.
     *
     * @return Addon unit price.
     */
    public double getPrice() {

        return this.price;

    }

    /**
     * Get addon quantity.
     *
     * @return Addon quantity
     */
    public double getQuantity() {

        return this.quantity;

    }

    /**
     * Get addon SKU.
     *
     * @return Addon SKU
     */
    public String getSku() {

        return this.sku;

    }

    /**
     * Set addon ID.
     *
     * @param id Addon ID.
     */
    public void setId(UUID id) {

        this.id = id;

    }

    /**
     * Set addon ingredient ID.
     *
     * @param id Addon ingredient ID.
     */
    public void setIngredientId(UUID id) {

        this.ingredientId = id;

    }

    /**
     * Set addon ingredient group ID.
     *
     * @param id Addon ingredient group ID.
     */
    public void setIngredientGroupId(UUID id) {

        this.ingredientGroupId = id;

    }

    /**
     * Set addon name.
     *
     * @param name Addon name
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * Set addon unit price.
     *
     * @param price Addon unit price.
     */
    public void setPrice(double price) {

        this.price = price;

    }

    /**
     * Set addon quantity.
     *
     * @param quantity Addon quantity.
     */
    public void setQuantity(double quantity) {

        this.quantity = quantity;

    }

    /**
     * Set addon SKU.
     *
     * @param sku Addon SKU
     */
    public void setSku(String sku) {

        this.sku = sku;

    }

}
