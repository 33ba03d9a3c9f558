/*
 * Holds one row of a report list, either a section header (TYPE 0) or a report entry (TYPE 1), and
 * turns an entry's type code into localized text.
 */
package org.velterix.galmelor.adapters.reports;

import android.content.Context;

import org.velterix.galmelor.R;

public class Report {

    public int TYPE;          // 0 - Section, 1 - Item
    public String ID;
    public String UUID;
    public String createdAt;
    public String updatedAt;
    public String reportType;
    public long startedAt;
    public long endedAt;
    public int position;

    public Report(int type, String ID, String UUID, String createdAt,
                  String updatedAt,  String reportType, long startedAt, long endedAt, int position) {
        this.TYPE = type;
        this.ID = ID;
        this.UUID = UUID;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.reportType = reportType;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this. position = position;

    }

    /**
     * Section rows keep their title in createdAt and updatedAt. All other fields keep Java
     * defaults, so reportType is null.
     */
    public Report(int type, String sectionTitle) {
        this.TYPE = type;
        this.createdAt = sectionTitle;
        this.updatedAt = sectionTitle;
    }

    public String getLocalizedType(Context context) {

        // Needs a non-null reportType. Daily, monthly, weekly and annual are translated, and any
        // other value gives null.
        if(reportType.equals("daily")){
            return context.getString(R.string.report_type_daily);
        } else if (reportType.equals("monthly")) {
            return context.getString(R.string.report_type_monthly);
        } else if (reportType.equals("weekly")) {
            return context.getString(R.string.report_type_weekly);
        } else if (reportType.equals("annual")) {
            return context.getString(R.string.report_type_annual);
        }
        return null;
    }
}
