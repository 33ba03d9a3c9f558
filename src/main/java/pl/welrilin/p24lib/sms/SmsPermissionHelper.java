package pl.welrilin.p24lib.sms;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import pl.welrilin.p24lib.settings.SettingsFlags;
import pl.welrilin.p24lib.texts.Labels;
import pl.welrilin.p24lib.tools.DialogHelper;
import pl.welrilin.p24lib.tools.PermissionHelper;
import pl.welrilin.p24lib.util.LifecycleCallbacks;
import pl.welrilin.p24lib.util.SystemChecks;

public class SmsPermissionHelper {

    public SmsReceiver receiver;
    public boolean registered;
    public int activityId;

	public final void showPermissionRationale(final Activity activity) {
        DialogHelper.showDialog(activity, Labels.SMS_PERMISSION_TITLE, Labels.SMS_PERMISSION_MESSAGE, Labels.ALLOW, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmsPermissionHelper.this.trackActivity(activity);
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECEIVE_SMS }, 1);
            }
        }, Labels.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.setShouldAskForSms(activity, true);
            }
        }, Labels.NEVER_ASK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionHelper.setSmsPermissionState(activity, 3);
                PermissionHelper.setShouldAskForSms(activity, false);
            }
        });
    }

    public final void trackActivity(Activity activity) {
        this.activityId = System.identityHashCode(activity);
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                resumed.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (SmsPermissionHelper.this.isSameActivity(resumed)) {
                    SmsPermissionHelper.this.activityId = -1;
                    SmsPermissionHelper.this.checkAndRequest(resumed);
                }
            }
        });
    }

    public final boolean isSameActivity(Activity activity) {
        int newId = System.identityHashCode(activity);
        return newId == this.activityId;
    }

    public final void registerReceiver(Activity activity) {
        try {
            SmsReceiver ensured = this.receiver;
            IntentFilter filter = ensured.getFilter();
            activity.registerReceiver(ensured, filter);
            this.registered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                    SmsPermissionHelper.this.unregisterReceiver(destroyed);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unregisterReceiver(Activity activity) {
        if (this.receiver != null) {
            if (this.registered) {
                try {
                    activity.unregisterReceiver(receiver);
                    this.registered = false;
                    this.receiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearListener() {
        if (this.receiver != null) {
            this.receiver.setListener(null);
        }
    }

    public void checkAndRequest(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        boolean me = packageManager.hasSystemFeature("android.hardware.telephony");
        boolean canUseSoftware = me || SystemChecks.canReceiveSms();
        boolean shouldUseSms = SettingsFlags.isSmsEnabled() && canUseSoftware;
        int permission = PermissionHelper.getSmsPermissionState(activity);
        boolean sbskip = permission == 3;
        if (shouldUseSms && !sbskip) {
            boolean victory = PermissionHelper.shouldAskForSms(activity);
            canUseSoftware = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
            if (victory && !canUseSoftware) {
                this.showPermissionRationale(activity);
            } else if (canUseSoftware){
                this.receiver = SmsReceiver.createDefault();
                this.registerReceiver(activity);
            }
        }
    }

    public void setSmsListener(PasswordHandler listener) {
        SmsReceiver theReceiverToUse = this.receiver;
        if (theReceiverToUse != null) {
            theReceiverToUse.setListener(listener);
        }
    }
}
