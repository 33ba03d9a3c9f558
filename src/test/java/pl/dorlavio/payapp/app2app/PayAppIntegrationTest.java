package pl.dorlavio.payapp.app2app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.dorlavio.payapp.app2app.domain.PaymentResponseResultCode;
import pl.dorlavio.payapp.app2app.domain.ProgressType;
import pl.dorlavio.payapp.app2app.domain.SaleRequest;
import pl.dorlavio.payapp.app2app.domain.SaleResponse;
import standin.payapp.PepIntegrationService;

/** A sale through PayAppIntegration, answered by the PEP payment app stand-in bound as a service. */
@RunWith(RobolectricTestRunner.class)
public class PayAppIntegrationTest {
    private static final String HOST_PACKAGE = "standin.payapp";

    private Application app;

    /** Collects what the integration reports to its listener. */
    static class Recorder implements PayAppIntegrationListener<SaleResponse> {
        final List<ProgressType> progress = new ArrayList<>();
        SaleResponse success;
        Exception error;

        @Override public void onSuccess(SaleResponse response) { success = response; }
        @Override public void onProgress(ProgressType progressType) { progress.add(progressType); }
        @Override public void onError(Exception exception) { error = exception; }
    }

    @Before
    public void installHost() {
        app = RuntimeEnvironment.getApplication();
        ComponentName host = new ComponentName(HOST_PACKAGE, PepIntegrationService.class.getName());
        // The host app declares its service for the integration action ...
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForService(host, new IntentFilter(PepIntegrationService.ACTION));
        // ... and binding to it hands out the service's Messenger binder.
        IBinder binder = Robolectric.buildService(PepIntegrationService.class).create().get()
                .onBind(new Intent(PepIntegrationService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PepIntegrationService.ACTION).setPackage(HOST_PACKAGE), host, binder);
        // Robolectric answers every unbindService with onServiceDisconnected, which Android never
        // does; a refused unbind (as for a second unbind on a device) keeps the run faithful.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
    }

    @After
    public void resetHost() {
        PepIntegrationService.resultCode = "SUCCESS";
        PepIntegrationService.additionalData = null;
    }

    private Recorder sell(long amount) {
        Recorder recorder = new Recorder();
        new PayAppIntegration(app).startSale(new SaleRequest(amount, null, null, "order 17", true), recorder);
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void approvedSaleIsReadBack() {
        Recorder recorder = sell(1250);

        assertNull(recorder.error);
        assertEquals(List.of(ProgressType.WAITING_FOR_CARD), recorder.progress);
        SaleResponse response = recorder.success;
        assertNotNull(response);
        assertEquals(PaymentResponseResultCode.SUCCESS, response.getResultCode());
        assertEquals(PayAppIntegration.PROTOCOL_VERSION, response.getProtocolVersion());
        assertEquals(PepIntegrationService.TERMINAL_ID, response.getTerminalId());
        assertEquals(PepIntegrationService.MERCHANT_ID, response.getMerchantId());
        assertFalse(response.isDcc());
        assertNotNull(response.getReferenceNumber());
    }

    @Test
    public void approvedSaleKeepsItsAdditionalData() {
        PepIntegrationService.additionalData = "AUTH_CODE:A1B2C3;TIME:12:30:05;";

        Recorder recorder = sell(1250);

        assertNull(recorder.error);
        assertEquals("A1B2C3", recorder.success.getAdditionalData().get("AUTH_CODE"));
        assertEquals("12:30:05", recorder.success.getAdditionalData().get("TIME"));
    }

    @Test
    public void declinedSaleComesBackAsResultCodeWithoutReference() {
        PepIntegrationService.resultCode = "DECLINED";

        Recorder recorder = sell(999);

        assertNull(recorder.error);
        assertEquals(PaymentResponseResultCode.DECLINED, recorder.success.getResultCode());
        assertNull(recorder.success.getReferenceNumber());
    }

    @Test
    public void missingPaymentAppIsReportedAsError() {
        shadowOf(app).declareActionUnbindable(PepIntegrationService.ACTION);

        Recorder recorder = sell(100);

        assertNull(recorder.success);
        assertNotNull(recorder.error);
        assertEquals("Failed to connect to application", recorder.error.getMessage());
    }
}
