/*
 * Lists the two states a process status can take: busy or free.
 */
package com.pridalia.nexo.terminalsettings

enum class ApplicationCurrentProcessStatus {
    BUSY,
    FREE
}
