package com.galmelor.poslib.helpers.activityresult;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.galmelor.poslib.activity.BaseLibViewModel;

/**
 * Starts screens for a result with one launcher registered when the activity is created, and
 * hands each result, with the key it was started under, to the callback given at launch. The key
 * is kept in the screen's view model until handleResult, so a result that arrives after the
 * activity was recreated is still routed.
 */
public class BetterActivityResult {

    /**
     * Receives a result and the key of the launch it answers.
     */
    public interface OnActivityResult {
        void onActivityResult(ActivityResult result, String resultKey);
    }

    public final ActivityResultLauncher<Intent> launcher;

    public BaseLibViewModel baseLibViewModel;

    public OnActivityResult callback;

    BetterActivityResult(FragmentActivity activity) {
        launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            OnActivityResult current = callback;
            if (current != null) {
                current.onActivityResult(result, baseLibViewModel != null ? baseLibViewModel.getPendingResultKey() : null);
            }
        });
    }

    /**
     * Must be called before the activity is started (in onCreate).
     */
    public static BetterActivityResult registerActivityForResult(FragmentActivity activity) {
        return new BetterActivityResult(activity);
    }

    public void launch(Intent intent, String key, OnActivityResult onResult) {
        this.callback = onResult;
        if (baseLibViewModel != null) {
            baseLibViewModel.setPendingResultKey(key);
        }
        launcher.launch(intent);
    }

    /**
     * Forgets the key once its result has been handled.
     */
    public void handleResult(String key) {
        if (baseLibViewModel != null && key != null && key.equals(baseLibViewModel.getPendingResultKey())) {
            baseLibViewModel.setPendingResultKey(null);
        }
    }

    public BaseLibViewModel getBaseLibViewModel() {
        return baseLibViewModel;
    }

    public void setBaseLibViewModel(BaseLibViewModel baseLibViewModel) {
        this.baseLibViewModel = baseLibViewModel;
    }
}
