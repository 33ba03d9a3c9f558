package com.galmelor.poslib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.DeviceCommandException;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;

import standin.terminal.ElavonStandIn;
import standin.terminal.FrobStandIn;

/**
 * The payment-terminal tasks as the payment and report screens start them: the terminal work runs on
 * the tasks' shared executor and its outcome reaches the listener once, on the main thread, unless the
 * task was unsubscribed first. A protocol no terminal factory handles (SumUp) is the failing terminal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class PaymentTerminalTasksTest {

    /**
     * Records the callbacks a screen gets, with the thread each came on.
     */
    public static class Recorder implements OnTerminalPayment, OnTerminalSettlement {
        public final List<String> calls = new ArrayList<>();
        public final List<Thread> threads = new ArrayList<>();
        public double amount;
        public PaymentTerminalInfo info;
        public Exception exception;
        public PaymentMethod paymentMethod;

        private void record(String call) {
            calls.add(call);
            threads.add(Thread.currentThread());
        }

        @Override
        public void onTerminalPaymentFailure(double total, PaymentTerminalInfo terminalInfo, Exception ex, PaymentMethod selectedPaymentMethod) {
            record("paymentFailure");
            amount = total;
            info = terminalInfo;
            exception = ex;
            paymentMethod = selectedPaymentMethod;
        }

        @Override
        public void onTerminalPaymentSuccess(double total, PaymentTerminalInfo terminalInfo, PaymentMethod selectedPaymentMethod) {
            record("paymentSuccess");
        }

        @Override
        public void onAuthorizationSuccess(PaymentMethod selectedPaymentMethod) {
            record("authorizationSuccess");
        }

        @Override
        public void onTerminalRequestAuthorization(Device.TerminalProtocol terminalProtocol, PaymentMethod selectedPaymentMethod) {
            record("requestAuthorization");
        }

        @Override
        public void onTerminalNotSupported() {
            record("notSupported");
        }

        @Override
        public void onTerminalSettlementSuccess() {
            record("settlementSuccess");
        }

        @Override
        public void onTerminalSettlementFailure() {
            record("settlementFailure");
        }

        @Override
        public void onTerminalInfo(String message) {
        }

        @Override
        public void onTerminalProcessingPayment(boolean processing) {
        }

        @Override
        public void onPrint(List<FrobPrintLine> lines) {
        }
    }

    private static Device terminal() {
        Device device = new Device();
        device.setProtocol(Device.TerminalProtocol.SumUp.name());
        device.setDeviceAddress("127.0.0.1");
        return device;
    }

    /**
     * Waits, at most ten seconds, until the task's background run has posted to the main looper.
     */
    private static boolean awaitPosted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    @Test
    public void failingTerminalFailsThePaymentOnceOnTheMainThread() throws Exception {
        Recorder screen = new Recorder();
        PaymentMethod card = new PaymentMethod();
        PaymentTerminalTask task = new PaymentTerminalTask(null, 25.5, null, null, 0);

        task.start(terminal(), screen, 25.5, card);
        assertTrue(awaitPosted());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("paymentFailure"), screen.calls);
        assertSame(Looper.getMainLooper().getThread(), screen.threads.get(0));
        assertEquals(25.5, screen.amount, 0.0001);
        assertEquals(Device.TerminalProtocol.SumUp, screen.info.getProtocol());
        assertTrue(screen.exception instanceof DeviceCommandException);
        assertSame(card, screen.paymentMethod);
    }

    @Test
    public void cardPaymentIsApprovedByTheFrobTerminal() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        Device device = new Device(UUID.randomUUID());
        device.setProtocol(Device.TerminalProtocol.FROB.name());
        device.setDeviceAddress("127.0.0.1");
        Recorder screen = new Recorder();
        try (FrobStandIn terminal = new FrobStandIn(Device.TerminalProtocol.FROB.getNetworkPort())) {
            new PaymentTerminalTask(app, 25.5, new User(UUID.randomUUID()), null, 0).start(device, screen, 25.5, new PaymentMethod());
            // the terminal's conversation posts its news to the main thread before the outcome
            for (int i = 0; i < 400 && screen.calls.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // the terminal's record of the sale is kept
            assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM payment_terminal_transactions WHERE type = 'sale'"));
        } finally {
            BistroDatabaseHelper.release();
        }

        assertEquals(List.of("paymentSuccess"), screen.calls);
    }

    @Test
    public void elavonPaymentClosesEveryTerminalConnection() throws Exception {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        Device device = new Device(UUID.randomUUID());
        device.setProtocol(Device.TerminalProtocol.ELAVON.name());
        device.setDeviceAddress("127.0.0.1");
        Recorder screen = new Recorder();
        // the terminal's transaction, status and initialisation ports
        try (ElavonStandIn transactions = new ElavonStandIn(Device.TerminalProtocol.ELAVON.getNetworkPort());
             ElavonStandIn status = new ElavonStandIn(5189);
             ElavonStandIn initialisation = new ElavonStandIn(5191)) {
            new PaymentTerminalTask(app, 25.5, new User(UUID.randomUUID()), null, 0).start(device, screen, 25.5, new PaymentMethod());
            for (int i = 0; i < 400 && screen.calls.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // the terminal ends a conversation when the app closes its connection, the
            // initialisation sent before the sale included
            long open = 1;
            for (int i = 0; i < 100 && open > 0; i++) {
                Thread.sleep(50);
                open = Thread.getAllStackTraces().keySet().stream()
                        .filter(t -> t.isAlive() && t.getName().equals("ElavonStandIn-connection")).count();
            }
            assertEquals(0, open);
        } finally {
            BistroDatabaseHelper.release();
        }

        assertEquals(List.of("paymentSuccess"), screen.calls);
    }

    @Test
    public void unsubscribedPaymentTellsTheScreenNothing() throws Exception {
        Recorder screen = new Recorder();
        PaymentTerminalTask task = new PaymentTerminalTask(null, 10, null, null, 0);

        task.start(terminal(), screen, 10, new PaymentMethod());
        // The screen leaves before the main thread runs the posted outcome.
        task.unsubscribe(false);
        assertTrue(awaitPosted());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.calls.isEmpty());
    }

    @Test
    public void settlementOnATerminalWithoutFactoryIsNotSupported() throws Exception {
        Recorder screen = new Recorder();
        PaymentTerminalSettlementTask task = new PaymentTerminalSettlementTask(null, terminal(), screen, new PaymentMethod());

        task.start(screen);
        assertTrue(awaitPosted());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("notSupported"), screen.calls);
    }
}
