/*
 * Fills e-menu image views from the e-menu settings held in a static field of the library display
 * class. The background and cover fall back to a bundled background drawable when no path is set,
 * and the side panel view is hidden instead.
 */
package org.velterix.galmelor.utils;

import android.view.View;
import android.widget.ImageView;

import com.galmelor.poslib.db.beans.EmenuSettings;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;

public class PBEmenuDisplayUtils extends PBLEmenuDisplayUtils{

	public static void setBackgroundIcon(ImageView imageView, GalmelorApplication poa) {
		EmenuSettings settings = PBLEmenuDisplayUtils.emenuSettings;
		if (settings != null && settings.getBackgroundImagePath() != null) {
			// Each occurrence of "medium" in the stored path becomes "big", so a path like
			// .../medium/x.jpg loads .../big/x.jpg; the side panel path below is used as stored.
			PBLDisplayUtils.displayImage(emenuSettings.getBackgroundImagePath().replace("medium", "big"), imageView, ImageType.LOCATION, poa);
		} else {
			imageView.setImageResource(R.drawable.emenu_background);
		}
	}

	public static void setCover(ImageView imageView, GalmelorApplication poa) {
		EmenuSettings settings = PBLEmenuDisplayUtils.emenuSettings;
		if (settings != null && settings.getCoverImagePath() != null) {
			PBLDisplayUtils.displayImage(emenuSettings.getCoverImagePath().replace("medium", "big"), imageView, ImageType.LOCATION, poa);
		} else {
			// The cover has no drawable of its own and reuses the background image.
			imageView.setImageResource(R.drawable.emenu_background);
		}
	}

	public static void setSidePanelIcon(ImageView imageView, GalmelorApplication poaApplication) {
		EmenuSettings settings = PBLEmenuDisplayUtils.emenuSettings;
		if (settings != null && settings.getSidePanelImagePath() != null) {
			imageView.setVisibility(View.VISIBLE);
			PBLDisplayUtils.displayImage(emenuSettings.getSidePanelImagePath(), imageView, ImageType.LOCATION, poaApplication);
		} else {
			// INVISIBLE hides the image but keeps its layout space, unlike GONE.
			imageView.setVisibility(View.INVISIBLE);
		}
	}

}
