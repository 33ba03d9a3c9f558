package io.renbeza.client

/**
 * A privilege.
 */
interface Privilege {

    /**
     * The name of this privilege.
     */
    val name : String

    /**
     * `true` if this privilege is unknown.
     */
    val unknown : Boolean

    /**
     * Redeclared abstract, so each implementation must supply its own toString.
     */
    override fun toString() : String

}
