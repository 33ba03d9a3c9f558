/*
 * Binds menu items from a cursor into text tiles. Each tile and its name text are scaled by the
 * menu size setting, and the colour mask and the stock check from the cursor row are applied. The
 * colour and stock column indices are refreshed in swapCursor.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.AutoResizeTextView;

public class SimpleItemAdapter extends SimpleCursorAdapter {
  public int baseHeight = 0;
  /**
   * The base width, height and text size are taken from the first view seen and then reused,
   * because getView also rescales recycled views. With a 100px base and scale 1.5, every call
   * gives 150, whereas scaling the current value would give 150 and then 225.
   */
  private int baseWidth = 0;
  public float baseTextSize = 0;
  public double menuScale = PBLPreferencesUtils.getMenuSize(1.);
  public int colorColumnIndex;
  public int mappedColumnIndex;

  public SimpleItemAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
    super(context, layout, c, from, to, flags);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View itemView = super.getView(position, convertView, parent);

    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
    if (menuScale != 1) {
      if (layoutParams.width >= 0) {
        if (baseWidth == 0) {
          baseWidth = layoutParams.width;
        }
        layoutParams.width = (int) (baseWidth * menuScale);
      }
      if (baseHeight == 0) {
        baseHeight = layoutParams.height;
      }
      layoutParams.height = (int) (baseHeight * menuScale);
      TextView textView = itemView.findViewById(R.id.item_name);
      // For an AutoResizeTextView the minimum text size is scaled instead of a fixed size; the
      // base value still comes from the first view, whichever type it was.
      if (!(textView instanceof AutoResizeTextView)) {
        if (baseTextSize == 0) {
          baseTextSize = textView.getTextSize();
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (baseTextSize * menuScale));
      } else {
        if (baseTextSize == 0) {
          baseTextSize = ((AutoResizeTextView) textView).getmMinTextSize();
        }
        ((AutoResizeTextView) textView).setMinTextSize((float) (baseTextSize * menuScale));
      }
    }
    itemView.setLayoutParams(layoutParams);

    getCursor().moveToPosition(position);
    PBDisplayUtils.addMaskToMenuItemView(itemView, getCursor().getInt(colorColumnIndex));
    PBDisplayUtils.checkStock(itemView, getCursor(), mappedColumnIndex);

    return itemView;
  }

  @Override
  public Cursor swapCursor(final Cursor c) {
    // Indices are looked up by column name for each new cursor; a null cursor keeps the previous
    // ones.
    if (c != null) {
      colorColumnIndex = c.getColumnIndex("color");
      mappedColumnIndex = c.getColumnIndex("mapped");
    }
    return super.swapCursor(c);
  }
}
