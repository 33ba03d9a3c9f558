/*
 * Extends the parcelable receipt with a set of allowed EMV tags chosen by the subclass, plus a
 * flag for printing the signature line on the merchant copy. populateReceiptData builds the base
 * fields and reads getAllowedTags into allowedTags. For transactions that are both cancelled and
 * declined, addEmvTagFields then appends one receipt field per allowed tag and up to three TAC
 * fields. getPreformattedReceiptText walks recommendedOrder and splits lines into a main body and
 * an EMV block, which is printed last, after the signature, legend and retention reminder.
 * Parcelling writes the base data and then the flag; the Parcel constructor reads the flag back
 * and repeats the EMV tag step.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

abstract class AbstractReceiptData extends ParcelableReceiptData {
    private static final long serialVersionUID = -2389421951570702622L;
    /**
     * Holds upper-case tag IDs with the "0X" prefix, such as "0X9F02", because both
     * addEmvTagFields and the text builder compare in that form. It stays null until
     * populateReceiptData or the Parcel constructor fills it from getAllowedTags.
     */
    public ArrayList allowedTags;
    /**
     * When false, the merchant copy leaves out the signature line; the customer copy is not
     * affected.
     */
    public boolean includeSignature;

    public abstract ArrayList getAllowedTags();

    /**
     * Prints the signature on both copies by default.
     */
    public AbstractReceiptData(Transaction2 transaction) {
        this(transaction, true);
    }

    public AbstractReceiptData(Transaction2 transaction, boolean includeSignature) {
        super(transaction);
        this.includeSignature = includeSignature;
    }

    public void addEmvTagFields() {
        // The field key is the tag ID upper-cased with a lower-case "0x" prefix stripped, so
        // "0x9f02" becomes "9F02". The text builder later spots it as EMV data by testing
        // allowedTags for "0X" + key.
        for (ICCTag tag : (Vector<ICCTag>) transaction.getTags()) {
            if (allowedTags.contains(tag.getID().toUpperCase(Locale.US))) {
                emvTags.put(tag.getID().toUpperCase(Locale.US), tag);

                if (tag.getID().equalsIgnoreCase("0x9f03")) {
                    // Parses the tag value as a decimal long, so a non-numeric value throws
                    // NumberFormatException; formatAmount then applies the currency exponent.
                    ReceiptField amountOtherField = new ReceiptField(tag.getID().replace("0x", "").toUpperCase(Locale.US), CardDataUtils.formatAmount(this.currency.getExponent(), Long.parseLong(tag.getValue())), ReceiptFieldInclusion.Mandatory);
                    // The index is one past the field count; insertField appends whenever the
                    // index reaches or passes the order list's length.
                    insertField(tag.getID().replace("0x", "").toUpperCase(Locale.US), amountOtherField, this.receiptFields.size() + 1);
                }
                else if (tag.getID().equalsIgnoreCase("0x9f02")) {
                    // Prints the transaction's formatted amount rather than the raw tag value.
                    ReceiptField amountAuthField = new ReceiptField(tag.getID().replace("0x", "").toUpperCase(Locale.US), transaction.getFormattedAmount(), ReceiptFieldInclusion.Mandatory);
                    insertField(tag.getID().replace("0x", "").toUpperCase(Locale.US), amountAuthField, this.receiptFields.size() + 1);
                }
                else if (tag.getID().equalsIgnoreCase("0x9f12")) {///0x9f12 is app pref name
                    // Prints transaction.getAppPreferredName instead of the tag's own value.
                    ReceiptField appPrefNameField = new ReceiptField(tag.getID().replace("0x", "").toUpperCase(Locale.US), transaction.getAppPreferredName(), ReceiptFieldInclusion.Mandatory);
                    insertField(tag.getID().replace("0x", "").toUpperCase(Locale.US), appPrefNameField, this.receiptFields.size() + 1);
                }
                else if (tag.getID().equalsIgnoreCase("0x5A")) {
                    ReceiptField panField = new ReceiptField(tag.getID().replace("0x", "").toUpperCase(Locale.US), tag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
                    insertField(tag.getID().replace("0x", "").toUpperCase(Locale.US), panField, this.receiptFields.size() + 1);
                }
                else {
                    ReceiptField tagField = new ReceiptField(tag.getID().replace("0x", "").toUpperCase(Locale.US), tag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
                    insertField(tag.getID().replace("0x", "").toUpperCase(Locale.US), tagField, this.receiptFields.size() + 1);
                }
            }
        }
        // Each TAC field is added only when its source text is non-null and non-empty. It is
        // stored under a fixed "cem.receipt.tac.*" key that getPreformattedReceiptText sends to
        // the EMV block.
        if (transaction.getStatusMessage() != null && transaction.getStatusMessage().length() > 0) {
            ReceiptField defaultTacField = new ReceiptField("TAC Default", transaction.getStatusMessage().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
            insertField("cem.receipt.tac.default", defaultTacField, this.receiptFields.size() + 1);
        }
        if (transaction.getDisplayText() != null && transaction.getDisplayText().length() > 0) {
            ReceiptField denialTacField = new ReceiptField("TAC Denial", transaction.getDisplayText().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
            insertField("cem.receipt.tac.denial", denialTacField, this.receiptFields.size() + 1);
        }
        if (transaction.getResultText() != null && transaction.getResultText().length() > 0) {
            ReceiptField onlineTacField = new ReceiptField("TAC Online", transaction.getResultText().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory);
            insertField("cem.receipt.tac.online", onlineTacField, this.receiptFields.size() + 1);
        }
    }

    @Override
    public String getPreformattedReceiptText(final IReceiptTextManager textManager, final boolean customerCopy) {
        String emvInfo = "", fullText = "";

        String key;
        Iterator iKeys = recommendedOrder.iterator();
        while (iKeys.hasNext()) {

            key = (String) iKeys.next();
            // The offline spending amount line is left off the customer copy only.
            if (key.equals("cem.receipt.transcationavailableofflinespendingamount") && customerCopy) {
                continue;
            }
            ReceiptField field = (ReceiptField) receiptFields.get(key);
            String value, label;

            value = getValueForField(field, key, textManager);
            label = getLabelForField(field, key, textManager);

            // Allowed-tag keys and the three TAC keys go to the EMV block as "label value". Every
            // other key goes to the body as "label: value", or as the bare value when the label is
            // null.
            if (allowedTags.contains("0X" + key) || key.equals("cem.receipt.tac.default")
                    || key.equals("cem.receipt.tac.denial") || key.equals("cem.receipt.tac.online")) {
                emvInfo += label + " " + value + "\n";
            } else {
                if (label != null) {
                    fullText += label + ": " + value + "\n";
                } else {
                    fullText += value + "\n";
                }
            }
        }

        Boolean isMothodOfSignificance;
        // Because && binds tighter than ||, this is true when the PIN is verified. It is also true
        // when neither card-read nor PIN-verified is set and entry was chip, swipe or either
        // contactless mode.
        isMothodOfSignificance = !transaction.isCardRead() && !transaction.isPinVerified()
                && (transaction.getEntryMode() == EntryMode.ICC || transaction.getEntryMode() == EntryMode.MAG
                || transaction.getEntryMode() == EntryMode.CONTACTLESS
                || transaction.getEntryMode() == EntryMode.CONTACTLESS_VISA)
                || transaction.isPinVerified();
        // Declined transactions never get a signature line. Otherwise the customer copy always
        // gets one, and the merchant copy only when includeSignature is set.
        if (isMothodOfSignificance && transaction.getResult() != TransactionResultEnum.Declined) {
            if (customerCopy || includeSignature) {
                fullText += getPreformattedSignatureLine(textManager, customerCopy) + "\n";
            }
        }

        fullText += getReceiptLegend(textManager, customerCopy) + "\n";

        fullText += getRetentionReminder(textManager) + "\n\n";

        // The EMV block goes last, after the legend and the retention reminder.
        fullText += emvInfo;

        return fullText;
    }

    /**
     * Prefers the value label when it is one of the known labels, then the text manager's string.
     * If the manager is null or returns null, it falls back to the value label.
     */
    public final String getRetentionReminder(IReceiptTextManager textManager) {
        if (knownLabels.contains(valueLabels.get("Please retain for your records")))
        {
            return (String) valueLabels.get("Please retain for your records");
        } else {
            String retentionReminder = null;
            if (textManager != null) {
                retentionReminder = textManager.getRetentionReminderString();
            }
            if (retentionReminder == null) {
                return (String) valueLabels.get("Please retain for your records");
            } else {
                return retentionReminder;
            }
        }
    }

    @Override
    public void populateReceiptData(Transaction2 transaction) {
        super.populateReceiptData(transaction);

        this.allowedTags = getAllowedTags();
        // Tag fields are added only for transactions that are both cancelled and declined; other
        // receipts get no EMV lines from this class.
        if (transaction.isCancelled() && transaction.getResult() == TransactionResultEnum.Declined) {
            addEmvTagFields();
        }

        // The reminder is appended separately at the end of getPreformattedReceiptText, so its
        // field is dropped from the ordered body.
        this.removeField("cem.receipt.retention");
    }

    /**
     * Must read in the order writeToParcel writes: the superclass reads the order list, the
     * transaction and the fields, then this constructor reads the flag.
     */
    public AbstractReceiptData(Parcel in) {
        super(in);

        // The includeSignature flag follows the receipt fields written by writeToParcel.
        this.includeSignature = in.readInt() != 0;
        // allowedTags is not parcelled, so it is rebuilt here, and the cancelled-and-declined tag
        // fields are added again as in populateReceiptData.
        this.allowedTags = getAllowedTags();
        if (transaction.isCancelled() && transaction.getResult() == TransactionResultEnum.Declined) {
            addEmvTagFields();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.recommendedOrder);
        dest.writeParcelable(this.transaction, flags);
        dest.writeInt(this.receiptFields.size());
        for (String key : (Set<String>) this.receiptFields.keySet()) {
            dest.writeString(key);
            dest.writeParcelable((Parcelable) this.receiptFields.get(key), flags);
        }
        // Written last so the Parcel constructor can read it after the superclass has consumed the
        // fields.
        dest.writeInt(this.includeSignature ? 1 : 0);
    }
}
