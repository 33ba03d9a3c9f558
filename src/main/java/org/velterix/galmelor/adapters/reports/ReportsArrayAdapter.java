/*
 * Supplies a pinned-section report list. Section headers (Report.TYPE 0) stay pinned, and report
 * entries (TYPE 1) show position, date, period and localized type. Both kinds share one row layout
 * with a holder in its tag, and getView restyles the row for each type. The screen density read at
 * construction scales the header height.
 */
package org.velterix.galmelor.adapters.reports;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.examples.PinnedSectionListView;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.velterix.galmelor.R;

public class ReportsArrayAdapter extends ArrayAdapter<Report> implements PinnedSectionListView.PinnedSectionListAdapter, Constants {

    public LayoutInflater inflater;
    public int densityDpi;

    /**
     * reportType records which kind of row the view last showed, and reportId holds the entry's
     * UUID. Only getView writes them.
     */
    public static class ReportHolder {
        public int reportType;
        public TextView textviewPosition;
        public TextView textViewDate;
        public TextView textviewPeriod;
        public TextView textViewReportType;
        public ImageView imageViewBracket;
        public String reportId;
    }

    public ReportsArrayAdapter(Context context, int resource, ArrayList<Report> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public int getItemViewType(int position) {
        final Report report = getItem(position);
        // TYPE is returned unchanged, so it must be 0 or 1 to fit the two view types declared
        // below.
        return report.TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Type 0 rows are the ones the pinned-section list treats as pinned headers.
        return (viewType == 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Report report = getItem(position);
        ReportHolder rh;

        // Because the two types are reported separately, the list hands back only a view of the
        // same type. The header sizing and hidden views set below therefore never carry over to
        // entry rows.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.listview_reports_item, parent, false);

            rh = new ReportHolder();
            rh.textviewPosition = (TextView) convertView.findViewById(R.id.report_position);
            rh.textViewDate = (TextView) convertView.findViewById(R.id.report_gen_date);
            rh.textviewPeriod = (TextView) convertView.findViewById(R.id.report_time_period);
            rh.textViewReportType = (TextView) convertView.findViewById(R.id.report_type);
            rh.imageViewBracket = (ImageView) convertView.findViewById(R.id.button_report_details);

            convertView.setTag(rh);
        } else {
            rh = (ReportHolder) convertView.getTag();
        }

        if (report == null)
            return convertView;

        switch(report.TYPE) {
            case 0:
                // The division is done in floating point: at 240 dpi, 240/160 gives 1.5, so the
                // height is 49.5 px, rounded to the nearest pixel.
                convertView.getLayoutParams().height = Math.round(33 * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

                // Headers hide the four other views and show only the bold blue title held in
                // createdAt.
                rh.reportType = 0;
                rh.textViewDate.setText(report.createdAt);
                rh.textViewDate.setTextColor(getContext().getResources().getColor(R.color.order_history_label_blue));
                rh.textViewDate.setTypeface(Typeface.DEFAULT_BOLD);
                rh.imageViewBracket.setVisibility(View.INVISIBLE);
                rh.textViewReportType.setVisibility(View.INVISIBLE);
                rh.textviewPeriod.setVisibility(View.INVISIBLE);
                rh.textviewPosition.setVisibility(View.INVISIBLE);

                convertView.setBackgroundResource(R.drawable.order_history_background_section_bgr);

                break;
            case 1:
                rh.reportType = 1;
                // The number shown is the position stored in the Report, not the list index, so
                // numbering follows what the caller assigned.
                rh.textviewPosition.setText(String.valueOf(report.position));
                rh.textViewDate.setText(report.createdAt);
                rh.textViewReportType.setText(report.getLocalizedType(getContext()));
                rh.reportId = report.UUID;
                String period;
                // reportType must be non-null here. Daily reports show only the end date, and all
                // others show the start and end dates joined by " - ".
                if (report.reportType.equals("daily")){
                    period = PBLStringUtils.getDateString(new Date(report.endedAt));
                } else {
                    period = String.format("%s - %s", PBLStringUtils.getDateString(new Date(report.startedAt)), PBLStringUtils.getDateString(new Date(report.endedAt)));
                }
                rh.textviewPeriod.setText(period);
        }

        return convertView;
    }
}
