/*
 * Event pairing a Viva Wallet response Uri with its PaymentTerminalInfo.
 */
package com.galmelor.poslib.device.terminal.factories.softpos.viva

import android.net.Uri
import com.galmelor.poslib.utils.PaymentTerminalInfo

data class VivaWalletResponseEvent(val result: Uri, val info: PaymentTerminalInfo)
