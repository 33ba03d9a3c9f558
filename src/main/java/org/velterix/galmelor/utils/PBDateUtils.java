/*
 * Exposes PBLDateUtils's static helpers under this package without adding any members.
 */
package org.velterix.galmelor.utils;

import com.galmelor.poslib.utils.PBLDateUtils;

public class PBDateUtils extends PBLDateUtils {
}
