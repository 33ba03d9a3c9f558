/*
 * Receives the response object produced by SendTargetTask.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.tasks.SendTargetTask;

public interface OnSendTargetTaskListener {
    void onSendProgressStatusTask(SendTargetTask.SendTargetTaskResponse sendTargetTaskResponse);
}
