package pl.welrilin.p24lib.transfer.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.util.UrlConstants;
import standin.sdks.P24Server;

/** A BLIK / P24 registration sent through TrnRegister to a stand-in P24 server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class TrnRegisterTest {
    private static final int MERCHANT = 104321;

    private P24Server server;

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private TrnRegisterResult register(String crc) throws Exception {
        server = new P24Server(1).merchant(MERCHANT, "a1b2c3d4");
        UrlConstants.SANDBOX_P24_URL.set(server.getUrl());
        TransactionParams transactionParams = new TransactionParams.Builder()
            .merchantId(MERCHANT)
            .crc(crc)
            .sessionId("session-1")
            .amount(2599)
            .currency("PLN")
            .description("order 17")
            .email("cashier@shop.example")
            .country("PL")
            .client("Cashier One")
            .timeLimit(1)
            .urlStatus("http://127.0.0.1/api/payments/submit/P24")
            .language("pl")
            .build();
        TrnRegisterParams params = TrnRegisterParams.create(transactionParams);
        params.setSandbox(true);
        return TrnRegister.registerTransaction(params);
    }

    @Test
    public void registrationReturnsTheServersToken() throws Exception {
        TrnRegisterResult result = register("a1b2c3d4");

        assertNotNull(result.getToken());
        assertTrue(server.registered.containsKey(result.getToken()));
        assertEquals("session-1", server.registered.get(result.getToken()));
    }

    @Test
    public void registrationSignedWithTheWrongCrcGetsNoToken() throws Exception {
        TrnRegisterResult result = register("wrong-crc");

        assertNull(result.getToken());
        assertTrue(server.registered.isEmpty());
    }
}
