/*
 * Builds the signature variant of a receipt for a Transaction2. populateReceiptData fills the
 * inherited receiptFields map and recommendedOrder list from the transaction and the
 * CardEaseMobileProperties settings. getPreformattedReceiptText later walks that list to emit one
 * text line per field. The key under which a field is stored is the same string appended to
 * recommendedOrder, so the two must be kept in step. A signature line is inserted straight after
 * the total, and createValues adds the sign-here prompt to the inherited value map.
 */
package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.HashMap;

//The signature receipt text definition for a transaction

class SignatureReceiptData extends ReceiptData
{
    public SignatureReceiptData(Transaction2 transaction)
    {
    	super(transaction);
    }

  
    @Override
    public HashMap createValues()
    {
    	// Keeps every entry from the base map and adds the prompt with the same text as both key
    	// and value.
    	HashMap map = super.createValues();
    	map.put("Please sign below", "Please sign below");
        return map;
    }

    @Override
    public String getPreformattedReceiptText(IReceiptTextManager receiptTextManager, 
                           boolean omitOptionalFields)
    {
        //format each field in the recommended order, one line per field
        String receipt = "";
        
        // Fields are printed in the order populateReceiptData appended them, each as label, colon
        // and value, or as the bare value when the label is null; for example a field labelled
        // Total with value 10.00 gives the line "Total: 10.00".
        for (String fieldName : (ArrayList<String>) recommendedOrder)
        {
            ReceiptField field = (ReceiptField)receiptFields.get(fieldName);

            String value = getValueForField(field, fieldName, receiptTextManager);
            String label = getLabelForField(field, fieldName, receiptTextManager);
            
            if (label != null)
            	receipt += (label + ": " + value + "\n");
            else
            	receipt += (value + "\n");
            
            
            // The signature line is appended only when the total key is in the list; on a partial
            // approval that key is never added, so no signature line appears.
            if (fieldName.equals("cem.receipt.transcationtotal"))
            {
            	//add the signature line after the total
            	receipt += getPreformattedSignatureLine(receiptTextManager, true);
            } 
        }
        
        return receipt;
    }

