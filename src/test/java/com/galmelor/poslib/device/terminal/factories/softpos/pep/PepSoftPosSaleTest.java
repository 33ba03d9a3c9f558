package com.galmelor.poslib.device.terminal.factories.softpos.pep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.interfaces.PePSoftPosVoidInterface;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import io.renbeza.client.Renbeza;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;

import standin.renbeza.ServerService;

/**
 * A card sale started the way the payment screen starts it on the PEP SoftPOS terminal: the
 * Renbeza client binds the payment app's service (the stand-in), connects, sends the sale, and the
 * app's answer comes back through the listener as the app's payment record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class PepSoftPosSaleTest {

    /** What the payment screen is told. */
    private static class Outcome {
        TerminalStatus status;
        PaymentTerminalInfo info;
    }

    /** Installs the payment app and hands its service's binder to bindService, as the device would. */
    private static ServiceController<ServerService> installPaymentApp(POSlibApp app) {
        String packageName = app.isProd() ? "io.renbeza" : "io.renbeza.sandbox";
        ComponentName component = new ComponentName(packageName, ServerService.CLASS_NAME);
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = ServerService.CLASS_NAME;
        service.exported = true;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = packageName;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = service.applicationInfo;
        info.services = new ServiceInfo[]{service};
        shadowOf(app.getPackageManager()).installPackage(info);
        ServiceController<ServerService> host = Robolectric.buildService(ServerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(component, host.get().onBind(new Intent().setComponent(component)));
        return host;
    }

    private static Outcome sale(POSlibApp app, BigDecimal amount) throws InterruptedException {
        Outcome outcome = new Outcome();
        assertTrue(PepSoftPosConnectionUtils.startTransaction(app, amount, null, (status, info, paid, tip) -> {
            outcome.status = status;
            outcome.info = info;
        }, BigDecimal.ZERO));
        return await(outcome);
    }

    private static Outcome await(Outcome outcome) throws InterruptedException {
        for (int i = 0; i < 600 && outcome.status == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no answer from the payment app", outcome.status);
        return outcome;
    }

    /** What a refund (refund true) or a cancellation is told, each through its own method. */
    private static PePSoftPosVoidInterface told(Outcome outcome, boolean refund) {
        return new PePSoftPosVoidInterface() {
            @Override
            public void onPepSoftPosVoid(TerminalStatus status, PaymentTerminalInfo info, BigDecimal amount) {
                if (!refund) {
                    outcome.status = status;
                    outcome.info = info;
                }
            }

            @Override
            public void onPepSoftPosRefund(TerminalStatus status, PaymentTerminalInfo info, BigDecimal amount) {
                if (refund) {
                    outcome.status = status;
                    outcome.info = info;
                }
            }
        };
    }

    @Test
    public void saleWithinTheLimitIsApprovedAndALargerOneDeclined() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        // this app is installed as on a device (no installer recorded), so the client can describe it
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        ServiceController<ServerService> host = installPaymentApp(app);
        try {
            PepSoftPosConnectionUtils.persistPePMerchantCredential("integrator", "merchant", "secret", "EUR");

            Outcome approved = sale(app, new BigDecimal("12.50"));
            assertEquals(TerminalStatus.ok, approved.status);
            assertEquals("ok", approved.info.getTransactionStatus());
            assertEquals(12.5, approved.info.getAmount(), 0.001);
            assertEquals(ServerService.PARTIAL_PAN, approved.info.getPan());
            assertEquals(ServerService.AID, approved.info.getAid());
            assertEquals(ServerService.TERMINAL_ID, approved.info.getPosid());
            assertEquals(String.valueOf(ServerService.STORE_ID), approved.info.getMid());
            assertNotNull(approved.info.getTransactionCode());

            // above the payment app's limit (500.00): the answer is a declined transaction
            Outcome declined = sale(app, new BigDecimal("900.00"));
            assertEquals(TerminalStatus.error, declined.status);
            assertEquals("error", declined.info.getTransactionStatus());
        } finally {
            // the client is one per process: the next test starts with a new one
            Renbeza.disposeClient();
            host.destroy();
            BistroDatabaseHelper.release();
        }
    }

    @Test
    public void refundAndCancellationOfASaleComeBackOk() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        ServiceController<ServerService> host = installPaymentApp(app);
        try {
            PepSoftPosConnectionUtils.persistPePMerchantCredential("integrator", "merchant", "secret", "EUR");

            Outcome refund = new Outcome();
            PepSoftPosConnectionUtils.startRefundTransaction(app, null, new BigDecimal("7.25"), told(refund, true));
            await(refund);
            assertEquals(TerminalStatus.ok, refund.status);
            assertEquals(ServerService.PARTIAL_PAN, refund.info.getPan());

            // the payment app cancels the sale by the request id it gave it
            Outcome sale = sale(app, new BigDecimal("12.50"));
            Outcome cancel = new Outcome();
            PepSoftPosConnectionUtils.startCancellationTransaction(app, null, new BigDecimal("12.50"),
                    sale.info.getTransactionCode(), told(cancel, false));
            await(cancel);
            assertEquals(TerminalStatus.ok, cancel.status);
            assertEquals(sale.info.getTransactionCode(), cancel.info.getTransactionCode());
        } finally {
            Renbeza.disposeClient();
            host.destroy();
            BistroDatabaseHelper.release();
        }
    }

    @Test
    public void saleRefusedByThePaymentAppEndsInError() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        ServiceController<ServerService> host = installPaymentApp(app);
        ServerService.setRefusesClients(true);
        try {
            PepSoftPosConnectionUtils.persistPePMerchantCredential("integrator", "merchant", "secret", "EUR");

            // the payment app refuses this client: the sale ends in error, it is not offered again and again
            Outcome refused = sale(app, new BigDecimal("12.50"));
            assertEquals(TerminalStatus.error, refused.status);
            assertEquals("error", refused.info.getTransactionStatus());
        } finally {
            ServerService.setRefusesClients(false);
            Renbeza.disposeClient();
            host.destroy();
            BistroDatabaseHelper.release();
        }
    }

    @Test
    public void saleWithoutThePaymentAppEndsInError() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        try {
            PepSoftPosConnectionUtils.persistPePMerchantCredential("integrator", "merchant", "secret", "EUR");

            // nothing to bind: the payment screen is told the sale failed
            Outcome failed = sale(app, new BigDecimal("12.50"));
            assertEquals(TerminalStatus.error, failed.status);
            assertEquals("error", failed.info.getTransactionStatus());
            assertEquals(12.5, failed.info.getAmount(), 0.001);
        } finally {
            Renbeza.disposeClient();
            BistroDatabaseHelper.release();
        }
    }
}
