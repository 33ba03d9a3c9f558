package com.brirara.apiservice.aidl.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @AIDL class
 * 设备信息类。
 * <p>包含设备的各种信息，SN、PSAMID、IMEI、IMSI等。
 */
public class DeviceInfo implements Parcelable {
	/** 序列号。 */
	public String serialNo;
	/** PSAM ID */
	public String psamId;
	/** OMS使用的型号编码 */
	public String model;
	/** OMS使用的硬件制造商ID */
	public String manufacture;
	/** 国际移动用户识别码 */
	public String imsi;
	/** 国际移动设备识别码 */
	public String imei;
	/** 集成电路卡识别码 */
	public String iccid;
	/** USDK ROM版本 */
	public String romVersion;
	/** 安卓内核版本 */
	public String androidKernelVersion;
	/** 安卓操作系统版本 */
	public String androidOSVersion;
	/** 硬件版本号 */
	public String hardwareVersion;
	/** 固件版本号 */
	public String firmwareVersion;
	/** 硬件序列号 */
	public String hardWareSn;
	/** 环境 */
	public int mode;
	/** 是否为OVS终端 */
	public boolean ovsTerm;
	/** CSN */
	public String CSN;
	/** 产品名称 */
	public String productName;
	/** CPU 厂家型号及版本 */
	public String processorInfo;
	/** 基带版本号 */
	public String basebandVersion;
	/** BOOT 版本号 */
	public String bootVersion;
	/** 构建号 */
	public String buildNumber;
	/** 支付组件版本号 */
	public String payComponentVersion;
	/** 安全固件版本号 */
	public String secfwVersion;

	/**
	 * 获取 安卓内核版本。
	 *
	 * @return the {@link #androidKernelVersion}
	 */
	public String getAndroidKernelVersion() {
		return androidKernelVersion;
	}

	/**
	 * 获取 安卓OS版本。
	 *
	 * @return the {@link #androidOSVersion}
	 */
	public String getAndroidOSVersion() {
		return androidOSVersion;
	}

	/**
	 * 获取 基带版本号。
	 *
	 * @return the {@link #basebandVersion}
	 */
	public String getBasebandVersion() {
		return basebandVersion;
	}

	/**
	 * 获取 BOOT 版本号。
	 *
	 * @return the {@link #bootVersion}
	 */
	public String getBootVersion() {
		return bootVersion;
	}

