/*
 * Maps a stored payment device to and from its row, keeping the currency list and the payment
 * parameters as JSON made by the TMS Gson factory. Reading puts the separately stored currency
 * list into the parameters when their JSON has none, and turns a NULL refresh time into the epoch.
 * The static query finds the default device of one user.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.gson.TMSGsonFactory;

public class RowMapperStoredDevice implements RowMapper<StoredDevice> {

    @Override
    public StoredDevice createObjectFromCursor(Cursor cursor) {
        List<POSCurrency> currencies = TMSGsonFactory.newGson().fromJson(
                cursor.getString(cursor.getColumnIndex("currencies")),
                new TypeToken<List<POSCurrency>>() {}.getType());

        PaymentParameters parameters = TMSGsonFactory.newGson().fromJson(cursor.getString(cursor.getColumnIndex("parameters")), PaymentParameters.class);
        // older rows keep the currencies only in their own column
        if (parameters.getCurrencies() == null) {
            parameters.setCurrencies(currencies);
        }

        long lastRefreshTime = 0;
        // A NULL refresh time yields new Date(0), the epoch, rather than a null Date.
        if (! cursor.isNull(cursor.getColumnIndex("paramRefreshTime"))) {
            lastRefreshTime = cursor.getLong(cursor.getColumnIndex("paramRefreshTime"));
        }

        return StoredDevice.builder()
            .name(cursor.getString(cursor.getColumnIndex("terminalName")))
            .bluetoothMacAddress(cursor.getString(cursor.getColumnIndex("macAddress")))
            .serialNumber(cursor.getString(cursor.getColumnIndex("serialNumber")))
            .merchantId(cursor.getString(cursor.getColumnIndex("merchantId")))
            .MID(cursor.getString(cursor.getColumnIndex("MID")))
            .TID(cursor.getString(cursor.getColumnIndex("terminalId")))
            .currencies(currencies)
            .parameters(parameters)
            .caKeyVersion(cursor.getString(cursor.getColumnIndex("caKeyVersion")))
            .deviceType(cursor.getString(cursor.getColumnIndex("deviceType")))
            .lastRefreshTime(new Date(lastRefreshTime))
            .build();
    }

    @Override
    public ContentValues createContentValuesFromObject(StoredDevice objectToInsert) {
        ContentValues result = new ContentValues();
        result.put("terminalName", objectToInsert.getName());
        result.put("macAddress", objectToInsert.getBluetoothMacAddress());
        result.put("serialNumber", objectToInsert.getSerialNumber());
        result.put("merchantId", objectToInsert.getMerchantId());
        result.put("MID", objectToInsert.getMID());
        result.put("terminalId", objectToInsert.getTID());
        result.put("currencies", TMSGsonFactory.newGson().toJson(objectToInsert.getCurrencies()));
        result.put("parameters", TMSGsonFactory.newGson().toJson(objectToInsert.getParameters()));
        result.put("caKeyVersion", objectToInsert.getCaKeyVersion());
        result.put("deviceType", objectToInsert.getDeviceType());
        result.put("paramRefreshTime", objectToInsert.getLastRefreshTime().getTime());
        return result;
    }

    /**
     * Returns SQL with one placeholder, the user id. The subquery reads that user's
     * defaultPinpadId and the outer query returns the pinpad whose id equals it, so a user with no
     * default set yields no row.
     */
    public static String getDefaultDeviceSelectSyntaxByUserId() {
        StringBuilder query = new StringBuilder();
        String table = "pinpad";

        String userIdField = "id";
        String defaultDeviceIdField = "defaultPinpadId";


        query.append("SELECT * FROM ").append(table).append(" WHERE ")
                .append(userIdField)
                .append(" = (SELECT " + defaultDeviceIdField + " FROM " + "user" + " WHERE " + userIdField + " = ?)");

        return query.toString();
    }
}
