package io.renbeza.client

/**
 * Only the five-argument toOutput must be implemented; every shorter overload forwards to it with
 * null index, log level and tag. The overloads without an alternate flag pass true, so the
 * alternate rendering is the default here.
 */
interface Output {

    /**
     * Whether this output is immutable; outputs are unless they say otherwise.
     */
    fun immutable(): Boolean = true

    /**
     * Renders this output as the given [type].
     *
     * @see toOutput
     */
    fun <T> toOutput(type : OutputType<T>): T? =
        toOutput(type, true, null, null, null)

    /**
     * Renders this output as the given [type] for the given [index].
     *
     * @see toOutput
     */
    fun <T> toOutput(type : OutputType<T>, index : Int?): T? =
        toOutput(type, true, index, null, null)

    /**
     * Renders this output as the given [type].
     *
     * @param type the output type to transform to.
     * @param alternate whether the alternate rendering is used.
     */
    fun <T> toOutput(type : OutputType<T>, alternate: Boolean): T? =
        toOutput(type, alternate, null, null, null)

    /**
     * Renders this output as the given [type].
     *
     * @param type the output type to transform to.
     * @param alternate whether the alternate rendering is used.
     * @param index is the optional index of this output.
     */
    fun <T> toOutput(type : OutputType<T>, alternate: Boolean, index : Int?): T? =
        toOutput(type, alternate, index, null, null)

    /**
     * Renders this output as the given [type].
     *
     * @param type the output type to transform to.
     * @param alternate whether the alternate rendering is used.
     * @param index is the optional index of this output.
     * @param logLevel optional log level.
     * @param tag optional tag.
     */
    fun <T> toOutput(type : OutputType<T>, alternate: Boolean, index : Int?, logLevel : Int?, tag : String?): T?
}
