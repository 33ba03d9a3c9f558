package com.galmelor.poslib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Screen helpers: dp/pixel conversion, orientation and the images of users, menu and location.
 */
public class PBLDisplayUtils {

    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Lets the screen follow the device again after a lockOrientation.
     */
    public static void unlockOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Shows the image at path in view: the path is relative to the server's assets (whole in
     * demo mode). Without a path a user shows the default avatar, any other image none.
     */
    public static void displayImage(String path, ImageView view, ImageType type, POSlibApp app) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            if (type == ImageType.USER) {
                view.setImageResource(R.drawable.image_user_avatar_default);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        Preferences preferences = Preferences.getPreferences();
        String url = PBLUtils.isDemo() || preferences == null || preferences.getAssetsUrl() == null
                ? path : preferences.getAssetsUrl() + path;
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(app));
        }
        imageLoader.displayImage(url, view);
    }
}
