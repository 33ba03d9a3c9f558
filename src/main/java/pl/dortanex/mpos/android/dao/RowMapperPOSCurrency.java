/*
 * Maps a POSCurrency to four prefixed columns and supplies the matching select fragment. One
 * currency table can then be joined several times under different aliases and each copy read
 * apart. The prefix given to the constructor must be the same one used as the table alias in the
 * query.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Joiner;

import pl.dortanex.mpos.tms.api.POSCurrency;

public class RowMapperPOSCurrency extends RowMapperWithPrefix<POSCurrency>{
	
	public RowMapperPOSCurrency(String columnsPrefix) {
		super(columnsPrefix);
	}

	@Override
	public ContentValues createContentValuesFromObject(POSCurrency currency) {
		ContentValues cv = new ContentValues();
		// Each name must match an alias made by getAllColumnsWithPrefixAndAsSyntax with the same
		// prefix, or the cursor cannot find the column.
		cv.put(getColumnNameWithPrefix("code"), currency.getCode());
		cv.put(getColumnNameWithPrefix("codeAlpha"), currency.getCodeAlpha());
		cv.put(getColumnNameWithPrefix("symbol"), currency.getSymbol());
		cv.put(getColumnNameWithPrefix("minorUnit"), currency.getMinorUnit());
		return cv;
	}

	@Override
	public POSCurrency createObjectFromCursor(Cursor c) {
		// A new object is always returned, so a left join with no matching currency yields a
		// currency with a null code, not null.
		POSCurrency cu = new POSCurrency();
		cu.setCode(c.getString(c.getColumnIndex(getColumnNameWithPrefix("code"))));
		cu.setCodeAlpha(c.getString(c.getColumnIndex(getColumnNameWithPrefix("codeAlpha"))));
		cu.setMinorUnit(c.getInt(c.getColumnIndex(getColumnNameWithPrefix("minorUnit"))));
		cu.setSymbol(c.getString(c.getColumnIndex(getColumnNameWithPrefix("symbol"))));
		return cu;
	}
	
	/**
	 * The prefix serves both as the table alias and as the start of the result name. For example,
	 * "cardCurrency" gives "cardCurrency.code as 'cardCurrency_code', cardCurrency.codeAlpha as
	 * 'cardCurrency_codeAlpha'", then minorUnit and symbol in the same form.
	 */
	public static String getAllColumnsWithPrefixAndAsSyntax(String prefix) {
		String col1 = getColumnNameWithPrefixAndDBAsSyntax(prefix, "code");
		String col2 = getColumnNameWithPrefixAndDBAsSyntax(prefix, "codeAlpha");
		String col3 = getColumnNameWithPrefixAndDBAsSyntax(prefix, "minorUnit");
		String col4 = getColumnNameWithPrefixAndDBAsSyntax(prefix, "symbol");
		String result = Joiner.on(", ").join(col1, col2, col3, col4);
		return result;
	}

	private static String getColumnNameWithPrefixAndDBAsSyntax(String prefix, String columnName) {
		return prefix + "."+columnName + " as '"+prefix+"_"+columnName +"'";
	}
}
