package pl.dortanex.mpos.android.dao.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Different types of database queries.
 */
public interface DatabaseQueryStrategy {

    /**
     * Caller owns the returned Cursor and must close it.
     */
    Cursor performDBQuery(final SQLiteDatabase database);

}
