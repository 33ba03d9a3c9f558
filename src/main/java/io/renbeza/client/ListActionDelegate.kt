/*
 * Splits a list result, delivered as a Pair of value and optional ChunkedList.Chunk, and hands
 * both parts to callOnSuccess, which subclasses are expected to override.
 */
package io.renbeza.client

import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.InternalRenbezaApi

@InternalRenbezaApi
public open class ListActionDelegate(identifier: Int, arity: Int) : ActionDelegate(identifier, arity) {

    /**
     * The base version throws AbstractMethodError, so a subclass without an override fails on its
     * first successful result.
     */
    @HandledThread
    public open fun callOnSuccess(request: Request, result: Any, chunk: ChunkedList.Chunk?): Unit { throw AbstractMethodError("!l:100") }

    /**
     * Unpacks the result pair into the result and its chunk.
     */
    @Suppress("UNCHECKED_CAST")
    @HandledThread
    override fun onSuccess(request: Request, result: Any?) = (result as Pair<Any, ChunkedList.Chunk?>).let { callOnSuccess(request, it.first, it.second) }
}
