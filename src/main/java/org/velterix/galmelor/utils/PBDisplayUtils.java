/*
 * Static display helpers for the ordering screens, most of them building floating overlay buttons
 * that sit above other windows through the WindowManager. refreshView supplies one vertical
 * container with shared layout params. The refresh methods find an existing button child, read its
 * counter from the image's tag, add to it and hand the child back to a setup method, which
 * inflates the button only when it is absent and rewires its click handler. Each click handler
 * looks at the newest activity in the application's pool, removes its own button (or the whole
 * container when it is the last child), and then opens the matching screen or shows a toast. The
 * other helpers lock orientation, size grids, show stock badges, load images and render QR
 * bitmaps.
 */
package org.velterix.galmelor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.StockAlertType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.fragments.dialogs.ClientCallDialogFragment;
import org.velterix.galmelor.fragments.terminal.UpmenuAddIngredientsDialogFragment;
import org.velterix.galmelor.utils.helpers.OverlayTouchListener;
import org.welroria.generated.CartItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;

public class PBDisplayUtils extends PBLDisplayUtils implements Constants {

	/**
	 * Built once by getOverlayButtonLayout and then handed to every caller, so all overlay
	 * containers share this one instance; changing any of its fields affects every container added
	 * afterwards.
	 */
	public static WindowManager.LayoutParams mWMParams = null;

    /**
     * Freezes the activity at the orientation it currently shows. It uses the display rotation
     * together with the current width and height, because rotation alone cannot tell portrait from
     * landscape on devices whose natural orientation differs. A null activity, one without a
     * window manager, or one whose isTm() is true is left untouched.
     */
    public static void lockOrientation(BistroActivity activity) {
    	if(activity!= null && activity.getWindowManager() != null && !activity.isTm()) {
	        Display display = activity.getWindowManager().getDefaultDisplay();
	        int rotation = display.getRotation();
	        final Point size = new Point();
	        display.getSize(size);
	        int height = size.y;
	        int width = size.x;
	        // Kitchen and presentation screens are kept landscape. At ROTATION_90 the requested
	        // orientation is left as it is; at any other rotation the sensor picks between the two
	        // landscape orientations.
	        if(activity instanceof KitchenActivity || activity instanceof PresentationActivity) {
	            switch(rotation) {
	            case Surface.ROTATION_90:
	            	break;
	            default:
	            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	                break;
	            }
	        } else {
	        	switch(rotation) {
	            case Surface.ROTATION_90:
	                // Rotation is measured from the natural orientation. A 90 degree turn
	                // therefore gives landscape on a portrait-first phone (for example 1920x1080
	                // after turning), but reverse portrait on a landscape-first tablet (for
	                // example 800x1280).
	                if(width > height) {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                } else {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                }
	                break;
	            // At 180 degrees the picture is upside down: a screen taller than wide gives
	            // reverse portrait, otherwise reverse landscape.
	            case Surface.ROTATION_180:
	                if(height > width) {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                } else {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                }
	                break;
	            // At 270 degrees a screen wider than tall gives reverse landscape, otherwise plain
	            // portrait.
	            case Surface.ROTATION_270:
	                if(width > height) {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	                } else {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                }
	                break;
	            default :
	                // ROTATION_0, the default case, keeps whichever of portrait or landscape
	                // matches the current aspect.
	                if(height > width) {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                } else {
	                	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                }
	                break;
	        }
	        }
    	}
    }

