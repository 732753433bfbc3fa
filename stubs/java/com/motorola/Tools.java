// Stand-in for Motorola's native player tools (libraries on the device, not available here).
package com.motorola;

import java.util.HashMap;
import java.util.Map;

/**
 * Environment settings for the native player, and its licence key. No key exists here.
 */
public class Tools {

	private static final Map<String, String> ENV = new HashMap<String, String>();

	/** Sets a variable for the native player (e.g. MSC_R_PORT); kept in memory. */
	public void SetEnv(String name, String value) {
		synchronized (ENV) {
			ENV.put(name, value);
		}
	}

	/** The player licence key: "" here, there is none. */
	public String getLicense() {
		return "";
	}
}
