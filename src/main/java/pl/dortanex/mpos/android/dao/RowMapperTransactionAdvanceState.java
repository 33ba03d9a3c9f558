/*
 * Maps the three transaction state strings to and from columns of the payment row, which lets
 * RowMapperPaymentData merge them into its own values.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import pl.dortanex.mpos.payment.model.TransactionAdvanceState;

public class RowMapperTransactionAdvanceState implements RowMapper<TransactionAdvanceState> {

    @Override
    public ContentValues createContentValuesFromObject(TransactionAdvanceState objectToInsert) {
        ContentValues result = new ContentValues();
        result.put("previousState", objectToInsert.getPreviousState());
        result.put("stateTransition", objectToInsert.getStateTransition());
        // The new state is kept under the column named lastState, and the reader maps that column
        // back to setNewState.
        result.put("lastState", objectToInsert.getNewState());
        return result;
    }

    @Override
    public TransactionAdvanceState createObjectFromCursor(Cursor cursor) {
        TransactionAdvanceState result = new TransactionAdvanceState();
        result.setPreviousState(cursor.getString(cursor.getColumnIndex("previousState")));
        result.setStateTransition(cursor.getString(cursor.getColumnIndex("stateTransition")));
        result.setNewState(cursor.getString(cursor.getColumnIndex("lastState")));
        return result;
    }
}
