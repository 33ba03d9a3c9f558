/*
 * Abstract base for a persisted record of a printer or other device attached to a terminal, whose
 * fields the WelroRia annotations map to table columns. Subclasses say which kind of device they
 * are through getDeviceType and decide when two records describe the same hardware through
 * isSameDevice. The plain getters and setters read and write the shared fields.
 * isReadyToUpdateLastTimeSeenAt lets callers refresh the last-seen time at most about once an hour
 * instead of on every sighting.
 */
package com.galmelor.poslib.db.beans;

import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.interfaces.OnPrinterAndDeviceUsbListener;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Calendar;
import java.util.Date;

import org.welroria.WelroRiaDataType;
import org.welroria.WelroRiaField;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;

@WelroRiaTable(superClass = "PushableAbstractBean")
public abstract class AbstractDevice extends PushableAbstractBean implements OnPrinterAndDeviceUsbListener, WelroRiaInterface {

	public static final String NAME = "AbstractDevice";

	/**
	 * Kinds a concrete subclass reports from getDeviceType; allDeviceTypes builds a new array on
	 * each call, in declaration order, so callers may change it freely.
	 */
	public enum AbstractDeviceType {
		printer, device;

		public static AbstractDeviceType[] allDeviceTypes() {
			return new AbstractDeviceType[] { printer, device };
		}
	}

	/**
	 * Written to the "type" column as the enum constant's string and declared not nullable, so it
	 * must be set before the row is saved.
	 */
	@WelroRiaField(columnName = "type", dataType = WelroRiaDataType.ENUM_STRING, canBeNull = false)
	protected DeviceConnectionType connectionType;

	@WelroRiaField(columnName = "device_address")
	protected String deviceAddress;

	@WelroRiaField(columnName = "device_name")
	protected String deviceName;

	@WelroRiaField(columnName = "device_serial_number")
	protected String deviceSerialNumber;

	@WelroRiaField(columnName = "last_time_seen_at")
	protected Date lastTimeSeenAt;

	/**
	 * The primitive int holds 0 until set, and the overriding getter boxes it into an Integer, so
	 * an unset id reads as 0 and never as null. The same holds for vendorId.
	 */
	@WelroRiaField(columnName = "device_product_id")
	protected int productId;

	/**
	 * Declared not nullable, so each stored device must carry the short id of its terminal.
	 */
	@WelroRiaField(columnName = "terminal_short_id", canBeNull = false)
	protected String terminalShortId;

	@WelroRiaField(columnName = "device_vendor_id")
	protected int vendorId;

	abstract public AbstractDeviceType getDeviceType();

	public DeviceConnectionType getConnectionType() {
		return connectionType;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public Date getLastTimeSeenAt() {
		return lastTimeSeenAt;
	}

	@Override
	public Integer getProductId() {
		return productId;
	}

	public String getTerminalShortId() {
		return terminalShortId;
	}

	@Override
	public Integer getVendorId() {
		return vendorId;
	}

	/**
	 * True when lastTimeSeenAt is not set or is more than 60 minutes old.
	 */
	public boolean isReadyToUpdateLastTimeSeenAt() {
		if (lastTimeSeenAt == null) {
			return true;
		}
		// The cutoff is one hour before PBLDateUtils.getDate(). With a time of 12:00 the cutoff is
		// 11:00, so a last-seen time of 10:59 returns true. Exactly 11:00 returns false because
		// before() is strict.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(PBLDateUtils.getDate());
		calendar.add(Calendar.MINUTE, -60);
		return lastTimeSeenAt.before(calendar.getTime());
	}

	/**
	 * Subclasses decide which fields identify the same physical device.
	 */
	public abstract boolean isSameDevice(AbstractDevice device);

	public void setConnectionType(DeviceConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public void setLastTimeSeenAt(Date lastTimeSeenAt) {
		this.lastTimeSeenAt = lastTimeSeenAt;
	}

	@Override
	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setTerminalShortId(String terminalShortId) {
		this.terminalShortId = terminalShortId;
	}

	@Override
	public void setVendorId(int vendorId) {
		this.vendorId = vendorId;
	}

}
