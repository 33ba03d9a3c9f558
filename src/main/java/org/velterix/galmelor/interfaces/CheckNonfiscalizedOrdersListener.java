/*
 * A callback that receives a count of nonfiscalized orders and the cash report type that was
 * checked.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.CashReport;

public interface CheckNonfiscalizedOrdersListener
{
  void onCheckedNonfiscalizedOrders(int nonfiscalizedOrders, CashReport.CashReportType type);
}
