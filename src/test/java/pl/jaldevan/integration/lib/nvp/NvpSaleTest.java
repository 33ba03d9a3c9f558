package pl.jaldevan.integration.lib.nvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.jaldevan.integration.lib.nvp.commands.media.ShowIdleImageCmd;
import pl.jaldevan.integration.lib.nvp.commands.transactions.PurchaseCmd;
import pl.jaldevan.integration.lib.nvp.commands.transactions.TransactionCmd;
import standin.sdks.NvpTerminal;

/** A card sale sent through Nvp to a stand-in terminal on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NvpSaleTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NvpProvider.class);
    }

    private List<TransactionCmd.Response<PurchaseCmd.Extra>> sell(long amount, long balance) throws Exception {
        List<TransactionCmd.Response<PurchaseCmd.Extra>> responses = new ArrayList<>();
        try (NvpTerminal terminal = new NvpTerminal(balance)) {
            Nvp nvp = new Nvp().setAddress(new InetSocketAddress("127.0.0.1", terminal.getPort()))
                .setSingleConnection(true);
            nvp.sendCommand(new PurchaseCmd(amount), responses::add);
        }
        return responses;
    }

    @Test
    public void saleIsApprovedWithCardDetails() throws Exception {
        List<TransactionCmd.Response<PurchaseCmd.Extra>> responses = sell(1250L, 5000L);

        assertEquals(2, responses.size());
        assertEquals(TransactionCmd.StateResponse.Code.WAITING_PAYMENT_CARD,
            responses.get(0).toStateResponse().code);
        TransactionCmd.EndResponse<PurchaseCmd.Extra> end = responses.get(1).toEndResponse();
        assertEquals(TransactionCmd.EndResponse.Result.OK, end.result);
        assertNotNull(end.extra);
        assertEquals("************0019", end.extra.purchasePan);
        assertEquals("PLN", end.extra.purchaseDbc);
    }

    @Test
    public void saleOverTheCardBalanceIsDeclined() throws Exception {
        List<TransactionCmd.Response<PurchaseCmd.Extra>> responses = sell(9000L, 5000L);

        TransactionCmd.Response<PurchaseCmd.Extra> last = responses.get(responses.size() - 1);
        assertTrue(last.isEndResponse());
        assertEquals(TransactionCmd.EndResponse.Result.DECLINED, last.toEndResponse().result);
        assertNull(last.toEndResponse().extra);
    }

    @Test
    public void unansweredTestCommunicationClosesTheSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Nvp nvp = new Nvp().setAddress(new InetSocketAddress("127.0.0.1", server.getLocalPort()))
                .setSingleConnection(true);
            assertThrows(TimeoutException.class, () -> nvp.sendCommand(new ShowIdleImageCmd()));
            try (Socket terminal = server.accept()) {
                terminal.setSoTimeout(2_000);
                while (terminal.getInputStream().read() >= 0) {
                    // the T1 frame; then the end of the stream once the app has closed its socket
                }
            }
        }
    }
}
