/*
 * Holds named integer response codes and formats an operation code through a ConstantLookup built
 * from this object.
 */
package io.renbeza.client.meta.dispatch

object ResponseCodes {

    const val codeInitial = 100

    const val codeRetry = 110

    const val codeAccepted = 200

    const val codeProcessing = 210

    const val codeFinal = 220

    const val codeExpired = 230

    const val codeError = 300

    /**
     * Formats an operation code, optionally qualified.
     */
    fun format(operation: Int?, qualify: Boolean = false): String? = operationFormatter.format(operation, qualify)

    /**
     * Int::class.javaObjectType is the boxed java.lang.Integer class rather than the primitive
     * int.
     */
    val operationFormatter = ConstantLookup<Int>(Int::class.javaObjectType, this)

}
