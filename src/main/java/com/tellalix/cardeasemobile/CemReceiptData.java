/*
 * Produces a receipt in a fixed layout on top of ParcelableReceiptData, supplying its own short
 * labels and value texts. populateReceiptData adjusts the inherited fields: it replaces the entry
 * source for offline swipes, adds AC and sequence fields from chip tags, and fills missing EMV
 * lines with "N/A". It then drops the ARC, mode and retention fields, adds the agreement and may
 * drop the CVM line. Finally it calls reorderFields so every listed key follows one fixed
 * sequence. getPreformattedReceiptText post-processes the inherited text, appending a PIN
 * signature block, a trailer and the legend at the very end.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

class CemReceiptData extends ParcelableReceiptData {

    private static final long serialVersionUID = 7776833791111386492L;

    /**
     * The Parcelable framework finds the creator through the static CREATOR field, which refers to
     * this same instance.
     */
    public static final Creator CREATOR6 = new Creator() {
        public CemReceiptData parseCemReceipt(Parcel in) {
            return new CemReceiptData(in);
        }

        public CemReceiptData[] newCemReceiptArray(int size) {
            return new CemReceiptData[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return parseCemReceipt(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newCemReceiptArray(size);
        }
    };

    public static final Creator CREATOR = CREATOR6;

    public static String
            firstGuid = "10AD69CA-488B-4084-A228-85AC7C7DCCF6",
            secondGuid = "10AD69CA-488B-4084-A228-85AC7C7DCCF6",
            thirdGuid = "8A6D8C36-8712-4052-8A44-67CA35A2A286",
            fourthGuid = "8A6D8C36-8712-4052-8A44-67CA35A2A286";

    /**
     * Key into valueLabels for the default trailer, used when the text manager supplies none.
     */
    public final String trailerKey = "TRAILER_LINE";

    @Override
    public HashMap createMandatoryLabels() {
        HashMap ml = super.createMandatoryLabels();

        ml.put("cem.receipt.authcode", "Appr Code");
        ml.put("cem.receipt.transactionsource", "Entry Method");
        ml.put("cem.receipt.tsc", "Seq #");
        ml.put("cem.receipt.terminalid", "Term ID");
        ml.put("cem.receipt.merchantnumber", "Merch ID");
        return ml;
    }

    @Override
    public HashMap createValues() {
        HashMap vals = super.createValues();
        // Entry methods print as one-letter codes: "F" for an offline swipe, "C" for chip, "S" for
        // swipe and "N" for both contactless modes.
        vals.put(fswipeLabelKey, "F");
        vals.put("ICC", "C");
        vals.put("SWIPE", "S");
        vals.put("CONTACTLESS", "N");
        vals.put("VISA CONTACTLESS", "N");
        vals.put("Please sign below", "CARDHOLDER NAME");

        vals.put(agreementLabelKey, "I AGREE TO PAY ABOVE TOTAL AMOUNT ACCORDING TO CARD ISSUER AGREEMENT (MERCHANT AGREEMENT IF CREDIT VOUCHER)");
        vals.put("PIN VERIFIED", "CARDHOLDER VERIFIED BY PIN");
        vals.put("PIN & SIGNATURE VERIFIED", "CARDHOLDER VERIFIED BY PIN");
        // Reads the transaction, so the transaction must already be set when the values are built.
        // The result text names the card when the transaction is cancelled and the issuer
        // otherwise; partial approvals always name the issuer.
        if (transaction.getResult() == TransactionResultEnum.Declined) {
            if (transaction.isCancelled()) {
                vals.put("DECLINED", "DENIED BY CARD");
            } else {
                vals.put("DECLINED", "DENIED BY ISSUER");
            }
        } else if (transaction.getResult() == TransactionResultEnum.Approved) {
            if (transaction.isCancelled()) {
                vals.put("APPROVED", "APPROVED BY CARD");
            } else {
                vals.put("APPROVED", "APPROVED BY ISSUER");
            }
        } else if (transaction.getResult() == TransactionResultEnum.PartialApproval) {
            vals.put("***PARTIAL APPROVAL***", "*** PARTIALLY APPROVED BY ISSUER ***");
        }
        vals.put(trailerKey, "\nThank You!\n");
        return vals;
    }

    @Override
    public String getPreformattedReceiptText(final IReceiptTextManager textManager, final boolean customerCopy) {
        String receiptData = super.getPreformattedReceiptText(textManager, customerCopy);
        // Removes every occurrence of the legend from the inherited text so it can be added back
        // once at the very end.
        receiptData = receiptData.replace(getReceiptLegend(textManager, customerCopy), "");

        // Appends this class's X-and-dotted-line signature block for PIN-verified transactions
        // that were not declined.
        if (transaction.isPinVerified() && transaction.getResult() != TransactionResultEnum.Declined) {
            receiptData += getPreformattedSignatureLine(textManager, customerCopy) + "\n";
        }

        // A null manager, or a null or empty trailer, falls back to the "Thank You!" text from
        // valueLabels followed by two newlines. A trailer from the manager is appended as it is,
        // without extra newlines.
        if (textManager == null || textManager.getTrailerLines() == null || textManager.getTrailerLines().length() <= 0) {
            receiptData += valueLabels.get(trailerKey) + "\n\n";
        } else {
          receiptData += textManager.getTrailerLines();
        }

        receiptData += "\n\n" + getReceiptLegend(textManager, customerCopy);
        return receiptData;
    }

    @Override
    public String getPreformattedSignatureLine(IReceiptTextManager textManager, boolean customerCopy) {
        String signText = null;
        // Uses the value label when it counts as known, otherwise the text manager's text. A null,
        // empty or whitespace-only result falls back to the value label.
        if (knownLabels.contains(valueLabels.get("Please sign below")))
        {
            signText =  (String) valueLabels.get("Please sign below");
        } else if (textManager != null) {
            signText = textManager.getPleaseSignBelowText();
        }

        // The block is a blank line, an "X" mark, a dotted line, and then the upper-cased text
        // indented by two spaces.
        String signatureLine = "\n X\n.............................\n  " +
                (signText == null || signText.trim().length() < 1 ? (String) valueLabels.get("Please sign below") : signText).toUpperCase(Locale.getDefault())
                + "\n";
        return signatureLine;
    }

    @Override
    public String getValueForField(ReceiptField field, String format, IReceiptTextManager textManager) {
        // The agreement prints as the multi-line agreementText, not as the single-line value
        // stored in the field.
        if (format.equals("cem.receipt.agreement")) {
            return agreementText;
        } else {
            return super.getValueForField(field, format, textManager);
        }
    }

    @Override
    public ArrayList buildKnownValues() {

        // Adds the localized entry codes, CVM texts, sign-below prompt and result texts, so fields
        // holding any of them print word for word through getValueForField.
        ArrayList knownLabels = super.buildKnownValues();
        knownLabels.add(valueLabels.get("ICC"));
        knownLabels.add(valueLabels.get("FSWIPE"));
        knownLabels.add(valueLabels.get("SWIPE"));
        knownLabels.add(valueLabels.get("CONTACTLESS"));
        knownLabels.add(valueLabels.get("VISA CONTACTLESS"));
        knownLabels.add(valueLabels.get("PIN VERIFIED"));
        knownLabels.add(valueLabels.get("PIN & SIGNATURE VERIFIED"));
        knownLabels.add(valueLabels.get("Please sign below"));
        knownLabels.add(valueLabels.get("SIGNATURE VERIFIED"));
        knownLabels.add(valueLabels.get("NO CARDHOLDER VERIFICATION"));
        knownLabels.add(valueLabels.get("DECLINED"));
        knownLabels.add(valueLabels.get("APPROVED"));
        knownLabels.add(valueLabels.get("***PARTIAL APPROVAL***"));
        return knownLabels;
    }

    /* Reorder the fields into the fixed receipt layout */
    public final void reorderFields() {

        // Keys found in the fixed list come first, in that list's order, followed by any other
        // keys in their existing relative order; a key listed twice ends up once. For example, an
        // order of footer, custom, header becomes header, footer, custom.
        ArrayList newOrder = new ArrayList();
        ArrayList order = new ArrayList();

        order.add("cem.receipt.header");
        order.add("cem.receipt.nameandaddress");
        order.add("cem.receipt.transactiontype");
        order.add("cem.receipt.merchantnumber");
        order.add("cem.receipt.terminalid");
        order.add("cem.receipt.datetime");
        order.add("cem.receipt.cereference");
        order.add("cem.receipt.ac.batchnum");
        order.add("cem.receipt.transactionsource");
        order.add("cem.receipt.tsc");
        order.add("cem.receipt.authcode");
        order.add("cem.receipt.app.preferred.name");
        order.add("cem.receipt.maskedcardnumber");
        order.add("cem.receipt.pansequencenumber");
        order.add("cem.receipt.applicationid");
        order.add("cem.receipt.tvr");
        order.add("cem.receipt.iad");
        order.add("cem.receipt.tsn");
        order.add("cem.receipt.ac");
        order.add("cem.receipt.transcationavailableofflinespendingamount");
        order.add("cem.receipt.gratuity");
        order.add("cem.receipt.transcationtotal");
        order.add("cem.receipt.partialamountauthorised");
        order.add("cem.receipt.result");
        order.add("cem.receipt.agreement");
        order.add("cem.receipt.cvm");
        order.add("cem.receipt.footer");

        // Only keys already in recommendedOrder are kept, so naming a key in the fixed list never
        // adds a field.
        for (int i = 0; i < order.size(); i++) {

            if (recommendedOrder.contains(order.get(i)))
                newOrder.add(order.get(i));
        }

        // catch rogue ones that have not been added
        String key;
        Iterator iterator = recommendedOrder.iterator();
        while (iterator.hasNext()) {
            key = (String) iterator.next();

            if (!newOrder.contains(key))
                newOrder.add(key);
        }

        // Replaces the list object rather than editing it in place.
        recommendedOrder = newOrder;
    }

    @Override
    public void populateReceiptData(Transaction2 transaction) {
        // Runs the inherited population first. For chip and contactless entry this includes the
        // mode and tag-derived fields that the steps below remove or rearrange.
        super.populateReceiptData(transaction);

        // For an offline magnetic-stripe transaction the entry source becomes the "F" code. Only
        // the map entry is replaced; the order list is left unchanged.
        if (transaction.getEntryMode() == EntryMode.MAG && transaction.isOffline()) {
            receiptFields.put("cem.receipt.transactionsource",
                    new ReceiptField(null, (String) valueLabels.get(fswipeLabelKey), ReceiptFieldInclusion.Mandatory));
        }

        // The AC and sequence fields from tags are inserted before the "N/A" fill below, which
        // checks containsKey, so a value supplied by the card is never overwritten by a
        // placeholder.
        if (transaction.getTags() != null && transaction.getTags().size() > 0) {
            for (ICCTag tag : (Vector<ICCTag>) transaction.getTags()) {

                if (tag.getID().equalsIgnoreCase("0X9F26"))
                    insertFieldAfter("cem.receipt.ac", new ReceiptField("AC", tag.getValue(), ReceiptFieldInclusion.Mandatory),
                            "cem.receipt.tsn");
                else if (tag.getID().equalsIgnoreCase("0X9F41"))
                    insertFieldAfter("cem.receipt.tsc", new ReceiptField((String) mandatoryLabels.get("cem.receipt.tsc"), tag.getValue(), ReceiptFieldInclusion.Mandatory),
                            "cem.receipt.transactionsource");
            }
        }

        // Placeholders are skipped only for online magnetic-stripe transactions. Each one is
        // inserted after the previous one to keep the chain in sequence, though reorderFields sets
        // the final positions anyway.
        if (transaction.getEntryMode() != EntryMode.MAG || transaction.isOffline()) {

            // Where Tag value not populated add N/A label
            if (!receiptFields.containsKey("cem.receipt.applicationid"))
                insertFieldAfter("cem.receipt.applicationid", new ReceiptField("AID", "N/A", ReceiptFieldInclusion.Mandatory),
                        "cem.receipt.maskedcardnumber");
            if (!receiptFields.containsKey("cem.receipt.tvr"))
                insertFieldAfter("cem.receipt.tvr", new ReceiptField("TVR", "N/A", ReceiptFieldInclusion.Mandatory), "cem.receipt.applicationid");
            if (!receiptFields.containsKey("cem.receipt.iad"))
                insertFieldAfter("cem.receipt.iad", new ReceiptField("IAD", "N/A", ReceiptFieldInclusion.Mandatory), "cem.receipt.tvr");
            if (!receiptFields.containsKey("cem.receipt.tsn"))
                insertFieldAfter("cem.receipt.tsn", new ReceiptField("TSI", "N/A", ReceiptFieldInclusion.Mandatory), "cem.receipt.iad");
            if (!receiptFields.containsKey("cem.receipt.ac")) {
                // A missing AC shows as empty on chip transactions and as "N/A" otherwise.
                String acval = transaction.getEntryMode() == EntryMode.ICC? "" : "N/A";
                insertFieldAfter("cem.receipt.ac", new ReceiptField("AC", acval, ReceiptFieldInclusion.Mandatory), "cem.receipt.tsn");
            }
        }

        // remove the ARC, the mode and the retention line
        removeField("cem.receipt.arc");
        removeField("cem.receipt.authmode");
        removeField("cem.receipt.retention");
        // Add agreement
        insertFieldAfter("cem.receipt.agreement", new ReceiptField(null, (String) valueLabels.get(agreementLabelKey), ReceiptFieldInclusion.Mandatory),
                "cem.receipt.result");

        // The CVM line is dropped for transactions with no cardholder verification. It is also
        // dropped for PIN-verified ones that are neither card-read nor completed.
        if (IsNoCvmTransaction()) {
            removeField("cem.receipt.cvm");
        } else if (!transaction.isCardRead() && !transaction.isCompleted() && transaction.isPinVerified()) {
            removeField("cem.receipt.cvm");
        }

        // Must come after every insert and removal so that the final order is the fixed layout.
        reorderFields();

        updateReceiptFieldLabels();
    }

    public CemReceiptData(Transaction2 transaction) {
        super(transaction);
    }

    /**
     * Printed by getValueForField in place of the agreement field's stored value.
     */
    public final String agreementText = "\n" +
            "I AGREE TO PAY ABOVE TOTAL AMOUNT\n" +
            "ACCORDING TO CARD ISSUER AGREEMENT\n" +
            "(MERCHANT AGREEMENT IF CREDIT VOUCHER)\n";

    /**
     * Private, so it is reached through CREATOR; reading follows the superclass Parcel constructor
     * chain.
     */
    private CemReceiptData(android.os.Parcel in) {
        super(in);
    }
}
