/*
 * Adds no members and inherits every snapshot helper from PBLSnapshotUtils.
 */
package org.velterix.galmelor.utils;

import com.galmelor.poslib.utils.PBLSnapshotUtils;

public class PBSnapshotUtils extends PBLSnapshotUtils {
}
