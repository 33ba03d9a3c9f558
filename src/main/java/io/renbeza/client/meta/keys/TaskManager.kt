package io.renbeza.client.meta.keys

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.AppTask
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.util.Log
import io.renbeza.client.meta.util.AppContext
import io.renbeza.client.meta.util.describeWithArgs

/**
 * Task (activity backstack) manipulation utilities.
 */
class TaskManager(val options: AppContext) {

  /** Logger. */
  val log = options.log + "ap"

  /**
   * Finds the backstack specific to this activity.
   *
   * @param activity the activity whose stack to look for.
   * @param reason the string describing the reason for this call.
   * @return the task or `null` if not found.
   */
  fun findTask(activity: Activity, reason: String): AppTask? {
    // Matched against each app task's own id; AppTask carries no direct link to the activity, so
    // the id is the only join key.
    val activityTaskId = activity.taskId
    for (task in getAppTasks(reason)) {
      val taskInfo = task.taskInfo
      // taskInfo can be null for a task that is going away, so such tasks are skipped instead of
      // failing the lookup.
      if (taskInfo != null &&
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // TaskInfo.taskId exists only from API 29; older releases expose the same id as
          // persistentId.
          val taskId = taskInfo.taskId // Note: API29 only method
          taskId == activityTaskId
        } else {
          val taskId = taskInfo.persistentId
          taskId == activityTaskId
        }
      ) {
        return task
      }
    }

