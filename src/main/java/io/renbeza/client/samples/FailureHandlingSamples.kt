/*
 * Samples of how transaction and config failures reach handlers and what happens when those
 * handlers log, re-raise or throw. A handler can be client-wide: passed to
 * ClientSamples.clientOptionsFailureHandlerSample through FailureUtil.failureHandlerOf, or
 * implemented by a ClientOptions subclass. It can also be per action, overriding onFailure on a
 * CancelTransaction or LoyaltyTransaction. Most samples build a client, define an action object,
 * then submit it with a manager's requestFor and call process on the request inside the trailing
 * lambda. Two private helpers turn failure codes into labels and log trait validation and
 * readiness.
 */
package io.renbeza.client.samples

import android.content.Context
import androidx.annotation.WorkerThread
import io.renbeza.client.Action
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.FailureHandler
import io.renbeza.client.FailureUtil
import io.renbeza.client.LogOptions
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.Renbeza
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.StoreCard
import java.util.UUID

object FailureHandlingSamples {

    /**
     * The client-wide handler only logs, so failures reach no exception path here; the Boolean
     * returned is whatever configManager.requestFor returns.
     */
    @JvmStatic
    fun actionAsLambdaFailureHandlerSample(context: Context, integrator: Integrator): Boolean {
        // Request may be null in the handler, so the elvis supplies "no request", and the state
        // check reports whether the request had already succeeded before the failure arrived.
        val client = ClientSamples.clientOptionsFailureHandlerSample(context, FailureUtil.failureHandlerOf { manager, request, failure ->
            //D: failure handler ignores failure in any case
            manager.log("FailureHandler.onFailure suppressing failure: %s -> %s => %s", failure, request
                    ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
        }, integrator) //R: client with failure handler

        val log = client.log

        // The first lambda receives the request with its list of trait errors and hands them to
        // validateRuntimeTraits; the second lambda starts the request by calling process.
        return client.configManager.requestFor({ request, traitErrors ->
            validateRuntimeTraits(log, client, request, traitErrors)
        }) { request ->
            request.process()
        }
    }

    /**
     * The client-wide handler throws IllegalStateException on every failure. The action's
     * onFailure also ends by throwing, either the failure's own exception form or a plain
     * IllegalStateException, so both handler levels end in an exception.
     */
    @JvmStatic
    fun actionFailureHandlerExceptionSample(context: Context, raiseFailure: Boolean = true) {
        val client = ClientSamples.clientOptionsFailureHandlerSample(context, FailureUtil.failureHandlerOf { manager, request, failure ->
            manager.log("FailureHandler.onFailure called: %s -> %s", failure, request ?: "no request")
            // Thrown after logging, so the log line is written before the exception leaves the
            // handler.
            throw IllegalStateException("Raised from default failure handler") //A: unconditional failure handler raises exception
        }) //R: client with failure handler

        val action = object : CancelTransaction {
            // A fresh random UUID per action object, so each call of this sample submits a
            // distinct request id.
            override val requestId = UUID.randomUUID().toString()

            override fun onSuccess(request: Request, result: Transaction) {
                // A successful cancel is treated as an error here; any success surfaces as
                // AssertionError carrying the request text.
                throw AssertionError(request.toString())
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                manager.log("Action.onFailure called: %s -> %s => %s", failure, request
                        ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
                if (raiseFailure)
                    // When raiseFailure is false this branch is skipped and the else branch throws
                    // IllegalStateException instead.
                    failure.raiseFailureException(request)
                else
                    throw IllegalStateException("Raised from Action.onFailure")
            }
        }

        client.transactionManager.requestFor(action) { request ->
            request.process()
        }
    }

    /**
     * Same shape as actionFailureHandlerExceptionSample, except the client-wide handler re-raises
     * the received failure through raiseFailureException rather than a fixed
     * IllegalStateException.
     */
    @JvmStatic
    fun actionFailureHandlerFailureExceptionSample(context: Context, raiseFailure: Boolean = true) {
        val client = ClientSamples.clientOptionsFailureHandlerSample(context, FailureUtil.failureHandlerOf { manager, request, failure ->
            manager.log("FailureHandler.onFailure called: %s -> %s => %s", failure, request
                    ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
            // Passes the possibly null request through, as the action's onFailure does below.
            failure.raiseFailureException(request)
        })

        val action = object : CancelTransaction {
            override val requestId = UUID.randomUUID().toString()

            override fun onSuccess(request: Request, result: Transaction) {
                throw AssertionError(request.toString())
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                manager.log("Action.onFailure called: %s -> %s => %s", failure, request
                        ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
                if (raiseFailure)
                    failure.raiseFailureException(request)
                else
                    throw IllegalStateException("Raised from Action.onFailure")
            }
        }

        client.transactionManager.requestFor(action) { request ->
            request.process()
        }
    }

    /**
     * Here the client-wide handler only logs, attaching the failure's exception form via
     * asFailureException, while the action's onFailure may raise before logging.
     */
    @JvmStatic
    fun actionFailureHandlerSample(context: Context, raiseFailure: Boolean = true) {
        val client = ClientSamples.clientOptionsFailureHandlerSample(context, FailureUtil.failureHandlerOf { manager, request, failure ->
            manager.log(failure.asFailureException(request), "Default failure handler: %s => caught: %s => request: %s => %s", manager, failure, request
                    ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
        })

        val action = object : CancelTransaction {
            override val requestId = UUID.randomUUID().toString()

            override fun onSuccess(request: Request, result: Transaction) {
                throw AssertionError(request.toString())
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // Raises the failure as an exception only when raiseFailure is true; when it is
                // false the failure is logged together with its exception form.
                if (raiseFailure) {
                    failure.raiseFailureException(request)
                }
                // Also reached after the raise when raiseFailureException returns without
                // throwing; the exception form is logged alongside the formatted text.
                manager.log(failure.asFailureException(request), "Action failure handler: %s => caught: %s => request: %s => %s", manager, failure, request
                        ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
            }
        }

        client.transactionManager.requestFor(action) { request ->
            request.process()
        }
    }

    /**
     * The options object itself implements FailureHandler, so no separate handler value is built;
     * the action defines no onFailure of its own.
     */
    @JvmStatic
    fun clientOptionsImplementsFailureHandlerSample(context: Context) {
        val options = object : ClientOptions(
                context = context,
                integrator = ClientSamples.createIntegratorSample(),
                logOptions = LogOptions(3)
        ), FailureHandler {
            //A: client options implements failure handler
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                manager.log(failure.asFailureException(request), "Default failure handler: %s => caught: %s => request: %s => %s", manager, failure, request
                        ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
            }
        }

        // The client is obtained from these options, which carry the onFailure override above.
        val client = Renbeza.clientWithOptionsOrNew(options)

        val action = object : CancelTransaction {
            override val requestId = UUID.randomUUID().toString()

            override fun onSuccess(request: Request, result: Transaction) {
                throw AssertionError(request.toString())
            }
        }

        client.transactionManager.requestFor(action) { request ->
            request.process()
        }
    }

    /**
     * Like clientOptionsImplementsFailureHandlerSample, but the handler is a lambda wrapped by
     * FailureUtil.failureHandlerOf and handed to the ClientSamples helper.
     */
    @JvmStatic
    fun clientOptionsUsesFailureHandlerSample(context: Context) {
        val client = ClientSamples.clientOptionsFailureHandlerSample(context, FailureUtil.failureHandlerOf { manager, request, failure ->
            manager.log(failure.asFailureException(request), "Default failure handler: %s => caught: %s => request: %s => %s", manager, failure, request
                    ?: "no request", if (request?.state == RequestState.SUCCEEDED) "request still successful" else "request unsuccessful")
        })

        val action = object : CancelTransaction {
            override val requestId = UUID.randomUUID().toString()

            override fun onSuccess(request: Request, result: Transaction) {
                throw AssertionError(request.toString())
            }
        }

        client.transactionManager.requestFor(action) { request ->
            request.process()
        }
    }

    @JvmStatic
    @WorkerThread
    fun transactionOnFailureCallSample(client: Client) {
        val logger = client.log

        // Amount 200 in the currency chosen by CapabilitiesUtil.defaultCurrency from the client's
        // capabilities, with "DKK" passed as its second argument.
        PaymentTransaction.Caller.call(client.transactionManager,
                DomainUtil.amountOf(200, CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK"))) { transaction: Transaction?, failure: Failure? ->
            logTransactionFailure(logger, transaction, failure)
        }
    }

    /**
     * Builds a LoyaltyTransaction whose storeCard and surcharge come straight from the optional
     * parameters, so both stay null unless given. Success and failure both go through logResult,
     * where a null code means success.
     */
    @JvmStatic
    fun transactionOnFailureSample(client: Client, storeCard: StoreCard? = null, surcharge: Boolean? = null) {
        val logger = client.log

        val transaction = object : LoyaltyTransaction {
            override val storeCard = storeCard

            // Evaluated once when the object is created; onAmount returns this same value.
            override val amount = DomainUtil.amountOf(200, CapabilitiesUtil.defaultCurrency(client.clientManager.capabilities, "DKK"))

            override val surcharge = surcharge

            override fun onAmount(request: Request, loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>) {
                // Answers the loyalty amount callback with the unchanged amount, ignoring the
                // loyalty token.
                callback(request, amount) // D: accept loyalty amount
            }

            override fun onSuccess(request: Request, result: Transaction) =
                    logResult(request, null, null, result)

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // The message prefers failureMessage and falls back to message. The transaction is
                // looked up on the failure by class and may be null.
                logResult(request, failure.code, failure.failureMessage
                        ?: failure.message, failure[Transaction::class.java]) //A: failure includes transaction if available
            }

            fun logResult(request: Request?, code: Int?, message: String?, transaction: Transaction?) {
                // A null code yields "success" and any unlisted code yields "failure". This table
                // also covers loyalty, surcharge and store card codes that logTransactionFailure
                // lacks. For example, 1600 with message "x" becomes "cancelled, surcharge rejected
                // - x".
                var result = when (code) {
                    null -> "success"
                    1000 -> "declined"
                    1010 -> "duplicated"
                    1100 -> "cancelled"
                    1410 -> "cancelled, changed amount rejected"
                    1600 -> "cancelled, surcharge rejected"
                    1510 -> "cancelled, store card rejected"
                    1400 -> "loyalty unavailable"
                    1500 -> "store card unavailable"
                    1550 -> "store card failed"
                    1200 -> "failed"
                    1300 -> "incomplete"
                    460 -> "module failure"
                    2900 -> "not authenticated"
                    2950 -> "not configured"
                    2960 -> "configuration expired"
                    else -> "failure"
                }
                // The message is only appended when present, so a success with no message logs
                // just the label.
                if (message != null) result = "$result - $message"

                // Without a transaction only the label and request are logged. With one, its state
                // and the transaction itself are added.
                if (transaction == null) logger("Transaction %s: %s", result, request ?: "no request")
                else logger("Transaction %s: %s -> %s => %s", result, request
                        ?: "no request", transaction.state, transaction)
            }
        }

        client.transactionManager.requestFor(transaction) { request ->
            request.process()
        }
    }

    // Logs the outcome of a transaction call, mapping known failure codes to readable reasons.
    private fun logTransactionFailure(logger: Logger, transaction: Transaction?, failure: Failure?) {
        // Both lookups are safe calls, so a null failure (a success) leaves message null and no
        // suffix is added.
        val message = failure?.failureMessage ?: failure?.message //A: failure might provide message
        // A null failure gives a null code and hence "success". Codes such as 1410 or 1600, which
        // only the loyalty table lists, fall to "failure" here.
        var result = when (failure?.code) {
            null -> "success"
            1000 -> "declined"
            1010 -> "duplicated"
            1100 -> "cancelled"
            1200 -> "failed"
            1300 -> "incomplete"
            460 -> "module failure"
            2900 -> "not authenticated"
            2950 -> "not configured"
            2960 -> "configuration expired"
            else -> "failure"
        }

        if (message != null) result = "$result - $message"

        // With no transaction, the request id comes from the failure. On success with no
        // transaction, failure is null, so "no request" is logged.
        if (transaction == null) logger("Transaction %s: %s", result, failure?.requestId ?: "no request")
        else logger("Transaction %s: %s => %s", result, transaction.state, transaction)
    }

    // Logs the runtime trait validation result and, when all traits are valid, the readiness.
    private fun validateRuntimeTraits(logger: Logger, client: Client, request: Request, traitErrors: List<*>) {
        val count = traitErrors.size
        // An empty trait error list is the only case that goes on to check readiness.
        if (count == 0) {
            logger("All runtime traits valid: %s", request)

            val cap = client.clientManager.capabilities

            // Capabilities may be null, and then readiness is null and the not-ready branch logs
            // null.
            val readiness = cap?.readiness
            if (readiness != null && readiness.ready) {
                // cap is non-null whenever readiness is non-null, but the safe call is still
                // needed for the compiler.
                logger("Renbeza ready to process transactions in: %s -> %s", cap?.store, readiness)
            } else {
                logger("Renbeza not ready to process transactions: %s", readiness)
            }
        } else {
            // Logs the count with the full list, e.g. two errors gives "Got 2 invalid runtime
            // trait(s)".
            logger("Got %d invalid runtime trait(s): %s -> %s", count, traitErrors, request)
        }
    }
}
