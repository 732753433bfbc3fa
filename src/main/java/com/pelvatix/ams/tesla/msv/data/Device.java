package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.device.DeviceIdentity;

import java.io.Serializable;

public class Device implements Serializable{
/**
 * Keep fixed so stored instances still deserialize. Change it only when the field layout changes
 * in an incompatible way.
 */
private static final long serialVersionUID = 1L;

/**
	 * Unique device token.  Used to uniquely identify the device.
	 */
	private String device_id;
	
	/**
	 * Device description
	 */
	private String descr;
	
	/**
	 * Device type: for mobile the Prefix “AND” will identify the Device type as Android.  
	 */
	private String type;
	
	/**
	 * Description about where device is located
	 * Ex: “mobile”
	 */
	private String loc;
	
	/**
	 * Whether the device is portable or non-portable.
	 */
	private boolean isPortable;
	
	/**
	 * For portables Devices, what is the date when the device will expire.
	 */
	private String expireDate;
	
	/**
	 * constructor
	 */
	public Device(){
		// Construction reads the application's data, so that data must be available before any
		// Device is created.
		Init();
	}
	
	void Init() {
		device_id = FVApplication.GetMsvAppData().getDeviceID();		
		descr = DeviceIdentity.getDeviceLabel(FVApplication.GetMsvAppData().getContext());
		type = "AND";
		loc = "mobile";		
		isPortable = false;
		expireDate = "0000-00-00T00:00:00";
	}
	/**
	 * get device id
	 * @return device id
	 */
	public String getDeviceId() {
		return device_id;
	}
	
	/**
	 * set device id
	 * @param id
	 */
	public void setDeviceId(String id) {
		this.device_id = id;
	}
	
	/**
	 * get descr
	 * @return descr
	 */
	public String getDescription() {
		return descr;
	}
	
	/**
	 * set description
	 * @param descr
	 */
	public void setDescription(String  descr) {
		this.descr = descr;
	}
	
	/**
	 * get type
	 * @return type
	 */
	public String getType () {
		return type;
	}
	
	/**
	 * set type
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * get loc
	 * @return loc
	 */
	public String getLoc() {
		return loc;
	}
	
	/**
	 * set loc
	 * @param loc
	 */
	public void setLoc(String loc) {
		this.loc = loc;
	}
	
	/**
	 * get portable
	 * @return portable
	 */
	public boolean getPortable() {
		return this.isPortable;
	}
	
	/**
	 * setPortable
	 * @param portable portable
	 */
	public void setPortable(Boolean portable) {
		// The Boolean is unboxed, so passing null throws NullPointerException.
		this.isPortable = portable;
	}
	
	/**
	 * get expireDate
	 * @return expireDate
	 */
	public String getExpireDate() {
		return expireDate;
	}
	
	/**
	 * set expire date
	 * @param expDate expire date
	 */
	public void setExpireDate(String expDate) {
		this.expireDate  = expDate;
	}
	
	/**
	 * create FiOS TV device object
	 * @return device object
	 */
	public static Device createFiosTVDevice() {
		// Location and expiry keep their constructor defaults. Only id, description, portable and
		// type are replaced.
		Device device = new Device();
		device.setDeviceId("1234512345");
		device.setDescription("FiOS TV");
		device.setPortable(false);
		device.setType("FiOS TV");
		return device;
	}
	
	
}
