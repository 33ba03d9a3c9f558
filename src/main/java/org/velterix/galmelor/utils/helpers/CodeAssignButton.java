/*
 * Describes one code-assignment target, made of a table name, a field and a CodeAssignType,
 * through the CodeAssign interface. getName turns the type into a localized label with the static
 * lookup getCodeAssignTypeString, which other code can also call with only a type and a Context.
 */
package org.velterix.galmelor.utils.helpers;

import android.content.Context;

import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;

import java.util.UUID;

import org.velterix.galmelor.R;

public class CodeAssignButton implements CodeAssign {

	public final String tableName;
	public final String field;
	public final CodeAssignType codeType;

	public CodeAssignButton(final String tableName, final String field, final CodeAssignType codeType) {
		this.tableName = tableName;
		this.field = field;
		this.codeType = codeType;
	}

	/**
	 * Each call makes a new random UUID rather than returning a stored one, so ids from separate
	 * calls are not expected to match and cannot identify this button later.
	 */
	@Override
	public UUID getId() {
		return UUID.randomUUID();
	}

	@Override
	public String getName(final Context context) {
		return getCodeAssignTypeString(codeType, context);
	}

	/**
	 * Maps each listed type to its string resource, e.g. table_assign gives
	 * R.string.code_assign_table_assign; any other type returns null, so callers must handle a
	 * null label. A null type throws NullPointerException at the switch.
	 */
	public static String getCodeAssignTypeString(final CodeAssignType type, final Context context) {
		switch (type) {
			case user_role:
				return context.getString(R.string.code_assign_user_role);
			case relation_assigned:
				return context.getString(R.string.code_assign_delete_assigned);
			case order_assign:
				return context.getString(R.string.code_assign_order_assign);
			case open_order_assign:
				return context.getString(R.string.code_assign_order_open);
			case order:
				return context.getString(R.string.code_assign_order);
			case client:
				return context.getString(R.string.code_assign_client);
			case client_loyalty_card:
				return context.getString(R.string.code_assign_client_loyalty_card);
			case item:
				return context.getString(R.string.code_assign_item);
			case item_assign:
				return context.getString(R.string.code_assign_item_assign);
			case table:
				return context.getString(R.string.code_assign_table);
			case table_assign:
				return context.getString(R.string.code_assign_table_assign);
			case time_item_assign:
				return context.getString(R.string.choose_time_item);
			default:
				return null;
		}
	}

	@Override
	public String getNameOfTable() {
		return tableName;
	}

	@Override
	public String getField() {
		return field;
	}

	@Override
	public CodeAssignType getCodeType() {
		return codeType;
	}

	@Override
	public void persistNumber(String number) {

	}
}
