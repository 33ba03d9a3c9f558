/*
 * Stores a terminal's DCC eligibility and refresh time for one user and device pair, taking the
 * pair from the constructor rather than from the object.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import pl.dortanex.mpos.model.TerminalPermissions;

public class RowMapperTerminalPermissions implements RowMapper<TerminalPermissions> {
    /**
     * Fixed for each mapper instance and written into every row; reading ignores both.
     */
    private final int userId;
    private final int deviceId;

    public RowMapperTerminalPermissions(int userId, int deviceId) {
        this.userId = userId;
        this.deviceId = deviceId;
    }

    @Override
    public ContentValues createContentValuesFromObject(TerminalPermissions objectToInsert) {
        ContentValues result = new ContentValues();
        if (objectToInsert.isDccEligible()) {
            result.put("dccEligible", 1);
        } else {
            result.put("dccEligible", 0);
        }
        result.put("deviceId", deviceId);
        result.put("userId", userId);
        // getLastRefreshTime() must be non-null; the time is stored as epoch milliseconds.
        result.put("lastRefreshTime", objectToInsert.getLastRefreshTime().getTime());
        return result;
    }

    @Override
    public TerminalPermissions createObjectFromCursor(Cursor cursor) {
        // Only exactly 1 reads as eligible, which matches the 1 or 0 the writer stores.
        int dccEligible = cursor.getInt(cursor.getColumnIndex("dccEligible"));
        return TerminalPermissions.builder()
                .dccEligible(1 == dccEligible)
                .lastRefreshTime(new Date(cursor.getLong(cursor.getColumnIndex("lastRefreshTime"))))
                .build();
    }
}
