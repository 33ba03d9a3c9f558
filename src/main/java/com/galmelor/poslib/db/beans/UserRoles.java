/*
 * Keeps one user_roles row that links a User to a role name, default module and work type, stock
 * id, barcode, display position and the terminals where the role may act. Storage and JSON go
 * through UserRolesTableWelroRia. persistNumber and persistWithTime first change state and then
 * call persist, which logs an SQLException and does not throw it. Terminal access exists in two
 * forms: the availableTerminals string read by canBeCashier, and the terminalShortIds set that
 * setTerminalShortIdsArray fills from JSON and getTerminalShortIdsArray turns back into JSON. As a
 * CodeAssign it reports the user_role code type and names barcode as the field that receives
 * assigned codes.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.enums.DefaultWorkType;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.interfaces.CodeAssign;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UserRolesTableWelroRia;

@WelroRiaTable( superClass = "PushableAbstractBean", tableName = "user_roles" )
public class UserRoles extends PushableAbstractBean implements WelroRiaInterface, CodeAssign{

	public User user;

	public String roleName;

	public DefaultWorkType defaultWorkType;

	public Module defaultModule;

	public UUID stockId;

	public String availableTerminals;

	public boolean availableAllTerminals;

	public String barcode;

	/**
	 * Starts empty so setTerminalShortIdsArray can clear and refill it. setTerminalShortIds
	 * replaces the instance, and a null set there makes both array methods throw
	 * NullPointerException.
	 */
	public LinkedHashSet< String > terminalShortIds = new LinkedHashSet< String >();

	/**
	 * Holds the raw string last passed to setTerminalShortIdsArray; the getter ignores it and
	 * rebuilds the JSON from the set.
	 */
	public String terminalShortIdsArray;

	public boolean hideOnTerminal;

	public Integer position;

	@Override
	public CodeAssignType getCodeType() {
		return CodeAssignType.user_role;
	}


	public String getAvailableTerminals() {
		return availableTerminals;
	}

	public String getBarcode() {
		return barcode;
	}

	public Module getDefaultModule() {
		return defaultModule;
	}

	public DefaultWorkType getDefaultWorkType() {
		// A null work type becomes cashier and is written back to the field, so after the first
		// call the bean itself holds cashier.
		if ( defaultWorkType == null )
			defaultWorkType = DefaultWorkType.cashier;
		return defaultWorkType;
	}

	@Override
	public String getField() {
		return "barcode";
	}

	@Override
	public JSONObject getJSONObject( WelroRiaDateInferface builder ) throws JSONException {
		return UserRolesTableWelroRia.getJSONObject( this, builder );
	}

	@Override
	public String getName( Context context ) {
		// Throws NullPointerException when no User has been set.
		return user.getFullNameOrEmail();
	}

	@Override
	public String getNameOfTable() {
		return "user_roles";
	}

	public Integer getPosition() {
		return position;
	}

	@Override
	public JSONArray getPushableRow( WelroRiaDateInferface builder ) throws JSONException {
		return UserRolesTableWelroRia.getPushableRow( this, builder );
	}

	public String getRoleName() {
		return roleName;
	}

	public UUID getStockId() {
		return stockId;
	}

	public LinkedHashSet< String > getTerminalShortIds() {
		return terminalShortIds;
	}

	public String getTerminalShortIdsArray() {
		JSONArray array = new JSONArray();
		// The LinkedHashSet keeps insertion order, so ids added as A then B give ["A","B"], and an
		// empty set gives [].
		for ( String shortId : terminalShortIds )
			array.put( shortId );
		return array.toString();
	}

	public User getUser() {
		return user;
	}

	public boolean isAvailableAllTerminals() {
		return availableAllTerminals;
	}

	public boolean isHideOnTerminal() {
		return hideOnTerminal;
	}

	@Override
	public void persist() {
		try {
			UserRolesTableWelroRia.persist( this );
		} catch ( SQLException e ) {
			Log.e( UserRoles.class.getSimpleName(), e.toString(), e );
		}
	}

	@Override
	public void persistNumber( String barcode ) {
		// The barcode is set before the write so the stored row carries the newly assigned code.
		setBarcode( barcode );
		persist();
	}

	@Override
	public void persistWithTime( Date persistTime ) {
		// setDataForPersist runs first so anything it sets from persistTime is part of the same
		// single write.
		setDataForPersist( persistTime );
		persist();
	}

	@Override
	public void refresh() {
		UserRolesTableWelroRia.refresh( this );

	}

	public void setAvailableAllTerminals( boolean availableAllTerminals ) {
		this.availableAllTerminals = availableAllTerminals;
	}

	public void setAvailableTerminals( String availableTerminals ) {
		this.availableTerminals = availableTerminals;
	}

	public void setBarcode( String barcode ) {
		this.barcode = barcode;
	}

	public void setDefaultModule( Module defaultModule ) {
		this.defaultModule = defaultModule;
	}

	public void setDefaultWorkType( DefaultWorkType defaultWorkType ) {
		this.defaultWorkType = defaultWorkType;
	}

	public void setHideOnTerminal( boolean hideOnTerminal ) {
		this.hideOnTerminal = hideOnTerminal;
	}

	public void setPosition( Integer position ) {
		this.position = position;
	}

	public void setRoleName( String roleName ) {
		this.roleName = roleName;
	}

	public void setStockId( UUID stockId ) {
		this.stockId = stockId;
	}

	public void setTerminalShortIds( LinkedHashSet< String > terminalShortIds ) {
		this.terminalShortIds = terminalShortIds;
	}

	// Replaces the set with the short ids from the given JSON array and keeps the raw string.
	public void setTerminalShortIdsArray( String terminalShortIdsArray ) {
		// Null is treated as an empty array, so the set is emptied.
		if ( terminalShortIdsArray == null )
			terminalShortIdsArray = "[]";
		try {
			JSONArray array = new JSONArray( terminalShortIdsArray );
			terminalShortIds.clear();
			// The set is cleared before ids are added, and duplicates collapse. A
			// non-string element throws ClassCastException, which is not caught.
			for ( int i = 0; i < array.length(); i++ )
				terminalShortIds.add( ( String ) array.get( i ) );
		} catch ( JSONException e ) {
			// Malformed JSON fails in the JSONArray constructor before clear is reached, so the
			// old set stays while the line below still stores the bad raw string.
			Log.e( UserRoles.class.getName(), e.toString(), e );
		}
		this.terminalShortIdsArray = terminalShortIdsArray;
	}

	public void setUser( User user ) {
		this.user = user;
	}

	@Override
	public void update( WelroRiaUpdateBuilder builder ) {
		try {
			UserRolesTableWelroRia.update( builder, this );
		} catch ( SQLException e ) {
			Log.e( UserRoles.class.getSimpleName(), e.toString(), e );
		}
	}
	
	// Available terminals are stored as a JSON-like string of quoted short ids.
	public boolean canBeCashier( String shortTerminalId ) {
		// Checks run in order: the all-terminals flag, then a null list that also grants access,
		// then a substring search for the id in quotes. With availableTerminals ["T1","T2"], id T1
		// finds "T1" and returns true, while id T returns false because the quotes block partial
		// matches.
		if ( isAvailableAllTerminals() )
			return true;
		else if ( getAvailableTerminals() == null )
			return true;
		else if ( getAvailableTerminals().contains( "\"" + shortTerminalId + "\"" ) )
			return true;
		else
			return false;
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Returns null in place of an array, so this bean supplies no related rows of its own.
		return null;
	}

}
