/*
 * Shows category rows in the standard category layout, with the same binding and scaling as the
 * big variant. newView inflates the layout, and bindView loads the icon, the name and the color
 * mask from the cursor. When the menu scale is not 1, it sizes the icon to 60 dp times the scale,
 * scales the row width from a cached base, sets the row height from the icon and sets the text to
 * 20 sp times the scale.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class CategoriesAdapter extends AbstractCategoriesAdapter {

	
	public final GalmelorApplication app;
	
	public CategoriesAdapter(GalmelorApplication context, Cursor c, int flags) {
		super(context, c, flags);
		this.app = context;
	}

	@SuppressLint("Range")
	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		String icon = cursor.getString(cursor.getColumnIndex("image_medium_path"));
		
		ImageView ivCategory = (ImageView) view.findViewById(R.id.item_category_icon);
		TextView tvCategoryName = (TextView) view.findViewById(R.id.item_category_name);
		 if(menuSize!=1){
			 ViewGroup.LayoutParams iconParams = ivCategory.getLayoutParams(); 
		     if(iconParams.width >=0 ){ 
		    	 iconParams.width = (int)(PBLDisplayUtils.convertDpToPixel(60, context)  *menuSize  );
		     }   
		     if(iconParams.height >=0 ){ 
		    	 iconParams.height = (int)(PBLDisplayUtils.convertDpToPixel(60, context) * menuSize  );
		     }  
		     ivCategory.setLayoutParams(iconParams);
		     if(layoutParams!=null){ 
		    	 if(layoutParams.width >=0 ){ 
			    	 // The unscaled width is cached in a tag keyed by the icon view's id. A
			    	 // missing tag means this view has not been scaled yet, so its current width
			    	 // becomes the base.
			    	 Object baseWidth = view.getTag(R.id.item_category_icon);
			    	 if(baseWidth == null){
			    		 baseWidth = layoutParams.width;
			    		 view.setTag(R.id.item_category_icon, baseWidth);
			    	 }
			    	 layoutParams.width = (int)((Integer) baseWidth * menuSize) ;
			     }  
			     // The row height is tied to the icon at 1.4 times its height. At density 2 and
			     // scale 1 that is a 120 px icon and a 168 px row.
			     layoutParams.height = (int)(iconParams.height *1.4) ;
			     view.setLayoutParams(layoutParams);
		     }
		    
		     tvCategoryName.setTextSize((float)( 20* menuSize));
		 } 
		
		PBLDisplayUtils.displayImage(icon, ivCategory, ImageType.CATEGORY, app);
		tvCategoryName.setText(cursor.getString(cursor.getColumnIndex("name")));
						
		PBDisplayUtils.addMaskToMenuItemView(view, cursor.getInt(cursor.getColumnIndex("color")));

	}

	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.listview_item_menu_category, parent, false);
	}
}
