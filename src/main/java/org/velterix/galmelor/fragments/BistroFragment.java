/*
 * Base fragment that forwards navigation, bean passing and dialogs to the host BistroActivity, and
 * toasts, cashier, sound and executor lookups to the application. Each instance draws a random
 * UUID, from which getItemId derives its id. The permission check asks the application and, when
 * it answers false, creates an authorization notification for the current cashier.
 */
package org.velterix.galmelor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.activityresult.OnActivityCancel;
import com.galmelor.poslib.helpers.activityresult.OnActivitySuccess;
import com.galmelor.poslib.interfaces.OnBistroToastListener;
import com.galmelor.poslib.utils.BistroSoundManager;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

import pl.aprilapps.ui.AaFragment;

public class BistroFragment extends AaFragment
        implements OnBistroToastListener, Constants {
    public static final String LOG_TAG = BistroFragment.class.getSimpleName();
    /**
     * Random per instance and fixed for the life of this fragment object.
     */
    public final UUID uuid = UUID.randomUUID();

    /**
     * Finishes the host with the result, then applies slide_down as both the enter and the exit
     * animation.
     */
    public void finishWithResult(int resultCode, String contentKey, Bundle contentResult) {
        getBistroActivity().finishWithResult(resultCode, contentKey, contentResult);
        getBistroActivity().overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
    }

    public BistroActivity getBistroActivity() {
        // Returns null when the fragment is not attached. The cast fails if the host is not a
        // BistroActivity.
        return (BistroActivity) this.getActivity();
    }

    public User getCurrentCashier() {
        User currentCashier = null;

        // Any exception is logged and swallowed, so callers get null.
        try {
            currentCashier = getApp().getCurrentCashier();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        return currentCashier;
    }

    public Long getItemId() {
        Log.d(this.getClass().getSimpleName(), "Get itemId: " + Math.abs(uuid.getLeastSignificantBits()));
        // Built from the low 64 bits of uuid, so repeated calls on one instance return the same
        // value.
        return Math.abs(uuid.getLeastSignificantBits());
    }

    public BistroSoundManager getSoundManager() {
        BistroSoundManager soundManager;
        // A NullPointerException during the lookup gives null, so callers must handle a missing
        // manager.
        try {
            soundManager = getApp().getSoundManager();
        } catch (NullPointerException e) {
            soundManager = null;
        }
        return soundManager;
    }

    public ExecutorService getThreadPoolExecutor() {
        return getApp().getThreadPoolExecutor();
    }

    public boolean isLandscape() {
        return getBistroActivity().isLandscape();
    }

    public boolean isPortrait() {
        return getBistroActivity().isPortrait();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void openActivityForResult(Intent intent, Class<?> activityClass,
            OnActivitySuccess onSuccess) {
        getBistroActivity().openActivityForResult(intent, activityClass, onSuccess);
    }

    public void prepareBeanToPass(Bundle data, AbstractBean bean, String alias, String uuid) {
        getBistroActivity().prepareBeanToPass(data, bean, alias, uuid);
    }

    public void prepareOrderToPassAsCurrentOrder(Bundle data, Order currentOrder) {
        getBistroActivity().prepareOrderToPassAsCurrentOrder(data, currentOrder);
    }

    public boolean shouldAskForPermission(String permissionId, String contentToAuthorize) {
        // Uses a null description.
        return shouldAskForPermission(permissionId, contentToAuthorize, null);
    }

    public void showDialogFragment(BistroDialogFragment dialog, Bundle args) {
        getBistroActivity().showDialogFragment(dialog, args);
    }

    @Override
    public void showToast(String messageText, int toastLength) {
        getApp().showToast(messageText, toastLength);
    }

    public void openActivityForResult(Intent intent, Class<?> activityClass,
            OnActivitySuccess onSuccess, OnActivityCancel onCancel) {
        getBistroActivity().openActivityForResult(intent, activityClass, onSuccess, onCancel);
    }

    public void prepareBeanToPass(Intent intent, AbstractBean bean, String alias, String uuid) {
        getBistroActivity().prepareBeanToPass(intent, bean, alias, uuid);
    }

    /**
     * Returns the application's answer. When that is false and a cashier is known, it also
     * generates an authorization notification with that cashier in both user arguments. If any
     * exception is thrown, the method returns true.
     */
    public boolean shouldAskForPermission(String permissionId, String actionId, String description) {
        boolean allowedDiscount;
        try {
            User currentCashier = getCurrentCashier();
            allowedDiscount = getApp().shouldAskForPermission(permissionId, actionId);
            if (!allowedDiscount && currentCashier != null) {
                PBLUtils.generateAuthorizationUserNotification(getApp(), currentCashier,
                        currentCashier, permissionId, actionId, description);
            }
        } catch (Exception ex) {
            allowedDiscount = true;
        }

        return allowedDiscount;
    }

    @Override
    public void showToast(int stringResource, int toastLength, Object... strings) {
        getApp().showToast(stringResource, toastLength, strings);
    }
}
