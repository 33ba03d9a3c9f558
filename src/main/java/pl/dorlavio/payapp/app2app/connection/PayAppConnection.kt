/*
 * Runs one request against the payment service over a bound Messenger. send stores the request and
 * listener and binds to the service that answers the integration action. On connect, the request
 * becomes a Message that carries the protocol version, the caller package and a reply Messenger.
 * Replies arrive on a main-looper handler and are routed by bundle content to progress, success or
 * error. Success, error, the stop reply and every connection failure call release, so one instance
 * serves one send.
 */
package pl.dorlavio.payapp.app2app.connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import pl.dorlavio.payapp.app2app.PayAppIntegration
import pl.dorlavio.payapp.app2app.PayAppIntegrationListener
import pl.dorlavio.payapp.app2app.connection.conversion.getIntegrationError
import pl.dorlavio.payapp.app2app.connection.conversion.getProgressType
import pl.dorlavio.payapp.app2app.connection.conversion.isIntegrationError
import pl.dorlavio.payapp.app2app.connection.conversion.isPaymentResponse
import pl.dorlavio.payapp.app2app.connection.conversion.isProgressType
import pl.dorlavio.payapp.app2app.connection.conversion.isStopCurrentTransactionResponse
import pl.dorlavio.payapp.app2app.connection.conversion.toBundle
import pl.dorlavio.payapp.app2app.connection.conversion.toPaymentResponse
import pl.dorlavio.payapp.app2app.domain.PaymentRequest
import pl.dorlavio.payapp.app2app.domain.PaymentResponse
import pl.dorlavio.payapp.app2app.domain.ProgressType
import pl.dorlavio.payapp.app2app.exception.IntegrationException

class PayAppConnection<R>(private val context: Context) : ServiceConnection {
    /**
     * Set by send before bind, so onServiceConnected always finds it initialised.
     */
    private lateinit var request: PaymentRequest
    /**
     * release sets this to null, so callbacks that arrive after completion are dropped.
     */
    private var listener: PayAppIntegrationListener<R>? = null
    private val serviceMessageHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                with(msg.data) {
                    try {
                        // Checks run in order, so an error marker takes precedence over progress
                        // or payment data in the same bundle.
                        when {
                            isIntegrationError() -> throw IntegrationException(getIntegrationError())
                            isProgressType() -> notifyProgress(getProgressType())
                            isPaymentResponse() -> notifySuccess(toPaymentResponse())
                            isStopCurrentTransactionResponse() -> release()
                            else -> throw IntegrationException("Unknown response $this")
                        }
                    } catch (e: Exception) {
                        // If the listener's onSuccess throws, the exception lands here and the
                        // same listener gets onError before release, because release had not yet
                        // run.
                        notifyError(e)
                    }
                }
            }
        }
    }

    private fun bind() {
        try {
            // A service intent must be explicit (API 21+): aim it at the app that answers the action.
            val intent = Intent(PEP_INTEGRATION_INTENT_ACTION)
            // When no service resolves, the intent stays implicit; the platform rejects it, and
            // that exception reaches notifyError below.
            context.packageManager.resolveService(intent, 0)?.serviceInfo?.let { intent.setPackage(it.packageName) }
            // BIND_AUTO_CREATE starts the service if needed; a false return means there is nothing
            // to bind to.
            if (!context.bindService(
                    intent, this, Context.BIND_AUTO_CREATE
                )
            ) {
                throw IntegrationException("Failed to connect to application")
            }
        } catch (e: Exception) {
            notifyError(e)
        }
    }

    private fun notifyError(exception: Exception) {
        listener?.onError(exception)
        // release can run more than once, for example after a reply and then a disconnect; the
        // repeated unbind throws and is swallowed in release.
        release()
    }

    private fun notifyProgress(progress: ProgressType) {
        listener?.onProgress(progress)
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifySuccess(response: PaymentResponse) {
        listener?.onSuccess(response as R)
        release()
    }

    private fun release() {
        listener = null
        // Drops queued replies so none reach the listener after the operation has ended.
        serviceMessageHandler.removeCallbacksAndMessages(null)
        try {
            context.unbindService(this)
        } catch (_: Exception) {
        }
    }

    private fun Bundle.buildMessage(): Message {
        // These keys are written into the request's own bundle after its fields, so any field with
        // the same key is overwritten.
        putLong(PROTOCOL_VERSION, PayAppIntegration.PROTOCOL_VERSION)
        putString(APPLICATION_PACKAGE, context.packageName)
        return Message.obtain(null, 0).apply {
            data = this@buildMessage
        }
    }

    override fun onBindingDied(name: ComponentName) {
        notifyError(IntegrationException("Binding died during connection"))
    }

    override fun onNullBinding(name: ComponentName) {
        notifyError(IntegrationException("Binding returned NULL during connection"))
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        try {
            request.toBundle().buildMessage().apply {
                // replyTo is the only way the service can answer; its replies are queued on
                // serviceMessageHandler.
                replyTo = Messenger(serviceMessageHandler)
            }.let {
                Messenger(service).send(it)
            }
        } catch (e: Exception) {
            notifyError(e)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        notifyError(IntegrationException("Service disconnected"))
    }

    /**
     * A second send on the same instance would replace the request and listener and bind again.
     */
    fun send(request: PaymentRequest, listener: PayAppIntegrationListener<R>?) {
        this.request = request
        this.listener = listener
        bind()
    }
}
