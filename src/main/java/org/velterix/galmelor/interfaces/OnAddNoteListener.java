/*
 * A callback asking the implementer to refresh its content after a note is added.
 */
package org.velterix.galmelor.interfaces;

public interface OnAddNoteListener {
	void refreshContent();
}
