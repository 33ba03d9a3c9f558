/*
 * Adds Android parcelling and EMV tag handling to ReceiptData, along with helpers that keep the
 * paired recommendedOrder list and receiptFields map in step. populateReceiptData builds the base
 * receipt first. Then, for chip or contactless entry only, it adds a mode field after the CVM line
 * and indexes the transaction's tags into emvTags by upper-cased ID. It also inserts TVR, IAD, TSI
 * and ARC fields after the application ID. knownLabels holds value texts that getValueForField and
 * the signature line treat specially; it is built after the superclass constructor returns.
 * writeToParcel emits the order list, the transaction and the fields, which the Parcel constructor
 * chain reads back in the same order.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalix.ICCTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

class ParcelableReceiptData extends ReceiptData implements Parcelable, Serializable {

    private static final long serialVersionUID = 4235558971745947137L;
    public static final Creator CREATOR = new Creator() {
        public ParcelableReceiptData parseReceipt(Parcel in) {
            return new ParcelableReceiptData(in);
        }

        public ParcelableReceiptData[] newReceiptArray(int size) {
            return new ParcelableReceiptData[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return parseReceipt(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newReceiptArray(size);
        }
    };
    /**
     * Value texts that getValueForField returns without amount formatting; subclasses extend the
     * list through buildKnownValues.
     */
    public ArrayList knownLabels;

    /**
     * Looks each value up in valueLabels, so it picks up any subclass override of createValues.
     */
    public ArrayList buildKnownValues() {
        ArrayList knownLabels = new ArrayList();
        knownLabels.add(valueLabels.get(cardLabelKey));
        knownLabels.add(valueLabels.get(issuerLabelKey));
        return knownLabels;
    }

    /**
     * IDs in upper-case "0X" form, matched against upper-cased tag IDs.
     */
    public ArrayList emvTagIds;
    public final String fswipeLabelKey = "FSWIPE", issuerLabelKey = "ISSUER", cardLabelKey = "CARD", agreementLabelKey = "AGREEMENT";

    @Override
    public HashMap createValues() {
        HashMap vals = super.createValues();
        vals.put(cardLabelKey, "CARD");
        vals.put(issuerLabelKey, "ISSUER");
        return vals;
    }

    public void indexEmvTags() {
        // Requires emvTagIds to be set first. Tags missing from that list are skipped, and when an
        // ID repeats, the last tag wins.
        for (ICCTag tag : (Vector<ICCTag>) transaction.getTags()) {
            if (emvTagIds.contains(tag.getID().toUpperCase(Locale.US)))
                emvTags.put(tag.getID().toUpperCase(Locale.US), tag);
        }
    }

    @Override
    public String getPreformattedSignatureLine(IReceiptTextManager textManager, final boolean customerCopy) {
        String signText = null;
        // Uses the value label when it is known, otherwise the text manager's text; if that is
        // null, it uses the value label again.
        if (knownLabels.contains(valueLabels.get("Please sign below")))
        {
            signText =  (String) valueLabels.get("Please sign below");
        } else if (textManager != null) {
            signText = textManager.getPleaseSignBelowText();
        }
        // The upper-cased prompt is followed by four empty lines of signing space and then a
        // dotted line.
        String signatureLine = (signText == null? (String) valueLabels.get("Please sign below") : signText).toUpperCase(Locale.getDefault())
                + "\n";

        signatureLine += "\n\n\n\n............................." + "\n";

        return signatureLine;
    }

    @Override
    public String getValueForField(ReceiptField field, String format, IReceiptTextManager textManager) {
        String val = field.getValue();
        // A known label prints word for word. The four amount keys get the currency char code and
        // symbol prefixed with no separator: for example, char code "USD" and symbol "$" turn
        // "5.00" into "USD$5.00". Anything else is handled by ReceiptData.
        if (knownLabels.contains(val)) {
            return field.getValue();
        } else if (format.equals("cem.receipt.transcationtotal") ||
                format.equals("cem.receipt.transcationavailableofflinespendingamount") ||
                format.equals("cem.receipt.partialamountauthorised") ||
                format.equals("cem.receipt.gratuity")) {
            return currency.getCharCode() + currency.getSymbol() + field.getValue();
        } else {
            return super.getValueForField(field, format, textManager);
        }
    }

    /**
     * Removes the key from both the order and the map. ArrayList.remove drops only the first
     * occurrence if the key is listed twice.
     */
    public void removeField(String key) {
        this.recommendedOrder.remove(key);
        this.receiptFields.remove(key);
    }

    /**
     * Any index at or beyond the list's end appends. The map put replaces an existing field with
     * the same key, while the order list may gain a second entry for it.
     */
    public void insertField(String key, ReceiptField field, int index) {
        // If the index is greater than the end then add to the end else insert
        if (index >= recommendedOrder.size())
            recommendedOrder.add(key);
        else
            recommendedOrder.add(index, key);
        receiptFields.put(key, field);
    }

    public void insertFieldAfter(String key, ReceiptField field, String referenceField) {
        // The search ignores case. A match at position i inserts at i + 1, which appends when the
        // reference is last. A missing reference leaves the index at the list size, so the field
        // is appended.
        int index = 0;
        // first try to find the reference field
        for (index = 0; index < recommendedOrder.size(); index++)
            if (((String) recommendedOrder.get(index)).equalsIgnoreCase(referenceField))
                break;

        // Insert after the reference field, or at the end if it is missing
        if (index < recommendedOrder.size())
            insertField(key, field, index + 1);
        else
            insertField(key, field, recommendedOrder.size() + 1);
    }

    /**
     * Inserts the keys one after another following the reference, in the given order. For example,
     * order a, applicationid, b with keys tvr, iad gives a, applicationid, tvr, iad, b. If the
     * reference is missing, all keys are appended. Every key must have an entry in fields.
     */
    public void insertFieldsAfter(HashMap fields, ArrayList keys, String referenceField) {
        // first try to find the reference field
        int index = 0;
        for (index = 0; index < recommendedOrder.size(); index++) {
            String key = ((String) recommendedOrder.get(index));
            if (key.equalsIgnoreCase(referenceField))
                break;
        }
        for (String key : (ArrayList<String>) keys) {
            ReceiptField field = (ReceiptField) fields.get(key);
            insertField(key, field, index + 1);
            index++;
        }
    }

    public ArrayList createEmvTagIds() {
        ArrayList ids = new ArrayList();
        // Upper-case "0X" form, to match the upper-casing in indexEmvTags.
        ids.add("0X4F");//Application ID
        ids.add("0X95");//TVR
        ids.add("0X9F10");//IAD
        ids.add("0X9B");//TSI
        ids.add("0X8A");//ARC
        return ids;
    }

    @Override
    public void populateReceiptData(Transaction2 transaction) {
        super.populateReceiptData(transaction);

        //Map of the EMV tags keyed by upper-case tag id
        emvTags = new HashMap();

        // Must be set before indexEmvTags runs below.
        emvTagIds = createEmvTagIds();

        //Only chip and contactless transactions get the EMV fields
        if (transaction.getEntryMode() != EntryMode.ICC && transaction.getEntryMode() != EntryMode.CONTACTLESS
            && transaction.getEntryMode() != EntryMode.CONTACTLESS_VISA) {
            // Swipe and other entry modes return here with an empty emvTags map and no EMV fields.
            return;
        }

        //Need to separately add the mode which is not part of the normal receipt
        ReceiptField modeField = new ReceiptField("Mode", (String) valueLabels.get(transaction.isCancelled() ? cardLabelKey : issuerLabelKey), ReceiptFieldInclusion.Mandatory);
        // The mode reads CARD when the transaction is cancelled and ISSUER otherwise.
        insertFieldAfter("cem.receipt.authmode", modeField, "cem.receipt.cvm");

        indexEmvTags();

        // Fields are collected in a map plus an ordered key list so insertFieldsAfter places them
        // as TVR, IAD, TSI, ARC; absent tags are simply left out.
        HashMap fields = new HashMap();
        ArrayList keys = new ArrayList();
        ICCTag tag;
        if ((tag = (ICCTag) (emvTags.get("0X95"))) != null) {
            ReceiptField tvrField = new ReceiptField("TVR", tag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
            fields.put("cem.receipt.tvr", tvrField);
            keys.add("cem.receipt.tvr");
        }

        if ((tag = (ICCTag) (emvTags.get("0X9F10"))) != null) {
            ReceiptField iadField = new ReceiptField("IAD", tag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
            fields.put("cem.receipt.iad", iadField);
            keys.add("cem.receipt.iad");
        }

        if ((tag = (ICCTag) (emvTags.get("0X9B"))) != null) {
            ReceiptField tsiField = new ReceiptField("TSI", tag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
            fields.put("cem.receipt.tsn", tsiField);
            keys.add("cem.receipt.tsn");
        }

        if ((tag = (ICCTag) (emvTags.get("0X8A"))) != null) {
            // The ARC value goes through hexToBytes, and the bytes are decoded with the platform
            // default charset rather than printed as hex.
            byte[] data = CardEaseMobileUtils.hexToBytes(tag.getValue());
            String arcString = new String(data);
            ReceiptField arcField = new ReceiptField("ARC", arcString, ReceiptFieldInclusion.Mandatory);
            fields.put("cem.receipt.arc", arcField);
            keys.add("cem.receipt.arc");
        }

        insertFieldsAfter(fields, keys, "cem.receipt.applicationid");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reading must follow this order: order list, transaction, field count, then the key and
        // field pairs.
        dest.writeList(this.recommendedOrder);
        dest.writeParcelable(this.transaction, flags);
        dest.writeInt(this.receiptFields.size());
        for (String key : (Set<String>) this.receiptFields.keySet()) {
            dest.writeString(key);
            dest.writeParcelable((Parcelable) this.receiptFields.get(key), flags);
        }
    }

    public ParcelableReceiptData(Transaction2 transaction) {
        super(transaction);
        // Built after the superclass constructor, so knownLabels is null while that constructor
        // runs.
        knownLabels = buildKnownValues();
    }

    public ParcelableReceiptData(Parcel in) {
        super(in);
        knownLabels = buildKnownValues();
    }
}
