package io.renbeza.client

/**
 * Marks the interfaces of the methods an action calls back (the handler interfaces such as
 * [RequestHandlerOnRequest]); the client looks an action's callback up by such a type.
 */
interface CallbackMethod