    /**
     * Leaves the order screens for the booking module. Kitchen alerts are switched off first.
     * NEW_TASK with CLEAR_TASK clears the task that would hold BookingActivity before starting it
     * there.
     */
    public static void openReservationModule(BaseOrderActivity activity) {
        activity.getApp().setAlertKitchenActive(false);
        activity.startActivity(new Intent(activity, BookingActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Vertical, wrap-content container that stacks the overlay buttons. The setup methods inflate
     * their buttons into it and count its children to decide whether removing a button should
     * remove the whole container.
     */
    public static LinearLayout createOverlayLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Returns the shared mWMParams, building it on the first call. The params are translucent and
     * not focusable, so keys and the soft keyboard stay with the activity underneath. The window
     * is centered at the top and wrapped to its content.
     */
    public static WindowManager.LayoutParams getOverlayButtonLayout() {
        if (mWMParams != null) {
            return mWMParams;
        }

        mWMParams = new WindowManager.LayoutParams();
        mWMParams.format = PixelFormat.TRANSLUCENT;
        mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; older releases use TYPE_SYSTEM_ALERT. Both types need the draw-over-other-apps
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	mWMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
        	mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mWMParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return mWMParams;
    }

    /**
     * Unlike getOverlayButtonLayout, builds a fresh params object on every call. It spans the full
     * width and is pinned to the top when top is true, otherwise to the bottom.
     */
    public static WindowManager.LayoutParams getInfoButtonLayout(boolean top) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        if (top) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Adds or updates the call-waiter button in the overlay container tmpWindowView and shows
     * number on it. windowView is the existing button child that refreshCallWaiter passes in, or
     * null to inflate a new one.
     */
    public static void setupCallWaiterButton(final GalmelorApplication app, final WindowManager mWindowManager, final View tmpWindowView,
                                             final Integer number, View windowView) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            // With a non-null root, inflate attaches the layout to the container and returns the
            // container itself. The lookups below then search the whole container rather than only
            // the new button.
            windowView = layoutInflater.inflate(R.layout.call_waiter_layout, (ViewGroup) tmpWindowView);
        }
        // The tag holds the counter as an Integer. refreshCallWaiter reads it back and adds one,
        // so the tag and the visible number must stay in step.
        windowView.findViewById(R.id.call_image).setTag(number);
        ((TextView) windowView.findViewById(R.id.call_number)).setText(String.format(Locale.getDefault(), "%d", number));
        // setOnClickListener replaces any earlier listener, so repeated refreshes leave a single
        // handler on the image.
        windowView.findViewById(R.id.call_image).setOnClickListener(view -> {
                // The notification sound stops on every click, even when the click ends in a
                // toast.
                app.getSoundManager().stopNotificationsSound();
                List<BistroActivity> activityPool = app.getBistroActivityPool();
                if(activityPool.isEmpty() == false) {
                    // The last entry of the pool is treated as the foreground activity.
                    BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);

                    // The double negation reads as follows: the top activity is a
                    // ComposeOrderActivity or a TMMainActivity, and it is visible. Classes are
                    // matched by simple class name, so a subclass with another name does not
                    // count.
                    if(!(!bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName())
                            && !bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName())) && bistroActivity.isVisible()) {
                        // When this button is the container's only child, the whole container
                        // goes. The activity drops its reference, and the container is removed
                        // from the window manager only if it is still attached, because removeView
                        // throws for a view that is not attached.
                        if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                            ((BaseOrderActivity)bistroActivity).setWindowView(null);
                            if (tmpWindowView.getWindowToken() != null) {
                                mWindowManager.removeView(tmpWindowView);
                            }
                        } else {
                            ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.call_waiter));
                            // Other buttons remain, so only this child is dropped, and the
                            // container is redrawn and measured again to shrink around the rest.
                            tmpWindowView.invalidate();
                            tmpWindowView.requestLayout();
                        }
                        // Chat opens only while a cashier is logged in. handleOpenChat is passed
                        // for both callbacks of openActivityForResult.
                        if(bistroActivity.getCurrentCashier() != null) {
                            bistroActivity.openActivityForResult(null, ChatActivity.class, new Bundle(),
                                    data -> ((BaseOrderActivity)bistroActivity).handleOpenChat(data),
                                    data -> ((BaseOrderActivity)bistroActivity).handleOpenChat(data));
                        } else {
                            bistroActivity.showToast(R.string.bistro_toast_no_cashier, 0);
                        }


                    } else if(bistroActivity instanceof ChatActivity) {
                        // A click while the chat is already in front only dismisses the button;
                        // nothing new is opened.
                        if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                            ((BaseOrderActivity)bistroActivity).setWindowView(null);
                            if (tmpWindowView.getWindowToken() != null) {
                                mWindowManager.removeView(tmpWindowView);
                            }
                            tmpWindowView.invalidate();
                            tmpWindowView.requestLayout();
                        } else {
                            ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.call_waiter));

                        }
                    } else if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                        // For activities whose isTm() is true, the toast appears only when
                        // getActivityThemeResId reports AppActivityTMTheme. If the reflective
                        // lookup fails it returns 0, and no toast is shown.
                        if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                            bistroActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                        }
                    } else {
                        // Any other foreground activity gets the toast through the application
                        // instead.
                        app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                    }
                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }

        });
        windowView.findViewById(R.id.call_image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));
    }

    /**
     * Returns the theme resource id the activity was created with, or 0 when the reflective call
     * fails for any reason. The failure is logged, not thrown.
     */
    public static int getActivityThemeResId(BistroActivity activity) {
        int resId = 0;
        try {
            // Context#getThemeResId is hidden, so it is called by reflection
            Method method = android.content.Context.class.getMethod("getThemeResId", new Class[0]);
            method.setAccessible(true);
            resId = (Integer) method.invoke(activity, new Object[0]);
        } catch (Exception e) {
            Log.e(PBLUtils.LOG_TAG, e.toString(), e);
        }
        return resId;
    }

    /**
     * Cart counterpart of setupCallWaiterButton; its click opens an open-orders list for carts
     * instead of the chat.
     */
    public static void setupCartButton(final GalmelorApplication app, final WindowManager mWindowManager, final View tmpWindowView,
                                             final Integer number, View windowView) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            windowView = layoutInflater.inflate(R.layout.cart_new_layout, (ViewGroup) tmpWindowView);
        }
        windowView.findViewById(R.id.cart_image).setTag(number);
        ((TextView) windowView.findViewById(R.id.cart_number)).setText(String.format(Locale.getDefault(), "%d", number));
        windowView.findViewById(R.id.cart_image).setOnClickListener(view -> {
                List<BistroActivity> activityPool = app.getBistroActivityPool();
                app.getSoundManager().stopNotificationsSound();
                if(activityPool.isEmpty() == false) {
                    BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);
                    // The order screen that receives the result is looked up separately from the
                    // top activity: a ComposeOrderActivity if the application holds one, otherwise
                    // a TMMainActivity. Without either, the click only shows a toast and the
                    // button stays.
                    BistroActivity composeActivity = app.getBistroActivity(ComposeOrderActivity.class);
                    final BistroActivity orderActivity = composeActivity != null
                            ? composeActivity : app.getBistroActivity(TMMainActivity.class);
                    if(orderActivity == null) {
                        app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                        return;
                    }
                    // Unlike the other buttons, the cart also reacts while a visible open-orders
                    // list of either kind is in front.
                    if((
                            (bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName())
                                    || bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName())
                                    || bistroActivity.getClass().getSimpleName().equals(OpenOrdersActivity.class.getSimpleName())
                                    || bistroActivity.getClass().getSimpleName().equals(TMOpenOrdersActivity.class.getSimpleName())))
                            && bistroActivity.isVisible()) {
                        // The container reference is cleared on orderActivity, which may differ
                        // from the top activity when an open-orders list is in front.
                        if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                            ((BaseOrderActivity)orderActivity).setWindowView(null);
                            if (tmpWindowView.getWindowToken() != null) {
                                mWindowManager.removeView(tmpWindowView);
                            }
                        } else {
                            ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.cart));
                            tmpWindowView.invalidate();
                            tmpWindowView.requestLayout();
                        }
                        // The list class follows orderActivity.isTm(). The list receives the
                        // action string and bundle_open_carts set to true. The current order is
                        // attached to the intent itself before starting, and handlePrevOrders
                        // receives the result.
                        Intent i = new Intent(orderActivity, orderActivity.isTm() ? TMOpenOrdersActivity.class : OpenOrdersActivity.class);
                        i.setAction("action_activity_previous_orders");
                        i.putExtra("bundle_open_carts", true);
                        orderActivity.prepareCurrentOrderToPass(i);
                        orderActivity.openActivityForResult(
                                i, orderActivity.isTm() ? TMOpenOrdersActivity.class : OpenOrdersActivity.class,
                                data -> orderActivity.handlePrevOrders(data));
                    } else if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                        if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                            // The toast here is shown on orderActivity, not on the top activity.
                            orderActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                        }
                    } else {
                        app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                    }
                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }
        });
        windowView.findViewById(R.id.cart_image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));
    }

    /**
     * Message counterpart of setupCallWaiterButton. Its click opens ChatActivity the same way, but
     * it does not stop the notification sound.
     */
    public static void setupMessageButton(final GalmelorApplication app, final WindowManager mWindowManager, final View tmpWindowView,
                                           final Integer number, View windowView) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            windowView = layoutInflater.inflate(R.layout.message_new_layout, (ViewGroup) tmpWindowView);
        }
        windowView.findViewById(R.id.message_image).setTag(number);
        ((TextView) windowView.findViewById(R.id.message_number)).setText(String.format(Locale.getDefault(), "%d", number));
        windowView.findViewById(R.id.message_image).setOnClickListener(view -> {
                List<BistroActivity> activityPool = app.getBistroActivityPool();
                if(activityPool.isEmpty() == false) {
                    BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);
                    // Besides being a visible ComposeOrderActivity or TMMainActivity, the top
                    // activity must be a BaseOrderActivity before it is cast below; otherwise the
                    // later branches decide.
                    if((!(!bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName())
                            && !bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName())) && bistroActivity.isVisible())
                            && bistroActivity instanceof BaseOrderActivity) {
                        if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                            ((BaseOrderActivity) bistroActivity).setWindowView(null);
                            if (tmpWindowView.getWindowToken() != null) {
                                mWindowManager.removeView(tmpWindowView);
                            }
                        } else {
                            ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.message));
                            tmpWindowView.invalidate();
                            tmpWindowView.requestLayout();
                        }
                        if (bistroActivity.getCurrentCashier() != null) {
                            bistroActivity.openActivityForResult(null, ChatActivity.class, new Bundle(),
                                    data -> ((BaseOrderActivity) bistroActivity).handleOpenChat(data),
                                    data -> ((BaseOrderActivity) bistroActivity).handleOpenChat(data));
                        } else {
                            bistroActivity.showToast(R.string.bistro_toast_no_cashier, 0);
                        }

                    } else if(bistroActivity instanceof ChatActivity) {
                        // A message clicked while the chat is in front only dismisses the button.
                        if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                            ((BaseOrderActivity)bistroActivity).setWindowView(null);
                            if (tmpWindowView.getWindowToken() != null) {
                                mWindowManager.removeView(tmpWindowView);
                            }

                        } else {
                            ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.message));
                            tmpWindowView.invalidate();
                            tmpWindowView.requestLayout();
                        }
                    } else if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                        if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                            bistroActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                        }

                    } else {
                        app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                    }
                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }
        });
        windowView.findViewById(R.id.message_image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));
    }

    /**
     * Kitchen counterpart. The tag keeps the running count, but the label always reads "!".
     * messageRunnable is whatever the caller posted on the container; each click that dismisses
     * the button first removes its pending posts and stops the activity's vibration.
     */
    public static void setupKitchenButton(final GalmelorApplication app, final WindowManager mWindowManager, final View tmpWindowView,
                                         final Integer number, View windowView, final Runnable messageRunnable) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            windowView = layoutInflater.inflate(R.layout.kitchen_new_layout, (ViewGroup) tmpWindowView);
        }

        windowView.findViewById(R.id.kitchen_image).setTag(number);
        ((TextView) windowView.findViewById(R.id.kitchen_number)).setText("!");
        windowView.findViewById(R.id.kitchen_image).setOnClickListener(view -> {
                List<BistroActivity> activityPool = app.getBistroActivityPool();
                if(activityPool.isEmpty() == false) {
                    final BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);
                    // This branch runs when the top activity is not a visible ComposeOrderActivity
                    // or TMMainActivity, the exact opposite of the else branch below.
                    if((!bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName())
                            && !bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName())) || !bistroActivity.isVisible()) {
                        // If an open-orders list is already in front, the alert is acknowledged in
                        // place: the runnable and vibration are cancelled, the button is
                        // dismissed, and nothing new opens.
                        if (bistroActivity instanceof OpenOrdersActivity || bistroActivity instanceof TMOpenOrdersActivity) {
                            tmpWindowView.removeCallbacks(messageRunnable);
                            ((BaseOrderActivity)bistroActivity).cancelVibration();
                            if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                                ((BaseOrderActivity)bistroActivity).setWindowView(null);
                                if (tmpWindowView.getWindowToken() != null) {
                                    mWindowManager.removeView(tmpWindowView);
                                }
                                tmpWindowView.invalidate();
                                tmpWindowView.requestLayout();
                            } else {
                                ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.kitchen));
                            }
                            return;
                        } else if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                            if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                                bistroActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                            }
                        } else {
                            app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                        }

                    } else {
                        // From a visible order screen, the alert is acknowledged, the button is
                        // dismissed, and the open-orders list matching isTm() is opened.
                        tmpWindowView.removeCallbacks(messageRunnable);
                        ((BaseOrderActivity)bistroActivity).cancelVibration();
                        if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                            ((BaseOrderActivity)bistroActivity).setWindowView(null);
                            if (tmpWindowView.getWindowToken() != null) {
                                mWindowManager.removeView(tmpWindowView);
                            }
                        } else {
                            ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.kitchen));
                            tmpWindowView.invalidate();
                            tmpWindowView.requestLayout();
                        }

                        Intent i = new Intent(bistroActivity, bistroActivity.isTm() ? TMOpenOrdersActivity.class :OpenOrdersActivity.class);
                        i.setAction("action_activity_previous_orders");
                        // Here the current order travels in a Bundle that is copied into the
                        // intent. The cart button instead passes the intent itself to
                        // prepareCurrentOrderToPass.
                        final Bundle b = new Bundle();
                        bistroActivity.prepareCurrentOrderToPass(b);
                        i.putExtras(b);
                        // handlePrevOrders on the same top activity receives the result.
                        bistroActivity.openActivityForResult(i,
                                bistroActivity.isTm() ? TMOpenOrdersActivity.class : OpenOrdersActivity.class,
                                data -> bistroActivity.handlePrevOrders(data));
                    }
                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }

        });
        windowView.findViewById(R.id.kitchen_image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));

        windowView.invalidate();

    }

    /**
     * Shows the caller button for a scanned code held in container; no counter is kept. A type of
     * stop_call gets the stop artwork. Any other type gets a calling image that depends on whether
     * the container already lists clients.
     */
    public static void setupPosCallerButton(final GalmelorApplication app, final WindowManager mWindowManager, final ScannedBarcodeTypeContainer container,
                                              final ScannedBarcodeType type, final View tmpWindowView, View windowView) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            windowView = layoutInflater.inflate(R.layout.poscaller_layout, (ViewGroup) tmpWindowView);
        }
        if (type == ScannedBarcodeType.stop_call) {
            ((ImageView) windowView.findViewById(R.id.image)).setImageResource(R.drawable.poscaller_stop_call);
           windowView.findViewById(R.id.caller).setBackgroundResource(R.drawable.poscaller_circle_stop);
        } else {
            List<Client> clients = container.getClients();
            // A null or empty client list selects the calling_new artwork; one or more clients
            // select the plain calling image.
            if (clients != null && !clients.isEmpty()) {
                ((ImageView) windowView.findViewById(R.id.image)).setImageResource(R.drawable.poscaller_calling);
            } else {
                ((ImageView) windowView.findViewById(R.id.image)).setImageResource(R.drawable.poscaller_calling_new);
            }
            windowView.findViewById(R.id.caller).setBackgroundResource(R.drawable.poscaller_circle);
        }
        windowView.findViewById(R.id.image).setOnClickListener(view -> {
                List<BistroActivity> activityPool = app.getBistroActivityPool();
                if(activityPool.isEmpty() == false) {
                    BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);
                    // This is the same foreground test as the kitchen button. Anything other than
                    // a visible ComposeOrderActivity or TMMainActivity only gets a toast and keeps
                    // the button.
                    if((!bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName())
                            && !bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName())) || !bistroActivity.isVisible()) {
                        if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                            if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                                bistroActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                            }
                        } else {
                            app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                        }
                        return;
                    }
                    // These checks run before the button is removed, so after the cashier login or
                    // the toast the button is still there to tap again. Without a cashier the lock
                    // pattern screen opens, and its result goes to handleLogCashierDirectly.
                    if (bistroActivity.getApp().getCurrentCashier() == null) {
                        Intent i = LockPatternActivity.getOpeningIntent(bistroActivity,
                                bistroActivity.getString(R.string.pattern_log_cashier),
                                null, null, null, bistroActivity.getString(R.string.pattern_log_cashier));
                        bistroActivity.openActivityForResult(i, LockPatternActivity.class,
                                bistroActivity::handleLogCashierDirectly);
                        return;
                    } else if (bistroActivity.getCurrentOrder() != null && !bistroActivity.getCurrentOrder().isReadyForPOScaller()) {
                        bistroActivity.showToast(R.string.bistro_toast_order_not_empty_exit, 2);
                        return;
                    }

                    if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                        ((BaseOrderActivity) bistroActivity).setWindowView(null);
                        if (tmpWindowView.getWindowToken() != null) {
                            mWindowManager.removeView(tmpWindowView);
                        }
                    } else {
                        ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.caller));
                        tmpWindowView.invalidate();
                        tmpWindowView.requestLayout();
                    }
                    // The container is handed to the dialog, which is registered on the activity
                    // and then shown through the activity's fragment manager.
                    BaseOrderActivity orderActivity = (BaseOrderActivity)bistroActivity;
                    ClientCallDialogFragment fragment = new ClientCallDialogFragment();
                    fragment.setContainer(container, orderActivity);
                    orderActivity.setBistroDialogFragment(fragment);
                    orderActivity.getBistroDialogFragment().show(orderActivity.getSupportFragmentManager());
                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }
        });
        windowView.findViewById(R.id.image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));
    }

    /**
     * Increments the call-waiter counter by one. A missing button counts as 0, so the first call
     * inflates the button and shows 1. With a tag of 2, the existing child is reused and shows 3.
     */
    public static void refreshCallWaiter(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager) {
        Integer counter = 0;
        View windowView = view.findViewById(R.id.call_waiter);
        if (windowView != null) {
            counter = (Integer) windowView.findViewById(R.id.call_image).getTag();
        }
        setupCallWaiterButton(app, mWindowManager, view, counter + 1, windowView);
    }

    /**
     * Same as refreshCallWaiter, for the cart button.
     */
    public static void refreshCart(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager) {
        Integer counter = 0;
        View windowView = view.findViewById(R.id.cart);
        if (windowView != null) {
            counter = (Integer) windowView.findViewById(R.id.cart_image).getTag();
        }
        setupCartButton(app, mWindowManager, view, counter + 1, windowView);
    }

    /**
     * Adds number rather than one: a tag of 3 with number 2 stores 5, although the label still
     * reads "!".
     */
    public static void refreshKitchen(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager, int number, Runnable messageRunnable) {
        Integer counter = 0;
        View windowView = view.findViewById(R.id.kitchen);
        if (windowView != null) {
            counter = (Integer) windowView.findViewById(R.id.kitchen_image).getTag();
        }
        setupKitchenButton(app, mWindowManager, view, counter + number, windowView, messageRunnable);
    }

    /**
     * Same as refreshCallWaiter, for the message button.
     */
    public static void refreshMessage(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager) {
        Integer counter = 0;
        View windowView = view.findViewById(R.id.message);
        if (windowView != null) {
            counter = (Integer) windowView.findViewById(R.id.message_image).getTag();
        }
        setupMessageButton(app, mWindowManager, view, counter + 1, windowView);
    }

    /**
     * Passes the existing caller child, or null when there is none. The button is therefore
     * inflated only once; later calls update only its image and handler.
     */
    public static void refreshPOSCaller(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager,
                                        ScannedBarcodeTypeContainer container, ScannedBarcodeType type) {
        setupPosCallerButton(app, mWindowManager, container, type, view, view.findViewById(R.id.caller));
    }

    /**
     * Counts reservations one at a time, like refreshCallWaiter; refreshReservationOnline below
     * does the same for online reservations.
     */
    public static void refreshReservation(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager) {
        Integer counter = 0;
        View windowView = view.findViewById(R.id.reservation);
        if (windowView != null) {
            counter = (Integer) windowView.findViewById(R.id.reservation_image).getTag();
        }
        setupReservationButton(app, mWindowManager, view, counter + 1, windowView);
    }

    public static void refreshReservationOnline(LinearLayout view, GalmelorApplication app, WindowManager mWindowManager) {
        Integer counter = 0;
        View windowView = view.findViewById(R.id.reservation_online);
        if (windowView != null) {
            counter = (Integer) windowView.findViewById(R.id.reservation_online_image).getTag();
        }
        setupReservationOnlineButton(app, mWindowManager, view, counter + 1, windowView);
    }

    /**
     * Returns the container to add buttons to. This is mWindowView if it is still attached to a
     * window; otherwise a new container is added to the window manager with the shared params. A
     * detached container is replaced, not added again, so the returned view is the one to use
     * afterwards.
     */
    public static View refreshView(Context context, WindowManager mWindowManager, View mWindowView) {
        View view;
        if (mWindowView == null || mWindowView.getWindowToken() == null) {
            LinearLayout layout = PBDisplayUtils.createOverlayLayout(context);
            mWindowManager.addView(layout, PBDisplayUtils.getOverlayButtonLayout());
            // With splitting off, a multi-touch gesture goes to one button only, so two buttons
            // cannot react to the same gesture.
            layout.setMotionEventSplittingEnabled(false);
            view = layout;
        } else {
            view = mWindowView;
        }
        return view;
    }

    /**
     * Reservation counterpart of setupCallWaiterButton. The cashier check comes first and reads
     * the application's cashier, so without one the click shows a toast and the button stays.
     */
    public static void setupReservationButton(final GalmelorApplication app, final WindowManager mWindowManager, final View tmpWindowView,
                                              final Integer number, View windowView) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            windowView = layoutInflater.inflate(R.layout.reservation_new_layout, (ViewGroup) tmpWindowView);
        }

        windowView.findViewById(R.id.reservation_image).setTag(number);
        ((TextView) windowView.findViewById(R.id.reservation_number)).setText(String.format(Locale.getDefault(), "%d", number));

        windowView.findViewById(R.id.reservation_image).setOnClickListener(view -> {
            app.getSoundManager().stopNotificationsSound();
            if (app.getCurrentCashier() == null) {
                app.showToast(R.string.bistro_toast_no_cashier, 2);
                return;
            }

            List<BistroActivity> activityPool = app.getBistroActivityPool();
            if(activityPool.isEmpty() == false) {
                final BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);
                if((!(!bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName()) && !bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName()))) && bistroActivity.isVisible()) {
                    if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                        ((BaseOrderActivity)bistroActivity).setWindowView(null);
                        if (tmpWindowView.getWindowToken() != null) {
                            mWindowManager.removeView(tmpWindowView);
                        }
                    } else {
                        ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.reservation));
                        tmpWindowView.invalidate();
                        tmpWindowView.requestLayout();
                    }

                    // Secondary filter 0 is saved under the booking screen's preference key before
                    // the quick reservation opens; the online variant saves 3 instead.
                    app.getPreferencesEditor().putInt(BookingActivity.class.getSimpleName() + "_selected_secondary_filter", 0).commit();
                    openQuickReservation((BaseOrderActivity) bistroActivity);
                } else if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                    if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                        bistroActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                    }

                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }

            } else {
                app.showToast(R.string.call_client_overlay_wrong_activity, 2);
            }

        });
        windowView.findViewById(R.id.reservation_image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));
    }

    /**
     * Opens BookingActivity for a result, with the current order attached and
     * bundle_quick_reservation set; handleBooking receives the result.
     */
    public static void openQuickReservation(final BaseOrderActivity orderActivity) {
        Intent i = new Intent(orderActivity, BookingActivity.class);
        orderActivity.prepareCurrentOrderToPass(i);
        i.putExtra("bundle_quick_reservation", true);
        orderActivity.openActivityForResult(
                i, BookingActivity.class, data -> orderActivity.handleBooking(data));
    }

    /**
     * Same as setupReservationButton except for its layout ids and the filter value it stores.
     */
    public static void setupReservationOnlineButton(final GalmelorApplication app, final WindowManager mWindowManager, final View tmpWindowView,
                                              final Integer number, View windowView) {

        LayoutInflater layoutInflater = LayoutInflater.from(app);
        if (windowView == null) {
            windowView = layoutInflater.inflate(R.layout.reservation_online_new_layout, (ViewGroup) tmpWindowView);
        }
        windowView.findViewById(R.id.reservation_online_image).setTag(number);
        ((TextView) windowView.findViewById(R.id.reservation_online_number)).setText(String.format(Locale.getDefault(), "%d", number));

        windowView.findViewById(R.id.reservation_online_image).setOnClickListener(view -> {
            app.getSoundManager().stopNotificationsSound();
            if (app.getCurrentCashier() == null) {
                app.showToast(R.string.bistro_toast_no_cashier, 2);
                return;
            }

            List<BistroActivity> activityPool = app.getBistroActivityPool();
            if(activityPool.isEmpty() == false) {
                final BistroActivity bistroActivity = activityPool.get(activityPool.size()-1);
                if((!(!bistroActivity.getClass().getSimpleName().equals(ComposeOrderActivity.class.getSimpleName()) && !bistroActivity.getClass().getSimpleName().equals(TMMainActivity.class.getSimpleName()))) && bistroActivity.isVisible()) {
                    if (((LinearLayout) tmpWindowView).getChildCount() == 1) {
                        ((BaseOrderActivity)bistroActivity).setWindowView(null);
                        if (tmpWindowView.getWindowToken() != null) {
                            mWindowManager.removeView(tmpWindowView);
                        }
                    } else {
                        ((LinearLayout) tmpWindowView).removeView(tmpWindowView.findViewById(R.id.reservation_online));
                        tmpWindowView.invalidate();
                        tmpWindowView.requestLayout();
                    }

                    app.getPreferencesEditor().putInt(BookingActivity.class.getSimpleName() + "_selected_secondary_filter", 3).commit();
                    openQuickReservation((BaseOrderActivity) bistroActivity);
                } else if(!activityPool.isEmpty() && bistroActivity.isTm()) {
                    if (R.style.AppActivityTMTheme == getActivityThemeResId(bistroActivity)) {
                        bistroActivity.showToast(R.string.call_client_overlay_wrong_activity, 2);
                    }

                } else {
                    app.showToast(R.string.call_client_overlay_wrong_activity, 2);
                }

            } else {
                app.showToast(R.string.call_client_overlay_wrong_activity, 2);
            }

        });
        windowView.findViewById(R.id.reservation_online_image).setOnTouchListener(new OverlayTouchListener(mWindowManager, tmpWindowView));
    }

    /**
     * Builds an info overlay showing info, inflated with a null root and not attached here. The
     * close button removes whatever view getInfoView returns, so the overlay has to be stored
     * there to be closable.
     */
    public static View getInfoButton(final BaseOrderActivity activity, String info, final WindowManager mWindowManager) {

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View windowView = layoutInflater.inflate((activity.isTm() ? R.layout.overlay_tm_info : R.layout.overlay_info), null);
        TextView textView = (TextView)windowView.findViewById(R.id.text);
        textView.setText(info);
        ImageButton button = (ImageButton)windowView.findViewById(R.id.close_button);
        button.setOnClickListener(view -> {
            // Closing when the stored view is missing or already detached does nothing, and also
            // leaves number and the info view untouched.
            if (activity.getInfoView() != null && activity.getInfoView().getWindowToken() != null) {
                mWindowManager.removeView(activity.getInfoView());
                activity.setNumber(null);
                activity.setInfoView(null);
            }
        });
        return windowView;
    }

    /**
     * Info overlay whose text is prefixed with the expired-vouchers string. Its close handler
     * removes the stored info view but, unlike getInfoButton, leaves number and the info view set
     * on the activity.
     */
    public static View getVoucherButton(final BaseOrderActivity activity, String info, final WindowManager mWindowManager) {

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View windowView = layoutInflater.inflate((activity.isTm() ? R.layout.overlay_tm_info : R.layout.overlay_info), null);
        TextView textView = (TextView)windowView.findViewById(R.id.text);
        textView.setText(activity.getString(R.string.vouchers_info_expired)+" "+info);
        ImageButton button = (ImageButton)windowView.findViewById(R.id.close_button);
        button.setOnClickListener(view -> {
            if (activity.getInfoView() != null && activity.getInfoView().getWindowToken() != null) {
                mWindowManager.removeView(activity.getInfoView());
            }
        });
        return windowView;
    }

    /**
     * Up-menu prompt for the first id in ids only, which must be a UUID string because
     * UUID.fromString throws on anything else. An empty list yields null. When no cart item
     * matches, the view keeps its layout text and gets no close handler.
     */
    public static View getUpMenuButton(final BaseOrderActivity activity, List<String> ids, final WindowManager mWindowManager) {
        if (ids.isEmpty()) {
            return null;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View windowView = layoutInflater.inflate((activity.isTm() ? R.layout.overlay_tm_info : R.layout.overlay_info), null);
        TextView textView = (TextView)windowView.findViewById(R.id.text);
        CartItem cartItem = CartItemTableWelroRia.getCartItem(UUID.fromString(ids.get(0)));
        if (cartItem != null) {
            textView.setText(activity.getString(R.string.choose_upmenu_item, cartItem.getItemNameWithSize()));
            ImageButton button = (ImageButton) windowView.findViewById(R.id.close_button);
            // Closing removes the stored up-menu view if it is attached. It clears that view and
            // the pending ids even when the view was not attached. It also closes the
            // add-ingredients dialog if one is found under its class-name tag.
            button.setOnClickListener(view -> {
                if (activity.getUpMenuView() != null && activity.getUpMenuView().getWindowToken() != null) {
                    mWindowManager.removeView(activity.getUpMenuView());
                }
                activity.setUpMenuView(null);
                activity.setUpMenuIds(null);

                activity.getSupportFragmentManager();
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(UpmenuAddIngredientsDialogFragment.class.getSimpleName());
                if (fragment instanceof UpmenuAddIngredientsDialogFragment) {
                    ((UpmenuAddIngredientsDialogFragment)fragment).close();
                }
            });
        }

        return windowView;
    }

    /**
     * Up-menu prompt listing the chosen ingredients. Names are joined with commas and their
     * getGrossPriceTotal values are summed. For example, Cheese at 1.5 and Ham at 2.0 give
     * "Cheese, Ham (" plus 3.5 formatted without currency plus ")". An empty list gives only the
     * bracketed zero price.
     */
    public static View getUpMenuButton(final BaseOrderActivity activity, final WindowManager mWindowManager, List<CartItemIngredient> ingredients) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View windowView = layoutInflater.inflate((activity.isTm() ? R.layout.overlay_tm_info : R.layout.overlay_info), null);
        TextView textView = (TextView)windowView.findViewById(R.id.text);
        StringBuilder s = new StringBuilder();
        double price = 0;
        for (CartItemIngredient ingredient : ingredients) {
            price += ingredient.getGrossPriceTotal();
            if (s.length() == 0) {
                s.append(ingredient.getName());
            } else {
                s.append(", ").append(ingredient.getName());
            }
        }
        s.append(" (").append(PBLStringUtils.getMoneyStringWithoutCurrency(price)).append(")");
        textView.setText(activity.getString(R.string.choose_upmenu_item_ingredient, s.toString()));
        ImageButton button = (ImageButton) windowView.findViewById(R.id.close_button);
        button.setOnClickListener(view -> {
            if (activity.getUpMenuView() != null && activity.getUpMenuView().getWindowToken() != null) {
                mWindowManager.removeView(activity.getUpMenuView());
            }
            activity.setUpMenuView(null);
            activity.setUpMenuIds(null);

            activity.getSupportFragmentManager();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(UpmenuAddIngredientsDialogFragment.class.getSimpleName());
            if (fragment instanceof UpmenuAddIngredientsDialogFragment) {
                ((UpmenuAddIngredientsDialogFragment)fragment).close();
            }
        });

        return windowView;
    }

    /**
     * Overlay showing the cash label followed by rest formatted as money; it has no close handler.
     */
    public static View getRestButton(final BaseOrderActivity activity, double rest, final WindowManager mWindowManager) {

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View windowView = layoutInflater.inflate((activity.isTm() ? R.layout.overlay_tm_rest : R.layout.overlay_rest), null);
        TextView textView = (TextView)windowView.findViewById(R.id.text);
        textView.setText(activity.getString(R.string.order_history_payment_label_cash)+" "+ PBLStringUtils.getMoneyString(rest, activity.getApp()));
        return windowView;
    }

    /**
     * Time-item prompt; a null code yields null. Closing removes the stored view if it is attached
     * and clears both the view and the code.
     */
    public static View getTimeItemButton(final BaseOrderActivity activity, String code, final WindowManager mWindowManager) {
        if (code == null) {
            return null;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View windowView = layoutInflater.inflate((activity.isTm() ? R.layout.overlay_tm_info : R.layout.overlay_info), null);
        TextView textView = (TextView)windowView.findViewById(R.id.text);
        textView.setText(activity.getString(R.string.choose_time_item));
        ImageButton button = (ImageButton)windowView.findViewById(R.id.close_button);
        button.setOnClickListener(view -> {
            if (activity.getTimeItemView() != null && activity.getTimeItemView().getWindowToken() != null) {
                mWindowManager.removeView(activity.getTimeItemView());
            }
            activity.setTimeItemView(null);
            activity.setTimeItemCode(null);
        });
        return windowView;
    }

    /**
     * Tints layer 1 of the item's LayerDrawable background. The background must be a LayerDrawable
     * whose second layer is a GradientDrawable, otherwise the casts throw. A view without a
     * background is returned unchanged.
     */
    public static View addMaskToMenuItemView(View itemView, int color) {
        // positive colors get a translucent alpha channel added
        if(color > 0) {
            // The sum is done in long and then cast back to int. For example, 0x00FF0000 becomes
            // 0x66FF0000, and an existing alpha of 0x10 becomes 0x76. Zero and negative values,
            // which include every color with alpha of 0x80 or more, keep their alpha.
            color = (int) (color + 0x66000000L);
        }
        LayerDrawable itemBg = (LayerDrawable) itemView.getBackground();
        if (itemBg != null) {
            GradientDrawable colorBg = (GradientDrawable) itemBg.getDrawable(1);
            if(colorBg != null) {
                colorBg.setColor(color);
            }
        }
        return itemView;
    }

    /**
     * Grid column count for the menu; portrait always gives 2. In landscape, the width from
     * convertPixelsToDp and the density decide. Below 170 dpi, widths under 1200 give 3 and widths
     * over 1800 give 4. Otherwise widths above 950 give 3, widths below 950 give 2, and exactly
     * 950 keeps the default 3. For example, 800 wide gives 3 at 160 dpi but 2 at 320 dpi, and 1920
     * wide gives 4 at 160 dpi.
     */
    public static int calculateNumberOfColumnsInGridEmenu(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        float dpX = convertPixelsToDp(displayMetrics.widthPixels,context);
        int width = (int)dpX;
        int columns = 3;

        if(PBLDisplayUtils.isPortrait(context)){
            columns = 2;
        }
        else {
            if (density < 170 && width < 1200) {
                columns = 3;
            } else if (density < 170 && width > 1800) {
                columns = 4;
            } else if (width > 1200) {
                columns = 3;
            } else if (width > 950) {
                columns = 3;
            } else if (width < 950) {
                columns = 2;
            }
        }
        return columns;
    }

    /**
     * Column count for ingredient tiles. The width from convertPixelsToDp is cast to int first,
     * then divided by 142 times getMenuSize(1), which is also truncated. At 1280 wide with a
     * factor of 1 this gives 1280 / 142 = 9. A narrow screen or a large factor can give 0, which
     * the size helpers below cannot divide by.
     */
    public static int calculateNumberOfColumnsInMultipleIngredients(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float dpX = convertPixelsToDp(displayMetrics.widthPixels,context);

        int columns = (int) dpX/(int) (142 * PBLPreferencesUtils.getMenuSize(1));

        return columns;
    }
    /**
     * Splits the raw pixel width evenly, so columns must not be 0. For example, 1920 px over 9
     * columns gives 213 px, and the remainder is dropped.
     */
    public static int calculateSizeOfColumnInMultipleIngredients(Context context, int columns){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.widthPixels/columns;
    }

    /**
     * Same computation as calculateSizeOfColumnInMultipleIngredients.
     */
    public static int calculateSizeOfColumnInTMMultipleIngredients(Context context, int columns){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return displayMetrics.widthPixels/columns;
    }

    /**
     * Margin on each side of a tile. The width left over after columns tiles of 140 times the
     * menu-size factor is split over two margins per column, then converted back to pixels. At
     * 1280 wide, factor 1 and 9 columns: (1280 - 1260) / 18, about 1.1 per side. More columns than
     * fit make the margin negative.
     */
    public static int calculateSpacingOfColumnsInMultipleIngredients(Context context, int columns){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float screenWidth = convertPixelsToDp(displayMetrics.widthPixels,context);
        float imageWidth = (float) PBLPreferencesUtils.getMenuSize(1) * 140.0F;
        float space = (screenWidth - imageWidth * columns)/(columns*2);

        return convertDpToPixel(space,context);
    }

    /**
     * Screen height, and width in the next helper, from convertPixelsToDp, truncated to int.
     */
    public static int getScreenHeightInDp(Context context) {
        return (int) convertPixelsToDp(context.getResources().getDisplayMetrics().heightPixels, context);
    }

    public static int getScreenWidthInDp(Context context) {
        return (int) convertPixelsToDp(context.getResources().getDisplayMetrics().widthPixels, context);
    }

    /**
     * A device counts as a tablet only when two tests pass. Its physical diagonal, from pixels
     * divided by dpi on each axis, must be at least 6 inches, and the configuration must report a
     * large or extra-large screen. For example, 1200x1920 at about 224 dpi is 5.4 by 8.6 inches,
     * about 10.1 diagonal.
     */
    public static boolean isTablet(BistroActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return diagonalInches >= 6.0
                && (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the stock badge for the menu row under the cursor, which must already be positioned on
     * a row. A null cursor or a quantity of 0 or less hides the badge. If the row has no id
     * column, the badge is left as it was.
     */
    public static void checkStock(View rootView, Cursor cursor, int quantityColumnIndex) {
        if(cursor == null || cursor.getInt(quantityColumnIndex) <= 0) {
            rootView.findViewById(R.id.stock_warning).setVisibility(View.GONE);
            return;
        }
        int itemIdColumnIndex = cursor.getColumnIndex("id");
        if(itemIdColumnIndex > -1) {
            // Only this item's sizes that are active and not hidden on the menu are checked.
            List<MealSize> mealSizes = MealSizeTableWelroRia.getSizeForStock("active=1 AND hide_on_menu=0 AND item_id='"+cursor.getString(itemIdColumnIndex)+"'", null, 0, 0);
            StockAlertType stockAlertType = StockAlertType.none;
            // The worst size wins. Any size at 0 or below sets alert, and warning (stock at or
            // under its minimum) is taken only while nothing worse has been seen, so later sizes
            // never lower the result. Sizes with stock 5 and minimum 10, then 0, give warning and
            // then alert. With no sizes the badge is hidden.
            for(MealSize mealSize : mealSizes) {
                if(mealSize.getStockQuantity() <= 0) {
                    stockAlertType = StockAlertType.alert;
                } else if(mealSize.getMinimalStockQuantity() != null && mealSize.getStockQuantity() <= mealSize.getMinimalStockQuantity() && stockAlertType == StockAlertType.none) {
                    stockAlertType = StockAlertType.warning;
                }
            }

            switch (stockAlertType) {
                case none:
                    rootView.findViewById(R.id.stock_warning).setVisibility(View.GONE);
                    break;
                case warning:
                    rootView.findViewById(R.id.stock_warning).setVisibility(View.VISIBLE);
                    ((ImageView)rootView.findViewById(R.id.stock_warning)).setImageResource(R.drawable.stock_warning);
                    break;
                case alert:
                    rootView.findViewById(R.id.stock_warning).setVisibility(View.VISIBLE);
                    ((ImageView)rootView.findViewById(R.id.stock_warning)).setImageResource(R.drawable.stock_alert);
                    break;
            }
        }
    }

    /**
     * Badge for a single size. It stays hidden unless bean is a mapped Item and a size is given.
     * Stock of 0 or below gives alert; stock at or under a non-null minimum gives warning, for
     * example stock 3 with minimum 5. A null minimum never gives a warning.
     */
    public static void checkStock(View rootView, AbstractBean bean, MealSize mealSize) {
        if(!(bean instanceof Item) || !((Item)bean).isMapped() || mealSize == null) {
            rootView.findViewById(R.id.stock_warning).setVisibility(View.GONE);
            return;
        }
        StockAlertType stockAlertType = StockAlertType.none;
        if(mealSize.getStockQuantity() <= 0) {
            stockAlertType = StockAlertType.alert;
        } else if(mealSize.getMinimalStockQuantity() != null && mealSize.getStockQuantity() <= mealSize.getMinimalStockQuantity()) {
            stockAlertType = StockAlertType.warning;
        }

        switch (stockAlertType) {
            case none:
                rootView.findViewById(R.id.stock_warning).setVisibility(View.GONE);
                break;
            case warning:
                rootView.findViewById(R.id.stock_warning).setVisibility(View.VISIBLE);
                ((ImageView)rootView.findViewById(R.id.stock_warning)).setImageResource(R.drawable.stock_warning);
                break;
            case alert:
                rootView.findViewById(R.id.stock_warning).setVisibility(View.VISIBLE);
                ((ImageView)rootView.findViewById(R.id.stock_warning)).setImageResource(R.drawable.stock_alert);
                break;
        }
    }

    public static void fixCheckboxMargins(final CompoundButton button, final Context context) {
    }

    /**
     * Physical screen diagonal in inches, from pixels divided by dpi on each axis; the value is
     * logged. Any throwable is logged too, and the result is then 0.
     */
    public static double deviceSize(Context context) {

        double a = 0;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            float x = dm.widthPixels / dm.xdpi;
            float y = dm.heightPixels / dm.ydpi;

            a = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
            Log.i("device size", a + "");
        } catch (Throwable e) {
            Log.i("device size", e.toString());
        }

        return a;
    }

    /**
     * Displays the image at url through the application's image loader and returns true. It
     * returns false without touching imageFor when url is null or empty. Outside demo mode, url is
     * appended to the configured assets base URL; in demo mode it is used as it is.
     */
    public static boolean displayImageCFD(String url, ImageView imageFor, GalmelorApplication app) {
        String urlString = Preferences.getPreferences().getAssetsUrl();
        if(!TextUtils.isEmpty(url)) {
            if(!PBLUtils.isDemo()) {
                urlString += url;
            } else {
                urlString = url;
            }
            app.getImageLoader().displayImage(urlString, imageFor);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the default icon size of 13.
     */
    public static void displayRoundedDrawable(final String url, final TextView view, final GalmelorApplication app) {
        displayRoundedDrawable(url, view, app, 13);
    }

    /**
     * Sets a round image as the left compound drawable of view. The image loads asynchronously and
     * is then scaled to a square of size converted with convertDpToPixel. With no url, the bundled
     * default avatar is used at once. A failed load leaves view unchanged, and a cancelled load
     * clears its tag.
     */
    public static void displayRoundedDrawable(final String url, final TextView view, final GalmelorApplication app, final int size) {
        String urlString = Preferences.getPreferences().getAssetsUrl();
        if(!TextUtils.isEmpty(url)) {
            if(!PBLUtils.isDemo()) {
                urlString += url;
            } else {
                urlString = url;
            }
            // The 50x50 target applies to decoding only; the result is scaled again to the
            // requested size when it arrives.
            app.getImageLoader().loadImage(urlString, new ImageSize(50, 50), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View loadedView) {

                }

                @Override
                public void onLoadingFailed(String s, View loadedView, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, PBLDisplayUtils.convertDpToPixel(size, app), PBLDisplayUtils.convertDpToPixel(size, app), true);
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(app.getResources(), bitmap);
                    // A corner radius of half the width turns the square into a circle. The
                    // integer halving drops a half pixel, so 39 px gives 19.
                    drawable.setCornerRadius(bitmap.getWidth() / 2);
                    view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                @Override
                public void onLoadingCancelled(String s, View loadedView) {
                    view.setTag(null);
                }
            });
        } else {
            // The default avatar goes through the same scaling and rounding, synchronously.
            Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.image_user_avatar_default);
            bitmap = Bitmap.createScaledBitmap(bitmap, PBLDisplayUtils.convertDpToPixel(size, app), PBLDisplayUtils.convertDpToPixel(size, app), true);
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(app.getResources(), bitmap);
            drawable.setCornerRadius(bitmap.getWidth() / 2);
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Encodes data as a QR code and returns it as a black-on-white ARGB_8888 bitmap, or null for
     * null or empty data. The empty check comes before the thread check, so only non-empty data is
     * refused on the main thread, with IllegalStateException. Encoding failures surface as
     * WriterException.
     */
    public static Bitmap generateBitmap(String data, int width, int size) throws WriterException, IllegalStateException {
        if(data != null && !data.isEmpty()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Should not be invoked from the UI thread");
            }
            Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
            // A margin of 0 removes the quiet zone, so the code fills the bitmap edge to edge.
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix result = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, width, size, hints);
            // The bitmap size is read back from the encoded matrix rather than taken from width
            // and size.
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Pixels are stored row by row: with w = 3, the module at x = 2, y = 1 lands at
                // index 1 * 3 + 2 = 5.
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap barcode = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            barcode.setPixels(pixels, 0, w, 0, 0, w, h);
            return barcode;
        } else {
            return null;
        }
    }

    /**
     * Renders a drawable resource, vector or not, into a bitmap at its intrinsic size, and returns
     * null when the resource yields no drawable. The intrinsic width and height must be positive,
     * because createBitmap rejects sizes that are not.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if(drawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }
    /**
     * Formats the red, green and blue bytes of an ARGB int as a CSS rgba string with a fixed alpha
     * of 0.4, ignoring the color's own alpha. For example, 0xFF336699 gives "rgba(51, 102, 153,
     * 0.4)". The color must not be null, since it is unboxed.
     */
    public static String getHexColor(Integer color)
    {
        return "rgba(" + (color >> 16 & 0xFF) +  ", " + (color >> 8 & 0xFF) + ", " + (color & 0xFF) + ", 0.4)";
    }

}
