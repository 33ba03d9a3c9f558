/*
 * Stores a TransactionType by its enum name in a transactionType column and supplies two
 * parameterised insert statements that link types to users, with or without a terminal.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import pl.dortanex.mpos.tms.api.TransactionType;

public class RowMapperTransactionType implements RowMapper<TransactionType> {
    @Override
    public ContentValues createContentValuesFromObject(TransactionType objectToInsert) {
        ContentValues result = new ContentValues();
        result.put("transactionType", objectToInsert.name());
        return result;
    }

    @Override
    public TransactionType createObjectFromCursor(Cursor cursor) {
        // A stored name that is not a constant throws IllegalArgumentException, and a NULL column
        // makes valueOf throw NullPointerException.
        return TransactionType.valueOf(cursor.getString(cursor.getColumnIndex("transactionType")));
    }

    /**
     * Placeholders bind in the order userId, deviceId, transactionType; the next statement is the
     * same without deviceId.
     */
    public static String getSqlInsertStatementForUserTerminalTransactionTypes() {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append("userTerminalTransactionTypes");
        sql.append(" (").append("userId").append(",").append("deviceId").append(",").append("transactionType").append(") VALUES (?,?,?);");
        return sql.toString();
    }

    public static String getSqlInsertStatementForUserTransactionTypes() {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append("userTransactionTypes");
        sql.append(" (").append("userId").append(",").append("transactionType").append(") VALUES (?,?);");
        return sql.toString();
    }
}
