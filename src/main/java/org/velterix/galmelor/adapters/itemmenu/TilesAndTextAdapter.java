/*
 * Adds a name label to each menu tile, reusing the parent's per-position cache, colour mask and
 * stock check. Unlike the parent, getView does no tile scaling here; loadImage sets the image, the
 * text and all scaling together when a tile is first built.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.AutoResizeTextView;

/**
 * This is Tiles Adapter for list item menu that adds a label with item's name
 */
public class TilesAndTextAdapter extends TilesAdapter {

	public final GalmelorApplication posApplication;

	public TilesAndTextAdapter(GalmelorApplication posApplication, Cursor cursor, int flags) {
		super(posApplication, cursor, flags);
		this.posApplication = posApplication;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View item = views[position];

		if (item == null) {
			item = inflater.inflate(R.layout.gridview_item_menu_tile_item_with_text, parent, false);
			views[position] = item;
			loadImage(item, position);
		}

		getCursor().moveToPosition(position);
		PBDisplayUtils.addMaskToMenuItemView(item, getCursor().getInt(colorIndex));
		PBDisplayUtils.checkStock(item, getCursor(), stockIndex);

		return item;
	}

	@Override
	public void loadImage(View item, int position) {
		ViewGroup.LayoutParams layoutParams;
		ViewGroup.LayoutParams imageParams;
		Cursor cursor = getCursor();
		if (cursor != null) {
			cursor.moveToPosition(position);
			String src = cursor.getString(cursor.getColumnIndex("image_medium_path"));
			ImageView image = (ImageView) item.findViewById(R.id.item_menu_image);
			PBLDisplayUtils.displayImage(src, image, ImageType.ITEM, posApplication);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			AutoResizeTextView textView = (AutoResizeTextView) item.findViewById(R.id.item_name);
			textView.setText(name);
			layoutParams = item.getLayoutParams();
			if (menuSize != 1) {
				imageParams = image.getLayoutParams();
				if (imageParams.width >= 0) {
					// The image gets a fixed size, convertDpToPixel(60) times menuSize, rather
					// than a scaled copy of its current size; if the conversion gives 60, menuSize
					// 1.5 yields 90.
					imageParams.width = (int) (PBLDisplayUtils.convertDpToPixel(60.0F, posApplication) * menuSize);
				}
				if (imageParams.height >= 0) {
					imageParams.height = (int) (PBLDisplayUtils.convertDpToPixel(60.0F, posApplication) * menuSize);
				}
				image.setLayoutParams(imageParams);

				if (layoutParams != null) {
					if (layoutParams.width >= 0) {
						// Scales the tile width and copies it into height for a square tile, e.g.
						// width 100 with menuSize 1.2 gives 120 by 120. When width is MATCH_PARENT
						// or WRAP_CONTENT, height becomes 1.4 times the image height instead, e.g.
						// 90 gives 126.
						layoutParams.height = layoutParams.width *= menuSize;
					} else {
						layoutParams.height = (int) (imageParams.height * 1.4);
					}
					item.setLayoutParams(layoutParams);
				}
				// Label size follows menuSize: 20 at 1, 30 at 1.5.
				textView.setTextSize((float) (20 * menuSize));
			}
		}
	}
}
