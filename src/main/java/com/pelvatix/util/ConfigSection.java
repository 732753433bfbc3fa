package com.pelvatix.util;

/**
 * Base of every configuration section. ConfigManager makes a new instance of a subclass and sets
 * its public String fields from config.xml.
 */
public class ConfigSection {

	public ConfigSection() {
	}
}
