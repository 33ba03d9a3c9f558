/*
 * Supplies the selected main filter and the selected additional filter as ints.
 */
package org.velterix.galmelor.interfaces;

public interface OnMainFiltersAdapterListener {
	int getSelectedMainFilter();
	int getSelectedAdditionalFilter();
}
