/*
 * A success callback that receives code assignments grouped by CodeAssignType, with each type
 * mapped to a list of CodeAssign entries.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;

import java.util.List;
import java.util.Map;

public interface OnCodeContainerListener {
	void onSuccess(Map<CodeAssignType, List<CodeAssign>> codes);
}
