package io.renbeza.client

import io.renbeza.client.meta.HandledThread

/** A [failure handler](FailureHandler) method.
 * */
public fun interface FailureHandlerOnFailure : CallbackMethod {

    /**
     * Called when the [request][request] has failed and the [failure] indicates the reason why it failed.
     * 失敗した時のリクエストとエラーのコールバック。
     *
     * @param manager the request manager.
     * @param request the failed request or null if no request was associated.
     * @param failure the reason.
     * */
    @HandledThread
    fun onFailure(manager: Manager<*>, request: Request?, failure: Failure)
}
