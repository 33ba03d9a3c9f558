/*
 * Builds the approval receipt layout for a transaction on top of AbstractReceiptData, replacing
 * value labels with short receipt wording and field labels with short names. populateReceiptData
 * first lets the base class fill the fields. It then removes, rewrites and inserts fields based on
 * the transaction state and on the two EMV tags listed by createEmvTagIds. It ends by calling
 * collectReceiptFields, which lifts the main fields out and reinserts them as one ordered block
 * after the name and address. One method produces the agreement text, so the field value and the
 * text later stripped from the preformatted receipt stay identical.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.HashMap;

class ApprovalReceipt extends AbstractReceiptData {
    private static final long serialVersionUID = -5820105341040741635L;

    public static String primaryGuid = "02CBE75F-59D1-DB11-9EDF-0014222200E5";
    public static String primaryGuidAlt = "02CBE75F-59D1-DB11-9EDF-0014222200E5";
    public static String secondaryGuid = "51525CD1-7E16-E511-A400-00221969ED48";
    public static String secondaryGuidAlt = "51525CD1-7E16-E511-A400-00221969ED48";

    /**
     * Raw key stored as the referral field's value when a voided transaction is first populated;
     * collectReceiptFields later replaces that field with one carrying the looked-up "CALL ISSUER"
     * label.
     */
    public final String referralKey = "CALL_ISSUER";

    public ApprovalReceipt(Transaction2 transaction) {
        super(transaction, false);
    }

    @Override
    public HashMap createValues(){
        // Starts from the base map so only these keys are overridden or added; several source keys
        // share one output, e.g. both contactless keys print "TAP" and both PIN keys print "PIN
        // VERIFIED".
        HashMap values = super.createValues();
        values.put("ICC",  "INSERT");
        values.put("SWIPE",  "SWIPE");
        values.put("FSWIPE",  "FALLBACK SWIPE");
        values.put("CONTACTLESS",  "TAP");
        values.put("VISA CONTACTLESS",  "TAP");
        values.put("PIN VERIFIED",  "PIN VERIFIED");
        values.put("PIN & SIGNATURE VERIFIED",  "PIN VERIFIED");
        values.put("NO CARDHOLDER VERIFICATION",  "NO CVM REQUIRED");
        values.put("SALE",  "SALE");
        values.put("AGREEMENT",  "I AGREE TO PAY ABOVE TOTAL AMOUNT ACCORDING TO CARD ISSUER AGREEMENT.");
        values.put("CALL_ISSUER",  "CALL ISSUER");
        return values;
    }

    /**
     * Formats the agreement label with a leading tab, three line breaks and a dotted line.
     * getValueForField returns this string for the agreement key, and getPreformattedReceiptText
     * searches for this exact string, so any change here affects both.
     */
    public final String getAgreementText(){
        return String.format("\t%s\n\n\n.............................\n", valueLabels.get("AGREEMENT"));
    }

    @Override
    public String getLabelForField(ReceiptField field, String key, IReceiptTextManager textManager){
        String result = null;
        // Keys are compared exactly, including the spelling "transcationtotal", and a null key
        // throws NullPointerException; any key not listed falls through to the base label.
        if (key.equals("cem.receipt.maskedcardnumber")) result = "ACCT";
        else if (key.equals("cem.receipt.authcode")) result = "APPROVAL";
        else if (key.equals("cem.receipt.transactionsource")) result = "ENTRY";
        else if (key.equals("cem.receipt.app.preferred.name")) result = "APP NAME";
        else if (key.equals("cem.receipt.applicationid")) result = "AID";
        else if (key.equals("cem.receipt.transcationtotal")) result = "TOTAL";
        return result != null ? result : super.getLabelForField(field, key, textManager);
    }

    @Override
    public String getPreformattedReceiptText(IReceiptTextManager textManager, boolean localised){
        String result = super.getPreformattedReceiptText(textManager, localised);
        // Uses the same test under which populateReceiptData inserts the agreement field. For a
        // PIN-verified or no-CVM transaction that was not declined, every occurrence of the
        // agreement block is removed from the non-localised text; localised text is returned
        // unchanged.
        if ((IsNoCvmTransaction() || transaction.isPinVerified()) && transaction.getResult() != TransactionResultEnum.Declined && !localised){
            String agreementText = getAgreementText();
            result = result.replace(agreementText, "");
        }
        return result;
    }
    @Override
    public String getPreformattedSignatureLine(IReceiptTextManager textManager, boolean localised){
        // This receipt prints no signature line, whatever the transaction state.
        return "";
    }

    @Override
    public String getValueForField(ReceiptField field, String key, IReceiptTextManager textManager){
        if (key.equals("cem.receipt.agreement"))
            return getAgreementText();
        else
            return super.getValueForField(field, key, textManager);
    }
    @Override
    public ArrayList buildKnownValues() {
        // Reads each label from valueLabels by the same keys set in createValues, so the two lists
        // of keys must be kept in step.
        ArrayList valueList = super.buildKnownValues();
        valueList.add(valueLabels.get("ICC"));
        valueList.add(valueLabels.get("SWIPE"));
        valueList.add(valueLabels.get("FSWIPE"));
        valueList.add(valueLabels.get("CONTACTLESS"));
        valueList.add(valueLabels.get("VISA CONTACTLESS"));
        valueList.add(valueLabels.get("PIN VERIFIED"));
        valueList.add(valueLabels.get("PIN & SIGNATURE VERIFIED"));
        valueList.add(valueLabels.get("NO CARDHOLDER VERIFICATION"));
        valueList.add(valueLabels.get("SALE"));
        valueList.add(valueLabels.get("AGREEMENT"));
        valueList.add(valueLabels.get("CALL_ISSUER"));
        return valueList;
    }

    @Override
    public ArrayList createEmvTagIds(){
        // Lists the two tag ids that populateReceiptData reads from emvTags to build the
        // application cryptogram field.
        ArrayList items = new ArrayList();
        items.add("0X9F26");
        items.add("0X9F27");
        return items;
    }
    @Override
    public void populateReceiptData(Transaction2 transaction){
        super.populateReceiptData(transaction);

        // The base fields for auth mode and retention never appear on this receipt.
        removeField("cem.receipt.authmode");
        removeField("cem.receipt.retention");

        // Hide the CVM field when PIN verified and the card was not read.
        if(transaction.isPinVerified() && !transaction.isCardRead())
            removeField("cem.receipt.cvm");
        // An offline magnetic-stripe read overwrites the entry field's value with the "FALLBACK
        // SWIPE" label.
        if(transaction.getEntryMode() == EntryMode.MAG && transaction.isOffline())
            receiptFields.put("cem.receipt.transactionsource", new ReceiptField(null, (String) valueLabels.get("FSWIPE"), ReceiptFieldInclusion.Mandatory));

        // For a voided transaction, adds the referral field after the application id with the raw
        // referral key as its value; collectReceiptFields rebuilds it with the printed label.
        if (transaction.isVoided()){
            insertFieldAfter("cem.receipt.voice.referral", new ReceiptField(null, referralKey, ReceiptFieldInclusion.Mandatory), "cem.receipt.applicationid");
        }
        // Drops any cryptogram field from the base data; it is rebuilt below only when tag 0X9F27
        // has a non-empty value, so without that tag the receipt has no cryptogram line.
        removeField("cem.receipt.ac");
        ICCTag cryptType = (ICCTag) emvTags.get("0X9F27");
        if (cryptType != null && cryptType.getValue() != null && cryptType.getValue().length() > 0){
            ICCTag acTag = (ICCTag) emvTags.get("0X9F26");
            // A missing 0X9F26 tag or value gives an empty cryptogram string; the field is still
            // added.
            String ac = acTag != null && acTag.getValue() != null ? acTag.getValue() : "";
            String acKey = "";
            // The 0X9F27 value picks the label case-insensitively: "00" gives AAC, "40" gives TC
            // and "80" gives ARQC. Any other value, such as "41", leaves the label empty while the
            // cryptogram value is still printed.
            if (cryptType.getValue().equalsIgnoreCase("00")) acKey = "AAC";
            else if (cryptType.getValue().equalsIgnoreCase("40")) acKey = "TC";
            else if (cryptType.getValue().equalsIgnoreCase("80")) acKey = "ARQC";
            ReceiptField applicationCryptogramField = new ReceiptField(acKey, ac, ReceiptFieldInclusion.Mandatory);
            insertFieldAfter("cem.receipt.ac", applicationCryptogramField, "cem.receipt.applicationid");
        }
        // Include Agreement field if PIN verified or no CVM, unless declined
        if((IsNoCvmTransaction() || transaction.isPinVerified()) && transaction.getResult() != TransactionResultEnum.Declined) {
            // Added after the date and time field only for PIN-verified or no-CVM transactions
            // that were not declined; the same test in getPreformattedReceiptText strips this text
            // again from non-localised output.
            ReceiptField agreementField = new ReceiptField(null, (String) valueLabels.get("AGREEMENT"), ReceiptFieldInclusion.Mandatory);
            insertFieldAfter("cem.receipt.agreement", agreementField, "cem.receipt.datetime");
        }

        // A cancelled transaction that was declined omits the three TAC fields.
        if (transaction.isCancelled() && transaction.getResult() == TransactionResultEnum.Declined){
            removeField("cem.receipt.tac.default");
            removeField("cem.receipt.tac.denial");
            removeField("cem.receipt.tac.online");
        }

        // Must run last so that the cryptogram, entry and referral fields set above are included
        // in the reordering.
        collectReceiptFields();
    }

    @Override
    public ArrayList getAllowedTags() {
        // Returns a new list on each call, so a caller can change it without affecting later
        // calls.
        ArrayList items = new ArrayList();
        items.add("0X95");
        items.add("0X9F34");
        items.add("0X9F0E");
        items.add("0X9F10");
        return items;
    }

    /**
     * Copies the fields that are present, in a fixed order, into a new map and order list: date
     * and time, transaction type, masked card number, application name, AID, cryptogram, entry
     * source, referral when voided, then approval code. It removes them from their old places and
     * inserts the whole block after the name and address field. A missing field is skipped, so the
     * block holds only fields that exist.
     */
    public final void collectReceiptFields(){
        HashMap<String,ReceiptField> newFields = new HashMap<String, ReceiptField>();
        ArrayList<String> newOrder = new ArrayList<String>();

        ReceiptField field = (ReceiptField) receiptFields.get("cem.receipt.datetime");
        if(field != null){
            newFields.put("cem.receipt.datetime", field);
            newOrder.add("cem.receipt.datetime");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.transactiontype");
        if(field != null){
            newFields.put("cem.receipt.transactiontype", field);
            newOrder.add("cem.receipt.transactiontype");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.maskedcardnumber");
        if(field != null){
            newFields.put("cem.receipt.maskedcardnumber", field);
            newOrder.add("cem.receipt.maskedcardnumber");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.app.preferred.name");
        if(field != null){
            newFields.put("cem.receipt.app.preferred.name", field);
            newOrder.add("cem.receipt.app.preferred.name");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.applicationid");
        if(field != null){
            newFields.put("cem.receipt.applicationid", field);
            newOrder.add("cem.receipt.applicationid");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.ac");
        if(field != null){
            newFields.put("cem.receipt.ac", field);
            newOrder.add("cem.receipt.ac");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.transactionsource");
        if(field != null){
            newFields.put("cem.receipt.transactionsource", field);
            newOrder.add("cem.receipt.transactionsource");
        }
        // A voided transaction always gets a fresh referral field with the "CALL ISSUER" label in
        // place of the one added in populateReceiptData.
        if (transaction.isVoided()){
            removeField("cem.receipt.voice.referral");
            field = new ReceiptField(null, (String) valueLabels.get("CALL_ISSUER"), ReceiptFieldInclusion.Mandatory);
            newFields.put("cem.receipt.voice.referral", field);
            newOrder.add("cem.receipt.voice.referral");
        }
        field = (ReceiptField) receiptFields.get("cem.receipt.authcode");
        if(field != null){
            newFields.put("cem.receipt.authcode", field);
            newOrder.add("cem.receipt.authcode");
        }

        // Takes the originals out of their old positions; the copies gathered above are then put
        // back together after the name and address.
        removeField("cem.receipt.datetime");
        removeField("cem.receipt.transactiontype");
        removeField("cem.receipt.maskedcardnumber");
        removeField("cem.receipt.app.preferred.name");
        removeField("cem.receipt.applicationid");
        removeField("cem.receipt.ac");
        removeField("cem.receipt.transactionsource");
        removeField("cem.receipt.authcode");

        insertFieldsAfter(newFields, newOrder, "cem.receipt.nameandaddress");
    }

    /**
     * Used by the CREATOR object to restore a receipt from a Parcel.
     */
    private ApprovalReceipt(Parcel source) {
        super(source);
    }
    public static final Parcelable.Creator CREATOR5 = new Parcelable.Creator() {
        public ApprovalReceipt createFromParcel(Parcel in) {
            return new ApprovalReceipt(in);
        }
        public ApprovalReceipt[] newArray(int size) {
            return new ApprovalReceipt[size];
        }
    };

    /**
     * Android looks up a static field named CREATOR to unparcel this class; it refers to the same
     * object as CREATOR5.
     */
    public static final Parcelable.Creator CREATOR = CREATOR5;
}
