/*
 * Stateless singleton that signals a successful app initialization and carries no data.
 */
package com.pridalia.nexo.appinitializer

object SuccessAppInitializeResult
