package com.tellalix;

/**
 * A product of the order a payment is for.
 */
public class Product {
    private String code;
    private String name;
    private String description;
    private String category;
    private String type;
    private String quantity;
    private String amount;
    private AmountUnit amountUnit;
    private String currencyCode;
    private ProductRisk risk;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }

    public AmountUnit getAmountUnit() {
        return amountUnit;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public ProductRisk getRisk() {
        return risk;
    }

}
