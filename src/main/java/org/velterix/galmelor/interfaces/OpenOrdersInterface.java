/*
 * Extends the open-order view callbacks with the filter state, grid layout sizes and loading
 * switches an open-orders list reads from its host; column count and page size are both readable
 * and writable.
 */
package org.velterix.galmelor.interfaces;

import android.os.Bundle;
import android.view.WindowManager;

import com.galmelor.poslib.db.beans.PushableAbstractBean;

import java.util.LinkedHashSet;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;

public interface OpenOrdersInterface extends OnOpenOrderViewListener {
    int getStatusFromSelectedFilter();

    int getSelectedMainFilter();

    List<Integer> getSelectedSecondaryFilters();

    int getSelectedOrderTypeFilter();

    Bundle getFilterBundle();

    /**
     * Narrows the return type to GalmelorApplication.
     */
    @Override
    GalmelorApplication getApp();

    WindowManager getWindowManager();

    int getNumberOfColumns();

    int getPageSize();

    void setNumberOfColumns(int numberOfColumns);

    void setPageSize(int pageSize);

    boolean isLongTerm();

    /**
     * Returns a LinkedHashSet, so the selected sources keep insertion order without duplicates.
     */
    LinkedHashSet<PushableAbstractBean.Source> getSelectedSourcesIfNeeded();

    int getRoomsCount();

    boolean shouldLoadOrders();
}
