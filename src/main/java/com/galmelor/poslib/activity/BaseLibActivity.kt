/*
 * Base activity that gives its subclasses the shared app object, a main-thread handler, cashier
 * lookup, shift-report start, delayed keyboard hiding and orientation checks. Activity results go
 * through a BetterActivityResult launcher that setBaseLibViewModel creates. Each launch is tagged
 * with a key stored in the intent extra "bundle_activity_result", and its callback acts only on a
 * result carrying that same key. Lifecycle hooks report resume and stop to POSlibApp, and onCreate
 * sets the isTm flag from stored preferences. setBaseLibViewModel must run before the first
 * openActivityForResult call, because it is the only place the launcher is assigned.
 */
package com.galmelor.poslib.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.galmelor.poslib.POSlibApp
import com.galmelor.poslib.db.beans.CashReport
import com.galmelor.poslib.db.beans.Preferences
import com.galmelor.poslib.db.beans.User
import com.galmelor.poslib.enums.AppBuildType
import com.galmelor.poslib.enums.Module
import com.galmelor.poslib.helpers.activityresult.BetterActivityResult
import com.galmelor.poslib.helpers.activityresult.OnActivityCancel
import com.galmelor.poslib.helpers.activityresult.OnActivitySuccess
import com.galmelor.poslib.interfaces.ActivityForResultInterface
import com.galmelor.poslib.interfaces.reports.OnCashReportStartedListener
import com.galmelor.poslib.tasks.reports.CashReportStartAsync
import com.galmelor.poslib.utils.PBLDateUtils
import java.util.UUID

open class BaseLibActivity : FragmentActivity(), ActivityForResultInterface {
    /**
     * Created in onCreate, or lazily by getHandler if it is asked for earlier; in both cases it is
     * bound to the main looper.
     */
    private var myHandler: Handler? = null

    /**
     * Stays true until onCreate recomputes it from preferences; after that it holds only for the
     * terminal_mini and vanseller modules, and is false when no preferences exist.
     */
    var isTm: Boolean = true

    private lateinit var activityLauncher: BetterActivityResult

    /**
     * Set in onDestroy and returned by isDestroyed in place of the platform's own destroyed state.
     */
    private var mDestroyed = false

    override fun getApp(): POSlibApp {
        return application as POSlibApp
    }

    override fun getHandler(): Handler {
        // Lazy creation covers calls made before onCreate has assigned the handler.
        if (myHandler == null) {
            myHandler = Handler(Looper.getMainLooper())
        }
        return myHandler!!
    }

    override fun getCurrentCashier(): User? {
        // Any exception from the app lookup is logged and turned into a null cashier.
        try {
            return app.currentCashier
        } catch (e: Exception) {
            Log.e("TillApp", e.toString(), e)
            return null
        }
    }

    override fun handleOpenReportShift(data: Intent, listener: OnCashReportStartedListener?) {
        // The report counter restarts at zero each time a shift is opened.
        app.cashReportCounter = 0
        // The start time falls back to the current date when the intent lacks it, and the opening
        // user is null if that extra is absent.
        CashReportStartAsync(
            this,
            data.getLongExtra("bundle_start_time", PBLDateUtils.getDate().time),
            data.getSerializableExtra("bundle_user_open_report") as User?,
            listener,
            CashReport.CashReportType.cashier,
            CashReport.CashReportType.shift,
            app
        ).start()
    }

