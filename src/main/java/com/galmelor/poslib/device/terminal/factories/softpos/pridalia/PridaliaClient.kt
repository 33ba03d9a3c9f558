/*
 * Wraps the Pridalia app-to-app client so that its provisioning, provision-status,
 * payment-response and error callbacks are republished as sticky EventBus events, and turns a sale
 * response into a PaymentTerminalInfo. The companion caches one shared client in activeClient and
 * remembers in lastSyncOrder which credential sync it was built from. Callers go through
 * getClient, which reads the device's credential and builds a client with
 * initPridaliaDataSoftPosClient only when needed. Subscribers then receive the callback events and
 * can pass a response to generateSoftPosPaymentInfo, which fills the info fields and hands them to
 * PaymentTerminalTransaction.generatePaymentTerminalInfo.
 */
package com.galmelor.poslib.device.terminal.factories.softpos.pridalia

import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.annotation.RequiresApi
import com.pridalia.app2app.Client
import com.pridalia.app2app.ProvisionStatusBroadcastReceiver
import com.pridalia.nexo.retailerapi.RTRResultType
import com.pridalia.nexo.retailerapi.RTRSaleToPOIResponse
import com.pridalia.nonretailerapi.ProvisionData
import com.pridalia.nonretailerapi.ProvisionResponse
import com.galmelor.poslib.POSlibApp
import com.galmelor.poslib.db.beans.Device
import com.galmelor.poslib.db.beans.MerchantCredential
import com.galmelor.poslib.db.beans.Order
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction
import com.galmelor.poslib.db.beans.User
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaErrorEvent
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaProvisionStatusEvent
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaProvisioningEvent
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaResponseEvent
import com.galmelor.poslib.utils.PBLDateUtils
import com.galmelor.poslib.utils.PaymentTerminalInfo
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

/**
 * Each override runs the Client implementation first and then posts its payload with postSticky,
 * so EventBus keeps the latest event of that type and a subscriber that registers after the
 * callback still receives it.
 */
