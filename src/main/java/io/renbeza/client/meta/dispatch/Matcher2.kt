package io.renbeza.client.meta.dispatch

/**
 * Matcher evaluated on an argument and a value.
 */
interface Matcher2<T> {

    /**
     * Evaluates this matcher on the specified arguments.
     *
     * @param arg the argument to evaluate.
     * @param value the value to evaluate.
     * @return the result of the evaluation, or `null`.
     */
    fun contains(arg: Any?, value: T): Boolean?
}
