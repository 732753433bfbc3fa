/*
 * Loads per-environment settings from the app's config.xml asset and fills new objects with them.
 * initialize must run first: it picks the current environment name from a per-package list in a
 * text file on external storage, or "prod" when the file can't be read or has no entry for the
 * package. It then parses the XML into a map of section name to environment name to field
 * name/value pairs. load then creates a new instance of the requested class and sets each listed
 * public field, by reflection, to its String value for that environment. Both steps share the
 * static registry and currEnvName.
 */
package com.pelvatix.util;

import android.app.Application;
import android.content.Context;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Configuration Manager which reads in a config.xml in assets directory and based on the currently active environment
 * reflectively sets the public fields of a new instance of any ConfigSection.<br>
 * <br>
 * To initialize ConfigManager from your main activity use:<br>
 * <b>ConfigManager.initialize(getApplication())</b><br>
 * <br>
 * You can for example <b>get</b> a ConfigSection like this:<br>
 * <b>ConfigManager.load(MyConfig.class)</b>
 * <br>
 * This code uses this particular config.xml file:<br>
 * <br>
 *
 * <pre>
 * <!-- Need to pay attention to the fact that the ampersand is escaped using &amp; -->
 * <config>
 * 	<section name="com.pelvatix.shopping.config.MapConfig">
 * 		<env name="prod">
 * 			<field name="map_key" value="someMapKey" />
 * 		</env>
 * 		<env name="stage">
 * 			<field name="map_key" value="someMapkey" />
 * 		</env>
 * 		<env name="uat">
 * 			<field name="map_key" value="someMapKey" />
 * 		</env>
 * 		<env name="sit">
 * 			<field name="map_key" value="someMapKey" />
 * 		</env>
 * 		<env name="dit">
 * 			<field name="map_key" value="someMapkey" />
 * 		</env>
 * 	</section>
 * </config>
 * </pre>
 *
 */
public class ConfigManager {
	private static final String FILE = "config.xml";
	/**
	 * Keyed by the section's name attribute, which must match the canonical class name that
	 * prepareSection looks up. Holds nothing until initialize has parsed config.xml.
	 */
	private static HashMap<String, Section> registry;
	/**
	 * Null means not initialized. load checks this, and initialize only does its work while it is
	 * still null, so later initialize calls do nothing.
	 */
	private static String currEnvName = null;

	/**
	 * One "application=environment" line of the environments file, where application is a package
	 * name.
	 */
	public static class EnvItem {
		public String application;
		public String environment;

		public EnvItem(String application, String environment) {
			this.application = application;
			this.environment = environment;
		}

		/**
		 * Compares only application, so indexOf in getEnvironmentName can find an entry by package
		 * name while passing an empty environment.
		 */
		@Override
		public boolean equals(Object o) {
			EnvItem item = (EnvItem) o;
			return application.equals(item.application);
		}
	}

	/**
	 * Replaces the file's contents, writing each item as application=environment ended by CRLF,
	 * the format loadEnvironments reads back.
	 */
	public static void saveEnvironments(ArrayList<EnvItem> items) throws IOException {
		File file;
		FileOutputStream fos;
		BufferedWriter w;

		file = new File(android.os.Environment.getExternalStorageDirectory(), "vzenvironment2.txt");
		fos = new FileOutputStream(file);
		w = new BufferedWriter(new OutputStreamWriter(fos));

		for (EnvItem i : items)
			w.write(String.format("%s=%s\r\n", i.application, i.environment));

		w.flush();
		w.close();
		fos.close();
	}

