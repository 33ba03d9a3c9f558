/*
 * Binds cursor rows through a simple column mapping and gives letter sections for fast scrolling
 * by handing each call to an AlphabetIndexer. The name, color and mapped column indices stay 0
 * until updateCursor swaps the cursor, looks those columns up and rebuilds the indexer on the name
 * column. When the menu scale is not 1, getView scales each row and its name text. It then
 * stock-checks the row and masks it with the row's color.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.AutoResizeTextView;

public class AlphabeticallAdapter extends SimpleCursorAdapter implements SectionIndexer {

	public AlphabetIndexer alphabetIndexer;
	public int nameColumnIndex;
	public int colorColumnIndex;	
	public int mappedColumnIndex;
	/**
	 * The leading '#' makes section 0 cover names that come before the letters; AlphabetIndexer
	 * matches the remaining sections by first letter.
	 */
	public String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * The original height, width and text size are taken from the first row that is scaled and
	 * then shared by all rows, so every row is scaled from the same base.
	 */
	public int orignalHeight = 0;
	private int orignalWidth = -1;
	public float orignalTextSize = 0;
	public double menuSize = PBLPreferencesUtils.getMenuSize(1.0);
	
	public AlphabeticallAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {		
		super(context, layout, c, from, to, flags);
		// nameColumnIndex is still 0 at this point, so this indexer reads column 0 until
		// updateCursor replaces it.
		alphabetIndexer = new AlphabetIndexer(c, nameColumnIndex, alphabet);
	}

	@Override
	public int getPositionForSection(int section) {
		return alphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =super.getView(position, convertView, parent);
		
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		 if(menuSize!=1){	     
	         if(layoutParams.width >=0 ){ 
		    	 // Only the first width seen is stored, so views that are reused are not scaled a
		    	 // second time. For example, 200 px at a menu size of 1.2 gives 240 on every call.
		    	 if(orignalWidth < 0 ) orignalWidth = layoutParams.width;
		    	 layoutParams.width = (int)(orignalWidth * menuSize) ;
		     }   
	         // Zero marks the height as not yet captured, so a row whose height really is 0 is
	         // captured again on each call.
	         if(orignalHeight == 0 ) orignalHeight = layoutParams.height;
		     layoutParams.height =  (int)(orignalHeight * menuSize) ;
	     
	         
	         TextView mTextView = (TextView)view.findViewById(R.id.item_name);   
	         
		     // An AutoResizeTextView has its minimum text size scaled, and a plain TextView has
		     // its pixel text size scaled.
		     if(!(mTextView instanceof AutoResizeTextView)){ 
		    	 if(orignalTextSize == 0 ) orignalTextSize = mTextView.getTextSize();
		    	 mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(orignalTextSize * menuSize));		    
		    } else {
		    	  if(orignalTextSize == 0 ) orignalTextSize = ((AutoResizeTextView)mTextView).getmMinTextSize();
		    	  ((AutoResizeTextView)mTextView).setMinTextSize((float)(orignalTextSize * menuSize));
		    }
		    
	        view.setLayoutParams(layoutParams);
		 } 
		
		
		
		Cursor cursor = getCursor();
		// The shared cursor is moved to this row so that the color and stock reads below refer to
		// this position.
		cursor.moveToPosition(position);
		int color = cursor.getInt(colorColumnIndex);		
		PBDisplayUtils.checkStock(view, getCursor(), mappedColumnIndex);
		return PBDisplayUtils.addMaskToMenuItemView(view, color);
	}

	public void updateCursor(Cursor cursor) {
		this.swapCursor(cursor);
		if(getCursor() != null) {
			nameColumnIndex =  getCursor().getColumnIndex("name"); 
			colorColumnIndex =  getCursor().getColumnIndex("color");
			mappedColumnIndex = getCursor().getColumnIndex("mapped");
			this.alphabetIndexer = new AlphabetIndexer(getCursor(), nameColumnIndex, alphabet);
		}
	}


}
