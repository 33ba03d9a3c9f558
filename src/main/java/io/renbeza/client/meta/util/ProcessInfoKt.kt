/*
 * Builds ProcessInfo for the running process and guards code that must run inside a given process.
 * processDetails reads the pid and the process name according to the SDK level. processInfo turns
 * those details into a ProcessInfo, and runInProcess compares a stored pid with the current one.
 */
package io.renbeza.client.meta.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Process

/**
 * Passes no Context, so below Android P the name lookup finds nothing and the process counts as
 * main.
 */
@JvmOverloads
fun moduleProcessInfo(module: String, affiliation: Affiliation? = null) =
    processInfo(null, module, affiliation)

/**
 * Runs the block when processInfo is null or has the current pid. Otherwise it throws
 * AssertionError without running the block.
 */
inline fun <R> runInProcess(processInfo: ProcessInfo?, runnable: () -> R): R {
    val currentProcessId = Process.myPid()
    if (processInfo == null || processInfo.processId == currentProcessId) {
        return runnable()
    } else {
        throw AssertionError("!$processInfo != $currentProcessId")
    }
}

inline fun <reified T: HasProcessInfo, R> T?.runInProcessOf(runnable: () -> R): R = runInProcess(this?.processInfo, runnable)

@JvmOverloads
fun processInfo(context: Context?, module: String, affiliation: Affiliation? = null): ProcessInfo {
    val (processId, processName, isMain) = processDetails(context)

    // A given affiliation leaves the name null, so ProcessInfo names itself after the affiliation.
    // Without one, the module name is used, and a main process means APP.
    val (moduleName, resolvedAffiliation) = if (null != affiliation) {
        null to affiliation
    } else {
        module to if (isMain) Affiliation.APP else Affiliation.NATIVE
    }

    return ProcessInfo(module, resolvedAffiliation, processId, processName, isMain, moduleName)
}

fun createProcessInfo(context: Context, module: String, affiliation: Affiliation, processId: Int?, processName: String?): ProcessInfo {
    return ProcessInfo(module, affiliation, processId ?: Process.myPid(), processName, processName == context.packageName)
}

fun isIsolated() = if (SDK_INT >= Build.VERSION_CODES.P) Process.isIsolated() else null

fun currentProcess(context: Context): ProcessInfo {
    return processInfo(context, "this")
}

fun processDetails(context: Context? = null): Triple<Int, String, Boolean> {
    val processId = Process.myPid()

    val processName = if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Process.myProcessName()
    } else if (SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        manager?.runningAppProcesses?.firstOrNull { it.pid == processId }?.processName?.takeIf { it.isNotBlank() }
    }

    // An unknown process name counts as the main process
    val isMain = processName == null || processName == context?.packageName

    // When no process name is found, the pid as text stands in for it.
    return Triple(processId, processName ?: processId.toString(), isMain)
}
