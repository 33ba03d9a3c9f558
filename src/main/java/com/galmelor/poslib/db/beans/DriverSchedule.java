package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.VisitFrequency;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DriverScheduleTableWelroRia;

/**
 * Table of drivers' visit schedules
 * 
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "driver_schedules")
public class DriverSchedule extends AbstractBean implements WelroRiaInterface {

	/**
	 * This shared SimpleDateFormat is not thread-safe, so concurrent calls to generateWhere must
	 * not format with it at the same time.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	public User user;
	public Client client;
	/**
	 * This value is compared directly against the 0..6 value that generateWhere derives from
	 * Calendar.
	 */
	public Integer availableWeekday; // day of week, 0 is sunday, 6 saturday
	public Integer position;
	public String availableWeekdaysInMonth;
	public Integer availableFrom;
	public Integer availableTo;
	public VisitFrequency visitFrequency;
	public Date visitOn;
	public Date lastTaskAt;
	public Date lastTaskCreatedAt;
	public DriverTaskStatus lastStatus;

	public DriverSchedule() {
	}

	/**
	 * @return the availableFrom
	 */
	public Integer getAvailableFrom() {
		return availableFrom;
	}

	/**
	 * @return the availableTo
	 */
	public Integer getAvailableTo() {
		return availableTo;
	}

	/**
	 * @return the availableWeekday
	 */
	public Integer getAvailableWeekday() {
		return availableWeekday;
	}

	/**
	 * @return the availableWeekdaysInMonth
	 */
	public String getAvailableWeekdaysInMonth() {
		return availableWeekdaysInMonth;
	}

	/**
	 * @return the client
	 */
	public Client getClient() {
		return client;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface useUTC) throws JSONException {
		return DriverScheduleTableWelroRia.getJSONObject(this, useUTC);
	}

	/**
	 * @return the lastStatus
	 */
	public DriverTaskStatus getLastStatus() {
		return lastStatus;
	}

	/**
	 * @return the lastTaskAt
	 */
	public Date getLastTaskAt() {
		return lastTaskAt;
	}

	/**
	 * @return the lastTaskCreatedAt
	 */
	public Date getLastTaskCreatedAt() {
		return lastTaskCreatedAt;
	}

	/**
	 * @return the position
	 */
	public Integer getPosition() {
		return position;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface useUTC) throws JSONException {
		return DriverScheduleTableWelroRia.getPushableRow(this, useUTC);
	}

	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * @return the visitFrequency
	 */
	public VisitFrequency getVisitFrequency() {
		return visitFrequency;
	}

	/**
	 * @return the visitOn
	 */
	public Date getVisitOn() {
		return visitOn;
	}

	@Override
	public void persist() {
		try {
			DriverScheduleTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(DriverSchedule.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void refresh() {
		DriverScheduleTableWelroRia.refresh(this);
	}

	/**
	 * 
	 * @param byHourFrom
	 *            the availableFrom to set
	 */
	public void setAvailableFrom(Integer byHourFrom) {
		this.availableFrom = byHourFrom;
	}

	/**
	 * @param byHourTo
	 *            the availableTo to set
	 */
	public void setAvailableTo(Integer byHourTo) {
		this.availableTo = byHourTo;
	}

	/**
	 * @param availableWeekday
	 *            the availableWeekday to set
	 */
	public void setAvailableWeekday(Integer availableWeekday) {
		this.availableWeekday = availableWeekday;
	}

	/**
	 * @param availableWeekdaysInMonth
	 *            the availableWeekdaysInMonth to set
	 */
	public void setAvailableWeekdaysInMonth(String availableWeekdaysInMonth) {
		this.availableWeekdaysInMonth = availableWeekdaysInMonth;
	}

	/**
	 * @param client
	 *            the client to set
	 */
	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * @param lastStatus
	 *            the lastStatus to set
	 */
	public void setLastStatus(DriverTaskStatus lastStatus) {
		this.lastStatus = lastStatus;
	}

	/**
	 * @param lastTaskAt
	 *            the lastTaskAt to set
	 */
	public void setLastTaskAt(Date lastTaskAt) {
		this.lastTaskAt = lastTaskAt;
	}

	/**
	 * @param lastTaskCreatedAt
	 *            the lastTaskCreatedAt to set
	 */
	public void setLastTaskCreatedAt(Date lastTaskCreatedAt) {
		this.lastTaskCreatedAt = lastTaskCreatedAt;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * @param visitFrequency
	 *            the visitFrequency to set
	 */
	public void setVisitFrequency(VisitFrequency visitFrequency) {
		this.visitFrequency = visitFrequency;
	}

	/**
	 * @param visitOn
	 *            the visitOn to set
	 */
	public void setVisitOn(Date visitOn) {
		this.visitOn = visitOn;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			DriverScheduleTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(DriverSchedule.class.getSimpleName(), e.toString(), e);
		}
	}

	public DriverSchedule(UUID id) {
		this.id = id;
	}

	public static String generateWhere(Calendar calendar, User user) {
		String availableWeekdaysInMonth;

		// WEEK_OF_MONTH depends on the calendar's first-day-of-week setting. Because the
		// selected_weeks test is a substring LIKE, a week number of 1 would also match a stored
		// "10" or "21" if such values existed.
		availableWeekdaysInMonth = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));

		String userID = user.getId().toString();
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 moves it
		// onto the 0..6 scale used by available_weekday.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; // sunday is 0
		String everyWeek = String.valueOf(VisitFrequency.every_week);
		String everyTwoWeeks = String.valueOf(VisitFrequency.every_two_weeks);
		String everyThreeWeeks = String.valueOf(VisitFrequency.every_three_weeks);
		String everyFourWeeks = String.valueOf(VisitFrequency.every_four_weeks);
		String selectedWeeks = String.valueOf(VisitFrequency.selected_weeks);
		String once = String.valueOf(VisitFrequency.once);
		// The date is formatted as yyyy-MM-dd in the JVM default time zone. visit_on is read with
		// the 'localtime' modifier so that both sides are compared as local days.
		String currentDate = dateFormat.format(calendar.getTime());
		String everyFiveWeeks = String.valueOf(VisitFrequency.every_five_weeks);

		// Builds a SQL WHERE clause selecting this user's active schedules due on the calendar's
		// day. A weekday match is required for the periodic frequencies and selected weeks, while
		// "once" matches only by date. Periodic entries are due when the whole-day gap between the
		// current date and visit_on is a multiple of 14, 21, 28 or 35. For example, a visit_on 28
		// days earlier matches every_two_weeks and every_four_weeks, but not every_three_weeks.
		// visit_on is stored in milliseconds, so it is divided by 1000 before 'unixepoch'.
		return "active="
				+ 1
				+ " AND user_id='"
				+ userID
				+ "' AND ("
				+ dayOfWeek

				+ "=available_weekday AND ("
				+ "visit_frequency='"
				+ everyWeek
				+ "' OR (visit_frequency='"
				+ everyTwoWeeks
				+ "' AND (CAST(julianday('"
				+ currentDate
				+ "') AS integer) - CAST(julianday(visit_on/1000, 'unixepoch', 'localtime') AS integer)) % 14 = 0)"
				+ " OR (visit_frequency='"
				+ everyThreeWeeks
				+ "' AND (CAST(julianday('"
				+ currentDate
				+ "') AS integer) - CAST(julianday(visit_on/1000, 'unixepoch', 'localtime') AS integer)) % 21 = 0)"
				+ " OR (visit_frequency='"
				+ everyFiveWeeks
				+ "' AND (CAST(julianday('"
				+ currentDate
				+ "') AS integer) - CAST(julianday(visit_on/1000, 'unixepoch', 'localtime') AS integer)) % 35 = 0)"
				+ " OR (visit_frequency='"
				+ everyFourWeeks
				+ "' AND (CAST(julianday('"
				+ currentDate
				+ "') AS integer) - CAST(julianday(visit_on/1000, 'unixepoch', 'localtime') AS integer)) % 28 = 0)"
				+ " OR (visit_frequency='" + selectedWeeks + "' AND available_weekdays_in_month" + " LIKE '%"
				+ availableWeekdaysInMonth + "%'" + "))" + " OR (visit_frequency='" + once + "' AND " + "(date('"
				+ (currentDate + "') = date(visit_on/1000, 'unixepoch', 'localtime'))))");

	}
}