	/**
	 * Splits each line on "=" and skips lines with fewer than two parts, so "a=b=c" becomes
	 * application "a", environment "b" and "junk" is dropped. A missing file throws
	 * FileNotFoundException, which is an IOException.
	 */
	public static ArrayList<EnvItem> loadEnvironments() throws IOException {
		String[] props;
		ArrayList<EnvItem> items;
		BufferedReader br;
		EnvItem item;
		FileInputStream fis;
		File file;

		items = new ArrayList<EnvItem>();
		file = new File(android.os.Environment.getExternalStorageDirectory(), "vzenvironment2.txt");
		fis = new FileInputStream(file);
		try {
			br = new BufferedReader(new InputStreamReader(fis));
			String line = br.readLine();

			while (line != null) {
				props = line.split("=");
				if (props.length >= 2) {
					item = new EnvItem(props[0], props[1]);
					items.add(item);
				}
				line = br.readLine();
			}
		} finally {
			fis.close();
		}

		return items;
	}

	/**
	 * Returns "prod" when no line names the package. If the package is listed more than once,
	 * indexOf returns the first match.
	 */
	public static String getEnvironmentName(String packageName) throws IOException {
		ArrayList<EnvItem> items = loadEnvironments();

		if (items.indexOf(new EnvItem(packageName, "")) == -1)
			return "prod";
		else
			return items.get(items.indexOf(new EnvItem(packageName, ""))).environment;
	}

	/**
	 * Returns only the first line of a separate single-value file, or null if that file is empty.
	 */
	public static String getEnvironmentName() throws IOException {
		FileInputStream fis;
		File file;
		String env;

		file = new File(android.os.Environment.getExternalStorageDirectory(), "verizonenvironment.txt");

		fis = new FileInputStream(file);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			env = br.readLine();
		} finally {
			fis.close();
		}

