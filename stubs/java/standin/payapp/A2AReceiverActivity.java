/*
 * Stand-in, not the real thing: a plain replacement for the nexo "receiver" payment app that
 * answers com.pridalia.app2app.Client on the device. It is the Activity started for the
 * app-to-app action (R.string.action_a2a): it opens the PAYLOAD frame (bytes 0-7 nonce, 8-23 IV,
 * then AES/GCM) with the API key it shares with the merchant, reads the SaleToPOIRequest XML,
 * and starts "<CLIENT_PACKAGE>.app2app_client" in the client's package with ERROR=10 and a PAYLOAD
 * frame holding the SaleToPOIResponse. No card is read and no acquirer is asked: a payment is
 * answered with Result "Success" for the requested amount unless a test sets result.
 * Provisioning frames (PROVISION_PAYLOAD) are not answered.
 */
package standin.payapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridalia.nexo.retailerapi.RTRAmountsResp;
import com.pridalia.nexo.retailerapi.RTRMessageHeader;
import com.pridalia.nexo.retailerapi.RTRMessageType;
import com.pridalia.nexo.retailerapi.RTRPOIData;
import com.pridalia.nexo.retailerapi.RTRPaymentRequest;
import com.pridalia.nexo.retailerapi.RTRPaymentResponse;
import com.pridalia.nexo.retailerapi.RTRPaymentResult;
import com.pridalia.nexo.retailerapi.RTRResponse;
import com.pridalia.nexo.retailerapi.RTRResultType;
import com.pridalia.nexo.retailerapi.RTRSaleToPOIRequest;
import com.pridalia.nexo.retailerapi.RTRSaleToPOIResponse;
import com.pridalia.nexo.retailerapi.RTRSaleTransactionID;
import com.pridalia.nexo.retailernetwork.persistent.RetailerPersistentProvider;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class A2AReceiverActivity extends Activity {
    /** ERROR extra meaning "no error", and the code sent when a frame cannot be opened. */
    public static final int NO_ERROR = 10;
    public static final int BAD_PAYLOAD = 1;

    /** The API key the payment app shares with the merchant; set by whoever installs the stand-in. */
    public static volatile byte[] apiKey;
    /** Result of the next payment answers; only a test sets it. */
    public static volatile RTRResultType result = RTRResultType.SUCCESS;

    private static long nextTransaction = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String clientPackage = request.getStringExtra("CLIENT_PACKAGE");
        byte[] payload = request.getByteArrayExtra("PAYLOAD");
        if (clientPackage != null && payload != null) {
            Intent answer = new Intent(clientPackage + ".app2app_client").setPackage(clientPackage);
            try {
                byte[] xml = answer(open(payload));
                answer.putExtra("ERROR", NO_ERROR).putExtra("PAYLOAD", seal(xml));
            } catch (Exception e) {
                answer.putExtra("ERROR", BAD_PAYLOAD);
            }
            startActivity(answer);
        }
        finish();
    }

    /** Answers one SaleToPOIRequest with the matching SaleToPOIResponse, as XML bytes. */
    static byte[] answer(byte[] requestXml) throws Exception {
        RetailerPersistentProvider xml = new RetailerPersistentProvider();
        RTRSaleToPOIRequest request = xml.read(RTRSaleToPOIRequest.class,
                new StringReader(new String(requestXml, StandardCharsets.UTF_8)));
        RTRMessageHeader in = request.getMessageHeader();
        RTRMessageHeader header = new RTRMessageHeader(in.getMessageClass(), in.getMessageCategory(),
                RTRMessageType.RESPONSE, in.getServiceId(), in.getSaleId(), "STANDIN-POI", null, null);
        RTRPaymentRequest payment = request.getPaymentRequest();
        if (payment == null) {
            throw new IllegalArgumentException("only payments are answered");
        }
        String transactionId;
        synchronized (A2AReceiverActivity.class) {
            transactionId = "TX" + nextTransaction++;
        }
        RTRResultType outcome = result;
        RTRPaymentResult paymentResult = outcome == RTRResultType.FAILURE ? null : new RTRPaymentResult(
                null, new RTRAmountsResp(payment.getPaymentTransaction().getAmountsReq().getRequestedAmount(),
                payment.getPaymentTransaction().getAmountsReq().getCurrency(), null, null, null, null),
                null, null, null, null, null, null, null, null, null, null, null, null);
        RTRPaymentResponse response = new RTRPaymentResponse(new RTRResponse(outcome, null, null),
                payment.getSaleData(),
                new RTRPOIData(new RTRSaleTransactionID(transactionId,
                        payment.getSaleData().getSaleTransactionID().getTimeStamp()), null),
                paymentResult, null);
        RTRSaleToPOIResponse out = new RTRSaleToPOIResponse(header, null, response, null, null, null,
                null, null, null);
        return xml.write(out).toByteArray();
    }

    static byte[] open(byte[] frame) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(apiKey, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(frame, 8, 24)));
        return cipher.doFinal(frame, 24, frame.length - 24);
    }

    static byte[] seal(byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(apiKey, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain);
        byte[] frame = new byte[24 + sealed.length];
        System.arraycopy(iv, 0, frame, 8, 16);
        System.arraycopy(sealed, 0, frame, 24, sealed.length);
        return frame;
    }
}
