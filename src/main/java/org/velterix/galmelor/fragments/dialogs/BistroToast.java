/*
 * Builds a custom toast whose layout and styling depend on the active module in the stored
 * preferences. The constructor picks the duration, chooses one of two layouts, sets the message
 * text and then styles that same message view in one of three branches: terminal-mini/vanseller,
 * eMenu, or the default branch driven by an icon code. The finished view is installed with setView
 * at the end, so all styling must happen before that call.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.views.BistroLibToast;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class BistroToast extends BistroLibToast {
	
	public BistroToast(Context context) {
		super(context);
	}
	/**
	 * When duration is null the length is chosen from the message: for example a 61-character
	 * message gets LENGTH_LONG and a 60-character one LENGTH_SHORT. In that case message must be
	 * non-null because its length is read.
	 */
	public BistroToast(GalmelorApplication context, String message, int icon, Boolean duration) {
		super(context);
		Preferences mPref = Preferences.getPreferences();
		// isTm is true only for the terminal_mini or vanseller module, and false when no
		// preferences are stored.
		boolean isTm = mPref != null && (mPref.getModule() == Module.terminal_mini.getIndex() || mPref.getModule() == Module.vanseller.getIndex());
		// isEMenu can be true even without preferences, because the application is also asked
		// whether it contains EmenuActivity.
		boolean isEMenu = (mPref != null && mPref.getModule() == Module.emenu.getIndex()) || context.isContainsActivity(EmenuActivity.class.getSimpleName());
		boolean longDuration;
		if (duration!=null) {
			longDuration = duration.booleanValue();
		} else {
			longDuration = (message.length() > 60);
		}
		// Both the isTm and the isEMenu case share the _tm layout. The standard layout is used
		// only when neither flag is set.
		View toastView = !isTm && !isEMenu ? LayoutInflater.from(context).inflate(R.layout.bistro_toast, null) : LayoutInflater.from(context).inflate(R.layout.bistro_toast_tm, null);
		TextView messageTextView = toastView.findViewById(R.id.bistro_toast_message);
		messageTextView.setText(message);
		setDuration( longDuration ? LENGTH_LONG : LENGTH_SHORT );
		// Converts dp to pixels using densityDpi/160 with integer division. For example,
		// densityDpi 320 gives 25*320/160 = 50 px here and 60 px for the big margin.
		int defMarginSmall = (25 * context.getResources().getDisplayMetrics().densityDpi)/160;
		int defMarginBig = (30 * context.getResources().getDisplayMetrics().densityDpi)/160;
		// icon: 0 info, 1 ask, 2 warning, 3 comment
		if (isTm) {
			int bgColor;
			// In this branch only codes 2 and 3 get their own colour. Code 1 (ask) and any unknown
			// code fall through to the default blue.
			switch (icon) {
				case 2:
					bgColor = R.color.viewfinder_laser;
					break;
				case 3:
					bgColor = R.color.booking_passed_pressed;
					break;
				case 0:
				default:
					bgColor = R.color.bistro_main_blue;
					break;
			}
			messageTextView = toastView.findViewById(R.id.bistro_toast_message);
			messageTextView.setBackgroundColor(ContextCompat.getColor(context, bgColor));
			messageTextView.setMaxLines(5);
		} else if (isEMenu) {
			messageTextView = toastView.findViewById(R.id.bistro_toast_message);
			// The cast requires the drawable resource to be a GradientDrawable. Its fill is set to
			// the eMenu main colour, and the text colour uses the cta view type.
			GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.emenu_rounded_toast_background);
			drawable.setColor(PBLEmenuDisplayUtils.getMainColor(context));
			messageTextView.setTextColor(PBLEmenuDisplayUtils.getTextColor(context, PBLEmenuDisplayUtils.eMenuViewType.cta));

			messageTextView.setBackground(drawable);
			messageTextView.setMaxLines(5);
		} else {
			// Each known icon puts a left compound drawable on the message and gives it a larger
			// bottom padding. setCompoundDrawables draws nothing unless bounds are set, hence
			// setBounds with the intrinsic size first. An unknown code leaves the layout's own
			// styling.
			switch (icon) {
				case 0:
					{
						Drawable img = context.getResources().getDrawable(R.drawable.bistrotoast_info);
			            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			            TextView previousTextView = (TextView) toastView.findViewById(R.id.bistro_toast_message);
			            previousTextView.setCompoundDrawables(img, null, null, null);
			            toastView.findViewById(R.id.bistro_toast_message).setBackgroundResource(R.drawable.bistrotoast_info_background);
			            toastView.findViewById(R.id.bistro_toast_message).setPadding(defMarginSmall, defMarginSmall, defMarginSmall, defMarginBig);
					}
		            break;
				case 1:
					{
						Drawable img = context.getResources().getDrawable(R.drawable.bistrotoast_ask);
						img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
						TextView previousTextView = (TextView) toastView.findViewById(R.id.bistro_toast_message);
			            previousTextView.setCompoundDrawables(img, null, null, null);
			            toastView.findViewById(R.id.bistro_toast_message).setBackgroundResource(R.drawable.bistrotoast_ask_background);
			            toastView.findViewById(R.id.bistro_toast_message).setPadding(defMarginSmall, defMarginSmall, defMarginSmall, defMarginBig);
					}
		            break;
				// The comment icon reuses the ask background.
				case 3:
					{
						Drawable img = context.getResources().getDrawable(R.drawable.ic_comment_white_48dp);
						img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
						TextView previousTextView = (TextView) toastView.findViewById(R.id.bistro_toast_message);
			            previousTextView.setCompoundDrawables(img, null, null, null);
			            toastView.findViewById(R.id.bistro_toast_message).setBackgroundResource(R.drawable.bistrotoast_ask_background);
			            toastView.findViewById(R.id.bistro_toast_message).setPadding(defMarginSmall, defMarginSmall, defMarginSmall, defMarginBig);
					}
		            break;
				case 2:
					{
						Drawable img = context.getResources().getDrawable(R.drawable.bistrotoast_warn);
			            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			            TextView previousTextView = (TextView) toastView.findViewById(R.id.bistro_toast_message);
			            previousTextView.setCompoundDrawables(img, null, null, null);
			            toastView.findViewById(R.id.bistro_toast_message).setBackgroundResource(R.drawable.bistrotoast_warn_background);
			            toastView.findViewById(R.id.bistro_toast_message).setPadding(defMarginSmall, defMarginSmall, defMarginSmall, defMarginBig);
					}
		            break;
	            default:
					break;
			}
		}
		super.setView(toastView);
	}

}
