/*
 * Adapts the base receipt to purchase wording by overriding value labels. After the base class
 * fills the fields, it relabels an offline magnetic-stripe entry as a fallback swipe. It also
 * lists the EMV tags allowed on the receipt. A private Parcel constructor and the CREATOR field
 * let Android rebuild it from a Parcel.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

class PurchaseReceipt extends AbstractReceiptData {
    private static final long serialVersionUID = 7153097561048130352L;

    public static String primaryGuid = "B8EF70D6-E2BE-421E-8B33-769FF742D5A2";
    public static String primaryGuidAlt = "B8EF70D6-E2BE-421E-8B33-769FF742D5A2";
    public static String secondaryGuid = "5A0026D0-969F-418D-A7AF-0B6C71D84AEE";
    public static String secondaryGuidAlt = "5A0026D0-969F-418D-A7AF-0B6C71D84AEE";

    public PurchaseReceipt(Transaction2 transaction) {
        super(transaction);
    }

    @Override
    public HashMap createValues(){
        // Starts from the base map so only these six keys change, e.g. a sale prints "PURCHASE"
        // and a chip read prints "CHIP".
        HashMap values = super.createValues();
        values.put("SWIPE",  "SWIPED");
        values.put("FSWIPE",  "FALLBACK SWIPE");
        values.put("SIGNATURE VERIFIED",  "SIGN");
        values.put("ICC",  "CHIP");
        values.put("NO CARDHOLDER VERIFICATION",  "NONE");
        values.put("SALE",  "PURCHASE");
        return values;
    }
    @Override
    public ArrayList buildKnownValues() {
        // Adds the label for each key overridden in createValues, read back from valueLabels, so
        // the keys here must match those there.
        ArrayList valueList = super.buildKnownValues();
        valueList.add(valueLabels.get("SWIPE"));
        valueList.add(valueLabels.get("FSWIPE"));
        valueList.add(valueLabels.get("SIGNATURE VERIFIED"));
        valueList.add(valueLabels.get("NO CARDHOLDER VERIFICATION"));
        valueList.add(valueLabels.get("SALE"));
        valueList.add(valueLabels.get("ICC"));

        return valueList;
    }
    @Override
    public void populateReceiptData(Transaction2 transaction){
        // The base class runs first; the check below then overwrites the entry field's value with
        // the "FALLBACK SWIPE" label when a magnetic-stripe read was offline.
        super.populateReceiptData(transaction);
        if(transaction.getEntryMode() == EntryMode.MAG && transaction.isOffline())
            receiptFields.put("cem.receipt.transactionsource", new ReceiptField(null, (String) valueLabels.get("FSWIPE"), ReceiptFieldInclusion.Mandatory));
    }

    @Override
    public ArrayList getAllowedTags() {
        // Built fresh on each call; unlike the approval receipt, this list includes the tags
        // 0X9F26 and 0X9F27 themselves.
        ArrayList items = new ArrayList();
        items.add("0X50");
        items.add("0X5A");
        items.add("0X5F2A");
        items.add("0X5F34");
        items.add("0X82");
        items.add("0X95");
        items.add("0X9A");
        items.add("0X9C");
        items.add("0X9F21");
        items.add("0X9F02");
        items.add("0X9F03");
        items.add("0X9F07");
        items.add("0X9F0D");
        items.add("0X9F0E");
        items.add("0X9F0F");
        items.add("0X9F10");
        items.add("0X9F12");
        items.add("0X9F1A");
        items.add("0X9F26");
        items.add("0X9F27");
        items.add("0X9F34");
        items.add("0X9F36");
        items.add("0X9F37");
        return items;
    }
    private PurchaseReceipt(Parcel source) {
        super(source);
    }
    public static final Parcelable.Creator CREATOR4 = new Parcelable.Creator() {
        public PurchaseReceipt createFromParcel(Parcel in) {
            return new PurchaseReceipt(in);
        }
        public PurchaseReceipt[] newArray(int size) {
            return new PurchaseReceipt[size];
        }
    };

    /**
     * Android looks up the static field named CREATOR to unparcel this class; it refers to the
     * same object as CREATOR4.
     */
    public static final Parcelable.Creator CREATOR = CREATOR4;
}
