/*
 * Keeps one work_times row: a User's work period with start and end times, a stored duration, the
 * terminals where it began and ended, and a work type. All storage and JSON go through
 * WorkTimeTableWelroRia. persistWorkTimeInDb is the path for a new record: it fills a missing id,
 * marks the record unsynced and stamps the current time before calling persist. getOldAbstractBean
 * takes the first record the generated lookup returns for a user email, and isNew reports whether
 * createdAt falls within the last ten seconds.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.WorkTimeTableWelroRia;

@WelroRiaTable( superClass = "PushableAbstractBean", tableName = "work_times" )
public class WorkTime extends PushableAbstractBean implements WelroRiaInterface, CheckBeanInterface {

	/**
	 * Stored as given; nothing here computes it from startsAt and endsAt.
	 */
	public long duration;

	public Date startsAt;

	public Date endsAt;

	public User user;

	public String startTerminalShortId;

	public String endTerminalShortId;

	public WorkType workType;

	public long getDuration() {
		return this.duration;
	}

	public String getEndTerminalShortId() {
		return this.endTerminalShortId;
	}

	public Date getEndsAt() {
		return this.endsAt;
	}

	@Override
	public JSONObject getJSONObject( WelroRiaDateInferface builder ) throws JSONException {
		return WorkTimeTableWelroRia.getJSONObject( this, builder );
	}

	/**
	 * The body is empty, so calling it does nothing; only its annotation, which lists column
	 * names, carries anything.
	 */
	@WelroRiaLazyMethod( values = { "id", "updated_at", "sync_order_column", "is_synced", "active", "ends_at" } )
	public void getOldBean() {
	}

	@Override
	public AbstractBean getOldAbstractBean( String currentUserEmail ) {
		// Passes null, 1 and 0 to the generated lookup; only the first element of the result is
		// used, and an empty list gives null.
		List< WorkTime > workTimes = WorkTimeTableWelroRia.getOldBean( currentUserEmail, null, 1, 0 );
		if ( workTimes.isEmpty() )
			return null;
		else
			return workTimes.get( 0 );
	}

	@Override
	public Order getOrder() {
		return null;
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException {
		return null;
	}

	@Override
	public JSONArray getPushableRow( WelroRiaDateInferface builder ) throws JSONException {
		return WorkTimeTableWelroRia.getPushableRow( this, builder );
	}

	public String getStartTerminalShortId() {
		// Returns an empty string in place of null, while the end terminal getter can still return
		// null.
		return this.startTerminalShortId == null ? "" : this.startTerminalShortId;
	}

	public Date getStartsAt() {
		return this.startsAt;
	}

	public User getUser() {
		return this.user;
	}

	public WorkType getWorkType() {
		return this.workType;
	}

	// Created less than 10 seconds ago.
	public boolean isNew() {
		// Elapsed milliseconds are cut down to whole seconds before the comparison: 9,999 ms gives
		// 9 and counts as new, while 10,000 ms gives 10 and does not. An unset createdAt throws
		// NullPointerException, and a future createdAt gives a negative value that also counts as
		// new.
		return ( TimeUnit.MILLISECONDS.toSeconds( PBLDateUtils.getDate().getTime() - this.createdAt.getTime() ) ) < 10;
	}

	@Override
	public void persist() {
		try {
			WorkTimeTableWelroRia.persist( this );
		} catch ( SQLException e ) {
			Log.e( WorkTime.class.getSimpleName(), e.toString(), e );
		}
	}

	@Override
	public void persistWithTime( Date persistTime ) {
		setDataForPersist( persistTime );
		persist();
	}

	public void persistWorkTimeInDb() {
		// An id is generated only when missing, so calling this again on a saved bean keeps the
		// same row identity.
		if ( this.id == null )
			this.id = UUID.randomUUID();
		// synced is cleared on every call, so each save marks the record as not yet synchronised.
		this.synced = false;
		setDataForPersist( PBLDateUtils.getDate() );
		persist();
	}

	@Override
	public void refresh() {
		WorkTimeTableWelroRia.refresh( this );
	}

	public void setDuration( long duration ) {
		this.duration = duration;
	}

	public void setEndTerminalShortId( String endTerminalShortId ) {
		this.endTerminalShortId = endTerminalShortId;
	}

	public void setEndsAt( Date endsAt ) {
		this.endsAt = endsAt;
	}

	public void setStartTerminalShortId( String startTerminalShortId ) {
		this.startTerminalShortId = startTerminalShortId;
	}

	public void setStartsAt( Date startsAt ) {
		this.startsAt = startsAt;
	}

	public void setUser( User user ) {
		this.user = user;
	}

	public void setWorkType( WorkType workType ) {
		this.workType = workType;
	}

	@Override
	public void update( WelroRiaUpdateBuilder builder ) {
		try {
			// A logged SQLException is not rethrown, so callers see a normal return even when the
			// update failed.
			WorkTimeTableWelroRia.update( builder, this );
		} catch ( SQLException e ) {
			Log.e( WorkTime.class.getSimpleName(), e.toString(), e );
		}
	}

	public static enum WorkType {
		cashier,
		driver,
		kitchen,
		waiter,
		other
	}

}
