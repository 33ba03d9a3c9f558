package org.welroria;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open helper behind the generated table classes: one helper instance and one shared database
 * handle, which getDB() opens on first use.
 */
public abstract class WelroRiaDatabaseHelper extends SQLiteOpenHelper {

	protected static WelroRiaDatabaseHelper instance;

	protected static SQLiteDatabase db;

	public WelroRiaDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The shared writable database, or null when no helper has been created.
	 */
	public static synchronized SQLiteDatabase getDB() {
		if ((db == null || !db.isOpen()) && instance != null) {
			db = instance.getWritableDatabase();
		}
		return db;
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}
}
