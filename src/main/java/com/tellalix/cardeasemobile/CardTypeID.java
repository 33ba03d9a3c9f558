package com.tellalix.cardeasemobile;

/** The card type (for instance credit or debit) a card scheme entry names by number. */
public class CardTypeID implements java.io.Serializable {

    private final int cardTypeID;

    private CardTypeID(int cardTypeID) {
        this.cardTypeID = cardTypeID;
    }

    public static CardTypeID findById(int id) {
        return new CardTypeID(id);
    }

    public int getCardTypeID() {
        return cardTypeID;
    }
}
