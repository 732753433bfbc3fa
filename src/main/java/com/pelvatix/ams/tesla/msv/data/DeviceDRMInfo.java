/*
 * Serializable bean carrying app and device details: app name, version, upgrade type and URL, DRM
 * type, device firmware, model, name, the DeviceOEM value, and OS type and version. Every field is
 * a String with a plain getter and setter and no default, so each stays null until set.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.io.Serializable;

public class DeviceDRMInfo implements Serializable {
	
	/**
	 * Fixed at 1 so Java serialization compares this value, not a computed one, when reading
	 * instances back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Field names start with a capital and each setter's parameter differs in case, so the
	 * assignments need no this qualifier.
	 */
	private String AppName;
	private String AppUpgradeType;
	private String AppUpgradeURL;
	private String AppVersion;
	private String DRMType;
	private String DeviceFirmwareVersion;
	private String DeviceModel;
	private String DeviceName;
	private String DeviceOEM;
	private String OSType;
	private String OSVersion;
	
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppUpgradeType() {
		return AppUpgradeType;
	}
	public void setAppUpgradeType(String appUpgradeType) {
		AppUpgradeType = appUpgradeType;
	}
	public String getAppUpgradeURL() {
		return AppUpgradeURL;
	}
	public void setAppUpgradeURL(String appUpgradeURL) {
		AppUpgradeURL = appUpgradeURL;
	}
	public String getAppVersion() {
		return AppVersion;
	}
	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}
	public String getDRMType() {
		return DRMType;
	}
	public void setDRMType(String dRMType) {
		DRMType = dRMType;
	}
	public String getDeviceFirmwareVersion() {
		return DeviceFirmwareVersion;
	}
	public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
		DeviceFirmwareVersion = deviceFirmwareVersion;
	}
	public String getDeviceModel() {
		return DeviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		DeviceModel = deviceModel;
	}
	public String getDeviceName() {
		return DeviceName;
	}
	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getDeviceOEM() {
		return DeviceOEM;
	}
	public void setDeviceOEM(String deviceOEM) {
		DeviceOEM = deviceOEM;
	}
	public String getOSType() {
		return OSType;
	}
	public void setOSType(String oSType) {
		OSType = oSType;
	}
	public String getOSVersion() {
		return OSVersion;
	}
	public void setOSVersion(String oSVersion) {
		OSVersion = oSVersion;
	}

}
