/*
 * A grid adapter for categories that keeps its own view cache. getView builds each position's view
 * only once, stores it in an array sized to the cursor's row count and returns it again on later
 * calls, without using convertView. swapCursor clears the cache and reads the color column again,
 * so cursor changes must go through it to keep the array in step with the rows. Each getView call
 * reloads the image and name and applies the color mask again. Because getView is overridden,
 * bindView and newView do nothing.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.AutoResizeTextView;

public class CategoriesToItemsAdapter extends AbstractCategoriesAdapter implements Constants {

	public final float defaultOffset = 0;
	protected GalmelorApplication app;
	/**
	 * This field hides the base class inflater of the same name, so the constructor sets it a
	 * second time.
	 */
	protected LayoutInflater inflater;
	protected String assetsUrl;
	/**
	 * Holds one view slot per cursor row, indexed by position. A slot stays null until that
	 * position is first shown.
	 */
	protected View [] views;	
	public int colorColumnIndex;	
	
	public CategoriesToItemsAdapter(GalmelorApplication context, Cursor c, int flags) {
		super(context, c, flags);
		this.app = context;
		this.inflater = LayoutInflater.from(context);
		this.assetsUrl = Preferences.getPreferences().getAssetsUrl();
		// With a null cursor, the cache and the color index are left unset until swapCursor
		// receives a cursor that is not null.
		if(c != null) {
			this.views = new View[c.getCount()];
			this.colorColumnIndex = c.getColumnIndex("color");
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CategoryHolder holder;
		// The cached view for this position is used in place of convertView, so each position
		// always keeps its own view.
		View v = views[position];
		if (v == null) {
			v = inflater.inflate(R.layout.gridview_item_menu_categories_to_items, parent, false);
			holder = new CategoryHolder();
			
			holder.imageViewCategory = (ImageView) v.findViewById(R.id.item_category_icon);
			holder.textViewCategoryName = (AutoResizeTextView) v.findViewById(R.id.item_category_name);
			 if(menuSize!=1){
				 ViewGroup.LayoutParams layoutParams = v.getLayoutParams(); 
			     if(layoutParams.width >=0 ){ 
			    	 layoutParams.width = (int)(layoutParams.width * menuSize) ;
			     }   
			     // The row height is fixed at 70 dp times the scale, for example 168 px at density
			     // 2 and scale 1.2. Scaling happens only while the view is built, so each cached
			     // view is scaled once.
			     layoutParams.height = (int) (PBLDisplayUtils.convertDpToPixel(70, app) * (menuSize)); 			     
			     v.setLayoutParams(layoutParams);
			     ViewGroup.LayoutParams iconParams = holder.imageViewCategory.getLayoutParams(); 
			     if(iconParams.width >=0 ){ 
			    	 iconParams.width = (int)(iconParams.width * menuSize) ;
			     }   
			     if(iconParams.height >=0 ){ 
			    	 iconParams.height = (int)(iconParams.height * menuSize) ;
			     }   
			     holder.imageViewCategory.setLayoutParams(iconParams);
			     
			    
			 } 
			
			
			v.setTag(holder);
			views[position] = v;
		} else {
			holder =  (CategoryHolder) v.getTag();
		}
		// The content is set again on every call, even for a cached view, so it follows the data
		// at the current cursor position.
		loadImage(holder, position);		
		
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		// colorColumnIndex is set in the constructor and in swapCursor.
		PBDisplayUtils.addMaskToMenuItemView(v, getCursor().getInt(colorColumnIndex));
		return v;
	}
	
	@SuppressLint("Range")
	public void loadImage(CategoryHolder holder, int position) {
		Cursor cursorCategories = getCursor();
		if (cursorCategories != null) {
			cursorCategories.moveToPosition(position);
			// Category images are shown here with the ITEM image type.
			String imageUrl = cursorCategories.getString(cursorCategories.getColumnIndex("image_medium_path"));
			String name = getCursor().getString(getCursor().getColumnIndex("name"));
			PBLDisplayUtils.displayImage(imageUrl, holder.imageViewCategory, ImageType.ITEM, app);
			holder.textViewCategoryName.setText(name);
		}
	}

	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		Cursor cur = super.swapCursor(newCursor);
		// The cached views belong to the old row order, so they are dropped and a new empty array
		// is sized to the new cursor.
		views = null;
		if(newCursor != null) {
			views = new View[newCursor.getCount()];
			colorColumnIndex = newCursor.getColumnIndex("color");
		}
		return cur;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	public static class CategoryHolder {
		public ImageView imageViewCategory;
		public AutoResizeTextView textViewCategoryName;
	}
}
