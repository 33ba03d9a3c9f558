package io.renbeza.client.meta

import io.renbeza.client.Privileges

/**
 * The privileges an action needs; the payment app refuses the request without one of them.
 */
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Require(vararg val privileges: Privileges)
