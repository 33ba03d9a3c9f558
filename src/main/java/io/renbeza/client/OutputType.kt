package io.renbeza.client

/**
 * Only the five-argument outputFrom must be implemented. The shorter overloads pass alternate =
 * false, which is the opposite default to Output.toOutput.
 */
interface OutputType<T> {

    /**
     * Produces this output type from the given [output].
     *
     * @param output instance to transform to this output type.
     * @param index is the optional index of the output.
     */
    fun outputFrom(output : Output?, index : Int?) : T? =
        outputFrom(output, index, null, null)

    /**
     * Produces this output type from the given [output].
     *
     * @param output instance to transform to this output type.
     * @param index is the optional index of the output.
     * @param logLevel optional log level.
     * @param tag optional tag.
     */
    fun outputFrom(output : Output?, index : Int?, logLevel: Int?, tag : String?) : T? =
        outputFrom(output, false, index, logLevel, tag)

    /**
     * Produces this output type from the given [output].
     *
     * @param output instance to transform to this output type.
     * @param alternate whether the alternate rendering is used.
     * @param index is the optional index of the output.
     * @param logLevel optional log level.
     * @param tag optional tag.
     */
    fun outputFrom(output : Output?, alternate: Boolean, index : Int?, logLevel: Int?, tag : String?) : T?

}
