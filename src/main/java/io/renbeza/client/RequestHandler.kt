package io.renbeza.client

import io.renbeza.client.meta.HandledThread
import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import unnamed.ManagerHandlerDefaults

/**
 * Handles request lifecycle for a manager.
 *
 * @see [Request]
 * @see [Action]
 * @see [Manager]
 */
interface RequestHandler : RequestHandlerOnRequest, RequestHandlerOnRequestOptions, RequestHandlerOnAbort {

    /**
     * Convenience factory method.
     *
     * @param onRequest        The callback to invoke for the request, or the default behaviour if `null`.
     * @param onAbort          The callback to invoke when the request is aborted, or the default behaviour if `null`.
     * @param onRequestOptions The callback to invoke for the request options.
     * @return A new handler instance.
     */
    companion object Factory {
        /**
         * onRequestOptions has no default and must be given; with JvmOverloads, Java callers can
         * omit only the leading nullable callbacks.
         */
        @JvmOverloads
        @JvmStatic
        fun of(
            @HandledThread
            onRequest: RequestHandlerOnRequest? = null,
            @HandledThread
            onAbort: RequestHandlerOnAbort? = null,
            @HandledThread
            onRequestOptions: RequestHandlerOnRequestOptions
        ): RequestHandler =
            object : RequestHandler {
                // A null onAbort falls back to the manager defaults. The Elvis also fires when the
                // callback returns null, but onAbort returns Unit, so only a null callback
                // triggers the default.
                override fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
                    onAbort?.onAbort(request, aborted, failure) ?: ManagerHandlerDefaults.onAbort(this, request, aborted, failure)
                }

                // Always delegates to the defaults; the factory accepts no custom completion
                // callback.
                override fun onComplete(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                    ManagerHandlerDefaults.onComplete(this, manager, requestCode, request, produced)
                }

                // Always uses the default final handling; callers customise it only by
                // implementing the interface directly.
                override fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) {
                    ManagerHandlerDefaults.onFinal(this, manager, requestCode, request, produced)
                }

                override fun onProcessing(request: Request, update: String) {
                    ManagerHandlerDefaults.onProcessing(this, request, update)
                }

                // A null onRequest uses the default request handling, passing this handler so the
                // defaults can call back into it.
                override fun onRequest(request: Request) {
                    onRequest?.onRequest(request) ?: ManagerHandlerDefaults.onRequest(this, request)
                }

                override fun onRequestOptions(request: Request, options: RequestOptions) {
                    onRequestOptions.onRequestOptions(request, options)
                }

                // Identity hash lets log lines tell handler instances apart; it is not unique
                // across instances.
                override fun toString(): String =
                    "RequestHandler[${System.identityHashCode(this)}]"
            }
    }

    /**
     * The request has been aborted.
     *
     * @param request The request.
     * @param aborted Whether abortion was successful.
     * @param failure The optional failure if abortion failed.
     * @see Request.abort
     */
    @HandledThread
    override fun onAbort(
        request: Request,
        aborted: Boolean,
        failure: Failure?,
    ) = ManagerHandlerDefaults.onAbort(this, request, aborted, failure)

    /**
     * Error level makes any call in Kotlin a compile error; implementations get the default
     * handling unless they override it.
     */
    @Deprecated(
        message = "As of 1.4.2, use RequestHandler.onFinal",
        replaceWith = ReplaceWith("onFinal"),
        level = DeprecationLevel.ERROR
    )
    @HandledThread
    fun onComplete(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) =
        ManagerHandlerDefaults.onComplete(this, manager, requestCode, request, produced)

    /**
     * The request has reached its final state.
     */
    @HandledThread
    fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request?, produced: Any?) =
        ManagerHandlerDefaults.onFinal(this, manager, requestCode, request, produced)

    /**
     * A processing update for the request.
     */
    @HandledThread
    fun onProcessing(request: Request, update: String) =
        ManagerHandlerDefaults.onProcessing(this, request, update)

    @HandledThread
    override fun onRequest(request: Request) =
        ManagerHandlerDefaults.onRequest(this, request)

    @HandledThread
    override fun onRequestOptions(request: Request, options: RequestOptions) =
        ManagerHandlerDefaults.onRequestOptions(this, request, options)

}
