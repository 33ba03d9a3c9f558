/*
 * Stores an EntryMode as its constant name in the entryMode column and turns that name back into
 * the constant.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import pl.dortanex.mpos.tms.api.EntryMode;

/**
 * @see EntryMode
 */
public class RowMapperEntryMode implements RowMapper<EntryMode> {

    @Override
    public ContentValues createContentValuesFromObject(EntryMode object) {
        ContentValues cv = new ContentValues();
        cv.put("entryMode", object.name());
        return cv;
    }

    @Override
    public EntryMode createObjectFromCursor(Cursor c) {
        // valueOf throws on a name that no constant has, so renaming a constant stops old rows
        // from being read.
        return EntryMode.valueOf(c.getString(c.getColumnIndex("entryMode")));
    }

    /**
     * The three placeholders bind userId, deviceId and entryMode in that order.
     */
    public static String getSqlInsertStatementForUserTerminalEntryMode() {
        return "INSERT INTO userTerminalEntryModes (userId,deviceId,entryMode) VALUES(?,?,?);";
    }

}
