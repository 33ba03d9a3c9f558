/*
 * Maps preauthorization amounts and times to and from row columns, storing times as epoch
 * milliseconds, and builds a fresh PreauthorizationInfo for a transaction.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.tms.api.PreauthorizationInfo;

public class RowMapperPreauthorizationInfo implements RowMapper<PreauthorizationInfo> {

    @Override
    public ContentValues createContentValuesFromObject(PreauthorizationInfo objectToInsert) {
        ContentValues result = new ContentValues();

        result.put("currentAmount", objectToInsert.getCurrentAmount());
        if (objectToInsert.getCurrentAmountInCardCurrency() != null) {
            result.put("currentAmountInCardCurrency", objectToInsert.getCurrentAmountInCardCurrency());
        } else {
            result.putNull("currentAmountInCardCurrency");
        }
        if (objectToInsert.getLastIncrementalDate() != null) {
            result.put("lastIncrementalDate", objectToInsert.getLastIncrementalDate().getTime());
        } else {
            result.putNull("lastIncrementalDate");
        }
        if (objectToInsert.getCompletionTime() != null) {
            result.put("completionTime", objectToInsert.getCompletionTime().getTime());
        } else {
            result.putNull("completionTime");
        }
        return result;
    }

    @Override
    public PreauthorizationInfo createObjectFromCursor(Cursor cursor) {
        // Starts from an empty builder result and fills only the columns that are not NULL, so
        // absent values keep whatever the builder set.
        PreauthorizationInfo result = PreauthorizationInfo.builder().build();

        int authorizedFundsColumn = cursor.getColumnIndex("currentAmount");
        if (!cursor.isNull(authorizedFundsColumn)) {
            result.setCurrentAmount(cursor.getLong(authorizedFundsColumn));
        }

        int authorizedFundsInCardCurrencyColumn = cursor.getColumnIndex("currentAmountInCardCurrency");
        if (!cursor.isNull(authorizedFundsInCardCurrencyColumn)) {
            result.setCurrentAmountInCardCurrency(cursor.getLong(authorizedFundsInCardCurrencyColumn));
        }

        int lastIncrementalDateColumn = cursor.getColumnIndex("lastIncrementalDate");
        if (!cursor.isNull(lastIncrementalDateColumn)) {
            result.setLastIncrementalDate(new Date(cursor.getLong(lastIncrementalDateColumn)));
        }

        int completionTimeColumn = cursor.getColumnIndex("completionTime");
        if (!cursor.isNull(completionTimeColumn)) {
            result.setCompletionTime(new Date(cursor.getLong(completionTimeColumn)));
        }

        return result;
    }

    /**
     * A non-NULL currentAmount is the only marker checked for the row carrying preauthorization
     * data; the other columns are not looked at.
     */
    public boolean isPreauthorizationInfoInRow(Cursor cursor){
        int colIdx = cursor.getColumnIndex("currentAmount");
        return !cursor.isNull(colIdx);
    }

    /**
     * Seeds the current amount from the transaction amount and fills the card-currency amount only
     * for DCC transactions. For example, a non-DCC transaction of 1000 gives currentAmount 1000
     * and a null card amount. Both times stay unset.
     */
    public PreauthorizationInfo createValidPreauthorizationInfo(MPOSTransaction transaction){
        return PreauthorizationInfo.builder()
                .currentAmount(transaction.getAmount())
                .currentAmountInCardCurrency(transaction.isDcc() ? transaction.getDccInfo().getCardAmount() : null)
                .build();
    }
}
