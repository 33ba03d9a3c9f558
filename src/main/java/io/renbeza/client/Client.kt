/*
 * Groups the client, config and transaction managers with the logger and options reached through
 * one client.
 */
package io.renbeza.client

import io.renbeza.client.config.ConfigManager
import io.renbeza.client.transaction.TransactionManager

interface Client : LogProvider {

    val clientManager: ClientManager

    val configManager: ConfigManager

    val transactionManager: TransactionManager

    override val log: Logger

    val clientOptions: ClientOptions
}
