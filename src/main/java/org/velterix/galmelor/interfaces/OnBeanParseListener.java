/*
 * A callback that receives a parsed AbstractBean.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.AbstractBean;

public interface OnBeanParseListener {
	void onBeanParse(AbstractBean abstractBean);
}
