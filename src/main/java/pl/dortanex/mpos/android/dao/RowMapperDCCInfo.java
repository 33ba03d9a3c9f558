/*
 * Converts the DCC details of a transaction between a DCCInfo object and columns of a transaction
 * row. Writing stores the card amount, conversion rate, margin and only the card currency's code,
 * while reading rebuilds both currencies through two prefixed currency mappers. Reading therefore
 * needs a cursor that carries the merchantCurrency and cardCurrency aliased columns made by the
 * transaction select.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

/**
 * Maps DCCInfo entity.<br>
 * Currencies are joined by rowMapperPOSCurrency
 *
 */
public class RowMapperDCCInfo implements RowMapper<DCCInfo> {

    /**
     * The prefix picks the aliased columns of one joined currency table, such as those of
     * merchantCurrency or cardCurrency.
     */
    private RowMapperPOSCurrency rowMapperMerchantCurrency = new RowMapperPOSCurrency("merchantCurrency");
    private RowMapperPOSCurrency rowMapperCardCurrency = new RowMapperPOSCurrency("cardCurrency");

    @Override
    public ContentValues createContentValuesFromObject(DCCInfo dccInfo) {
        ContentValues cv = new ContentValues();
        cv.put("dccInfoCardAmount", dccInfo.getCardAmount());
        // Rate and margin are stored as double, so a BigDecimal keeps its decimal digits on the
        // round trip through the row.
        cv.put("dccInfoConversionRate", dccInfo.getConversionRate().doubleValue());
        cv.put("dccInfoMargin", dccInfo.getMargin().doubleValue());
        // Only the card currency's code is written, and the select joins it back to a full
        // currency through dccInfoCardCurrency.
        if (dccInfo.getCardCurrency() != null) {
            cv.put("dccInfoCardCurrency", dccInfo.getCardCurrency().getCode());
        }
        return cv;
    }

    @Override
    public DCCInfo createObjectFromCursor(Cursor c) {
        DCCInfo dccInfo = new DCCInfo();
        // The merchant amount comes from the transaction's own amount column and is never written
        // by this mapper.
        dccInfo.setMerchantAmount(c.getInt(c.getColumnIndex("amount")));
        dccInfo.setCardAmount(c.getInt(c.getColumnIndex("dccInfoCardAmount")));
        // BigDecimal.valueOf uses the double's shortest decimal form, so a stored 4.25 reads back
        // as 4.25 and not as a long binary expansion.
        dccInfo.setConversionRate(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("dccInfoConversionRate"))));
        dccInfo.setMargin(BigDecimal.valueOf(c.getDouble(c.getColumnIndex("dccInfoMargin"))));
        POSCurrency merchantCurrency = rowMapperMerchantCurrency.createObjectFromCursor(c);
        POSCurrency cardCurrency = rowMapperCardCurrency.createObjectFromCursor(c);
        if (merchantCurrency != null) {
            dccInfo.setMerchantCurrency(merchantCurrency);
        }
        if (cardCurrency != null) {
            dccInfo.setCardCurrency(cardCurrency);
        }
        return dccInfo;
    }

}
