package com.pridalia.app2app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalia.nexo.retailerapi.RTRPaymentResponse;
import com.pridalia.nexo.retailerapi.RTRResultType;
import com.pridalia.nonretailerapi.ProvisionData;

import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.payapp.A2AReceiverActivity;

/**
 * A sale built by Client.sendPaymentRequest goes as an encrypted nexo PaymentRequest to the receiver
 * app stand-in, and its answer comes back through onResponseIntent (as NFCBareboneActivity passes it).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientPaymentTest {
    private static final byte[] API_KEY = "0123456789abcdef".getBytes();

    private Application app;
    private final RTRPaymentResponse[] received = new RTRPaymentResponse[1];
    private final int[] error = {0};
    private Client client;

    @Before
    public void installReceiverApp() {
        app = RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName("standin.payapp", A2AReceiverActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(receiver,
                new IntentFilter(app.getString(R.string.action_a2a)));
        A2AReceiverActivity.apiKey = API_KEY;

        client = new Client(app, new byte[]{0}) {
            @Override
            public void onPaymentResponse(RTRPaymentResponse paymentResponse) {
                received[0] = paymentResponse;
            }

            @Override
            public void onResponseError(int errorCode) {
                error[0] = errorCode;
            }
        };
        client.setApiKey(API_KEY);
        client.setProvisionData(new ProvisionData("user", "secret", "ALLIANCE", 1234L, "", "sampleClientId",
                new HashMap<>()));
    }

    @After
    public void resetReceiverApp() {
        A2AReceiverActivity.result = RTRResultType.SUCCESS;
    }

    /** Sends one sale and lets the stand-in answer it; returns the result code of sendPaymentRequest. */
    private int pay(String amount) {
        int sent = client.sendPaymentRequest("sale-1", "INV-1", null, new Amount(new BigDecimal(amount), "PLN"), null);
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request != null) {
            A2AReceiverActivity receiver = Robolectric.buildActivity(A2AReceiverActivity.class, request).setup().get();
            client.onResponseIntent(shadowOf(receiver).getNextStartedActivity());
        }
        return sent;
    }

    @Test
    public void approvedSaleIsReadBack() {
        assertEquals(ErrorCodes.OK, pay("12.50"));

        assertEquals(0, error[0]);
        assertNotNull(received[0]);
        assertEquals(RTRResultType.SUCCESS, received[0].getResponse().getResult());
        assertEquals(new BigDecimal("12.50"), received[0].getPaymentResult().getAmountsResp().getAuthorizedAmount());
        assertEquals("PLN", received[0].getPaymentResult().getAmountsResp().getCurrency());
    }

    @Test
    public void declinedSaleIsReadBack() {
        A2AReceiverActivity.result = RTRResultType.FAILURE;

        pay("7.00");

        assertEquals(RTRResultType.FAILURE, received[0].getResponse().getResult());
        assertNull(received[0].getPaymentResult());
    }

    @Test
    public void saleIsRefusedBeforeProvisioning() {
        new AuthorizationManager(client.storage).setAuthorized(false);

        assertEquals(ErrorCodes.NOT_AUTHORIZED, pay("1.00"));
        assertNull(received[0]);
    }

    /** PaymentActivity reads a status check that reached no payment app as an error code above 0. */
    @Test
    public void statusCheckWithoutPaymentAppIsAnError() {
        assertEquals(ErrorCodes.CONNECTION_ERROR, client.checkProvisionStatus());
    }

    @Test
    public void answerUnderAnotherKeyIsNotAccepted() {
        A2AReceiverActivity.apiKey = "fedcba9876543210".getBytes();

        pay("3.00");

        assertEquals(A2AReceiverActivity.BAD_PAYLOAD, error[0]);
        assertNull(received[0]);
    }
}