		return env;
	}

	/**
	 * Writes the name with no line terminator, replacing whatever the file held.
	 */
	public static void setEnvironmentName(String name) throws IOException {
		BufferedWriter w;
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "verizonenvironment.txt");
		FileOutputStream fos = new FileOutputStream(file);

		w = new BufferedWriter(new OutputStreamWriter(fos));

		w.write(name);
		w.flush();
		w.close();
		fos.close();
	}

	public String[] ENVIRONMENTS = { "prod", "stage", "uat", "sit", "dit", "dev" };

	/**
	 * Any IOException while reading the environments file, such as a missing file, falls back to
	 * "prod" instead of failing. Errors while reading or parsing config.xml become
	 * RuntimeExceptions that keep the original cause.
	 */
	public static final void initialize(Application app) {
		if (currEnvName == null) {
			try {
				currEnvName = getEnvironmentName(app.getPackageName());
			} catch (IOException e) {
				currEnvName = "prod";
			}
			try {

				loadfile(app);
			} catch (IOException e) {
				throw new RuntimeException("The file config.xml could not be parsed from the assets folder.", e);
			} catch (SAXException e) {
				throw new RuntimeException(
						"Invalid XML was found in config.xml. Be sure to escape all ampersands and check your XML.", e);
			}
		}
	}

	/**
	 * The cast to T is unchecked, so T is whatever the caller's assignment asks for. A class that
	 * doesn't match sectionClass fails with a ClassCastException at the caller.
	 */
	public static final <T extends ConfigSection> T load(Class<? extends ConfigSection> sectionClass) {
		if (currEnvName == null)
			throw new RuntimeException("ConfigManager has not been initialized. Please call initialize(appcontext) first.");
		return (T) prepareSection(sectionClass);
	}

	/**
	 * Looks up the section by canonical class name, then the environment by currEnvName, and
	 * throws a RuntimeException if either is missing. It then builds the object with the
	 * no-argument constructor and sets each listed field. Fields not listed in config.xml keep the
	 * values the constructor gave them.
	 */
	private static <T> T prepareSection(Class<? extends ConfigSection> sectionClass) {
		T newItem;
		Object o;
		String sectionName = sectionClass.getCanonicalName();
		Section section = registry.get(sectionName);
		if (section != null) {

			Environment environment = section.environments.get(currEnvName);
			if (environment != null) {
				HashMap<String, String> fields = environment.fields;
				try {
					o = sectionClass.newInstance();

				} catch (Exception e) {
					throw new RuntimeException(String.format("Could not create new instance of %s.", sectionName), e);
				}
				newItem = (T) o;

				Field f;

				for (String fieldName : fields.keySet()) {
					try {
						// getField finds only public fields, inherited ones included. A name with
						// no matching public field, or a field whose type can't hold a String,
						// ends in the RuntimeException below.
						f = sectionClass.getField(fieldName);
						f.set(newItem, fields.get(fieldName));
					} catch (Exception e) {
						throw new RuntimeException(String.format("Error setting field %s on class %s.", fieldName, sectionName));
					}
				}

			} else {
				throw new RuntimeException(String.format("Environment %s was not found in section %s config.xml", currEnvName,
						sectionName));
			}
		}

		else {
			throw new RuntimeException(String.format("Section %s was not found in config.xml", sectionName));
		}
		return newItem;
	}

	/**
	 * The asset stream is closed in finally. registry is set only after a parse that finishes
	 * without an exception.
	 */
	private static void loadfile(Context context) throws IOException, SAXException {
		InputStream input = context.getAssets().open(FILE);
		try {
			Parser parser = new Parser();
			parser.parse(input);
			registry = parser.sections;
		} finally {
			input.close();
		}
	}

	/**
	 * Walks config/section/env/field with android.sax listeners. currSection and currEnvironment
	 * hold the latest opened section and env, so each nested element attaches to its parent.
	 * Elements outside these paths get no listener. A repeated name attribute replaces the earlier
	 * entry in its map.
	 */
	static class Parser {

		Section currSection;
		Environment currEnvironment;
		public HashMap<String, Section> sections = new HashMap<String, Section>();
		public android.sax.RootElement root = new android.sax.RootElement("config");

		private final static String	ROOT	        = "config";
		private final static String	ENV		        = "env";
		private final static String	SECTION		    = "section";
		private final static String	FIELD	     = "field";
		private final static String	NAME_ATTR		        = "name";
		private final static String	VALUE_ATTR	     = "value";

		private Parser() {
		}

		protected void parse(InputStream input) throws IOException, SAXException {
			// The listeners have to be attached before root's content handler runs the parse, or
			// no element would be recorded.
			setElementListners();
			Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
		}

		protected void setElementListners() {
			// <section name="..."> starts a new section keyed by its class name
			root.getChild(SECTION).setElementListener(new ElementListener() {
				public void start(Attributes attributes) {
					currSection = new Section();
					currSection.environments = new HashMap<String, Environment>();
					// A section without a name attribute is stored under a null key, which no
					// class name lookup will match.
					sections.put(attributes.getValue(NAME_ATTR), currSection);
				}

				public void end() {
				}
			});
			// <env name="..."> starts a new environment within the current section
			root.getChild(SECTION).getChild(ENV).setElementListener(new ElementListener() {
				public void start(Attributes attributes) {
					currEnvironment = new Environment();
					currEnvironment.fields = new HashMap<String, String>();
					currSection.environments.put(attributes.getValue(NAME_ATTR), currEnvironment);
				}

				public void end() {
				}
			});
			// <field name="..." value="..."> adds a field value to the current environment
			root.getChild(SECTION).getChild(ENV).getChild(FIELD).setElementListener(new ElementListener() {
				public void start(Attributes attributes) {
					// A field without a value attribute is stored as null, and prepareSection then
					// sets that field to null.
					currEnvironment.fields.put(attributes.getValue(NAME_ATTR), attributes.getValue(VALUE_ATTR));
				}

				public void end() {
				}
			});
		}

	}

	/**
	 * Maps an environment name to its field values.
	 */
	static class Section {

		public HashMap<String, Environment> environments;
	}

	/**
	 * Maps a public field name to the String it is set to.
	 */
	static class Environment {
		public HashMap<String, String> fields;
	}
}
