/*
 * Holds only the DeviceRootedMode enum: False, True or Unknown.
 */
package com.pelvatix.ams.tesla.msv.data;

public class DeviceDRMData {
	
	public enum DeviceRootedMode {
		False,
		True,
		Unknown
	}
	

}
