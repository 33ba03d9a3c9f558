/*
 * Keeps one user_role_permissions row that refers to a role through the userRoleName string, with
 * a permissible UUID and a type string. It forwards itself to UserRolePermissionTableWelroRia for
 * every persistence and JSON call. persist and update log an SQLException and do not throw it.
 * refresh and the two JSON methods pass back the generated class's results or exceptions
 * unchanged.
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
import org.welroria.generated.UserRolePermissionTableWelroRia;

@WelroRiaTable( superClass = "AbstractBean", tableName = "user_role_permissions" )
public class UserRolePermission extends AbstractBean implements WelroRiaInterface {

	/**
	 * The role is held only as a name string, not as an object, and nothing here checks that such
	 * a role exists.
	 */
	public String userRoleName;

	public UUID permissible;

	public String type;

	public UUID getPermissible() {
		return this.permissible;
	}

	public String getType() {
		return this.type;
	}

	public String getUserRoleName() {
		return this.userRoleName;
	}

	@Override
	public void persist() {
		try {
			// A failure is logged and swallowed, so the caller cannot tell whether the row was
			// stored.
			UserRolePermissionTableWelroRia.persist( this );
		} catch ( SQLException e ) {
			Log.e( Business.class.getSimpleName(), e.toString(), e );
		}
	}

	@Override
	public JSONObject getJSONObject( WelroRiaDateInferface builder ) throws JSONException {
		return UserRolePermissionTableWelroRia.getJSONObject( this, builder );
	}

	@Override
	public JSONArray getPushableRow( WelroRiaDateInferface builder ) throws JSONException {
		return UserRolePermissionTableWelroRia.getPushableRow( this, builder );
	}

	@Override
	public void refresh() {
		UserRolePermissionTableWelroRia.refresh( this );
	}

	public void setPermissible( UUID permissible ) {
		this.permissible = permissible;
	}

	public void setType( String type ) {
		this.type = type;
	}

	public void setUserRoleName( String userRoleName ) {
		this.userRoleName = userRoleName;
	}

	@Override
	public void update( WelroRiaUpdateBuilder builder ) {
		try {
			// The method returns normally after a logged SQLException, leaving the stored row
			// possibly unchanged.
			UserRolePermissionTableWelroRia.update( builder, this );
		} catch ( SQLException e ) {
			Log.e( UserRolePermission.class.getSimpleName(), e.toString(), e );
		}
	}
}