    fun hideKeyboard() {
        // The 300 ms delay lets focus settle before the focused view is looked up; any failure is
        // only logged.
        handler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    val inputManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    // only hide when a view has focus
                    val view: View? = this@BaseLibActivity.window.currentFocus
                    if (view != null) {
                        inputManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                } catch (e: Exception) {
                    Log.w(this.javaClass.simpleName, "Could not hide keyboard. " + e.message)
                }
            }
        }, 300)
    }

    @SuppressLint("NewApi")
    override fun isDestroyed(): Boolean {
        return mDestroyed
    }

    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val isPortrait: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = Preferences.getPreferences()

        myHandler = Handler(Looper.getMainLooper())
        isTm = (preferences != null) && ((preferences.module == Module.terminal_mini.getIndex())
                || (preferences.module == Module.vanseller.getIndex()))

        // The activity counts as resumed from creation on and again in each onResume; onStop
        // reports the matching pause.
        POSlibApp.activityResumed()

        if (AppBuildType.dev == POSlibApp.getBuildType()) {
            val runtime = Runtime.getRuntime()
            // Dividing by 1048576 (1024 × 1024) gives whole megabytes, so 52428800 used bytes logs
            // 50.
            val usedMem: Long = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L
            Log.i("TillApp", "Current used memory in MB: $usedMem")
        }
    }

    override fun onDestroy() {
        // The flag is raised before super.onDestroy so isDestroyed already returns true during
        // teardown.
        mDestroyed = true
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        POSlibApp.activityResumed()
    }

    override fun onStop() {
        POSlibApp.activityPaused()

        super.onStop()
    }

    override fun openActivityForResult(
        intent: Intent,
        activityClass: Class<*>?,
        onActivitySuccess: OnActivitySuccess
    ) {
        openActivityForResult(intent, activityClass, onActivitySuccess, null)
    }

    override fun openCashReportStartDialog(
        startTime: Long,
        cashier: User,
        listener: OnCashReportStartedListener?,
        shiftType: CashReport.CashReportType?
    ) {
    }

    override fun closeCashReportStartDialog() {
    }

    override fun openActivityForResult(
        intent: Intent,
        activityClass: Class<*>?,
        onActivitySuccess: OnActivitySuccess,
        onActivityCancel: OnActivityCancel?
    ) {
        // Without an activity class, every such launch shares the key "BaseLibActivity"; with one,
        // each launch gets a fresh random UUID.
        val key = if (activityClass == null) BaseLibActivity::class.simpleName else UUID.randomUUID().toString()
        Log.d(BaseLibActivity::class.simpleName, "Register " + key + " for: " + this@BaseLibActivity.javaClass.simpleName)
        // The key travels in the intent so the result can be matched back to this launch.
        intent.putExtra("bundle_activity_result", key)
        try {
            activityLauncher.launch(
                intent, key
            ) { result: ActivityResult, resultKey: String? ->
                Log.d(
                    BaseLibActivity::class.simpleName,
                    "Checking " + resultKey + " for: " + javaClass.simpleName
                )
                // Results whose key differs are ignored, so callbacks registered for other
                // launches do not fire here.
                if (resultKey == key) {
                    Log.d(
                        BaseLibActivity::class.simpleName,
                        "Executing  " + resultKey + " for: " + javaClass.simpleName
                    )
                    val data = result.data
                    // Only RESULT_OK counts as success; any other code, cancel included, goes to
                    // onActivityCancel when one was given.
                    if (result.resultCode == RESULT_OK) {
                        onActivitySuccess.onSuccess(data)
                    } else {
                        if (onActivityCancel != null) {
                            onActivityCancel.onCancel(data)
                        }
                    }
                    // Tells the launcher that the result for this key has been handled.
                    activityLauncher.handleResult(resultKey)
                }
            }
        } catch (e: IllegalStateException) {
            // When launch throws IllegalStateException, a new launcher is registered carrying the
            // same view model and the whole launch is retried.
            Log.d(BaseLibActivity::class.simpleName, e.toString(), e)
            val baseLibViewModel = activityLauncher.baseLibViewModel
            setBaseLibViewModel(baseLibViewModel)
            openActivityForResult(intent, activityClass, onActivitySuccess, onActivityCancel)
        }
    }

    override fun openActivityForResult(
        action: String?,
        activityClass: Class<*>?,
        bundle: Bundle?,
        onActivitySuccess: OnActivitySuccess
    ) {
        openActivityForResult(action, activityClass, bundle, onActivitySuccess, null)
    }

    override fun openActivityForResult(
        action: String?,
        activityClass: Class<*>?,
        bundle: Bundle?,
        onActivitySuccess: OnActivitySuccess,
        onActivityCancel: OnActivityCancel?
    ) {
        // With no class the intent is implicit and relies on the action alone.
        val intent = if (activityClass != null) Intent(this, activityClass) else Intent()
        intent.setAction(action)
        // A null bundle becomes an empty one, so putExtras always gets an object.
        intent.putExtras(if (bundle != null) bundle else Bundle())
        openActivityForResult(intent, activityClass, onActivitySuccess, onActivityCancel)
    }

    fun setBaseLibViewModel(baseLibViewModel: BaseLibViewModel) {
        // Each call registers a fresh launcher and replaces any earlier one, then attaches the
        // given view model to it.
        this.activityLauncher = BetterActivityResult.registerActivityForResult(this)
        activityLauncher.baseLibViewModel = baseLibViewModel
    }
}