class PridaliaClient(context: Context) :
    Client(context, byteArrayOf(0)) {
    override fun onProvisionResponse(response: ProvisionResponse) {
        super.onProvisionResponse(response)
        EventBus.getDefault().postSticky(PridaliaProvisioningEvent(response))
        Log.d(TAG, "ProvisionResponse: $response")
    }

    override fun onProvisionStatusCheckResponse(provisionStatus: ProvisionStatusBroadcastReceiver.PROVISION_STATUS) {
        super.onProvisionStatusCheckResponse(provisionStatus)
        EventBus.getDefault().postSticky(PridaliaProvisionStatusEvent(provisionStatus))
        Log.d(TAG, "provisionStatus: $provisionStatus")
    }

    override fun onResponse(response: RTRSaleToPOIResponse) {
        super.onResponse(response)
        Log.d(TAG, "RTRSaleToPOIResponse: $response")
        EventBus.getDefault().postSticky(PridaliaResponseEvent(response))
    }

    override fun onResponseError(errorCode: Int) {
        super.onResponseError(errorCode)
        EventBus.getDefault().postSticky(PridaliaErrorEvent(errorCode))
        Log.d(TAG, "errorCode: $errorCode")
    }

    companion object {

        /**
         * Sync order of the credential that activeClient was built from. getClient rebuilds the
         * client whenever the credential's current syncOrder differs from this value. It starts at
         * 0.
         */
        @JvmField
        var lastSyncOrder: Long = 0
        /**
         * Installed as the provision status listener on every client built by
         * initPridaliaDataSoftPosClient. It only logs the status.
         */
        @JvmStatic
        fun logProvisionStatus(provisionStatus: ProvisionStatusBroadcastReceiver.PROVISION_STATUS) {
            Log.d(TAG, "provision_status: ${provisionStatus}")
        }

        /**
         * A PARTIAL result maps to "unknown", so a partial outcome is reported as neither "ok" nor
         * "error".
         */
        fun toTransactionStatus(resultType: RTRResultType): String {
            val status = when (resultType) {
                RTRResultType.PARTIAL -> "unknown"
                RTRResultType.SUCCESS -> "ok"
                RTRResultType.FAILURE -> "error"
            }
            return status
        }

        fun generateSoftPosPaymentInfo(
            response: RTRSaleToPOIResponse,
            device: Device,
            amount: Double,
            app: POSlibApp,
            order: Order,
            cashier: User
        ): PaymentTerminalInfo {
            return PaymentTerminalInfo().apply {
                // Result fields are read only when the response carries amountsResp. Otherwise the
                // sale is recorded as "error" with the amount the caller requested.
                if (response.paymentResponse?.paymentResult?.amountsResp != null) {
                    transactionStatus =
                        toTransactionStatus(response.paymentResponse!!.response.result)
                    currencyCode = response.paymentResponse!!.paymentResult!!.amountsResp!!.currency
                    // When paymentAcquirerData is absent, authCode, mid and posid keep whatever
                    // values PaymentTerminalInfo starts with.
                    if (response.paymentResponse!!.paymentResult!!.paymentAcquirerData != null) {
                        authCode =
                            response.paymentResponse!!.paymentResult!!.paymentAcquirerData!!.approvalCode
                        mid =
                            response.paymentResponse!!.paymentResult!!.paymentAcquirerData!!.merchantId
                        posid =
                            response.paymentResponse!!.paymentResult!!.paymentAcquirerData!!.acquirerPoiId
                    }
                    // The transaction code comes from the message header's saleId, not from the
                    // payment result.
                    transactionCode = response.messageHeader.saleId
                    if (response.paymentResponse!!.saleData.saleTransactionID != null) {
                        transactionAuthCode =
                            response.paymentResponse!!.saleData.saleTransactionID!!.transactionID
                    }
                    aid = response.messageHeader.serviceId
                    if (response.paymentResponse!!.paymentResult!!.paymentInstrumentData != null) {
                        if (response.paymentResponse!!.paymentResult!!.paymentInstrumentData!!.cardData != null) {
                            pan =
                                response.paymentResponse!!.paymentResult!!.paymentInstrumentData!!.cardData!!.maskedPAN
                        }
                    }
                    // The date is taken when this info is built, not from the terminal response.
                    transactionDate = PBLDateUtils.getDate()

                    // The recorded amount is the authorized amount from the terminal, not the
                    // requested amount. For example, a request for 10.0 that is authorized for 8.5
                    // is recorded as 8.5.
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(
                        app,
                        this,
                        order,
                        cashier,
                        device,
                        PaymentTerminalTransaction.TransactionType.sale,
                        response.paymentResponse!!.paymentResult!!.amountsResp!!.authorizedAmount.toDouble(),
                        0.0
                    )
                } else {
                    // With no amountsResp, the response's own result is ignored, and the sale is
                    // marked as an error even if the terminal reported success.
                    transactionStatus = "error"
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(
                        app,
                        this,
                        order,
                        cashier,
                        device,
                        PaymentTerminalTransaction.TransactionType.sale,
                        amount,
                        0.0
                    )
                }
            }
        }

        // ---------CLIENT---------.
        @JvmField
        var activeClient: PridaliaClient? = null

        /**
         * When refresh is false and syncOrder has not changed, repeated calls return the same
         * cached instance. That instance keeps receiving callbacks and posting events.
         */
        @RequiresApi(Build.VERSION_CODES.N_MR1)
        fun getClient(
            app: POSlibApp,
            device: Device,
            refresh: Boolean = false
        ): PridaliaClient? {
            // Null is returned when no Pridalia SoftPos credential exists or when it has no merchant
            // response for this device. In both cases activeClient is left as it was.
            val pridaliaMerchant = MerchantCredential.getPridaliaSoftPosCredential()
            if (pridaliaMerchant != null) {
                val pridaliaSoftPosMerchantResponse =
                    pridaliaMerchant.getPridaliaSoftPosMerchantResponse(device)
                if (pridaliaSoftPosMerchantResponse != null) {
                    // Reuse the cached client unless the credential was re-synced or a refresh is requested
                    if (activeClient == null || lastSyncOrder != pridaliaMerchant.syncOrder || refresh) {
                        activeClient =
                            initPridaliaDataSoftPosClient(app, pridaliaSoftPosMerchantResponse)
                        // This is stored only after a successful build. A second call with the
                        // same syncOrder then reuses the client instead of provisioning a new one.
                        lastSyncOrder = pridaliaMerchant.syncOrder
                    }
                    return activeClient
                }
            }
            return null
        }

        @RequiresApi(Build.VERSION_CODES.N_MR1)
        fun initPridaliaDataSoftPosClient(
            app: POSlibApp,
            credential: MerchantCredential.PridaliaSoftPosMerchantResponse
        ): PridaliaClient {
            // Each call creates a new client and leaves activeClient unchanged. Caching is done
            // only by getClient.
            return PridaliaClient(app).also { self ->
                Log.d(TAG, "Init")
                self.setProvisionStatusListener { provisionStatus ->
                    logProvisionStatus(provisionStatus)
                }
                // The stored API key is Base64 text. A malformed value makes Base64.decode throw
                // IllegalArgumentException before any provisioning data is set.
                self.setApiKey(Base64.decode(credential.apiKey, Base64.DEFAULT))
                // The password and the last field are written as **** so that they do not appear
                // in the log.
                Log.d(
                    TAG,
                    "credential: ${credential.getLogin()}, ****, ${credential.getAllianceCode()}, ${credential.getMerchantId()}, ****"
                )
                // merchantId is parsed with toLong, so a non-numeric value throws
                // NumberFormatException and no client is returned.
                self.setProvisionData(
                    ProvisionData(
                        credential.getLogin(),
                        credential.getPassword(),
                        credential.getAllianceCode(),
                        credential.getMerchantId().toLong(),
                        "",
                        "sampleClientId",
                        HashMap<String, String>()
                    )
                )
            }
        }

    }
}
