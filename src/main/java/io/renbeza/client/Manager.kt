package io.renbeza.client

import androidx.annotation.AnyThread

import io.renbeza.client.meta.HandledThread

/**
 * Request manager that processes requests.
 * リクエストを発行するためのインターフェース。
 */
public interface Manager<A : Action<*>> : LogProvider, Requests {

    /**
     * Get the client.
     * [クライアント]を返す。
     * */
    val client: Client

    /**
     * Return the options of this [request].
     * @param request any request handled by this manager.
     * @return the request options.
     * @see Request
     * */
    @AnyThread
    fun options(request: Request): RequestOptions

    /**
     * Whether to process this [request].
     * @param request the request identifying something that should be carried out.
     * @return whether the request could be processed by this manager.
     * */
    @AnyThread
    fun process(request: Request): Boolean

    /**
     * Create a request of the [action] and [process] it.
     * @param action a description of something that should be carried out.
     * @param requestCode the code that identifies this request; or null.
     * @see process
     * */
    @AnyThread
    fun requestFor(action: A, requestCode: Long?, @HandledThread callback: RequestHandlerOnRequest): Boolean

    /**
     * Create a request of the [action] without a request code and [process] it.
     * */
    @AnyThread
    fun requestFor(action: A, @HandledThread callback: RequestHandlerOnRequest): Boolean
}
