/*
 * Keeps one user_permissions row as a user name, a linked User, a permissible UUID and a type
 * string, and passes itself to UserPermissionTableWelroRia for every database and JSON operation.
 * persist and update catch SQLException and only log it, so a failed write never reaches the
 * caller. refresh, getJSONObject and getPushableRow return whatever the generated class gives back
 * and let its exceptions through.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UserPermissionTableWelroRia;

/**
 * Row of the user_permissions table; reading, writing and JSON conversion are all delegated to the
 * generated UserPermissionTableWelroRia class.
 */
@WelroRiaTable( superClass = "AbstractBean", tableName = "user_permissions" )
public class UserPermission extends AbstractBean implements WelroRiaInterface {

	public String userName;

	/**
	 * Stored next to type; neither value is checked or tied to the other here.
	 */
	public UUID permissible;

	public String type;

	/**
	 * Kept beside userName, but each has its own setter, so nothing in this class keeps the User
	 * and the name in step.
	 */
	public User user;

	public UUID getPermissible() {
		return this.permissible;
	}

	public String getType() {
		return this.type;
	}

	public User getUser() {
		return this.user;
	}

	public String getUserName() {
		return this.userName;
	}

	@Override
	public void persist() {
		try {
			// Logging replaces rethrowing, so after a failed write the row can stay unsaved with
			// no sign to the caller.
			UserPermissionTableWelroRia.persist( this );
		} catch ( SQLException e ) {
			Log.e( Business.class.getSimpleName(), e.toString(), e );
		}
	}

	@Override
	public JSONObject getJSONObject( WelroRiaDateInferface builder ) throws JSONException {
		return UserPermissionTableWelroRia.getJSONObject( this, builder );
	}

	@Override
	public JSONArray getPushableRow( WelroRiaDateInferface builder ) throws JSONException {
		return UserPermissionTableWelroRia.getPushableRow( this, builder );
	}

	@Override
	public void refresh() {
		UserPermissionTableWelroRia.refresh( this );
	}

	public void setPermissible( UUID permissible ) {
		this.permissible = permissible;
	}

	public void setType( String type ) {
		this.type = type;
	}

	public void setUser( User user ) {
		this.user = user;
	}

	public void setUserName( String userName ) {
		this.userName = userName;
	}

	@Override
	public void update( WelroRiaUpdateBuilder builder ) {
		try {
			UserPermissionTableWelroRia.update( builder, this );
		} catch ( SQLException e ) {
			// The exception is swallowed after logging, so update returns normally even when
			// nothing was written.
			Log.e( UserPermission.class.getSimpleName(), e.toString(), e );
		}
	}
}
