/*
 * Binds category rows from a cursor into small image tiles. When the inherited menu size is not 1,
 * it resizes the image and the tile, then shows the category image and applies the colour mask.
 * newView only inflates the small category layout, and all sizing happens in bindView.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class SmallCategoriesAdapter extends AbstractCategoriesAdapter {
  public final GalmelorApplication application;
  public SmallCategoriesAdapter(GalmelorApplication app, Cursor c, int flags) {
    super(app, c, flags);
    this.application = app;
  }

  @Override
  @SuppressLint("Range")
  public void bindView(View view, Context context, Cursor cursor) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    String filename = cursor.getString(cursor.getColumnIndex("image_medium_path"));
    ImageView iv = view.findViewById(R.id.item_menu_image);
    ViewGroup.LayoutParams ivParams;
    if (menuSize != 1) {
      ivParams = iv.getLayoutParams();
      if (ivParams.width >= 0) {
        // Image sides come from a fixed 60dp base times the menu size and ignore the layout's own
        // value, unless that value is negative.
        ivParams.width = (int) (PBLDisplayUtils.convertDpToPixel(60, context) * menuSize);
      }
      if (ivParams.height >= 0) {
        ivParams.height = (int) (PBLDisplayUtils.convertDpToPixel(60, context) * menuSize);
      }
      iv.setLayoutParams(ivParams);
      if (layoutParams != null) {
        if (layoutParams.width >= 0) {
          // The tile's original width is stored as a view tag under the image id, so a recycled
          // tile is scaled from its first width and not from an already scaled one.
          Object baseWidth = view.getTag(R.id.item_menu_image);
          if (baseWidth == null) {
            baseWidth = layoutParams.width;
            view.setTag(R.id.item_menu_image, baseWidth);
          }
          layoutParams.width = (int) ((Integer) baseWidth * menuSize);
        }
        // Tile height follows the image height. For example, 60dp at density 2 is 120px, and at
        // menu size 1.5 that becomes 180px, which gives a 252px tile.
        layoutParams.height = (int) (ivParams.height * 1.4);
        view.setLayoutParams(layoutParams);
      }
    }
    PBLDisplayUtils.displayImage(filename, iv, ImageType.CATEGORY, application);
    PBDisplayUtils.addMaskToMenuItemView(view, cursor.getInt(cursor.getColumnIndex("color")));
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return inflater.inflate(R.layout.listview_item_menu_small_category, parent, false);
  }
}
