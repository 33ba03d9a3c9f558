/*
 * Describes one item for a pay-by-link cart. A nested Builder collects name, description,
 * quantity, price, number, target amount and target POS id through chained setters, and build()
 * copies them into a new item through the private constructor. No value is checked here: int
 * fields left unset stay 0 and number stays null. PassageCart.getSummaryPrice adds up each item's
 * targetAmount, not price times quantity, so targetAmount is the value that sets the transaction
 * amount.
 */
package pl.welrilin.p24lib.transfer.passage;

import java.io.Serializable;

import pl.welrilin.p24lib.util.APISecure;

/**
 * Holds data about single item to be sold in pay by link transaction
 */
@APISecure
public class PassageItem implements Serializable {

    @APISecure
    public static final class Builder {

        private String name;

        private String description;

        private int quantity;

        private int price;

        /**
         * Boxed so that an unset number stays null instead of 0.
         */
        private Integer number;

        private int targetAmount;

        private int targetPosId;

        public Builder() {
        }

        public PassageItem build() {
            return new PassageItem(this);
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder number(Integer number) {
            this.number = number;
            return this;
        }

        public Builder price(int price) {
            this.price = price;
            return this;
        }

        public Builder quantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        /**
         * PassageCart sums this value; for example, items with targetAmount 1500 and 500 give a
         * cart total of 2000.
         */
        public Builder targetAmount(int targetAmount) {
            this.targetAmount = targetAmount;
            return this;
        }

        public Builder targetPosId(int targetPosId) {
            this.targetPosId = targetPosId;
            return this;
        }
    }

    private String name;

    private String description;

    private int quantity;

    private int price;

    private Integer number;

    private int targetAmount;

    private int targetPosId;

    /**
     * Copies each builder field, so later setter calls on the same builder do not change this
     * item.
     */
    private PassageItem(Builder b) {
        name = b.name;
        description = b.description;
        quantity = b.quantity;
        price = b.price;
        number = b.number;
        targetAmount = b.targetAmount;
        targetPosId = b.targetPosId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Integer getNumber() {
        return number;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public int getTargetPosId() {
        return targetPosId;
    }
}
