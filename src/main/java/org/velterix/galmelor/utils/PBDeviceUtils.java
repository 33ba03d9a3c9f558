/*
 * Extends the library device helper with the printer command interface and adds only a log tag
 * constant.
 */
package org.velterix.galmelor.utils;

import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.utils.PBLDeviceUtils;

/**
 * Galmelor version of {@link PBLDeviceUtils}
 *
 */
public class PBDeviceUtils extends PBLDeviceUtils implements PrinterCommands {

    public static final String LOG_TAG = "PBDeviceUtils";
}
