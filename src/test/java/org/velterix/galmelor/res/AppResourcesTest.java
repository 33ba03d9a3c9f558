package org.velterix.galmelor.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velterix.galmelor.R;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    /** The @OnClick(...) numbers written in the code must name the views they were written for (res/values/public.xml). */
    @Test
    public void numericClickIdsMatchTheGeneratedIds() {
        assertEquals(2131427415, R.id.add_driver_button);     // ClientDeliveryFragment
        assertEquals(2131427540, R.id.btn_hold);              // TMOrderFragment
        assertEquals(2131427546, R.id.btn_open_orders);
        assertEquals(2131427547, R.id.btn_pay);
        assertEquals(2131430028, R.id.tax_info);
        assertEquals(2131427757, R.id.button_settings);       // EmenuActivity
        assertEquals(2131427808, R.id.calc_active_orders_button); // OpenOrdersActivity
        assertEquals(2131428074, R.id.close_paid_button);
        assertEquals(2131427823, R.id.cancel_button);         // CardConfirmationCopyDialogFragment
        assertEquals(2131429074, R.id.ok_button);
        assertEquals(2131429479, R.id.remove_driver_button);  // ClientDeliveryFragment, TMClientDeliveryDetailsFragment
    }

    /** Messages that the code formats show every argument it passes (PBLPrinterUtils, TakeoverOrderDialogFragment). */
    @Test
    public void formattedMessagesShowTheirArguments() {
        Context context = RuntimeEnvironment.getApplication();
        String message = context.getString(R.string.error_connection_fiscalization, "Printer 1", "T-42", "9.99");
        assertTrue(message, message.contains("Printer 1") && message.contains("T-42") && message.contains("9.99"));
        String summary = String.format(context.getString(R.string.takeover_summarize), "a", "b", "c", "d");
        assertTrue(summary, summary.contains("a") && summary.contains("b") && summary.contains("c") && summary.contains("d"));
    }

    /** The manifest starts the app at LoginActivity and routes the payment app's answer to NFCBareboneActivity. */
    @Test
    public void manifestRoutesLauncherAndDeepLink() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> main = pm.queryIntentActivities(launcher, 0);
        assertEquals(1, main.size());
        assertEquals("org.velterix.galmelor.activities.LoginActivity", main.get(0).activityInfo.name);

        Intent viva = new Intent(Intent.ACTION_VIEW, Uri.parse("posbistroscheme://vivaresult?status=success"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.getPackageName());
        List<ResolveInfo> link = pm.queryIntentActivities(viva, 0);
        assertEquals(1, link.size());
        assertEquals("org.velterix.galmelor.sync.ondevices.NFCBareboneActivity", link.get(0).activityInfo.name);
    }
}
