/*
 * Supplies menu tiles for a grid from a Cursor. getView inflates one tile per row position the
 * first time that position is asked for, caches it in views and loads its image through loadImage.
 * On every call it reapplies the colour mask and stock check from the current row. Tiles and
 * images are scaled by menuSize, and swapCursor rebuilds the cache and column indexes whenever the
 * cursor changes.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;

/**
 * This is default Tiles Adapter for list item menu
 */
public class TilesAdapter extends CursorAdapter implements Constants {

	protected GalmelorApplication app;
	protected LayoutInflater inflater;
	protected String assetsUrl;
	/**
	 * Per-position tile cache with one slot per cursor row; the convertView handed to getView is
	 * ignored, so each row keeps its own view.
	 */
	protected View[] views;
	protected int colorIndex;
	protected int stockIndex;
	protected double menuSize = PBLPreferencesUtils.getMenuSize(1.0);

	@SuppressWarnings("deprecation")
	public TilesAdapter(GalmelorApplication app, Cursor c, int flags) {
		super(app, c, flags);
		this.app = app;

		inflater = LayoutInflater.from(app);
		assetsUrl = Preferences.getPreferences().getAssetsUrl();
		if (c != null) {
			// Sized to the row count; with a null cursor, views stays null until swapCursor
			// receives a non-null one.
			views = new View[c.getCount()];
			colorIndex = c.getColumnIndex("color");
			stockIndex = c.getColumnIndex("mapped");
		}
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View item = views[position];
		if (item == null) {
			item = inflater.inflate(R.layout.gridview_item_menu_tile_item, parent, false);
			views[position] = item;
			loadImage(item, position);
			ViewGroup.LayoutParams params = item.getLayoutParams();
			if (menuSize != 1) {
				// Negative sizes are MATCH_PARENT or WRAP_CONTENT and are left as they are; e.g.
				// width 100 with menuSize 1.5 becomes 150, the compound assignment truncating to
				// int.
				if (params.width >= 0) {
					params.width *= menuSize;
				}
				if (params.height >= 0) {
					params.height *= menuSize;
				}
				item.setLayoutParams(params);
			}
		}
		// Moved on every call because loadImage runs only when the tile is first built, while the
		// mask and stock state are reapplied each time to follow the row's data.
		getCursor().moveToPosition(position);
		// colorIndex and stockIndex are set in the constructor and again in swapCursor.
		PBDisplayUtils.addMaskToMenuItemView(item, getCursor().getInt(colorIndex));
		PBDisplayUtils.checkStock(item, getCursor(), stockIndex);
		return item;
	}

	public void loadImage(View item, int position) {
		Cursor cursor = getCursor();
		if (cursor != null) {
			cursor.moveToPosition(position);
			String src = cursor.getString(cursor.getColumnIndex("image_medium_path"));
			ImageView image = (ImageView) item.findViewById(R.id.item_menu_image);
			ViewGroup.LayoutParams imageParams = image.getLayoutParams();
			if (menuSize != 1) {
				if (imageParams.width >= 0) {
					imageParams.width *= menuSize;
				}
				if (imageParams.height >= 0) {
					imageParams.height *= menuSize;
				}
				image.setLayoutParams(imageParams);
			}
			PBLDisplayUtils.displayImage(src, image, ImageType.ITEM, app);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		Cursor oldCursor = super.swapCursor(newCursor);
		// Cleared so tiles built from the old cursor are not reused; column indexes are looked up
		// again because the new cursor may place them differently.
		views = null;
		if (newCursor != null) {
			views = new View[newCursor.getCount()];
			colorIndex = newCursor.getColumnIndex("color");
			stockIndex = newCursor.getColumnIndex("mapped");
		}
		return oldCursor;
	}
}
