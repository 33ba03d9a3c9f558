package com.pridalia.app2app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.pridalia.nexo.androidstorage.AndroidApplicationPersistentStorage;
import com.pridalia.nexo.retailerapi.RTRMessageHeader;
import com.pridalia.nexo.retailerapi.RTRPaymentRequest;
import com.pridalia.nexo.retailerapi.RTRPaymentResponse;
import com.pridalia.nexo.retailerapi.RTRReconciliationRequest;
import com.pridalia.nexo.retailerapi.RTRReconciliationResponse;
import com.pridalia.nexo.retailerapi.RTRReversalRequest;
import com.pridalia.nexo.retailerapi.RTRReversalResponse;
import com.pridalia.nexo.retailerapi.RTRSaleToPOIRequest;
import com.pridalia.nexo.retailerapi.RTRSaleToPOIResponse;
import com.pridalia.nexo.retailerapi.RTRTransactionStatusRequest;
import com.pridalia.nexo.retailernetwork.factory.RetailerRequestInfoFactory;
import com.pridalia.nexo.retailernetwork.model.exception.RetailerParsingException;
import com.pridalia.nexo.retailernetwork.persistent.RetailerPersistentProvider;
import com.pridalia.nonretailerapi.ProvisionData;
import com.pridalia.nonretailerapi.ProvisionRequest;
import com.pridalia.nonretailerapi.ProvisionResponse;

import java.io.StringReader;
import java.util.List;

/**
 * Base of the App 2 App client: sends nexo requests to the receiver application over Android Intents
 * and dispatches the responses it returns to the callback methods.
 */
public class BaseClient {

    public ProvisionStatusCheckListener provisionStatusListener;
    public static final String TAG = Client.class.getSimpleName();
    protected RetailerPersistentProvider persistentProvider = new RetailerPersistentProvider();
    protected RetailerRequestInfoFactory requestInfoFactory = new RetailerRequestInfoFactory(persistentProvider, null);

    protected AuthorizationManager authorizationManager;
    protected Context context;
    protected PayloadTransformer payloadTransformer = new PayloadTransformer();
    protected AndroidApplicationPersistentStorage storage;
    protected byte[] sha256OfPackageSigningCertificate;

    /**
     * Creates a BaseClient instance
     *
     * @param context the Android context used to send the Intents
     */
    public BaseClient(Context context, byte[] sha256OfPackageSigningCertificate) {
        this.context = context;
        this.sha256OfPackageSigningCertificate = sha256OfPackageSigningCertificate;
        this.storage = new AndroidApplicationPersistentStorage(context);
        this.authorizationManager = new AuthorizationManager(storage);
        ProvisionStatusBroadcastReceiver.setClient(this);
    }

