/*
 * Stores a generated fiscal report, with its type, covered date range, terminal, printer and text
 * content, as a pushable row of the fiscal_reports table. Saving, refreshing, updating and JSON
 * export go through the generated FiscalReportTableWelroRia helper. SQL errors from persist and
 * update are logged rather than thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.FiscalReportTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "fiscal_reports")
public class FiscalReport extends PushableAbstractBean implements WelroRiaInterface {

	public String reportType;

	public Date dateStart;

	public Date dateEnd;

	public String terminalShortId;

	public String printerName;

	/**
	 * The report body as one string; this class neither builds nor parses it.
	 */
	public String content;

	/**
	 * Intended values for reportType. The field is a free String and setReportType accepts any
	 * value, including values outside these three.
	 */
	public static final String TYPE_DAILY = "daily";
	public static final String TYPE_MONTHLY = "monthly";
	public static final String TYPE_PERIODIC = "periodic";

	public String getContent() {
		return content;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public Date getDateStart() {
		return dateStart;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return FiscalReportTableWelroRia.getJSONObject(this, dateInferface);
	}

	public String getPrinterName() {
		return printerName;
	}

	/**
	 * No related rows accompany a report; null is returned instead of an empty array.
	 */
	@Override
	public JSONArray getPushableRelations() {
		return null;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return FiscalReportTableWelroRia.getPushableRow(this, dateInferface);
	}

	public String getReportType() {
		return reportType;
	}

	public String getTerminalShortId() {
		return terminalShortId;
	}

	@Override
	public void persist() {
		try {
			FiscalReportTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(FiscalReport.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date date) {
		this.setDataForPersist(date);
		this.persist();
	}

	@Override
	public void refresh() {
		FiscalReportTableWelroRia.refresh(this);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public void setTerminalShortId(String terminalShortId) {
		this.terminalShortId = terminalShortId;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			FiscalReportTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(FiscalReport.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * A new report gets a random UUID so it can be saved at once.
	 */
	public FiscalReport() {
		super();
		this.id = UUID.randomUUID();
	}

	/**
	 * Used when the id is already known, for a report that has a row.
	 */
	public FiscalReport(UUID id) {
		super();
		this.id = id;
	}
}
