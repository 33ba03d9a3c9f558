/*
 * Builds the labels and field layout of a card-payment receipt on top of ParcelableReceiptData.
 * The text it picks depends on how the card was read, the transaction type and whether the payment
 * was declined. createValues stores labels under fixed keys such as "AGREEMENT" and "APPROVED",
 * and the other methods look up labels by those same keys in valueLabels.
 * getPreformattedReceiptText splices the output of getPreformattedSignatureLine in after the
 * agreement text. populateReceiptData then inserts, removes and overrides named receipt fields.
 */
package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.HashMap;

class CardEaseReceiptTemplate extends ParcelableReceiptData {

    private static final long serialVersionUID = -6094704399926619257L;

    public static String chipApplicationId = "YOUR_CHIP_APPLICATION_ID";
    public static String magApplicationId = "YOUR_MAG_APPLICATION_ID";

    public static String chipApplicationIdAlt = "YOUR_CHIP_APPLICATION_ID";
    public static String magApplicationIdAlt = "YOUR_MAG_APPLICATION_ID";

    public CardEaseReceiptTemplate(Transaction2 trn) {
        super(trn);
    }

    /**
     * Extends the inherited label map. A card read by the reader gets the PIN agreement wording;
     * any other entry gets the agree-to-pay wording, which is also the case where
     * getPreformattedSignatureLine draws a signature line.
     */
    @Override
    public HashMap createValues() {
        HashMap map = super.createValues();

        map.put("FSWIPE", "CHIP/MAG");
        map.put("ICC", "CHIP");
        map.put("SWIPE", "MAG");

        if (transaction.isCardRead())
            map.put("AGREEMENT", "BY ENTERING A VERIFIED PIN, CARDHOLDER AGREES TO PAY ISSUER SUCH TOTAL IN ACCORDANCE WITH ISSUER\'S AGREEMENT WITH CARDHOLDER");
        else
            map.put("AGREEMENT", "\tI AGREE TO PAY ABOVE TOTAL AMOUNT ACCORDING TO CARD ISSUER AGREEMENT (MERCHANT AGREEMENT IF CREDIT VOUCHER)");
        map.put("Please sign below", "CARDHOLDER NAME");
        // Refunds get no "APPROVED" label. Other types append the description in brackets, so a
        // description "OK" gives "APPROVED [OK]".
        if (transaction.getTransactionType() != TransactionTypeEnum.REFUND) {
            if (transaction.getDescription() != null)
                map.put("APPROVED", "APPROVED" + " [" + transaction.getDescription() + "]");
            else
                map.put("APPROVED", "APPROVED");
        }
        // The "SALE" and "DECLINED" labels are added only for a declined transaction that has a
        // description; buildKnownValues adds them under the same condition.
        if (transaction.getResult() == TransactionResultEnum.Declined) {
            if (transaction.getDescription() != null) {
                map.put("SALE", "\nVOID SALE\n");
                map.put("DECLINED", "APPROVED" + " [" + transaction.getDescription() + "]");
            }
        }
        return map;
    }

    /**
     * Only for a non-declined card copy (asCard true) is the agreement text in the inherited
     * receipt replaced by agreement plus signature line plus a newline; other receipts come back
     * unchanged. When the card was read the signature line is empty, so the receipt only gains a
     * newline after the agreement.
     */
    @Override
    public String getPreformattedReceiptText(IReceiptTextManager receiptManager, boolean asCard) {
        StringBuilder sb = new StringBuilder();
        String receiptText = super.getPreformattedReceiptText(receiptManager, asCard);
        if (transaction.getResult() != TransactionResultEnum.Declined && asCard) {
            String toReplace = (String) valueLabels.get("AGREEMENT");
            sb.append(valueLabels.get("AGREEMENT")).append(getPreformattedSignatureLine(receiptManager, asCard));
            String replacement = sb.toString();
            sb.setLength(0);
            sb.append(replacement).append("\n");
            receiptText = receiptText.replace(toReplace, sb.toString());
        }
        return receiptText;
    }

    /**
     * Draws a signature area only when the card was not read and asCard is true: five newlines, a
     * dotted rule, a newline and the label stored under "Please sign below" ("CARDHOLDER NAME").
     * Every other case yields an empty string.
     */
    @Override
    public String getPreformattedSignatureLine(IReceiptTextManager receiptTextManager, boolean asCard) {
        StringBuilder sb = new StringBuilder();
        if (!transaction.isCardRead() && asCard)
            return sb.append("\n\n\n\n\n")
                    .append(".............................")
                    .append("\n")
                    .append(valueLabels.get("Please sign below"))
                    .toString();
        return "";
    }


    /**
     * Appends this template's labels to the inherited known-value list. "SWIPE" is never added,
     * and the declined labels follow the same condition as in createValues.
     */
    @Override
    public ArrayList buildKnownValues() {
        ArrayList list = super.buildKnownValues();
        list.add(valueLabels.get("FSWIPE"));
        list.add(valueLabels.get("ICC"));
        list.add(valueLabels.get("Please sign below"));
        list.add(valueLabels.get("AGREEMENT"));
        list.add(valueLabels.get("APPROVED"));
        if (transaction.getResult() == TransactionResultEnum.Declined) {
            if (transaction.getDescription() != null) {
                list.add(valueLabels.get("SALE"));
                list.add(valueLabels.get("DECLINED"));
            }
        }
        return list;
    }

    @Override
    public ArrayList createEmvTagIds() {
        ArrayList rez = new ArrayList();
        rez.add("0X95");//TVR
        rez.add("0X9B");//TSI
        rez.add("0X5F24");//Application Expiration Date
        return rez;
    }

    /**
     * Runs the inherited population first, then edits the field map by key.
     */
    @Override
    public void populateReceiptData(Transaction2 trn) {
        super.populateReceiptData(trn);
        // The scheme is found from the long reference through the acquirer; when none matches, no
        // scheme field is inserted.
        CardScheme2 cardScheme = trn.getAcquirer().findCardScheme(CardSchemeID.findByCardNumber(trn.getLongReference()));
        if (cardScheme != null)
            insertFieldAfter("cem.receipt.card.scheme", new ReceiptField(null, cardScheme.getName(), ReceiptFieldInclusion.Mandatory), "cem.receipt.nameandaddress");
        if (trn.getResult() != TransactionResultEnum.Declined)
            insertFieldAfter("cem.receipt.agreement", new ReceiptField(null, (String) valueLabels.get("AGREEMENT"), ReceiptFieldInclusion.Mandatory), "cem.receipt.datetime");
        // These three fields are removed whatever the result or entry mode.
        removeField("cem.receipt.authmode");
        removeField("cem.receipt.cvm");
        removeField("cem.receipt.authcode");
        // Offline magnetic-stripe transactions override the transaction source field with the
        // "FSWIPE" label, "CHIP/MAG".
        if (trn.getEntryMode() == EntryMode.MAG && trn.isOffline())
            receiptFields.put("cem.receipt.transactionsource", new ReceiptField(null, (String) valueLabels.get("FSWIPE"), ReceiptFieldInclusion.Mandatory));
    }
}
