/*
 * Three cash report states; getAllStates returns them in declaration order.
 */
package com.galmelor.poslib.tasks.reports;

public enum CashReportState {
    online, offline, old;

    public static CashReportState[] getAllStates() {
        return new CashReportState[]{online, offline, old};
    }
}
