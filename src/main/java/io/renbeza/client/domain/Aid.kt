package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType

/**
 * An abstraction of an Application Identifier (AID) for a Card Scheme for all or a specific acquirer.
 *
 * Example card schemes and their AIDs:
 *  * A00000000310 Visa
 *  * A0000000041010 Mastercard
 *  * A000000524010108 Dankort
 *
 * @property aid aid
 * @property scheme the associated scheme (for informational purposes only)
 * @property name name of scheme
 */
interface Aid : Output {

    /**
     * The AID of this instance.
     */
    val aid: String

    /**
     * The scheme this AID is associated with, if any (for informational purposes only).
     */
    val scheme: String?

    /**
     * The name of the scheme this AID is associated with (for informational purposes only).
     */
    val name: String

    /**
     * Both overloads accept null, so unchecked values can be passed straight in.
     */
    fun contains(aid: String?): Boolean
    fun contains(aid: Aid?): Boolean
    /**
     * Like contains, accepts either a raw AID string or an Aid, including null.
     */
    fun related(aid: String?): Boolean
    fun related(aid: Aid?): Boolean
    /**
     * May return null, so callers must check the result before use.
     */
    fun extended(aid: String?): Aid?

    override fun immutable(): Boolean

    /**
     * The result is nullable for any output type.
     */
    override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T?

    override fun toString(): String
    override fun equals(other: Any?): Boolean
    override fun hashCode(): Int
}
