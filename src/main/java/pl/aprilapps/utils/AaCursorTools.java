package pl.aprilapps.utils;

import android.database.Cursor;

import java.util.Date;

/**
 * Reads the current row of a cursor by column name. A null column gives null (or 0 / false for
 * the primitive getters); dates are stored as epoch milliseconds and booleans as 0/1.
 */
public class AaCursorTools {
    private final Cursor cursor;

    public AaCursorTools(Cursor cursor) {
        this.cursor = cursor;
    }

    private int index(String column) {
        return cursor.getColumnIndexOrThrow(column);
    }

    public String getString(String column) {
        return cursor.getString(index(column));
    }

    public int getInt(String column) {
        return cursor.getInt(index(column));
    }

    public double getDouble(String column) {
        return cursor.getDouble(index(column));
    }

    public boolean getBoolean(String column) {
        return cursor.getInt(index(column)) == 1;
    }

    public Date getDate(String column) {
        int i = index(column);
        return cursor.isNull(i) ? null : new Date(cursor.getLong(i));
    }
}
