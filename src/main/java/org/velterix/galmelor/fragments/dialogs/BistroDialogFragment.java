package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.activityresult.OnActivityCancel;
import com.galmelor.poslib.helpers.activityresult.OnActivitySuccess;
import com.galmelor.poslib.interfaces.OnBistroToastListener;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.interfaces.OnPassableObjectListener;
import com.galmelor.poslib.utils.BistroSoundManager;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

/**
 * The type Bistro dialog fragment.
 */
public abstract class BistroDialogFragment extends DialogFragment implements
    OnGetAppListener, OnBistroToastListener, Constants, OnPassableObjectListener {

    /**
     * The Log tag.
     */
    protected String LOG_TAG = this.getClass().getSimpleName();

    /**
     * The Order.
     */
    protected Order order;

    /**
     * The Progress layout.
     */
    public View progressLayout;

    /**
     * The Host activity.
     */
    protected BistroActivity hostActivity;

    /**
     * Gets bistro activity.
     *
     * @return the bistro activity
     */
    public BistroActivity getBistroActivity() {
        return this.hostActivity;
    }

    /**
     * Gets current cashier.
     *
     * @return the current cashier
     */
    public User getCurrentCashier() {
        // Any failure, including a detached fragment, is logged and reported as no cashier.
        User result = null;
        try {
            result = getApp().getCurrentCashier();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Gets order.
     *
     * @return the order
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Gets sound manager.
     *
     * @return the sound manager
     */
    public BistroSoundManager getSoundManager() {
        // Returns null instead of throwing when the fragment is detached and getApp() yields null.
        BistroSoundManager result = null;
        try {
            result = getApp().getSoundManager();
        } catch (NullPointerException e) {
            return null;
        }
        return result;
    }

    /**
     * Hide keyboard.
     *
     * @param edt the edt
     */
    public void hideKeyboard(View edt) {
        if (edt instanceof EditText) {
            // Only EditText views can own the soft keyboard here; other views are ignored.
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
        }
    }

    /**
     * Hide progress layout.
     *
     * @param toShow the to show
     */
    public void hideProgressLayout(View... toShow) {
        // All progress methods do nothing until initializeProgressLayout found a progress_layout
        // view.
        if(progressLayout != null) {
            progressLayout.setVisibility(View.INVISIBLE);
            // stop spinning animation
            ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
            if(imageProgressView != null) {
                // Assumes progress_view holds an AnimationDrawable; any other drawable throws
                // ClassCastException.
                AnimationDrawable animationDrawable = (AnimationDrawable) imageProgressView.getDrawable();
                animationDrawable.stop();
            }
            // show views
            for (View view: toShow) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Initialize progress layout.
     *
     * @param containerView the container view
     */
    public void initializeProgressLayout(View containerView) {
        progressLayout = containerView.findViewById(R.id.progress_layout);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Stores the host before super.onAttach so it is available to lifecycle callbacks that
        // follow; the cast throws ClassCastException if the host is not a BistroActivity.
        this.hostActivity = (BistroActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setRetainInstance(true);
        // Keeps this instance across configuration changes, so order and other fields survive
        // recreation; order is only read from arguments on a fresh create.
        if(getArguments() != null && savedInstanceState == null) {
            String orderId = getArguments().getString("bundle_order_id");
            if(orderId != null) {
                // The argument holds a pass key, not the order itself; the order object is fetched
                // from the application's passable store under that key, as written by
                // prepareCurrentOrderToPass.
                order = getApp().getPassableOrder(orderId);
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the detached fragment never holds the old activity.
        hostActivity = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Sound is played only while still attached; getSoundManager() returns null after detach.
        if(getSoundManager() != null) getSoundManager().playPopupDismissSound();
        super.onDismiss(dialog);
    }

    /**
     * Open activity for result.
     *
     * @param intent the intent
     * @param activityClass the activity class
     * @param onSuccess the on success
     */
    public void openActivityForResult(Intent intent, Class<?> activityClass, OnActivitySuccess onSuccess) {
        getBistroActivity().openActivityForResult(intent, activityClass, onSuccess);
    }

    /**
     * Prepare bean to pass.
     *
     * @param bundle the bundle
     * @param bean the bean
     * @param bundleKey the bundle key
     * @param passKey the pass key
     */
    @Override
    public void prepareBeanToPass(Bundle bundle, AbstractBean bean, String bundleKey, String passKey) {
        if(bean != null) {
            // A null bean writes nothing, so the receiver finds no key in the bundle.
            getApp().addPassableObject(passKey, bean);
            bundle.putString(bundleKey, passKey);
        }
    }

    /**
     * Prepare current order to pass.
     *
     * @param bundle the bundle
     */
    @Override
    public void prepareCurrentOrderToPass(Bundle bundle) {
        if(order != null) {
            // Both overloads build the key from the order id and this base class name, so every
            // subclass produces the same key for the same order and the receiver can look it up
            // under "bundle_order_id".
            String key = PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), BistroDialogFragment.class.getSimpleName());
            getApp().addPassableObject(key, order);
            bundle.putString("bundle_order_id", key);
        }
    }

    /**
     * Set order.
     *
     * @param order the order
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Should ask for permission boolean.
     *
     * @param sobjectFn the sobject fn
     * @param permissionName the permission name
     * @return the boolean
     */
    public boolean shouldAskForPermission(String sobjectFn, String permissionName) {
        return this.shouldAskForPermission(sobjectFn, permissionName, null);
    }

    /**
     * Show.
     *
     * @param fragmentManager the fragment manager
     */
    public void show(FragmentManager fragmentManager) {
        // Uses the concrete subclass name as tag, so each dialog type can be found by its own
        // name.
        show(fragmentManager, this.getClass().getSimpleName());
    }

    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        // Adding an already added fragment would throw, so repeated calls do nothing.
        if(!isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            // Commit is allowed after state is saved, so the dialog can be lost if the activity is
            // restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void showNowAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        if(!isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            // Runs the transaction synchronously, so isAdded() is true once this returns.
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Show progress layout.
     *
     * @param text the text
     * @param toHide the to hide
     */
    public void showProgressLayout(String text, View... toHide) {
        if(progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // start spinning animation
            ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
            if(imageProgressView != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageProgressView.getDrawable();
                animationDrawable.start();
            }
            // change text
            TextView textView = progressLayout.findViewById(R.id.progress_label);
            // A null text keeps the label from the previous call.
            if(textView != null && text != null) {
                textView.setText(text);
            }
            // hide views
            for (View view: toHide) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Show toast.
     *
     * @param text the text
     * @param duration the duration
     */
    @Override
    public void showToast(String text, int duration) {
        getApp().showToast(text, duration);
    }

    @Override
    public GalmelorApplication getApp() {
        // Returns null once detached, because onDetach clears hostActivity; callers that
        // dereference getApp() directly throw NullPointerException in that state.
        if(getBistroActivity() != null) {
            return getBistroActivity().getApp();
        }
        return null;
    }

    /**
     * Open activity for result.
     *
     * @param intent the intent
     * @param activityClass the activity class
     * @param onSuccess the on success
     * @param onCancel the on cancel
     */
    public void openActivityForResult(Intent intent, Class<?> activityClass, OnActivitySuccess onSuccess, OnActivityCancel onCancel) {
        getBistroActivity().openActivityForResult(intent, activityClass, onSuccess, onCancel);
    }

    /**
     * Should ask for permission boolean.
     *
     * @param sobjectFn the sobject fn
     * @param permissionName the permission name
     * @param details the details
     * @return the boolean
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean shouldAskForPermission(String sobjectFn, String permissionName, String details) {
        // Defaults to true so any failure, including a null app after detach, means the permission
        // must be asked for rather than granted.
        boolean result = true;
        try {
            User currentUser = getCurrentCashier();
            result = getApp().shouldAskForPermission(sobjectFn, permissionName);
            // A false result means the cashier may proceed without asking, so the action is
            // recorded as an authorization notification with the current cashier as both actor and
            // approver.
            if(!result && currentUser != null) {
                PBLUtils.generateAuthorizationUserNotification(getApp(), currentUser, currentUser, sobjectFn, permissionName, details);
            }
        } catch (Exception e) {
            return true;
        }
        return result;
    }

    /**
     * Show toast.
     *
     * @param text the text
     * @param duration the duration
     * @param formatArgs the format args
     */
    @Override
    public void showToast(int text, int duration, Object... formatArgs) {
        // Unlike the string overload, this goes through the activity and throws
        // NullPointerException when detached.
        getBistroActivity().showToast(text, duration, formatArgs);
    }

    /**
     * Prepare bean to pass.
     *
     * @param intent the intent
     * @param bean the bean
     * @param intentKey the intent key
     * @param passKey the pass key
     */
    @Override
    public void prepareBeanToPass(Intent intent, AbstractBean bean, String intentKey, String passKey) {
        if(bean != null) {
            getApp().addPassableObject(passKey, bean);
            intent.putExtra(intentKey, passKey);
        }
    }

    /**
     * Prepare current order to pass.
     *
     * @param intent the intent
     */
    @Override
    public void prepareCurrentOrderToPass(Intent intent) {
        if(order != null) {
            String key = PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), BistroDialogFragment.class.getSimpleName());
            getApp().addPassableObject(key, order);
            intent.putExtra("bundle_order_id", key);
        }
    }

    /**
     * Hide progress layout.
     *
     * @param gone            the gone
     * @param viewsToBeShown  the views to be shown
     */
    public void hideProgressLayout(boolean gone, View... viewsToBeShown) {
        if (progressLayout != null) {
            // GONE also frees the layout space, while INVISIBLE keeps it reserved.
            progressLayout.setVisibility(gone ? View.GONE : View.INVISIBLE);
            // stop spinning animation
            ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
            if (imageProgressView != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageProgressView.getDrawable();
                animationDrawable.stop();
            }
            // show views
            for (View view : viewsToBeShown) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
