/*
 * Four outcomes of a code assignment: success and deactivation carry the CodeAssign, while failure
 * and conflict carry nothing.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.interfaces.CodeAssign;

public interface OnCodeAssignListener {
	void onSuccess(CodeAssign codeAssign);
	void onFailed();
	void onConflict();
	void onDeactivated(CodeAssign codeAssign);
}
