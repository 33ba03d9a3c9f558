/*
 * Builds the lines of a payment receipt from a Transaction2 and renders them as plain text. The
 * static factory picks a template subclass by acquirer and provider id, and the constructor then
 * fills receiptFields, a map from key to ReceiptField, and recommendedOrder, the list of keys in
 * print order. At render time each key in that order passes through getValueForField and
 * getLabelForField, which may swap the stored text for strings from an IReceiptTextManager.
 * valueLabels, knownValues and mandatoryLabels are the lookup tables those steps share, and they
 * must exist before the fields are filled. The Parcelable support carries only the order list, the
 * transaction and the field map.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tellalix.ICCTag;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReceiptData implements Parcelable {

    /**
     * Transaction-type keys; they index valueLabels, and in the base class each maps to itself as
     * the printed text.
     */
    public final String SALE_TYPE = "SALE";
    public final String REFUND_TYPE = "REFUND";
    public final String CASH_TYPE = "CASH";
    public final String CHEQUE_TYPE = "CHEQUE";

    /**
     * Entry-source keys, written into the transaction-source row according to the transaction's
     * EntryMode.
     */
    public final String SWIPE_SOURCE = "SWIPE";
    public final String CONTACTLESS_SOURCE = "CONTACTLESS";
    public final String VISA_CONTACTLESS_SOURCE = "VISA CONTACTLESS";
    public final String ICC_SOURCE = "ICC";

    /**
     * Cardholder-verification keys; populateReceiptData writes at most one of these into the
     * "cem.receipt.cvm" row.
     */
    public final String NO_CVM_LABEL = "NO CARDHOLDER VERIFICATION";
    public final String PIN_AND_SIGNATURE_LABEL = "PIN & SIGNATURE VERIFIED";
    public final String PIN_VERIFIED_LABEL = "PIN VERIFIED";
    public final String SIGNATURE_VERIFIED_LABEL = "SIGNATURE VERIFIED";
    public final String CONSUMER_DEVICE_LABEL = "CONSUMER DEVICE VERIFICATION";

    /**
     * Result keys; at most one of these fills the "cem.receipt.result" row.
     */
    public final String APPROVED_LABEL = "APPROVED";
    public final String PARTIAL_APPROVAL_LABEL = "***PARTIAL APPROVAL***";
    public final String DECLINED_LABEL = "DECLINED";

    /**
     * The retention text fills its own optional row, while the sign-below text is used only by
     * getPreformattedSignatureLine.
     */
    public final String RETENTION_LABEL = "Please retain for your records";
    public final String SIGN_BELOW_LABEL = "Please sign below";

    /**
     * Legend keys; getReceiptLegend picks one of them according to which copy is being printed.
     */
    public final String CUSTOMER_COPY_LABEL = "Customer Copy";
    public final String MERCHANT_COPY_LABEL = "Merchant Copy";

    /**
     * Keys in the order they are printed; each entry must also be a key of receiptFields, because
     * rendering looks up every listed key there.
     */
    public ArrayList recommendedOrder;
    /**
     * Key-to-ReceiptField map holding every row. It can hold keys that are not in
     * recommendedOrder, such as the transaction currency, and those rows are never printed.
     */
    public HashMap receiptFields;

    /**
     * Internal value key to the text stored in the fields; subclasses can change it by overriding
     * createValues.
     */
    public HashMap<String, String> valueLabels;
    /**
     * The stored texts that getValueForField may print unchanged when no text manager is given.
     */
    public ArrayList knownValues;

    /**
     * Per-key label overrides; they take precedence over every other label source in
     * getLabelForField and updateReceiptFieldLabels.
     */
    public HashMap<String, String> mandatoryLabels;

    /**
     * Fetched in the transaction constructor for the header, name/address and footer rows; the
     * Parcel constructor leaves it unset.
     */
    public CardEaseMobileProperties properties;

    public Transaction2 transaction;
    /**
     * Source for getReceiptEmvTags; keyed arbitrarily, only its values are read.
     */
    public HashMap emvTags;

    /**
     * Id-to-text pairs from the item elements parsed out of the transaction's receipt number;
     * stays null when that number is null.
     */
    public HashMap additionalData;
    public Currency currency;

    /**
     * The test overrides replace the ids only when both are non-null; with just one of them set,
     * the ids come from the merchant account. The branches are tried top to bottom and the first
     * pair that matches decides the template. Each template accepts two acquirer/provider pairs,
     * compared case-insensitively.
     */
    public static ReceiptData createReceiptData(Transaction2 transaction) {
        ReceiptData receiptData;
        String receiptDataAcquirerId;
        String receiptDataProviderId;

        CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();

        if ((properties.getTestReceiptSelectorAcquirerOverride() != null) &&
                (properties.getTestReceiptSelectorProviderOverride() != null)) {
            receiptDataAcquirerId = properties.getTestReceiptSelectorAcquirerOverride();
            receiptDataProviderId = properties.getTestReceiptSelectorProviderOverride();
        } else {
            // Without the overrides, the acquirer id and the provider identifier both come from
            // the transaction's merchant account.
            MerchantAccount merchantAccount = transaction.getAcquirer();
            receiptDataAcquirerId = merchantAccount.getAcquirer().getId();
            receiptDataProviderId =
                    merchantAccount.getProvider().getIdentifier();
        }

        // Pick the receipt template that matches the acquirer and provider
        if ((receiptDataAcquirerId.equalsIgnoreCase(EnglishReceiptTemplate.secondAppGuid) && receiptDataProviderId.equalsIgnoreCase(EnglishReceiptTemplate.fourthAppGuid)) || (receiptDataAcquirerId.equalsIgnoreCase(EnglishReceiptTemplate.firstAppGuid) && receiptDataProviderId.equalsIgnoreCase(EnglishReceiptTemplate.thirdAppGuid))) {
            receiptData = new EnglishReceiptTemplate(transaction);
        }
        else if ((receiptDataAcquirerId.equalsIgnoreCase(SchemeReceiptZ.alternateAcquirerId) && receiptDataProviderId.equalsIgnoreCase(SchemeReceiptZ.alternateProviderId)) || (receiptDataAcquirerId.equalsIgnoreCase(SchemeReceiptZ.primaryAcquirerId) && receiptDataProviderId.equalsIgnoreCase(SchemeReceiptZ.primaryProviderId))) {
            receiptData = new SchemeReceiptZ(transaction);
        }
        else if ((receiptDataAcquirerId.equalsIgnoreCase(PurchaseReceipt.primaryGuidAlt) && receiptDataProviderId.equalsIgnoreCase(PurchaseReceipt.secondaryGuidAlt)) || (receiptDataAcquirerId.equalsIgnoreCase(PurchaseReceipt.primaryGuid) && receiptDataProviderId.equalsIgnoreCase(PurchaseReceipt.secondaryGuid))) {
            receiptData = new PurchaseReceipt(transaction);
        }
        else if ((receiptDataAcquirerId.equalsIgnoreCase(CardTransactionReceipt.profileIdFallback) && receiptDataProviderId.equalsIgnoreCase(CardTransactionReceipt.deviceIdFallback)) || (receiptDataAcquirerId.equalsIgnoreCase(CardTransactionReceipt.profileIdPrimary) && receiptDataProviderId.equalsIgnoreCase(CardTransactionReceipt.deviceIdPrimary))) {
            receiptData = new CardTransactionReceipt(transaction);
        }
        else if ((receiptDataAcquirerId.equalsIgnoreCase(CardEaseReceiptTemplate.chipApplicationIdAlt) && receiptDataProviderId.equalsIgnoreCase(CardEaseReceiptTemplate.magApplicationIdAlt)) || (receiptDataAcquirerId.equalsIgnoreCase(CardEaseReceiptTemplate.chipApplicationId) && receiptDataProviderId.equalsIgnoreCase(CardEaseReceiptTemplate.magApplicationId))) {
            receiptData = new CardEaseReceiptTemplate(transaction);
        }
        else if ((receiptDataAcquirerId.equalsIgnoreCase(ApprovalReceipt.primaryGuidAlt) && receiptDataProviderId.equalsIgnoreCase(ApprovalReceipt.secondaryGuidAlt)) || (receiptDataAcquirerId.equalsIgnoreCase(ApprovalReceipt.primaryGuid) && receiptDataProviderId.equalsIgnoreCase(ApprovalReceipt.secondaryGuid))) {
            receiptData = new ApprovalReceipt(transaction);
        }
        else if ((receiptDataAcquirerId.equalsIgnoreCase(CemReceiptData.secondGuid) && receiptDataProviderId.equalsIgnoreCase(CemReceiptData.fourthGuid)) || (receiptDataAcquirerId.equalsIgnoreCase(CemReceiptData.firstGuid) && receiptDataProviderId.equalsIgnoreCase(CemReceiptData.thirdGuid))) {
            receiptData = new CemReceiptData(transaction);
        }
        else{
            // No template pair matched, so the base layout with its built-in labels is used.
            receiptData = new ReceiptData(transaction);
        }
        return receiptData;
    }

    /**
     * Looks each key up in valueLabels, so createValues must already have run. A key that an
     * overriding createValues leaves out adds a null entry. The Visa contactless, sign-below and
     * copy-legend texts are not included.
     */
    private ArrayList buildKnownValues() {
        ArrayList<String> knownValues = new ArrayList<>();

        knownValues.add(valueLabels.get(CASH_TYPE));
        knownValues.add(valueLabels.get(CHEQUE_TYPE));
        knownValues.add(valueLabels.get(SWIPE_SOURCE));
        knownValues.add(valueLabels.get(ICC_SOURCE));
        knownValues.add(valueLabels.get(CONTACTLESS_SOURCE));
        knownValues.add(valueLabels.get(SALE_TYPE));
        knownValues.add(valueLabels.get(REFUND_TYPE));
        knownValues.add(valueLabels.get(NO_CVM_LABEL));
        knownValues.add(valueLabels.get(PIN_AND_SIGNATURE_LABEL));
        knownValues.add(valueLabels.get(PIN_VERIFIED_LABEL));
        knownValues.add(valueLabels.get(SIGNATURE_VERIFIED_LABEL));
        knownValues.add(valueLabels.get(CONSUMER_DEVICE_LABEL));
        knownValues.add(valueLabels.get(APPROVED_LABEL));
        knownValues.add(valueLabels.get(PARTIAL_APPROVAL_LABEL));
        knownValues.add(valueLabels.get(DECLINED_LABEL));
        knownValues.add(valueLabels.get(RETENTION_LABEL));

        return knownValues;
    }

    /**
     * Reads must follow the exact order used by writeToParcel: the order list, the transaction, a
     * field count, then that many name/field pairs. Only these values cross the parcel. The labels,
     * known values and currency are rebuilt here, and the other fields are not restored.
     */
    public ReceiptData(Parcel in) {
        recommendedOrder = new ArrayList();
        in.readList(recommendedOrder, null);
        transaction = in.readParcelable(Transaction2.class.getClassLoader());
        // The currency comes from the restored transaction, so the transaction must be read before
        // this line.
        currency = transaction.getCurrency();
        receiptFields = new HashMap();

        // The count written by writeToParcel tells how many name/field pairs follow.
        int receiptFieldsSize = in.readInt();
        for (int i = 0; i < receiptFieldsSize; ++i) {
            String name = in.readString();
            ReceiptField value = in.readParcelable(ReceiptField.class.getClassLoader());
            receiptFields.put(name, value);
        }
        // Same table-building order as the other constructor: valueLabels must come before
        // buildKnownValues, which reads it.
        mandatoryLabels = createMandatoryLabels();
        valueLabels = createValues();
        knownValues = buildKnownValues();
    }

    /**
     * Order matters here: the transaction must be set before parseAdditionalReceiptData reads it,
     * and properties, valueLabels and recommendedOrder must all exist before populateReceiptData
     * uses them. Since createMandatoryLabels and createValues may be overridden, a subclass
     * version runs here before that subclass's own field initialisers have run.
     */
    public ReceiptData(Transaction2 transaction) {
        currency = transaction.getCurrency();
        properties = CardEaseMobileProperties.fetch();
        receiptFields = new HashMap();
        emvTags = new HashMap();
        this.transaction = transaction;
        // A parse failure is only logged; construction goes on, and additionalData keeps whatever
        // was parsed before the error.
        try {
            parseAdditionalReceiptData();
        } catch (XmlPullParserException e) {
            Log.d("ReceiptData", "Failed to parse additional receipt data");
        } catch (IOException e) {
            Log.d("ReceiptData", "Failed to parse additional receipt data");
        }

        mandatoryLabels = createMandatoryLabels();
        valueLabels = createValues();
        knownValues = buildKnownValues();
        // Must be a fresh empty list, because populateReceiptData only appends to it.
        recommendedOrder = new ArrayList();
        populateReceiptData(transaction);
    }

    //Empty by default; subclasses may supply alternative labels
    public HashMap<String, String> createMandatoryLabels() {
        // Whatever a subclass returns here overrides labels both when printing and in
        // updateReceiptFieldLabels.
        return new HashMap<>();
    }

    //Maps each internal value to the text printed for it
    public HashMap<String, String> createValues() {
        // The base map is an identity mapping, so each stored field value equals its key; a
        // subclass can return other text for the same keys.
        HashMap<String, String> values = new HashMap<>();
        values.put(SALE_TYPE, SALE_TYPE);
        values.put(REFUND_TYPE, REFUND_TYPE);
        values.put(CASH_TYPE, CASH_TYPE);
        values.put(CHEQUE_TYPE, CHEQUE_TYPE);
        values.put(SWIPE_SOURCE, SWIPE_SOURCE);
        values.put(CONTACTLESS_SOURCE, CONTACTLESS_SOURCE);
        values.put(VISA_CONTACTLESS_SOURCE, VISA_CONTACTLESS_SOURCE);
        values.put(ICC_SOURCE, ICC_SOURCE);
        values.put(NO_CVM_LABEL, NO_CVM_LABEL);
        values.put(PIN_AND_SIGNATURE_LABEL, PIN_AND_SIGNATURE_LABEL);
        values.put(PIN_VERIFIED_LABEL, PIN_VERIFIED_LABEL);
        values.put(SIGNATURE_VERIFIED_LABEL, SIGNATURE_VERIFIED_LABEL);
        values.put(CONSUMER_DEVICE_LABEL, CONSUMER_DEVICE_LABEL);
        values.put(APPROVED_LABEL, APPROVED_LABEL);
        values.put(PARTIAL_APPROVAL_LABEL, PARTIAL_APPROVAL_LABEL);
        values.put(DECLINED_LABEL, DECLINED_LABEL);
        values.put(RETENTION_LABEL, RETENTION_LABEL);
        values.put(SIGN_BELOW_LABEL, SIGN_BELOW_LABEL);
        values.put(MERCHANT_COPY_LABEL, MERCHANT_COPY_LABEL);
        values.put(CUSTOMER_COPY_LABEL, CUSTOMER_COPY_LABEL);
        return values;
    }

    /**
     * Uses the same test as the first branch of the CVM chain in populateReceiptData: none of the
     * three flags is set and the entry mode is one of the four card modes. For example, an ICC
     * transaction with all three flags false returns true, while the same flags on a cash
     * transaction return false.
     */
    public boolean IsNoCvmTransaction() {
        return !transaction.isCardRead() && !transaction.isPinVerified() && !transaction.isCompleted() && (transaction.getPaymentMethod() == EntryMode.ICC || transaction.getPaymentMethod() == EntryMode.MAG || transaction.getPaymentMethod() == EntryMode.CONTACTLESS || transaction.getPaymentMethod() == EntryMode.CONTACTLESS_VISA);
    }

    /**
     * Android's Parcelable hook. Whatever subclass wrote the parcel, it rebuilds a plain
     * ReceiptData through the Parcel constructor.
     */
    public static final Creator<ReceiptData> CREATOR = new Creator<ReceiptData>() {
        @Override
        public ReceiptData createFromParcel(Parcel in) {
            return new ReceiptData(in);
        }

        @Override
        public ReceiptData[] newArray(int size) {
            return new ReceiptData[size];
        }
    };

    /**
     * Returns the live map, so callers that change it change what this receipt prints.
     */
    public Map<String, ReceiptField> getAllFields() { return receiptFields; }

    /**
     * Label lookup in priority order: first a mandatoryLabels entry, then the field's own label
     * when there is no text manager, then the manager's text for the twelve keys listed below, and
     * finally the field's own label. If the manager returns null for a key, the line is printed
     * with no label.
     */
    public String getLabelForField(ReceiptField value, String key, IReceiptTextManager receiptTextManager){
        if(mandatoryLabels.containsKey(key)){
            return mandatoryLabels.get(key);
        }
        else if (receiptTextManager == null){
            return value.getLabel();
        }
        else{
            // The key strings must match the ones populateReceiptData uses, including its spelling
            // of "transcation", or the manager's text is never picked.
            if(key.equals("cem.receipt.maskedcardnumber")){
                return receiptTextManager.getCardText();
            }

            if(key.equals("cem.receipt.pansequencenumber")){
                return receiptTextManager.getPanSequenceNoText();
            }

            if(key.equals("cem.receipt.gratuity")){
                return receiptTextManager.getGratuityText();
            }

            if(key.equals("cem.receipt.transcationtotal")){
                return receiptTextManager.getTotalText();
            }

            if(key.equals("cem.receipt.transcationavailableofflinespendingamount")){
                return receiptTextManager.getAvailableOfflineSpendingAmountText();
            }

            if(key.equals("cem.receipt.partialamountauthorised")){
                return receiptTextManager.getPartialAmountAuthorisedText();
            }

            if(key.equals("cem.receipt.authcode")){
                return receiptTextManager.getAuthCodeText();
            }

            if(key.equals("cem.receipt.cereference")){
                return receiptTextManager.getReferenceText();
            }

            if(key.equals("cem.receipt.merchantnumber")){
                return receiptTextManager.getMerchantText();
            }

            if(key.equals("cem.receipt.tac.default")){
                return receiptTextManager.getTacDefaultText();
            }

            if(key.equals("cem.receipt.tac.denial")){
                return receiptTextManager.getTacDenialText();
            }

            if(key.equals("cem.receipt.tac.online")){
                return  receiptTextManager.getTacOnlineText();
            }

            return value.getLabel();
        }
    }

    /**
     * Copies into a new map only the fields marked Mandatory; the ReceiptField objects themselves
     * are shared with receiptFields.
     */
    public Map<String, ReceiptField> getMandatoryFields() {
        Map<String, ReceiptField> mandatoryFields = new HashMap<>();
        Enumeration e = Collections.enumeration(receiptFields.keySet());

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            ReceiptField value = (ReceiptField) receiptFields.get(key);
            if (value.getInclusion() == ReceiptFieldInclusion.Mandatory) {
                mandatoryFields.put(key, value);
            }
        }
        return mandatoryFields;
    }

    /**
     * Same filter for Optional fields. A field with any other inclusion value appears in neither
     * this map nor the mandatory one.
     */
    public Map<String, ReceiptField> getOptionalFields() {
        Map<String, ReceiptField> optionalFields = new HashMap<>();
        Enumeration e = Collections.enumeration(receiptFields.keySet());

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            ReceiptField value = (ReceiptField) receiptFields.get(key);
            if (value.getInclusion() == ReceiptFieldInclusion.Optional) {
                optionalFields.put(key, value);
            }
        }
        return optionalFields;
    }

    /**
     * Shortcut with no text manager, so only the built-in labels and values are used.
     */
    public String getPreformattedReceiptText(boolean isForMerchant) {
        return getPreformattedReceiptText(null, isForMerchant);
    }

    /**
     * The manager's text wins unless it returns null; otherwise the built-in sign-below label is
     * used. The text is upper-cased in the default locale and followed by a newline, four empty
     * lines and a dotted signature line.
     */
    public String getPreformattedSignatureLine(IReceiptTextManager receiptTextManager, boolean isForMerchant) {
        String signBelowText = null;

        if(receiptTextManager != null){
            signBelowText = receiptTextManager.getPleaseSignBelowText();
        }

        if (signBelowText == null) {
            signBelowText = valueLabels.get(SIGN_BELOW_LABEL);
        }

        String result = signBelowText.toUpperCase(Locale.getDefault()) + "\n";
        result += "\n\n\n\n.............................\n";

        return result;
    }

    /**
     * Returns a new map from tag id to tag value, built from the values of emvTags; it is empty
     * when emvTags is null, as it is after unparcelling.
     */
    @Deprecated
    public HashMap<String, String> getReceiptEmvTags() {
        HashMap result = new HashMap();
        if (this.emvTags != null) {
            for (Object o : this.emvTags.values()) {
                ICCTag tag = (ICCTag) o;
                result.put(tag.getID(), tag.getValue());
            }
        }

        return result;
    }

    /**
     * The manager's copy text is used only when it is non-null and non-empty; otherwise the
     * built-in merchant or customer legend is returned.
     */
    public String getReceiptLegend(IReceiptTextManager receiptTextManager, boolean isForMerchant) {
        String legendFromLocale = valueLabels.get(isForMerchant ? MERCHANT_COPY_LABEL : CUSTOMER_COPY_LABEL);

        if(receiptTextManager != null){
            if(isForMerchant &&
                    receiptTextManager.getMerchantCopyText() != null &&
                    !receiptTextManager.getMerchantCopyText().isEmpty()){
                return  receiptTextManager.getMerchantCopyText();
            }
            else if(!isForMerchant &&
                    receiptTextManager.getCustomerCopyText() != null &&
                    !receiptTextManager.getCustomerCopyText().isEmpty()){
                return receiptTextManager.getCustomerCopyText();
            }
        }

        return legendFromLocale;
    }

    /**
     * Returns the live list, so changing it changes the print order.
     */
    public ArrayList<String> getRecommendedOrder() {
        return recommendedOrder;
    }

    /**
     * Finds the text to print for a field. With no manager, a value found in knownValues is kept
     * as it is. When a manager is present, a stored value equal to one of the listed valueLabels
     * texts is swapped for the manager's translation. Any case still null falls back to the stored
     * value. Amount keys then get the currency char code in front.
     */
    public String getValueForField(ReceiptField value, String key, IReceiptTextManager receiptTextManager){
        String outputValue = null;

        // Every match in this chain is against the valueLabels text rather than the raw key, so it
        // keeps working when a subclass's createValues maps keys to other words.
        if(receiptTextManager == null &&
                knownValues.contains(value.getValue())){
            outputValue = value.getValue();
        }
        else if (value.getValue() != null){
            String internalValue = value.getValue();

            if(internalValue.equals(valueLabels.get(CASH_TYPE))){
                outputValue =  receiptTextManager.getCashText();
            }
            else if(internalValue.equals(valueLabels.get(CHEQUE_TYPE))){
                outputValue =  receiptTextManager.getChequeText();
            }
            else if(internalValue.equals(valueLabels.get(CONTACTLESS_SOURCE))){
                outputValue =  receiptTextManager.getContactlessText();
            }
            else if(internalValue.equals(valueLabels.get(SALE_TYPE))){
                outputValue =  receiptTextManager.getSaleText();
            }
            else if(internalValue.equals(valueLabels.get(REFUND_TYPE))){
                outputValue =  receiptTextManager.getRefundText();
            }
            else if(internalValue.equals(valueLabels.get(PIN_AND_SIGNATURE_LABEL))){
                outputValue =  receiptTextManager.getPINAndSignatureVerifiedText();
            }
            else if(internalValue.equals(valueLabels.get(PIN_VERIFIED_LABEL))){
                outputValue =  receiptTextManager.getPINVerifiedText();
            }
            else if(internalValue.equals(valueLabels.get(SIGNATURE_VERIFIED_LABEL))){
                outputValue =  receiptTextManager.getSignatureVerifiedText();
            }
            else if(internalValue.equals(valueLabels.get(CONSUMER_DEVICE_LABEL))){
                outputValue =  receiptTextManager.getConsumerDeviceVerificationText();
            }
            else if(internalValue.equals(valueLabels.get(NO_CVM_LABEL))){
                outputValue =  receiptTextManager.getNoCardholderVerificationText();
            }
            else if(internalValue.equals(valueLabels.get(APPROVED_LABEL))){
                outputValue =  receiptTextManager.getApprovedText();
            }
            else if(internalValue.equals(valueLabels.get(PARTIAL_APPROVAL_LABEL))){
                outputValue =  receiptTextManager.getPartialApprovalText();
            }
            else if(internalValue.equals(valueLabels.get(DECLINED_LABEL))){
                outputValue =  receiptTextManager.getDeclinedText();
            }
            else if(internalValue.equals(valueLabels.get(RETENTION_LABEL))){
                outputValue =  receiptTextManager.getRetentionReminderString();
            }
        }

        // Covers values that matched nothing in the chain and a manager that returned null.
        if(outputValue == null){
            outputValue =  value.getValue();
        }

        // For example, a char code C and a total of 10.00 print as C10.00. The key list must match
        // the amount keys set in populateReceiptData.
        if (key.equals("cem.receipt.transcationtotal") ||
                key.equals("cem.receipt.transcationavailableofflinespendingamount") ||
                key.equals("cem.receipt.partialamountauthorised") ||
                key.equals("cem.receipt.gratuity")) {
            outputValue = currency.getCharCode() + outputValue;
        }

        return  outputValue;
    }

    /**
     * Collects every attribute of the current start tag into a name-to-value map; if two names are
     * the same, the later one replaces the earlier. It is only meaningful while the parser is
     * positioned on a START_TAG.
     */
    public HashMap parseAttributes(XmlPullParser parser) {
        HashMap attrs = new HashMap();
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            String key = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            attrs.put(key, value);
        }

        return attrs;
    }

    /**
     * Reads the transaction's receipt number as XML. Each item element adds an entry keyed by its
     * id attribute, whose value is the element's text. For example, <r><item id="a">x</item></r>
     * gives {a=x}.
     */
    public void parseAdditionalReceiptData() throws XmlPullParserException, IOException {
        if (transaction.getReceiptNumber() == null) {
            return;
        }

        String xmlString = transaction.getReceiptNumber();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, getName returns the local name, so a prefixed item tag
        // still matches "item".
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlString));
        additionalData = new HashMap();
        int eventType = parser.getEventType();

        // Every event that is not an item start tag is skipped by the loop.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    if (name.equals("item")) {
                        HashMap attriubutes = parseAttributes(parser);
                        // nextText leaves the parser on the item's end tag, and the next() call
                        // below moves past it. An item that contains child elements makes nextText
                        // throw, which the constructor logs. A repeated id replaces the earlier
                        // text, and a missing id stores the text under a null key.
                        additionalData.put(attriubutes.get("id"), parser.nextText());
                    }
                    break;
            }
            eventType = parser.next();
        }
        Log.d("Debug", "LOG");
    }

    /**
     * Adds the masked merchant-id row only when the id is non-null and non-empty; callers rely on
     * it to append its key to recommendedOrder itself.
     */
    public void populateMid(Transaction2 transaction) {
        if (transaction.getMerchantId() != null && !transaction.getMerchantId().isEmpty()) {

            StringBuffer maskedMid = new StringBuffer(transaction.getMerchantId());

            // All but the last five characters become exactly five asterisks, whatever their
            // count: "1234567890" prints as "*****67890" and "123456" as "*****23456". An id of
            // five characters or fewer is left as it is.
            if (maskedMid.length() > 5) {
                maskedMid.replace(0, transaction.getMerchantId().length() - 5, "*****");
            }

            ReceiptField merchantNumberField = new ReceiptField("Merchant", maskedMid.toString(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.merchantnumber", merchantNumberField);
            recommendedOrder.add("cem.receipt.merchantnumber");
        }
    }

    /**
     * The rows are appended in the order they should print, so moving a block here moves its line
     * on the receipt. Each block either puts a field and appends its key together or skips both,
     * which keeps recommendedOrder and receiptFields in step.
     */
    public void populateReceiptData(Transaction2 transaction) {
        // A literal backslash-n in the configured header becomes a real line break, so "Shop\nHigh
        // St" prints on two lines; the footer gets the same treatment.
        if (properties.getReceiptHeader() != null) {
            ReceiptField value = new ReceiptField(null, properties.getReceiptHeader().replace("\\n", "\n"), ReceiptFieldInclusion.Optional);
            receiptFields.put("cem.receipt.header", value);
            recommendedOrder.add("cem.receipt.header");
        }

        // Unlike most rows, this one is added even when the configured name and address is null.
        ReceiptField value = new ReceiptField(null, properties.getMerchantNameAddress(), ReceiptFieldInclusion.Mandatory);
        receiptFields.put("cem.receipt.nameandaddress", value);
        recommendedOrder.add("cem.receipt.nameandaddress");

        if (transaction.getApplicationId() != null) {
            value = new ReceiptField("AID", transaction.getApplicationId(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.applicationid", value);
            recommendedOrder.add("cem.receipt.applicationid");
        }

        if (transaction.getAuthorisationCode() != null) {
            value = new ReceiptField(null, transaction.getAuthorisationCode(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.app.preferred.name", value);
            recommendedOrder.add("cem.receipt.app.preferred.name");
        }

        if (transaction.getShortReference() != null) {
            value = new ReceiptField("Card", transaction.getShortReference(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.maskedcardnumber", value);
            recommendedOrder.add("cem.receipt.maskedcardnumber");
        }

        if (transaction.getOriginalReference() != null) {
            value = new ReceiptField("PAN Seq No", transaction.getOriginalReference(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.pansequencenumber", value);
            recommendedOrder.add("cem.receipt.pansequencenumber");
        }

        // Cash and cheque reuse the type labels here. Any entry mode not listed leaves method
        // null, and then no source row is added.
        String method = null;

        if (transaction.getPaymentMethod() == EntryMode.ICC) {
            method = (String) valueLabels.get(ICC_SOURCE);
        } else if (transaction.getPaymentMethod() == EntryMode.MAG) {
            method = (String) valueLabels.get(SWIPE_SOURCE);
        } else if (transaction.getPaymentMethod() == EntryMode.CONTACTLESS) {
            method = (String) valueLabels.get(CONTACTLESS_SOURCE);
        } else if (transaction.getPaymentMethod() == EntryMode.CONTACTLESS_VISA) {
            method = (String) valueLabels.get(VISA_CONTACTLESS_SOURCE);
        } else if (transaction.getPaymentMethod() == EntryMode.CASH) {
            method = (String) valueLabels.get(CASH_TYPE);
        } else if (transaction.getPaymentMethod() == EntryMode.CHEQUE) {
            method = (String) valueLabels.get(CHEQUE_TYPE);
        }

        if (method != null) {
            value = new ReceiptField(null, method, ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.transactionsource", value);
            recommendedOrder.add("cem.receipt.transactionsource");
        }

        // The key is added and printed only when the type is sale or refund.
        value = null;
        if (transaction.getTransactionType() == TransactionTypeEnum.SALE) {
            value = new ReceiptField(null, (String) valueLabels.get(SALE_TYPE), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.getTransactionType() == TransactionTypeEnum.REFUND) {
            value = new ReceiptField(null, (String) valueLabels.get(REFUND_TYPE), ReceiptFieldInclusion.Mandatory);
        }
        if (value != null) {
            receiptFields.put("cem.receipt.transactiontype", value);
            recommendedOrder.add("cem.receipt.transactiontype");
        }

        // This row is added only when the transaction's timestamp is positive; its value is the
        // transaction's amount display.
        if (transaction.getTimestamp() > 0L) {
            value = new ReceiptField("Gratuity", transaction.getAmountDisplay(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.gratuity", value);
            recommendedOrder.add("cem.receipt.gratuity");
        }

        // Stored but not put into recommendedOrder, so it never prints in
        // getPreformattedReceiptText, though it is returned by getAllFields and
        // getMandatoryFields.
        value = new ReceiptField(null, currency.getCharCode(), ReceiptFieldInclusion.Mandatory);
        receiptFields.put("cem.receipt.transactioncurrency", value);

        // Exactly one amount row is added: a partial approval shows the authorised-amount row from
        // the formatted cashback, and any other result shows the total.
        if (transaction.getResult() == TransactionResultEnum.PartialApproval) {
            value = new ReceiptField("Partial Amount Authorised", transaction.getFormattedCashback(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.partialamountauthorised", value);
            recommendedOrder.add("cem.receipt.partialamountauthorised");
        } else {
            value = new ReceiptField("Total", transaction.getFormattedAmount(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.transcationtotal", value);
            recommendedOrder.add("cem.receipt.transcationtotal");
        }

        // Shown as "Balance"; getPreformattedReceiptText leaves this row off the merchant copy.
        if (transaction.getTipAmount() != null) {
            value = new ReceiptField("Balance", transaction.getFormattedTipAmount(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.transcationavailableofflinespendingamount", value);
            recommendedOrder.add("cem.receipt.transcationavailableofflinespendingamount");
        }

        value = null;
        // The first condition that matches picks the CVM text. Card read with PIN verified gives
        // PIN & SIGNATURE, card read alone gives PIN VERIFIED, PIN verified alone gives SIGNATURE
        // VERIFIED, and completed alone gives CONSUMER DEVICE. None of the three on a card entry
        // mode gives NO CVM. None of the three on cash or cheque adds no CVM row.
        if (!transaction.isCardRead() && !transaction.isPinVerified() && !transaction.isCompleted() && (transaction.getPaymentMethod() == EntryMode.ICC || transaction.getPaymentMethod() == EntryMode.MAG || transaction.getPaymentMethod() == EntryMode.CONTACTLESS || transaction.getPaymentMethod() == EntryMode.CONTACTLESS_VISA)) {
            value = new ReceiptField(null, (String) valueLabels.get(NO_CVM_LABEL), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.isCardRead() && transaction.isPinVerified()) {
            value = new ReceiptField(null, (String) valueLabels.get(PIN_AND_SIGNATURE_LABEL), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.isCardRead()) {
            value = new ReceiptField(null, (String) valueLabels.get(PIN_VERIFIED_LABEL), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.isPinVerified()) {
            value = new ReceiptField(null, (String) valueLabels.get(SIGNATURE_VERIFIED_LABEL), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.isCompleted()) {
            value = new ReceiptField(null, (String) valueLabels.get(CONSUMER_DEVICE_LABEL), ReceiptFieldInclusion.Mandatory);
        }

        if (value != null) {
            receiptFields.put("cem.receipt.cvm", value);
            recommendedOrder.add("cem.receipt.cvm");
        }

        // Results other than the three listed add no result row.
        value = null;
        if (transaction.getResult() == TransactionResultEnum.Approved) {
            value = new ReceiptField(null, (String) valueLabels.get(APPROVED_LABEL), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.getResult() == TransactionResultEnum.PartialApproval) {
            value = new ReceiptField(null, (String) valueLabels.get(PARTIAL_APPROVAL_LABEL), ReceiptFieldInclusion.Mandatory);
        } else if (transaction.getResult() == TransactionResultEnum.Declined) {
            value = new ReceiptField(null, (String) valueLabels.get(DECLINED_LABEL), ReceiptFieldInclusion.Mandatory);
        }

        if (value != null) {
            receiptFields.put("cem.receipt.result", value);
            recommendedOrder.add("cem.receipt.result");
        }

        if (transaction.getDescription() != null) {
            value = new ReceiptField("Auth Code", transaction.getDescription(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.authcode", value);
            recommendedOrder.add("cem.receipt.authcode");
        }

        String shortRef;
        if (transaction.getMerchantName() != null) {
            shortRef = transaction.getMerchantName();

            // The reference is cut to its first 12 characters, so "ABCDEFGHIJKLMN" prints as
            // "ABCDEFGHIJKL"; shorter values are kept whole.
            if (shortRef.length() >= 12) {
                shortRef = shortRef.substring(0, 12);
            }
            value = new ReceiptField("Ref", shortRef, ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.cereference", value);
            recommendedOrder.add("cem.receipt.cereference");

        }

        // Called here so the merchant-number line prints after the reference and before the
        // terminal id.
        populateMid(transaction);

        if (transaction.getAuthorisationNote() != null) {
            StringBuffer tid = new StringBuffer(transaction.getAuthorisationNote());

            // Everything except the last four characters becomes four asterisks. For example,
            // "12345678" becomes "****5678". A note shorter than 4 characters is left as it is.
            if (tid.length() >= 4)
                tid.replace(0, transaction.getAuthorisationNote().length() - 4, "****");

            value = new ReceiptField("TID", tid.toString(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.terminalid", value);
            recommendedOrder.add("cem.receipt.terminalid");
        }

        // Like the name and address row, this one is always added, even when its value is null.
        value = new ReceiptField(null, transaction.getPinBlock(), ReceiptFieldInclusion.Mandatory);
        receiptFields.put("cem.receipt.datetime", value);
        recommendedOrder.add("cem.receipt.datetime");

        // Optional, so callers that print only getMandatoryFields leave out the retention
        // reminder.
        value = new ReceiptField(null, (String) valueLabels.get(RETENTION_LABEL), ReceiptFieldInclusion.Optional);
        receiptFields.put("cem.receipt.retention", value);
        recommendedOrder.add("cem.receipt.retention");

        if (properties.getReceiptFooter() != null) {
            value = new ReceiptField(null, properties.getReceiptFooter().replace("\\n", "\n"), ReceiptFieldInclusion.Optional);
            receiptFields.put("cem.receipt.footer", value);
            recommendedOrder.add("cem.receipt.footer");
        }
    }

    /**
     * Applies mandatoryLabels to the stored fields by swapping in a new ReceiptField with the same
     * value and inclusion. Only keys in recommendedOrder are visited, so the unprinted currency
     * row is never relabelled. With the base class's empty map, nothing changes.
     */
    public void updateReceiptFieldLabels() {
        for (String key : (ArrayList<String>) recommendedOrder) {
            if (mandatoryLabels.containsKey(key)) {
                if (receiptFields.containsKey(key)) {
                    String label = mandatoryLabels.get(key);
                    ReceiptField value = (ReceiptField) receiptFields.get(key);

                    // A null-aware comparison: a null override still replaces a non-null label,
                    // and a field is rebuilt only when its label would actually change.
                    if ((label == null && value.getLabel() != null) || (label != null && !label.equals(value.getLabel()))) {
                        receiptFields.put(key, new ReceiptField(label, value.getValue(), value.getInclusion()));
                    }
                }
            }
        }
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: the order list, the transaction, then a
     * count followed by that many name/field pairs. Pairs come out in HashMap iteration order,
     * which does not matter because print order travels separately in recommendedOrder.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(recommendedOrder);
        dest.writeParcelable(transaction, flags);
        dest.writeInt(receiptFields.size());
        for (Object o : receiptFields.keySet()) {
            String name = (String) o;
            dest.writeString(name);
            ReceiptField value = (ReceiptField) receiptFields.get(name);
            dest.writeParcelable(value, flags);
        }
    }

    /**
     * Walks recommendedOrder and writes one line per key, either "label: value" or just the value
     * when the label is null. It then appends the copy legend and a blank line, so every key in
     * the list must have a field in receiptFields.
     */
    public String getPreformattedReceiptText(IReceiptTextManager receiptText, boolean isForMerchant) {
        String output = "";
        ReceiptField value;
        for (String key : (ArrayList<String>) recommendedOrder) {
            // The offline spending balance is printed only on the customer copy.
            if (key.equals("cem.receipt.transcationavailableofflinespendingamount") && isForMerchant) {
                continue;
            }
            value = (ReceiptField) receiptFields.get(key);

            String fieldValue = getValueForField(value, key, receiptText);
            String label = getLabelForField(value, key, receiptText);

            if (label != null) {
                output = output + label + ": " + fieldValue + "\n";
            } else {
                output = output + fieldValue + "\n";
            }
        }

        // The legend always closes the text, followed by two newlines.
        output += getReceiptLegend(receiptText, isForMerchant) + "\n\n";

        return output;
    }
}