    public int checkProvisionStatus() {
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.action_a2a_provision_request));
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (resolveInfos.size() > 0) {
            ResolveInfo ri = resolveInfos.get(0);
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            this.context.sendBroadcast(intent);
            System.out.println("sent " + context.getString(R.string.action_a2a_provision_request));
            return ErrorCodes.OK;
        } else {
            return ErrorCodes.CONNECTION_ERROR;
        }
    }

    public int factoryTest() {
        ProvisionRequest factoryTest = authorizationManager.createFactoryTestProvisionRequest();
        byte[] provisionRequestPayload = persistentProvider.write(factoryTest).toByteArray();
        byte[] provisionRequestPayloadFramed = payloadTransformer.encodePayload(provisionRequestPayload);

        return sendPayload(provisionRequestPayloadFramed, true);
    }

    public String findTargetPackage(Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() == 1) {
            ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
            if (activityInfo != null) {
                return activityInfo.packageName;
            }
        }
        return null;
    }

    public void onProvisionResponse(ProvisionResponse provisionResponse) {

    }

    public synchronized void onProvisionStatusCheckResponse(ProvisionStatusBroadcastReceiver.PROVISION_STATUS provisionStatus) {
        if (this.provisionStatusListener != null) {
            this.provisionStatusListener.onProvisionStatusReceived(provisionStatus);
        }
    }

    public String onResponse(byte[] responsePayloadFramed) {
        String result;
        byte[] frameRemoved = payloadTransformer.unframe(responsePayloadFramed, authorizationManager.getApiKey());
        result = new String(frameRemoved);
        onResponse(result);
        return result;
    }

    /**
     * A callback method which will be called when the receiver application has finished processing a payment/reversal/etc request and responds with a result
     */
    public void onResponse(RTRSaleToPOIResponse saleToPOIResponse) {
        RTRPaymentResponse paymentResponse = saleToPOIResponse.getPaymentResponse();
        if (paymentResponse != null) {
            onPaymentResponse(paymentResponse);
        }

        RTRReversalResponse reversalResponse = saleToPOIResponse.getReversalResponse();
        if (reversalResponse != null) {
            onReversalResponse(reversalResponse);
        }

        RTRReconciliationResponse reconciliationResponse = saleToPOIResponse.getReconciliationResponse();
        if (reconciliationResponse != null) {
            onReconciliationResponse(reconciliationResponse);
        }
    }

    public void onReconciliationResponse(RTRReconciliationResponse reconciliationResponse) {

    }

    /**
     * A callback method which will be called when the receiver application needs to return an error to the client
     */
    public void onResponseError(int errorCode) {

    }

    public String onResponseIntent(Intent responseIntent) {
        if (responseIntent != null) {
            // 10 means that no error was reported
            int errorCode = responseIntent.getIntExtra(IntentExtras.ERROR_CODE, 10);
            if (errorCode != 10) {
                onResponseError(errorCode);
            } else {
                if (responseIntent.hasExtra(IntentExtras.PROVISION_PAYLOAD)) {
                    return onProvisionResponse(responseIntent.getByteArrayExtra(IntentExtras.PROVISION_PAYLOAD));
                } else if (responseIntent.hasExtra(IntentExtras.PAYLOAD)) {
                    return onResponse(responseIntent.getByteArrayExtra(IntentExtras.PAYLOAD));
                }
            }
        }
        return "error";
    }

    /**
     * Sends a provisioning request
     */
    public int provision() {
        ProvisionRequest provisionRequest = authorizationManager.createLoginProvisionRequest();
        byte[] provisionRequestPayload = persistentProvider.write(provisionRequest).toByteArray();
        byte[] provisionRequestPayloadFramed = payloadTransformer.encodePayload(provisionRequestPayload);
        return sendPayload(provisionRequestPayloadFramed, true);
    }

    /**
     * Sends the xml as payload to the receiver application
     *
     * @param message the xml payload to send to the receiver application
     * @return an ErrorCodes value indicating success or failure
     */
    public int sendMessage(String message) {
        Log.v(TAG, "sending message" + message);
        return sendMessage(message.getBytes());
    }

    /**
     * Constructs the Intent and sends the payload
     */
    public int sendPayload(byte[] payload, boolean provision) {
        Intent intent = new Intent(context.getString(R.string.action_a2a));
        if (provision) {
            intent.putExtra(IntentExtras.PROVISION_PAYLOAD, payload);
        } else {
            intent.putExtra(IntentExtras.PAYLOAD, payload);
        }
        intent.putExtra(IntentExtras.CLIENT_PACKAGE, context.getPackageName());
        intent.putExtra(IntentExtras.SHA256, sha256OfPackageSigningCertificate);

        String targetPackage = findTargetPackage(intent);
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return ErrorCodes.OK;
        }

        return ErrorCodes.CONNECTION_ERROR;
    }

    /**
     * Sends the xml as payload to the receiver
     *
     * @param paymentRequest the payment request to send to the receiver
     * @param messageHeader  the message header
     * @return an ErrorCodes value indicating success or failure
     */
    public int sendPayment(RTRPaymentRequest paymentRequest, RTRMessageHeader messageHeader) {
        RTRSaleToPOIRequest saleToPOIRequest = new RTRSaleToPOIRequest(messageHeader, null, null, paymentRequest, null, null, null, null, null, null);
        return sendSaleToPOIRequest(saleToPOIRequest);
    }

    /**
     * Sends the xml as payload to the receiver
     *
     * @param reconciliationRequest the Reconciliation request to send to the receiver
     * @param messageHeader         the message header
     * @return an ErrorCodes value indicating success or failure
     */
    public int sendReconciliation(RTRReconciliationRequest reconciliationRequest, RTRMessageHeader messageHeader) {
        RTRSaleToPOIRequest saleToPOIRequest = new RTRSaleToPOIRequest(messageHeader, null, null, null, null, null, null, reconciliationRequest, null, null);
        return sendSaleToPOIRequest(saleToPOIRequest);
    }

    /**
     * Sends the xml as payload to the receiver
     *
     * @param reversalRequest a reversal request to send to the receiver
     * @param messageHeader   the message header
     * @return an ErrorCodes value indicating success or failure
     */
    public int sendReversal(RTRReversalRequest reversalRequest, RTRMessageHeader messageHeader) {
        RTRSaleToPOIRequest saleToPOIRequest = new RTRSaleToPOIRequest(messageHeader, null, null, null, null, null, reversalRequest, null, null, null);
        return sendSaleToPOIRequest(saleToPOIRequest);
    }

    /**
     * Sends the xml as payload to the receiver
     *
     * @param saleToPOIRequest a RTRSaleToPOIRequest request to send to the receiver
     * @return an ErrorCodes value indicating success or failure
     */
    public int sendSaleToPOIRequest(RTRSaleToPOIRequest saleToPOIRequest) {
        return sendMessage(persistentProvider.write(saleToPOIRequest).toByteArray());
    }

    /**
     * Sends the xml as payload to the receiver
     *
     * @param transactionStatusRequest the transaction status request to send to the receiver
     * @param messageHeader            the message header
     * @return an ErrorCodes value indicating success or failure
     */
    public int sendTransactionStatusRequest(RTRTransactionStatusRequest transactionStatusRequest, RTRMessageHeader messageHeader) {
        RTRSaleToPOIRequest saleToPOIRequest = new RTRSaleToPOIRequest(messageHeader, null, null, null, null, null, null, null, null, transactionStatusRequest);
        return sendSaleToPOIRequest(saleToPOIRequest);
    }

    public void setApiKey(byte[] apiKey) {
        this.authorizationManager.setApiKey(apiKey);
    }

    public void setProvisionData(String provisionDataStream) {
        try {
            ProvisionData provisionData = persistentProvider.read(ProvisionData.class, new StringReader(provisionDataStream));
            setProvisionData(provisionData);
        } catch (RetailerParsingException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setProvisionStatusListener(ProvisionStatusCheckListener provisionStatusListener) {
        this.provisionStatusListener = provisionStatusListener;
    }

    public String onProvisionResponse(byte[] responsePayloadFramed) {
        byte[] decodedPayload = payloadTransformer.decodePayload(responsePayloadFramed);
        String decodedPayloadString = new String(decodedPayload);
        onProvisionResponse(decodedPayloadString);
        return decodedPayloadString;
    }

    /**
     * Sends the xml payload to the receiver application
     */
    public int sendMessage(byte[] messagePayload) {
        if (!authorizationManager.isAuthorized()) {
            return ErrorCodes.NOT_AUTHORIZED;
        }
        byte[] apiKey = this.authorizationManager.getApiKey();
        if (apiKey == null) {
            return ErrorCodes.MISSING_API_KEY;
        }
        if (sha256OfPackageSigningCertificate == null) {
            return ErrorCodes.MISSING_SHA256;
        }
        byte[] requestPayloadFramed = payloadTransformer.frame(messagePayload, apiKey);
        return sendPayload(requestPayloadFramed, false);
    }

    public void setProvisionData(ProvisionData provisionData) {
        authorizationManager.processProvisionData(provisionData);
    }

    public void onProvisionResponse(String responsePayload) {
        try {
            ProvisionResponse provisionResponse = persistentProvider.read(ProvisionResponse.class, new StringReader(responsePayload));
            onProvisionResponse(provisionResponse);
        } catch (RetailerParsingException e) {
            e.printStackTrace();
        }
    }

    public void onResponse(String responsePayload) {
        RTRSaleToPOIResponse saleToPOIResponse;
        try {
            saleToPOIResponse = persistentProvider.read(RTRSaleToPOIResponse.class, new StringReader(responsePayload));
        } catch (RetailerParsingException e) {
            e.printStackTrace();
            return;
        }
        onResponse(saleToPOIResponse);
    }

    public void onPaymentResponse(RTRPaymentResponse paymentResponse) {

    }

    public void onReversalResponse(RTRReversalResponse reversalResponse) {

    }


}
