/*
 * Base for cursor-backed category adapters. It keeps the layout inflater and context given at
 * construction, and reads the menu scale factor once per instance, defaulting to 1.0, which
 * subclasses use to size their rows.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.CursorAdapter;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

public abstract class AbstractCategoriesAdapter extends CursorAdapter implements Constants {

	protected LayoutInflater inflater;
	
	protected Context context;
	protected double menuSize = PBLPreferencesUtils.getMenuSize(1.0);

	public AbstractCategoriesAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
        this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
}