	/**
	 * 获取 构建号。
	 *
	 * @return the {@link #buildNumber}
	 */
	public String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * 获取 CSN。
	 *
	 * @return the {@link #CSN}
	 */
	public String getCSN() {
		return CSN;
	}

	/**
	 * 获取 固件版本号。
	 *
	 * @return the {@link #firmwareVersion}
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * 获取 硬件序列号。
	 *
	 * @return the {@link #hardWareSn}
	 */
	public String getHardWareSn() {
		return hardWareSn;
	}

	/**
	 * 获取 硬件版本号。
	 *
	 * @return the {@link #hardwareVersion}
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * 获取 集成电路卡识别码。
	 *
	 * @return the {@link #iccid}
	 */
	public String getICCID() {
		return iccid;
	}

	/**
	 * 获取 国际移动设备识别码。
	 *
	 * @return the {@link #imei}
	 */
	public String getIMEI() {
		return imei;
	}

	/**
	 * 获取 国际移动用户识别码。
	 *
	 * @return the {@link #imsi}
	 */
	public String getIMSI() {
		return imsi;
	}

	/**
	 * 获取 OMS使用的硬件制造商Id。
	 *
	 * @return the {@link #manufacture}
	 */
	public String getManufacture() {
		return manufacture;
	}

	/**
	 * 获取 环境。
	 *
	 * @return the {@link #mode}
	 * @see #mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * 获取 OMS使用的型号编码。
	 *
	 * @return the {@link #model}
	 */
	public String getModel() {
		return model;
	}

	/**
	 * 获取 支付组件版本号
	 *
	 * @return the {@link #payComponentVersion}
	 */
	public String getPayComponentVersion() {
		return payComponentVersion;
	}

	/**
	 * 获取 CPU 厂家版本及型号。
	 *
	 * @return the {@link #processorInfo}
	 */
	public String getProcessorInfo() {
		return processorInfo;
	}

	/**
	 * 获取 产品名称。
	 *
	 * @return the {@link #productName}
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 获取 PSAM Id.
	 *
	 * @return the {@link #psamId}
	 */
	public String getPsamId() {
		return psamId;
	}

	/**
	 * 获取 USDK ROM版本。
	 *
	 * @return the {@link #romVersion}
	 */
	public String getRomVersion() {
		return romVersion;
	}

	/**
	 * 获取 安全固件版本号。
	 *
	 * @return the {@link #secfwVersion}
	 */
	public String getSecfwVersion() {
		return secfwVersion;
	}

	/**
	 * 获取 序列号。
	 *
	 * @return the {@link #serialNo}
	 */
	public String getSerialNo() {
		return serialNo;
	}

	/**
	 * 获取 是否为OVS终端。
	 *
	 * @return the {@link #ovsTerm}
	 */
	public boolean isOvsTerm() {
		return ovsTerm;
	}

	/**
	 * 设置 安卓内核版本。
	 *
	 * @param androidKernelVersion
	 *            the {@link #androidKernelVersion} to set
	 */
	public void setAndroidKernelVersion(String androidKernelVersion) {
		this.androidKernelVersion = androidKernelVersion;
	}

	/**
	 * 设置 安卓OS版本。
	 *
	 * @param androidOSVersion
	 *            the {@link #androidOSVersion} to set
	 */
	public void setAndroidOSVersion(String androidOSVersion) {
		this.androidOSVersion = androidOSVersion;
	}

	/**
	 * 设置 基带版本号。
	 *
	 * @param basebandVersion
	 *            the {@link #basebandVersion} to set
	 */
	public void setBasebandVersion(String basebandVersion) {
		this.basebandVersion = basebandVersion;
	}

	/**
	 * 设置 BOOT 版本号。
	 *
	 * @param bootVersion
	 *            the {@link #bootVersion} to set
	 */
	public void setBootVersion(String bootVersion) {
		this.bootVersion = bootVersion;
	}

	/**
	 * 设置 构建号。
	 *
	 * @param buildNumber
	 *            the {@link #buildNumber} to set
	 */
	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	/**
	 * 设置 CSN。
	 *
	 * @param cSN
	 *            the {@link #CSN} to set
	 */
	public void setCSN(String cSN) {
		// Assigns the field directly because the parameter name differs from the field name only
		// in case.
		CSN = cSN;
	}

	/**
	 * 设置 固件版本号。
	 *
	 * @param firmwareVersion
	 *            the {@link #firmwareVersion} to set
	 */
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * 设置 硬件序列号。
	 *
	 * @param hardWareSn
	 *            the hardWareSn to set
	 */
	public void setHardWareSn(String hardWareSn) {
		this.hardWareSn = hardWareSn;
	}

	/**
	 * 设置 硬件版本号。
	 *
	 * @param hardwareVersion
	 *            the {@link #hardwareVersion} to set
	 */
	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	/**
	 * 设置 集成电路卡识别码。
	 *
	 * @param iccid
	 *            the {@link #iccid} to set
	 */
	public void setICCID(String iccid) {
		this.iccid = iccid;
	}

	/**
	 * 设置 国际移动设备识别码。
	 *
	 * @param imei
	 *            the {@link #imei} to set
	 */
	public void setIMEI(String imei) {
		this.imei = imei;
	}

	/**
	 * 设置 国际移动用户识别码。
	 *
	 * @param imsi
	 *            the {@link #imsi} to set
	 */
	public void setIMSI(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * 设置 OMS使用的硬件制造商Id。
	 *
	 * @param manufacture
	 *            the {@link #manufacture} to set
	 */
	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	/**
	 * 设置 环境。
	 *
	 * @param mod
	 *            the {@link #mode} to set
	 */
	public void setMode(int mod) {
		// Stores the value as given with no check; the meaning of each mode value is defined
		// outside this class.
		mode = mod;
	}

	/**
	 * 设置 OMS使用的型号编码。
	 *
	 * @param model
	 *            the {@link #model} to set
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * 设置 是否为OVS终端。
	 *
	 * @param ovsTerm
	 *            the {@link #ovsTerm} to set
	 */
	public void setOvsTerm(boolean ovsTerm) {
		this.ovsTerm = ovsTerm;
	}

	/**
	 * 设置 支付组件版本号。
	 *
	 * @param payComponentVersion
	 *            the {@link #payComponentVersion} to set
	 */
	public void setPayComponentVersion(String payComponentVersion) {
		this.payComponentVersion = payComponentVersion;
	}

	/**
	 * 设置 CPU 厂家版本及型号。
	 *
	 * @param processorInfo
	 *            the {@link #processorInfo} to set
	 */
	public void setProcessorInfo(String processorInfo) {
		this.processorInfo = processorInfo;
	}

	/**
	 * 设置 产品名称。
	 *
	 * @param productName
	 *            the {@link #productName} to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 设置 PSAM Id.
	 *
	 * @param psamId
	 *            the {@link #psamId} to set
	 */
	public void setPsamId(String psamId) {
		this.psamId = psamId;
	}

	/**
	 * 设置 USDK ROM版本。
	 *
	 * @param romVersion
	 *            the {@link #romVersion} to set
	 */
	public void setRomVersion(String romVersion) {
		this.romVersion = romVersion;
	}

	/**
	 * 设置 安全固件版本号。
	 *
	 * @param secfwVersion
	 *            the {@link #secfwVersion} to set
	 */
	public void setSecfwVersion(String secfwVersion) {
		this.secfwVersion = secfwVersion;
	}

	/**
	 * 设置 序列号。
	 *
	 * @param serno
	 *            the {@link #serialNo} to set
	 */
	public void setSerialNo(String serno) {
		// The parameter name differs from the field, so no this qualifier is needed.
		serialNo = serno;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pl, int flags) {
		// Field order here is the wire format shared with createFromParcel and with any client
		// built against this class, so new fields belong at the end of both methods.
		pl.writeString(serialNo);
		pl.writeString(psamId);
		pl.writeString(model);
		pl.writeString(manufacture);
		pl.writeString(imsi);
		pl.writeString(imei);
		pl.writeString(iccid);
		pl.writeString(romVersion);
		pl.writeString(androidKernelVersion);
		pl.writeString(androidOSVersion);
		pl.writeString(hardwareVersion);
		pl.writeString(firmwareVersion);
		pl.writeString(hardWareSn);
		// mode is written as a plain int, so any value is carried through unchanged and no range
		// is enforced on either side.
		pl.writeInt(mode);
		// The boolean travels as an int, 1 for true and 0 for false, because the reader decodes it
		// with readInt.
		pl.writeInt(ovsTerm ? 1 : 0);
		pl.writeString(CSN);
		pl.writeString(productName);
		pl.writeString(processorInfo);
		pl.writeString(basebandVersion);
		pl.writeString(bootVersion);
		pl.writeString(buildNumber);
		pl.writeString(payComponentVersion);
		pl.writeString(secfwVersion);
	}

	/**
	 * The creator must read fields in exactly the order writeToParcel writes them, since a Parcel
	 * carries no field names; adding, removing or reordering a field on one side only shifts every
	 * later value into the wrong field.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {

		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			// The object is built empty and filled through setters, so fields keep Java defaults
			// only if the stream ends early, which would misalign everything after it.
			DeviceInfo device = new DeviceInfo();
			// Each readString may return null when the sender wrote a null string, so every String
			// field here can be null after unparceling.
			device.setSerialNo(source.readString());
			device.setPsamId(source.readString());
			device.setModel(source.readString());
			device.setManufacture(source.readString());
			device.setIMSI(source.readString());
			device.setIMEI(source.readString());
			device.setICCID(source.readString());
			device.setRomVersion(source.readString());
			device.setAndroidKernelVersion(source.readString());
			device.setAndroidOSVersion(source.readString());
			device.setHardwareVersion(source.readString());
			device.setFirmwareVersion(source.readString());
			device.setHardWareSn(source.readString());
			device.setMode(source.readInt());
			// Only the exact value 1 becomes true; any other int, such as 2 or -1, reads back as
			// false.
			device.setOvsTerm(source.readInt() == 1 ? true : false);
			device.setCSN(source.readString());
			device.setProductName(source.readString());
			device.setProcessorInfo(source.readString());
			device.setBasebandVersion(source.readString());
			device.setBootVersion(source.readString());
			device.setBuildNumber(source.readString());
			device.setPayComponentVersion(source.readString());
			device.setSecfwVersion(source.readString());
			return device;
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			// Used by the framework to size arrays of this type when unmarshalling lists; elements
			// start as null.
			return new DeviceInfo[size];
		}

	};

}
