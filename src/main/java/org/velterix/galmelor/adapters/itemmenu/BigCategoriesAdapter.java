/*
 * Shows category rows in the big layout: newView inflates the layout and bindView fills in the
 * icon, name and color mask from the cursor's image_medium_path, name and color columns. When the
 * menu scale is not 1, the icon is set to 60 dp times the scale and the row width is scaled from a
 * base width kept in the view's tag. The row height follows the icon, and the name text becomes 20
 * sp times the scale.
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

public class BigCategoriesAdapter extends AbstractCategoriesAdapter  {

	public final GalmelorApplication app;
	
	public BigCategoriesAdapter(GalmelorApplication app, Cursor c, int flags) {
		super(app, c, flags);
		this.app = app;
	}

	@SuppressLint("Range")
	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		String icon = cursor.getString(cursor.getColumnIndex("image_medium_path"));
		
		TextView tvCategoryName = (TextView) view.findViewById(R.id.item_category_name);
		ImageView ivCategory = (ImageView) view.findViewById(R.id.item_category_icon);
		
		 if(menuSize!=1){
			 ViewGroup.LayoutParams iconParams = ivCategory.getLayoutParams(); 
		     if(iconParams.width >=0 ){ 
		    	 // A size that is already fixed is set again from 60 dp on every bind, so it never
		    	 // builds on an earlier scaled value; MATCH_PARENT and WRAP_CONTENT are negative
		    	 // and are left as they are.
		    	 iconParams.width = (int)(PBLDisplayUtils.convertDpToPixel(60, context)  *menuSize  );
		     }   
		     if(iconParams.height >=0 ){ 
		    	 iconParams.height = (int)(PBLDisplayUtils.convertDpToPixel(60, context) * menuSize  );
		     }  
		     ivCategory.setLayoutParams(iconParams);
		     if(layoutParams!=null){ 
		    	 if(layoutParams.width >=0 ){ 
			    	 // The base width is kept in a tag keyed by the name view's id, so a reused
			    	 // view is scaled from its first width and not from a width that is already
			    	 // scaled.
			    	 Object baseWidth = view.getTag(R.id.item_category_name);
			    	 if(!(baseWidth instanceof Integer)){
			    		 baseWidth = layoutParams.width;
			    		 view.setTag(R.id.item_category_name, baseWidth);
			    	 }
			    	 layoutParams.width = (int)((Integer) baseWidth * menuSize) ;
			     }  
			     // The row height is 1.4 times the icon height. For example, at density 1 and
			     // scale 1.5 the icon is 90 px and the row is 126 px.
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
		return inflater.inflate(R.layout.listview_item_menu_big_category, parent, false);
	}

}