    @Override
    public void populateReceiptData(Transaction2 transaction)
    {
    	// Settings are fetched once per population and supply the header, the merchant name and
    	// address, and the footer.
    	CardEaseMobileProperties config = CardEaseMobileProperties.fetch();
    	
        //Add a receipt header
    	String header = config.getReceiptHeader();
    	// The header and footer come from the configuration and are added only when set; both are
    	// Optional, unlike the Mandatory transaction fields.
    	if (header != null)
    	{
    		ReceiptField field = new ReceiptField(null, header, ReceiptFieldInclusion.Optional);
    		receiptFields.put("cem.receipt.header", field);
            recommendedOrder.add("cem.receipt.header");
    	}

        //Add merchant name
        
    	String merchantNameAddress = config.getMerchantNameAddress();
        // The merchant name and address field is always added, even when the configured value is
        // null.
        ReceiptField nameField = new ReceiptField(null, merchantNameAddress, ReceiptFieldInclusion.Mandatory);
        receiptFields.put("cem.receipt.nameandaddress", nameField);
        recommendedOrder.add("cem.receipt.nameandaddress");
        
        

        //add the application identifier
        if ((transaction.getMerchantId() != null))
        {
            // Each conditional field below is added only when its transaction getter returns
            // non-null, so absent data leaves no key and no line.
            ReceiptField applicationId = new ReceiptField("AID", transaction.getMerchantId(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.applicationid", applicationId);
            recommendedOrder.add("cem.receipt.applicationid");
        }

        //add the application preferred name
        if (transaction.getAuthorisationCode() != null)
        {
            ReceiptField appName = new ReceiptField(null, transaction.getAuthorisationCode(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.app.preferred.name", appName);
            recommendedOrder.add("cem.receipt.app.preferred.name");
        }
        
        //add the masked pan
        if (transaction.getShortReference() != null)
        {
            ReceiptField field = new ReceiptField("Card", transaction.getShortReference(), ReceiptFieldInclusion.Mandatory);
            // The short reference is printed under the Card label as returned, with no masking
            // applied here.
            receiptFields.put("cem.receipt.maskedcardnumber", field);
            recommendedOrder.add("cem.receipt.maskedcardnumber");
        }

        //add the pan sequence number
        if (transaction.getOriginalReference() != null)
        {
            ReceiptField field = new ReceiptField("PAN Seq No", transaction.getOriginalReference(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.pansequencenumber", field);
            recommendedOrder.add("cem.receipt.pansequencenumber");
        }

        //add the transaction source (swiped or chip and pin)
        String txnSource = null;
        // The entry mode selects a key into valueLabels; an entry mode outside these six, or a key
        // with no label, leaves txnSource null and the field is skipped.
        if ((transaction.getEntryMode() == EntryMode.ICC))
            txnSource = (String) valueLabels.get("ICC");
        
        else if ((transaction.getEntryMode() == EntryMode.MAG))
            txnSource = (String) valueLabels.get("SWIPE");
        
        else if (transaction.getEntryMode() == EntryMode.CONTACTLESS)
            txnSource = (String) valueLabels.get("CONTACTLESS");
        
        else if (transaction.getEntryMode() == EntryMode.CONTACTLESS_VISA)
            txnSource = (String) valueLabels.get("VISA CONTACTLESS");
        
        else if (transaction.getEntryMode() == EntryMode.CASH)
            txnSource = (String) valueLabels.get("CASH");

        else if (transaction.getEntryMode() == EntryMode.CHEQUE)
            txnSource = (String) valueLabels.get("CHEQUE");

        if (txnSource != null)
        {
            ReceiptField txnSourceField = new ReceiptField(null, txnSource, ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.transactionsource", txnSourceField);
            recommendedOrder.add("cem.receipt.transactionsource");
        }

        //the transaction type field stays null for other transaction types
        ReceiptField txnTypeField = null;
        if(transaction.getTransactionType() == TransactionTypeEnum.SALE)
              txnTypeField = new ReceiptField(null, (String) valueLabels.get("SALE"), ReceiptFieldInclusion.Mandatory);

      else if (transaction.getTransactionType() == TransactionTypeEnum.REFUND)
            txnTypeField = new ReceiptField(null, (String) valueLabels.get("REFUND"), ReceiptFieldInclusion.Mandatory);
       
        receiptFields.put("cem.receipt.transactiontype", txnTypeField);
        recommendedOrder.add("cem.receipt.transactiontype");
  
        // The Gratuity line, holding getAmountDisplay, is added only when getTimestamp returns a
        // positive value.
        if (transaction.getTimestamp() > 0)
        {
            ReceiptField field = new ReceiptField("Gratuity", transaction.getAmountDisplay(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.gratuity", field);
            recommendedOrder.add("cem.receipt.gratuity");

        }

        //add the currency
        ReceiptField currencyField = new ReceiptField(null, transaction.getCurrency().getCharCode(), ReceiptFieldInclusion.Mandatory);
        receiptFields.put("cem.receipt.transactioncurrency", currencyField);

        //check for a partial approval
        if (transaction.getResult() == TransactionResultEnum.PartialApproval)
        {
            //add partial amount authorised
            ReceiptField partialAmountField = new ReceiptField("Partial Amount Authorised", transaction.getFormattedCashback(), ReceiptFieldInclusion.Mandatory);
            // A partial approval shows the authorised amount from getFormattedCashback in place of
            // the Total field, so exactly one of the two keys is used.
            receiptFields.put("cem.receipt.partialamountauthorised", partialAmountField);
            recommendedOrder.add("cem.receipt.partialamountauthorised");
        }
        else
        {
            //add transaction total
            ReceiptField totalField = new ReceiptField("Total", transaction.getFormattedAmount(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.transcationtotal", totalField);
            recommendedOrder.add("cem.receipt.transcationtotal");
        }

        //add balance (if applicable)
        if (transaction.getTipAmount() != null)
        {
            // Balance is added only when getTipAmount is non-null, and it shows
            // getFormattedTipAmount.
            ReceiptField balanceField = new ReceiptField("Balance", transaction.getFormattedTipAmount(), ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.transcationavailableofflinespendingamount", balanceField);
            recommendedOrder.add("cem.receipt.transcationavailableofflinespendingamount");
        }
        

        //add the merchant number
        if(transaction.getIssuerName() != null && !transaction.getIssuerName().isEmpty())
        {
                   //mask all but the last 5 characters
        StringBuffer cleanIssuerName = new StringBuffer(transaction.getIssuerName());
            
            // Values longer than five characters become five asterisks plus the last five
            // characters, so 123456789 becomes *****56789 and ABCDEF becomes *****BCDEF; values of
            // five characters or fewer are shown unmasked.
            if(cleanIssuerName.length() > 5){
                cleanIssuerName.replace(0 , transaction.getIssuerName().length() - 5 , "*****");
            }

           String  issuerNameStr =  cleanIssuerName.toString();

            ReceiptField issuerNameField = new ReceiptField("Merchant", issuerNameStr, ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.merchantnumber", issuerNameField);
            recommendedOrder.add("cem.receipt.merchantnumber");
            
        }
        
        //add the terminal id
        if (transaction.getAuthorisationNote()!= null)
        {
               //mask all but the last 4 characters
         StringBuffer cleanAuthCode = new StringBuffer(transaction.getAuthorisationNote());
          // A note shorter than 4 characters is left as it is.
          if (cleanAuthCode.length() >= 4)
              cleanAuthCode.replace(0, transaction.getAuthorisationNote().length() - 4, "****");
          
          // A note longer than four characters keeps only its last four behind four asterisks, so
          // 0123456789 becomes ****6789, while a note of exactly four characters gets the
          // asterisks prepended, as in ****ABCD.
          String  authCodeStr =  cleanAuthCode.toString();
          
            ReceiptField terminalIdField = new ReceiptField("TID", authCodeStr, ReceiptFieldInclusion.Mandatory);
            receiptFields.put("cem.receipt.terminalid", terminalIdField);
            recommendedOrder.add("cem.receipt.terminalid");
        }

        //add the date and time
            ReceiptField dateTimeField = new ReceiptField(null, transaction.getPinBlock(), ReceiptFieldInclusion.Mandatory);
            // The date and time field holds getPinBlock and, like the retention notice, is added
            // for every transaction.
            receiptFields.put("cem.receipt.datetime", dateTimeField);
            recommendedOrder.add("cem.receipt.datetime");
            
            // The retention text comes from valueLabels and is the only Optional field besides the
            // header and footer.
            ReceiptField retentionField = new ReceiptField(null, (String) valueLabels.get("Please retain for your records"), ReceiptFieldInclusion.Optional);
            receiptFields.put("cem.receipt.retention", retentionField);
            recommendedOrder.add("cem.receipt.retention");
        
        
            
        //Add a receipt footer
    	String footer = config.getReceiptFooter();
    	
    	if (footer != null)
    	{
    		ReceiptField field = new ReceiptField(null, footer, ReceiptFieldInclusion.Optional);
    		// Appended last to recommendedOrder, so the footer ends the preformatted receipt.
    		receiptFields.put("cem.receipt.footer", field);
            recommendedOrder.add("cem.receipt.footer");
    	}
        
    }

}
