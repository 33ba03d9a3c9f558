/*
 * Holds the table, where clause, bound arguments and sort order for SQLiteDatabase.query as an
 * immutable DatabaseQueryStrategy. The fields are set once through the constructor or the nested
 * builder. performDBQuery later passes them unchanged to whatever database the caller supplies.
 * The same object can therefore run against several databases or be run more than once.
 */
package pl.dortanex.mpos.android.dao.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

public class DatabaseQueryComplex implements DatabaseQueryStrategy {

    private final String tableName;
    private final String where;
    /**
     * Bound in order to the ? placeholders in where, e.g. where "id = ? AND type = ?" with {"5",
     * "A"}.
     */
    private final String[] args;
    private final String orderBy;

    public static DatabaseQueryComplexBuilder builder() {
        return new DatabaseQueryComplexBuilder();
    }

    public DatabaseQueryComplex(final String tableName, final String where, final String[] args, final String orderBy) {
        this.tableName = tableName;
        this.where = where;
        this.args = args;
        this.orderBy = orderBy;
    }

    @Override
    public Cursor performDBQuery(final SQLiteDatabase database) {
        // groupBy and having are always null here; a null where returns every row, and a null
        // orderBy leaves row order to SQLite. The returned Cursor belongs to the caller, who must
        // close it.
        return database.query(
                tableName,
                null, //null selects all columns
                where,
                args,
                null,
                null,
                orderBy
        );
    }

    /**
     * Setters can be chained in any order; any field never set stays null when build() passes it
     * to the constructor.
     */
    public static class DatabaseQueryComplexBuilder {

        private String tableName;
        private String where;
        private String[] args;
        private String orderBy;

        public DatabaseQueryComplexBuilder args(final String[] args) {
            this.args = args;
            return this;
        }

        public DatabaseQueryComplex build() {
            return new DatabaseQueryComplex(tableName, where, args, orderBy);
        }

        public DatabaseQueryComplexBuilder orderBy(final String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public DatabaseQueryComplexBuilder tableName(final String tableName) {
            this.tableName = tableName;
            return this;
        }

        /**
         * Arrays.deepToString prints the argument values, e.g. "[5, A]", or "null" when args was
         * never set.
         */
        public String toString() {
            return "DatabaseQueryComplex.DatabaseQueryComplexBuilder(tableName=" + this.tableName + ", where=" + this.where + ", args=" + Arrays.deepToString(this.args) + ", orderBy=" + this.orderBy + ")";
        }

        public DatabaseQueryComplexBuilder where(final String where) {
            this.where = where;
            return this;
        }
    }
}
