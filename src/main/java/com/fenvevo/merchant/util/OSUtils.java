/*
 * Static helpers over Android system services. They build and resolve share, email and dial
 * intents, copy text to the clipboard, probe installed packages and components, and read storage,
 * memory and USB state. Most methods query only the Context or PackageManager passed in.
 * initialize and startIntentDialSupportAction read the global CoreState instead, so it must be set
 * up first. All plain-text sharing starts from getBaseShareIntent; getShareIntent pins it to one
 * package for canShareTo and shareTo.
 */
package com.fenvevo.merchant.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class OSUtils {
    /**
     * True only when the package is installed and enabled and one of its activities accepts a
     * plain-text send. The empty message is used only to resolve the intent.
     */
    public static boolean canShareTo(Activity activity, String packageName) {
        return isPackageEnabled(activity, packageName) &&
                getShareIntent(packageName, "").resolveActivity(activity.getPackageManager()) != null;
    }

    public static Map<String, Object> convertBundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        // A null bundle gives an empty map, not null.
        if (bundle != null) {
            for (String s : bundle.keySet()) {
                map.put(s, bundle.get(s));
            }
        }
        return map;
    }

    public static void copyToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService("clipboard"))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    public static Intent getActionShareIntent(String msg) {
        return getBaseShareIntent(msg);
    }

    private static Intent getBaseShareIntent(String msg) {
        Intent intent = new Intent();
        // setFlags replaces all flags, leaving only NEW_TASK, which lets the intent start from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Result is in decimal gigabytes: block size times free blocks (available true) or all blocks,
     * divided by 1e9. For example, 4096-byte blocks and 1,000,000 blocks give 4.096.
     */
    public static float getDiskSize(boolean available) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockSizeLong()
                * (available ? statFs.getAvailableBlocksLong() : statFs.getBlockCountLong())
                / 1.0E9f;
    }

    private static Intent getShareIntent(String packageName, String msg) {
        Intent baseShareIntent = getBaseShareIntent(msg);
        baseShareIntent.setPackage(packageName);
        return baseShareIntent;
    }

    public static Intent getShareToEmailIntent(String details, String destinationEmail, String mailSubject, String mailMessage) {
        // The address goes into a mailto URI, so only apps handling mailto are offered, and
        // details becomes the chooser title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", destinationEmail, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, mailMessage);
        Intent chooser = Intent.createChooser(intent, details);
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }

    public static void initialize() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) CoreState.Instance().getContext().getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryInfo(memoryInfo);
        // Reports mebibytes, for example 2147483648 bytes / 1048576 = 2048.0.
        Log.i("#### Available memory in mega bytes: " + (memoryInfo.availMem / 1048576.0d) + " ####");
    }

    public static boolean isContactPickerAvailable(Context context) {
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            String manufacturer = Build.MANUFACTURER;
            // Needs both an activity that can pick an email contact and a maker other than the two
            // names checked; those names are matched exactly and case-sensitively.
            if (!(manufacturer.equals("Sony") || manufacturer.equals("HTC"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIntentTypeSupported(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities declaring CATEGORY_DEFAULT, which are the ones
        // an implicit startActivity can launch.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            // A missing package, or any runtime failure from the package manager, is logged and
            // reported as not enabled.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("package name not found: " + packageName);
            return false;
        } catch (RuntimeException e) {
            Log.e("PackageManager failed to get the package info", e);
            return false;
        }
    }

    public static boolean isStoreVersion(Context context) {
        try {
            // A non-empty installer name counts as a store install; a null or empty name, or any
            // Throwable, gives false.
            return !TextUtils.isEmpty(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Throwable e) {
            Log.e("Exception getting installer package name: ", e);
            return false;
        }
    }

    @Nullable
    public static UsbDevice retrieveConnectedUsbDevice(Context context) {
        try {
            // Takes the first entry of the attached-device map, so with several devices the choice
            // follows map iteration order. An empty map throws NoSuchElementException, which
            // becomes null.
            return ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator().next();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * enabledState is the enabled state applied to every listed component of this app's package.
     */
    public static void setComponentsState(Context context, int enabledState, Class<?>... componentClasses) {
        PackageManager packageManager = context.getPackageManager();
        for (Class componentClass : componentClasses) {
            // Components are named within the context's own package, and DONT_KILL_APP keeps the
            // process running after the change.
            packageManager.setComponentEnabledSetting(new ComponentName(context, componentClass), enabledState, PackageManager.DONT_KILL_APP);
        }
    }

    public static void shareTo(Activity activity, String packageName, String msg) {
        // startActivity throws ActivityNotFoundException if nothing in that package accepts the
        // send; canShareTo tests this.
        activity.startActivity(getShareIntent(packageName, msg));
    }

    public static void startIntentDialSupportAction(Activity activity) {
        UserModel userModel = CoreState.Instance().get(UserModel.class);
        // ACTION_DIAL only opens the dialer prefilled with "tel:" plus the support number, so no
        // call permission is needed. UserModel must already be held in CoreState.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", userModel.getSupportPhoneNumber())));
        activity.startActivity(intent);
    }
}
