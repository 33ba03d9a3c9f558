/*
 * Kinds of change an open order can be notified about, from added to takeover.
 */
package org.velterix.galmelor.enums;

public enum OpenOrderNotification {
  added,
  modified,
  paid,
  removed,
  rejected,
  takeover,
  takeover_group;
}
