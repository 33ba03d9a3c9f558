/*
 * Maps a MobileMerchant to six columns and back through its builder, using the same column names
 * in both directions.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import pl.dortanex.mpos.model.MobileMerchant;

public class RowMapperMobileMerchant implements RowMapper<MobileMerchant> {

	@Override
	public ContentValues createContentValuesFromObject(MobileMerchant m) {
		ContentValues cv = new ContentValues();
		cv.put("merchantId", m.getMerchantId());
		cv.put("merchantName", m.getMerchantName());
		cv.put("merchantCity", m.getMerchantCity());
		cv.put("merchantDBA", m.getMerchantDBA());
		cv.put("merchantCountryCodeAlpha", m.getMerchantCountryCodeAlpha());
		cv.put("merchantCountryCodeNum", m.getMerchantCountryCodeNum());
		return cv;
	}

	@Override
	public MobileMerchant createObjectFromCursor(Cursor c) {
		// getColumnIndex returns -1 for a column the cursor lacks, so every one of the six columns
		// must be selected.
		return MobileMerchant.builder()
				.merchantId(c.getString(c.getColumnIndex("merchantId")))
				.merchantName(c.getString(c.getColumnIndex("merchantName")))
				.merchantCity(c.getString(c.getColumnIndex("merchantCity")))
				.merchantDBA(c.getString(c.getColumnIndex("merchantDBA")))
				.merchantCountryCodeAlpha(c.getString(c.getColumnIndex("merchantCountryCodeAlpha")))
				.merchantCountryCodeNum(c.getString(c.getColumnIndex("merchantCountryCodeNum")))
				.build();
	}

}
