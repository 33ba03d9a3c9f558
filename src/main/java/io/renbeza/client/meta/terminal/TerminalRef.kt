package io.renbeza.client.meta.terminal

import android.os.PersistableBundle

/**
 * The terminal a transaction ran on, as the payment app refers to it: the terminal id and the
 * binding bundle that ties the transaction to that terminal.
 */
internal class TerminalRef(val terminalId: String, val binding: PersistableBundle) {

    override fun toString(): String = terminalId
}