    // Null also covers the empty list returned when task listing is refused.
    return null
  }

  /**
   * Finds the backstack specific to the component name.
   *
   * @param name the component's name or `null` for a single root activity.
   * @param reason the string describing the reason for this call.
   * @return the task or `null` if not found or name isn't provided and there is more than one.
   */
  fun findTaskByComponent(name: ComponentName?, reason: String): AppTask? {
    // Collected only when no name is given; keyed by base activity so two tasks with the same root
    // count once.
    val roots = mutableMapOf<ComponentName, AppTask>()

    for (task in getAppTasks(reason)) {
      val taskInfo = task.taskInfo
      if (taskInfo != null) {
        val numActivities = taskInfo.numActivities
        // Tasks with no activities are skipped in both modes, so an empty task is never returned.
        if (numActivities != 0) {
          if (name != null) {
            // Any of top, base or original activity matching is enough; the first matching task
            // wins.
            if (
              taskInfo.topActivity == name ||
              taskInfo.baseActivity == name ||
              taskInfo.origActivity == name
            ) {
              return task
            }
          } else {
            val baseActivity = taskInfo.baseActivity
            if (baseActivity != null) {
              roots[baseActivity] = task
            }
          }
        }
      }
    }

    // Without a name the result is only defined when exactly one distinct root exists; zero or
    // several roots give null.
    if (roots.size == 1) {
      return roots.values.first()
    }

    return null
  }

  /**
   * Builds the component against the application package, so only activities of this app can
   * match.
   */
  fun <T : Activity> findTaskByClass(activity: Class<T>, reason: String): AppTask? =
    findTaskByComponent(ComponentName(options.getApplication(), activity), reason)

  /**
   * Sends the task of the specified activity to the back of the stack.
   *
   * @param activity the activity whose task to send to the back.
   * @param reason the string describing the reason for this call.
   * @return `true` if the task has been sent to the background, `false` if not.
   */
  fun sendToBack(activity: Activity, reason: String = ALTERNATE_REASON): Boolean {
    try {
      // A finishing activity is not moved; the call reports false without touching the task.
      if (activity.isFinishing) {
        log.log(Log.WARN, "%s__d6bb2dbf066b134fee54fbc87f97a4c4361e77d88fff2680c715c69ee21a783099bcfabc16afde794889fe9eb6aa79ab__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", reason, "__a402079cc3a2a49aa97b5ea980cf9814__", activity)
        return false
      }

      // The argument true lets a task be moved even if this activity is not its root.
      if (activity.moveTaskToBack(true)) {
        log.log(Log.DEBUG, "%s__1b15aaa4c1e230d3a8abdbc04f6dc637718559945de457b977889ec187458475__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s", reason, "__a402079cc3a2a49aa97b5ea980cf9814__", describeTask(findTask(activity, reason)), activity)
        return true
      }

      log.log(Log.WARN, "%s__4afb23326ba505d482bb9471d312b29d40c4023e4d6c216284d0544095124b42__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", reason, "__a402079cc3a2a49aa97b5ea980cf9814__", activity)
      return false
    } catch (x: Exception) {
      log.log(Log.WARN, x, "%s__4afb23326ba505d482bb9471d312b29d40c4023e4d6c216284d0544095124b42__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", reason, "__a402079cc3a2a49aa97b5ea980cf9814__", activity)
      return false
    }
  }

  /**
   * Brings the specified activity class level to front.
   *
   * @param activity the activity level to bring to front.
   * @param reason the string describing the reason for this call.
   * @return `true` if the method has been brought to front, `false` if not.
   */
  fun <T : Activity> bringToFrontByClass(activity: Class<T>, reason: String = DEFAULT_REASON): Boolean {
    val task = findTaskByClass(activity, reason)
    return bringToFront(activity.name, task, reason)
  }

  /**
   * Brings the specified activity level to front.
   *
   * @param name the component's name or `null` for a single root activity.
   * @param reason the string describing the reason for this call.
   * @return `true` if the method has been brought to front, `false` if not.
   */
  fun bringToFrontByComponent(name: ComponentName? = null, reason: String = DEFAULT_REASON): Boolean {
    val task = findTaskByComponent(name, reason)
    // With no name, the name used for logging falls back to the found task's base activity; if
    // both are absent bringToFront refuses.
    val firstName = name?.className ?: task?.taskInfo?.baseActivity?.className
    return bringToFront(firstName, task, reason)
  }

  /**
   * Describes the given task.
   *
   * @internal
   */
  fun describeTask(appTask: AppTask?): String {
    if (appTask == null) return "null"
    val taskInfo = appTask.taskInfo
    // Same API 29 split as findTask; taskInfo is read again here on API 29 and later.
    val taskId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) appTask.taskInfo.taskId else taskInfo.persistentId
    val topActivity = taskInfo.topActivity
    val baseActivity = taskInfo.baseActivity
    val origActivity = taskInfo.origActivity
    return "[id: " + taskId + "; top: " + topActivity + "; base: " + baseActivity + "; orig: " + origActivity + "]"
  }

  /**
   * Safe version of [ActivityManager.getAppTasks], returning an empty list on security errors.
   *
   * @internal
   */
  fun getAppTasks(reason: String): List<AppTask> {
    try {
      val manager = options.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      // The list reflects the moment of the call; tasks may change before the caller uses them.
      return manager.appTasks
    } catch (x: SecurityException) {
      log.log(Log.ERROR, x, "%s__379128d57af073829b2c7f5651de60ecdea6eafbc6631820a323c120c36aff60__", reason)
      return emptyList()
    }
  }

  /**
   * Brings the given task of the activity to front.
   *
   * @internal
   */
  fun bringToFront(activity: String?, appTask: AppTask?, reason: String): Boolean {
    // A missing name is treated like a missing task, so the move is not attempted without a name
    // to log.
    if (activity == null || appTask == null) {
      log.log(Log.WARN, "%s__729ffb04bf8b6ea453076325240ce24056faa60540219dde458f66d2bdc05b44__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", reason, "__65d8772bf8edcb194a70a8d98308f44e__", activity)
      return false
    }

    // raise activity current task
    appTask.moveToFront()

    log.d("%s__1b15aaa4c1e230d3a8abdbc04f6dc637718559945de457b977889ec187458475__%s__8aa66d15da883ea3d1cdb08189e64d68__%s__1b98ce22e8b882a24b047a8c7358d911__%s", reason, "__65d8772bf8edcb194a70a8d98308f44e__", describeTask(appTask), activity)
    return true
  }

  /**
   * Checks that this activity has window focus and otherwise brings it to front in related stack
   * and retrieves the focus.
   *
   * @param activity the activity to check window focus.
   * @param reason the reason for the invocation of the method, a string describing the context.
   * @return a tuple: first element indicating whether activity was brought to front, and second if
   * focus was obtained.
   */
  fun checkFocus(activity: Activity, reason: String = DEFAULT_REASON): Pair<Boolean, Boolean> =
    when {
      // Order matters: an activity with focus is reported as fine even if finishing, and a
      // finishing one is never raised.
      activity.hasWindowFocus() -> {
        log.v("%s__3dacec91a551378f4ef4f5c16ac6025a0cfb60331c39e33ba429847d56eeba30dcbe93706a162998e9715a5bf4b44588__%s", reason, activity)
        Pair(true, true)
      }
      activity.isFinishing -> {
        log.log(Log.WARN, "%s__d6bb2dbf066b134fee54fbc87f97a4c4361e77d88fff2680c715c69ee21a783099bcfabc16afde794889fe9eb6aa79ab__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", reason, "__65d8772bf8edcb194a70a8d98308f44e__", activity)
        Pair(false, false)
      }
      else -> {
        // Focus is requested even when raising failed, so the pair can be (false, true).
        val raised = bringToFront(activity.toString(), findTask(activity, reason), reason)
        Pair(raised, activity.requestFocus())
      }
    }

  override fun toString(): String = describeWithArgs()
}
