/*
 * Callback that receives the driver task whose driver status changed.
 */
package org.velterix.galmelor.interfaces.vanseller;

import com.galmelor.poslib.db.beans.DriverTask;

public interface OnDriverStatusChanged {

    void onDriverStatusChanged(DriverTask driverTask);
}
