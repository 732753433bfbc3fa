// Stand-in for Motorola's native DRM pointer API (a device library, not available here).
package com.motorola;

/**
 * Hands out the address of the native DRM object that the player engine uses. There is none
 * here, so it is 0.
 */
public class DrmPointerAPI {

	public long get_DRMPointer() {
		return 0;
	}
}
