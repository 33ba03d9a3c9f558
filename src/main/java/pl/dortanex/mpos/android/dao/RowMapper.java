/*
 * Maps a cursor row to T, and T to ContentValues for writes.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

public interface RowMapper<T> {
    T createObjectFromCursor(Cursor cursor);
    ContentValues createContentValuesFromObject(T object);
}
