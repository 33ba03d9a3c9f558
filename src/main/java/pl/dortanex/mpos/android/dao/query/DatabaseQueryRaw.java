/*
 * Wraps a complete SQL statement and its arguments as a DatabaseQueryStrategy that runs through
 * SQLiteDatabase.rawQuery. The nested builder collects both values, and the instance keeps them
 * fixed.
 */
package pl.dortanex.mpos.android.dao.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

public class DatabaseQueryRaw implements DatabaseQueryStrategy {

    private final String[] args;
    private final String rawQuery;

    public static DatabaseQueryRawBuilder builder() {
        return new DatabaseQueryRawBuilder();
    }

    public DatabaseQueryRaw(String[] args, String rawQuery) {
        this.args = args;
        this.rawQuery = rawQuery;
    }

    @Override
    public Cursor performDBQuery(SQLiteDatabase database) {
        // The SQL runs as written, with args bound in order to its ? placeholders, e.g. "SELECT *
        // FROM t WHERE id = ?" with {"5"}; the caller must close the returned Cursor.
        return database.rawQuery(rawQuery, args);
    }

    /**
     * Either field left unset reaches the constructor as null.
     */
    public static class DatabaseQueryRawBuilder {
        private String[] args;
        private String rawQuery;

        public DatabaseQueryRawBuilder args(String[] args) {
            this.args = args;
            return this;
        }

        public DatabaseQueryRaw build() {
            return new DatabaseQueryRaw(args, rawQuery);
        }

        public DatabaseQueryRawBuilder rawQuery(String rawQuery) {
            this.rawQuery = rawQuery;
            return this;
        }

        public String toString() {
            return "DatabaseQueryRaw.DatabaseQueryRawBuilder(args=" + Arrays.deepToString(this.args) + ", rawQuery=" + this.rawQuery + ")";
        }
    }
}
