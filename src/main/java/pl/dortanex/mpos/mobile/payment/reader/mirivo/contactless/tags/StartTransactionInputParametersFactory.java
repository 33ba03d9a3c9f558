/*
 * Builds the TLV parameters for starting a transaction: transaction type, amount, currency code
 * and currency exponent, in that order. All inputs are checked first, so an invalid call throws
 * before any tag is built. The two-argument form uses transaction type "00".
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags;

import com.mirivo.tlv.BerTlv;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import pl.dortanex.mpos.mobile.payment.util.HexUtil;
import pl.dortanex.mpos.tms.api.POSCurrency;

public final class StartTransactionInputParametersFactory {

    private static final String DEFAULT_TRANSACTION_TYPE = "00";
    private static final int AMOUNT_STRING_SIZE = 12;

    public static List<BerTlv> createParameterization(long amountInMinorUnits, POSCurrency currency) {
        return createParameterization(amountInMinorUnits, currency, DEFAULT_TRANSACTION_TYPE);
    }

    public static List<BerTlv> createParameterization(long amountInMinorUnits, POSCurrency currency,
                                                      String transactionType) {
        Preconditions.checkNotNull(transactionType, "Transaction type must not be null");
        Preconditions.checkNotNull(currency, "Currency code must not be null");
        Preconditions.checkArgument(amountInMinorUnits > 0, "Transaction amount must be positive!");
        Preconditions.checkArgument(currency.getCode().length() == 3 && StringUtils.isNumeric(currency.getCode()),
                "Currency code must consist of three digts");

        List<BerTlv> tags = new ArrayList<BerTlv>();

        tags.add(new BerTlv(0x9C, decode(transactionType)));

        // The decimal digits go to the hex decoder as they stand, two per byte. For example, 1234
        // pads to 000000001234 and becomes bytes 00 00 00 00 12 34. leftPad never truncates, so an
        // amount longer than twelve digits produces a longer value.
        String amount = StringUtils.leftPad(String.valueOf(amountInMinorUnits), AMOUNT_STRING_SIZE, '0');

        tags.add(new BerTlv(0x9F02, decode(amount))); // amount

        // Pads the three-digit code to four digits so that it fills two bytes; for example, 985
        // becomes 0985, which is bytes 09 85.
        String currencyCode = "0" + currency.getCode();
        tags.add(new BerTlv(0x5F2A, decode(currencyCode)));

        String currencyExponent = StringUtils.leftPad(String.valueOf(currency.getMinorUnit()), 2, '0');
        // Unlike the other tags, the exponent is passed as the padded string itself rather than
        // decoded bytes; a minor unit of 2 gives "02".
        tags.add(new BerTlv(MirivoTag.CL_TAG_5F36_TRANSACTION_CURRENCY_EXPONENT.getTagCode(), currencyExponent));

        return tags;
    }

    private static byte[] decode(String hexString) {
        return HexUtil.hexStringToByteArray(hexString, ' ');
    }

}
