/*
 * Callback reporting that a menu filter tag was selected or deselected.
 */
package org.velterix.galmelor.interfaces;

public interface OnMenuFilterListener {
    void menuFilterChanged(String tag, boolean selected);
}
