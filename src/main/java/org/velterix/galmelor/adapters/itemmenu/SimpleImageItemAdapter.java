/*
 * Binds menu items from a cursor into image tiles. Newly inflated tiles are scaled by the menu
 * size setting. On every call it also loads the item image and applies the colour mask and the
 * stock check from the cursor row. The colour and stock column indices are looked up whenever a
 * cursor arrives, through the constructor or through swapCursor.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class SimpleImageItemAdapter extends SimpleCursorAdapter {

  public final GalmelorApplication application;
  /**
   * Height of the first newly inflated tile, kept so every new tile is scaled from the layout
   * height.
   */
  public int baseHeight = 0;
  public final double menuScale = PBLPreferencesUtils.getMenuSize(1);
  public int colorColumnIndex;
  public int mappedColumnIndex;

  public SimpleImageItemAdapter(GalmelorApplication app, int layout, Cursor c, String[] from,
      int[] to, int flags) {
    super(app, layout, c, from, to, flags);
    this.application = app;
    if (c != null) {
      colorColumnIndex = c.getColumnIndex("color");
      mappedColumnIndex = c.getColumnIndex("mapped");
    }
  }

  public final void loadItemImage(View view, int position) {
    final Cursor c = getCursor();
    if (c != null) {
      // Moves the shared cursor, so a caller has to move it back to its own row before reading
      // other columns, as getView does.
      c.moveToPosition(position);

      String filename = c.getString(c.getColumnIndex("image_medium_path"));
      ImageView iv = view.findViewById(R.id.item_menu_image);

      PBLDisplayUtils.displayImage(filename, iv, ImageType.ITEM, application);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = super.getView(position, convertView, parent);
    // Only newly inflated views are resized, because recycled views already carry scaled
    // parameters and resizing them again would scale them twice.
    if (convertView == null) {
      ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
      if (menuScale != 1) {
        // Negative widths are MATCH_PARENT or WRAP_CONTENT and are left unchanged.
        if (layoutParams.width >= 0) {
          layoutParams.width *= menuScale;
        }
        if (baseHeight == 0) {
          baseHeight = layoutParams.height;
        }
        layoutParams.height = (int) (baseHeight * menuScale);
      }
      itemView.setLayoutParams(layoutParams);
    }
    this.loadItemImage(itemView, position);

    getCursor().moveToPosition(position);
    PBDisplayUtils.addMaskToMenuItemView(itemView, getCursor().getInt(colorColumnIndex));
    PBDisplayUtils.checkStock(itemView, getCursor(), mappedColumnIndex);

    return itemView;
  }

  @Override
  public Cursor swapCursor(final Cursor c) {
    if (c != null) {
      colorColumnIndex = c.getColumnIndex("color");
      mappedColumnIndex = c.getColumnIndex("mapped");
    }
    return super.swapCursor(c);
  }
}
