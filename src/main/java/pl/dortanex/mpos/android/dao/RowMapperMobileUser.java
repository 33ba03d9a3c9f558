/*
 * Maps a MobileUser to its stored columns and back, and builds the values that set a user's
 * default pinpad.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import pl.dortanex.mpos.model.MobileUser;

public class RowMapperMobileUser implements RowMapper<MobileUser> {

	@Override
	public ContentValues createContentValuesFromObject(MobileUser u) {
		ContentValues cv = new ContentValues();
		cv.put("login", u.getUserLogin());
		cv.put("merchantId", u.getMerchantId());
		cv.put("paramVersion", u.getParamsVersion());
		// The scanner flag is written as 1 or 0, and on read only exactly 1 counts as true.
		cv.put("canUseScanner", u.isScannerAvailable() ? 1:0);
		return cv;
	}

	@Override
	public MobileUser createObjectFromCursor(Cursor c) {
		return MobileUser.builder()
				.id(c.getInt(c.getColumnIndex("id")))
				.userLogin(c.getString(c.getColumnIndex("login")))
				.merchantId(c.getString(c.getColumnIndex("merchantId")))
				.paramsVersion(c.getString(c.getColumnIndex("paramVersion")))
				.scannerAvailable(c.getInt(c.getColumnIndex("canUseScanner")) == 1)
				.build();
	}

	/**
	 * Holds just the defaultPinpadId column, for updating that single field, and a null deviceId
	 * stores NULL.
	 */
	public static ContentValues createContentValuesForDefaultDevice(Long deviceId) {
        ContentValues cv = new ContentValues();
        cv.put("defaultPinpadId", deviceId);
        return cv;
    }

}
