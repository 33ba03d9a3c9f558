package com.galmelor.poslib.utils.processing.beans;

import java.util.UUID;

/**
 * Common view of every order line. getType() is the discriminator callers use before casting to a
 * concrete class.
 */
public interface OrderProcessingProduct {

    /**
     * Get order product ID
     *
     * @return Order product ID
     */
    public UUID getId();

    /**
     * Get order product name
     *
     * @return Order product  name
     */
    public String getName();

    /**
     * Get order product price.
     *
     * @return Order product price.
     */
    public double getPrice();

    /**
     * May return null: members always do, and the other types do when no promotion is set.
     */
    public OrderProcessingPromotion getPromotion();

    /**
     * Get order product type.
     *
     * @return Order product type.
     */
    public OrderProcessingProductType getType();

}
