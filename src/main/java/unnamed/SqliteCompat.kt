/*
 * Stubs over SupportSQLiteDatabase: execSql always throws UnsupportedOperationException, and
 * write-ahead logging is always reported as off.
 */
package unnamed

import androidx.sqlite.db.SupportSQLiteDatabase

object SqliteCompat {
    @JvmStatic
    fun execSql(database: SupportSQLiteDatabase, sql: String, args: Array<Any?>) {
        throw UnsupportedOperationException()
    }

    @JvmStatic
    fun isWriteAheadLoggingEnabled(database: SupportSQLiteDatabase): Boolean {
        return false
    }
}
