/*
 * Represents a table on a room plan: its name, number, code and room, plus a layout of shape,
 * size, position, rotation, chair count and visibility. Layout values live in fields while they
 * are edited. persistWithTime packs them into a JSON string in settings before writing, and
 * readSettings unpacks that string back into the fields, so both methods must use the same keys.
 * The size and chair getters and step methods clamp values to fixed ranges, and round and rhombus
 * shapes keep height equal to width. Storage goes through the generated TableTableWelroRia helper,
 * and persist skips a table whose id is null.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.TableTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "tables")
public class Table extends PushableAbstractBean implements Constants, WelroRiaInterface, CodeAssign {

    public enum TableType {
        square, round, romb;

        public static TableType[] all() {
            return new TableType[]{square, round, romb};
        }
    }

    public enum State {
        FREE, OCCUPIED, CURRENT;

        public static State[] all() {
            return new State[]{FREE, OCCUPIED, CURRENT};
        }
    }

    public Room room;
    public String name;
    public int number = 0;
    public String settings;
    public String beaconId;
    public String code;
    /**
     * Defaults give a square 1 by 1 table, unrotated, not hidden, with four chairs and no position
     * until one is set or read from settings.
     */
    public TableType tableType = TableType.square;
    public Float positionX = null;
    public Float positionY = null;
    public Integer width = 1;
    public Integer height = 1;
    public Integer rotation = 0;
    public String qrCode;
    public Boolean hide = false;
    public Integer chairs = 4;
    public Boolean shouldBeVisible = true;

    public Table() {
    }

    public Table(UUID id) {
        this.id = id;
    }

    public static Table noTableInstance(Context context) {
        // Builds a placeholder with number 0 and the localized no-table label; because name is
        // set, getName(Context) returns that label.
        Table table = new Table();
        table.setNumber(0);
        table.setName(context.getString(R.string.dialog_fragment_no_table));
        return table;
    }

    public static float roundCoordinates(float coordinate) {
        // Divides by 10, applies PBLUtils.round, truncates to int and multiplies back by 10, so
        // the result is always a multiple of 10.
        return ((int) (PBLUtils.round(coordinate / 10))) * 10;
    }

    // Round and rhombus tables keep equal width and height
    public final void setHeightForShape(int width) {
        if (getTableType() == TableType.romb || getTableType() == TableType.round) {
            this.height = width;
        }
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public Integer getChairs() {
        // Clamps the stored count into 1..99 on read, so 0 or 150 from settings shows as 1 or 99;
        // a null chairs value would throw on unboxing.
        Integer chairs = (int) PBLUtils.round(Math.max(1, Math.min(this.chairs, 99)));
        return chairs;
    }

	public void setChairDown()
	{
		// Steps are clamped to the same 1..99 range, so stepping down at 1 leaves 1.
		this.chairs = (int) PBLUtils.round(Math.max(1, Math.min(this.chairs - 1, 99)));
	}

	public void setChairUp()
	{
		this.chairs = (int) PBLUtils.round(Math.max(1, Math.min(this.chairs + 1, 99)));
	}

    public String getCode()
	{
		return this.code;
	}

	@Override
	public CodeAssignType getCodeType()
	{
		return CodeAssignType.table_assign;
	}

	public Integer getHeight()
	{
		// Same 1..14 clamp as width, whatever value settings held.
		Integer height = (int) PBLUtils.round(Math.max(1, Math.min(this.height, 14)));
		return height;
	}

	public int getHeightDP()
	{
		// Each unit beyond the first adds 10 dp to a 140 dp base: height 3 gives (3 - 1) * 10 +
		// 140 = 160, and the clamp caps the result at 270.
		return (getHeight() - 1) * 10 + 140;
	}

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return TableTableWelroRia.getJSONObject(this, inferface);
    }

    public String getName()
	{
		return this.name;
	}

    @Override
    public String getNameOfTable()
	{
		return "tables";
	}

	public int getNumber()
	{
		return this.number;
	}

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return TableTableWelroRia.getPushableRow(this, inferface);
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    public String getQrCode() {
        return qrCode;
    }

    public Room getRoom() {
        return this.room;
    }

    public Integer getRotation() {
        return rotation;
    }

    public String getSettings() {
        return settings;
    }

    public TableType getTableType() {
        return tableType;
    }

    public Integer getWidth() {
        Integer width = (int) PBLUtils.round(Math.max(1, Math.min(this.width, 14)));
        return width;
    }

    public int getWidthDP() {
        return (getWidth() - 1) * 10 + 140;
    }

	public Float getX()
	{
		return this.positionX;
	}

	public int getXInPixels(Context context)
	{
		return (int) roundCoordinates( PBLDisplayUtils
				.convertDpToPixel(this.positionX, context));
	}

	public Float getY()
	{
		return this.positionY;
	}

	public int getYInPixels(Context context)
	{
		return (int) roundCoordinates( PBLDisplayUtils
				.convertDpToPixel(this.positionY, context));
	}

	public boolean hasPositionXY()
	{
		return this.positionX != null && this.positionY != null;
	}

	public Boolean isHide() {
		return hide;
	}

	public boolean isNoTable() {
		return this.getId() == null;
	}

	@Override
	public void persist()
	{
	    // Tables with a null id, as isNoTable reports, are never written; for other tables any
	    // SQLException is logged and swallowed.
	    if (!this.isNoTable()) {
            try {
                TableTableWelroRia.persist(this);
            } catch (SQLException ex) {
                Log.e(Table.class.getSimpleName(), ex.toString(), ex);
            }
        }
	}

	@Override
	public void persistNumber(String code)
	{
        // The code is set before persist so the write includes it; getField names "code" as the
        // matching column.
        setCode(code);
        this.persist();
    }

    @Override
    public void persistWithTime(Date date) {
        try {
            JSONObject jsonObject = new JSONObject();
            // JSONObject keeps the enum and writes its name on toString, which readSettings reads
            // back with TableType.valueOf.
            jsonObject.put("type", this.tableType);
            jsonObject.put("width", this.width);
            jsonObject.put("height", this.height);
            // In org.json, putting a null value removes the key, so an unplaced table saves no
            // position_x or position_y, and readSettings then leaves those fields as they are.
            jsonObject.put("position_x", this.positionX);
            jsonObject.put("position_y", this.positionY);
            jsonObject.put("hide", this.hide);
            jsonObject.put("chairs_count", this.chairs);
            jsonObject.put("rotation", this.rotation);
            // Any earlier text in settings is replaced by the string built from the current
            // fields.
            this.setSettings(jsonObject.toString());
        } catch (Exception ex) {
            Log.e(Table.class.getSimpleName(), ex.toString(), ex);
        }
        // Stamping happens after settings is rebuilt; persist still skips a table with a null id.
        super.setDataForPersist(date);
        this.persist();
    }

    public void readSettings() {
        // With no settings, only the shape is reset to square; size, position, chairs and the
        // other fields keep their current values.
        if (this.settings == null) {
            this.tableType = TableType.square;
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(this.settings);

            if (jsonObject.has("type")) {
                // An unknown type name makes valueOf throw; the catch below logs it and every
                // later key stays unread, as with any other failure part way through.
                this.tableType = TableType.valueOf(jsonObject.getString("type"));
            }

            if (jsonObject.has("position_x")) {
                // getDouble is narrowed to float; getXInPixels and getYInPixels treat these values
                // as dp and convert them to pixels.
                this.positionX = (float) jsonObject.getDouble("position_x");
            }

            if (jsonObject.has("position_y")) {
                this.positionY = (float) jsonObject.getDouble("position_y");
            }

            if (jsonObject.has("width")) {
                this.width = jsonObject.getInt("width");
            }

            if (jsonObject.has("height")) {
                this.height = jsonObject.getInt("height");
            }

            if (jsonObject.has("rotation")) {
                this.rotation = jsonObject.getInt("rotation");
            }

            if (jsonObject.has("hide")) {
                this.hide = jsonObject.getBoolean("hide");
            }

            if (jsonObject.has("chairs_count")) {
                this.chairs = jsonObject.getInt("chairs_count");
            }

        } catch (Exception ex) {
            Log.e(Table.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        TableTableWelroRia.refresh(this);
    }

	public void setCode(String code)
	{
		this.code = code;
	}

	@Override
	public String getField()
	{
		return "code";
	}

	public void setHeightDown()
	{
		this.height = (int) PBLUtils.round(Math.max(1, Math.min(this.height - 1, 14)));
	}

	public void setHeightUp()
	{
		this.height = (int) PBLUtils.round(Math.max(1, Math.min(this.height + 1, 14)));
	}

    public void setHide(Boolean hide) {
        this.hide = hide;
    }

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void setShouldBeVisible(Boolean shouldBeVisible) {
        this.shouldBeVisible = shouldBeVisible;
    }

    public void setTableType(TableType tableType) {
		this.tableType = tableType;
		// The type is assigned first so setHeightForShape sees the new shape; switching to round
		// or romb copies the raw width into height, and switching to square leaves height as it
		// is.
		setHeightForShape(this.width);
	}

	public void setWidthDown()
	{
		// Width is clamped into 1..14 before height is synced, so a round table at width 1 stays 1
		// by 1 when stepped down.
		this.width = (int) PBLUtils.round(Math.max(1, Math.min(this.width - 1, 14)));
		setHeightForShape(this.width);
	}

	public void setWidthUp()
	{
		this.width = (int) PBLUtils.round(Math.max(1,
				Math.min(this.width + 1, 14)));
		setHeightForShape(this.width);
	}

	public void setX(Float x)
	{
		this.positionX = x;
	}

	public void setY(Float y)
	{
		this.positionY = y;
	}

	public Boolean shouldBeVisible() {
		return shouldBeVisible;
	}

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            TableTableWelroRia.update(builder, this);
        } catch (SQLException ex) {
            Log.e(Table.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public String getName(Context context) {
        if (this.name == null) {
            // Without a name, the label is formatted from the number through the
            // abbreviation_number resource.
            return context.getString(R.string.abbreviation_number, this.number);
        } else {
            return this.name;
        }
    }
}
