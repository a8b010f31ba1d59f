package de.eq3.cbcs.util.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class for accessing the configuration properties
 */
public class ServiceProperties {
	/**
	 * Null until one of the init methods runs. Every accessor except isInitialized throws
	 * NullPointerException before that.
	 */
	private static Properties configProperties = null;

	private ServiceProperties() {
	}

	/**
	 * Inits the properties according to what is set in the config properties
	 * file.
	 */
	public synchronized static void init(String path) throws IOException {
		configProperties = new Properties();
		File file = new File(path);
		file = new File(file.getAbsolutePath());
		try (FileInputStream fileStream = new FileInputStream(file)) {
			configProperties.load(fileStream);
		}
		if (!configProperties.containsKey("Config.Dir")) {
			configProperties.put("Config.Dir", file.getParent());
		}
		loadAdditionalConfigFiles();
	}

	/**
	 * Inits an empty set of properties.
	 */
	public synchronized static void init() {
		configProperties = new Properties();
	}

	/**
	 * Inits the properties with the given properties.
	 */
	public synchronized static void init(Properties properties) {
		configProperties = properties;
	}


	/**
	 * Config.Include lists file names separated by ";", each resolved against Config.Dir. Files
	 * are loaded in list order, so for a repeated key the later file wins. If Config.Dir is unset,
	 * paths begin with "null".
	 */
	public synchronized static void loadAdditionalConfigFiles() {
		if (configProperties.containsKey("Config.Include")) {
			String include = configProperties.getProperty("Config.Include");
			StringTokenizer tok = new StringTokenizer(include, ";");
			String configDir = configProperties.getProperty("Config.Dir");
			while (tok.hasMoreElements()) {
				String includeFilename = (String) tok.nextElement();
				String includeFileWithPath = configDir + File.separator
						+ includeFilename;
				try (FileInputStream includeStream = new FileInputStream(
						includeFileWithPath)) {
					configProperties.load(includeStream);
				} catch (IOException ex) {
					// unreadable include files are skipped
				}
			}

		}
	}

	/**
	 * Check if the properties have been initialized
	 * @return Returns true if the properties have been initialized
	 */
	public synchronized static boolean isInitialized() {
		return configProperties != null;
	}


	/**
	 * Check if a property is set in the configuration
	 * @param property The property to check
	 * @return True if the property is found
	 */
	public synchronized static boolean has(String property) {
		return configProperties.containsKey(property);
	}

	/**
	 * Check if a property indexed by no is set in the configuration
	 * 
	 * @param property The property name to query
	 * @param no The index offset
	 * @return This returns true if property (key) exists, false otherwise
	 */
	public synchronized static boolean has(String property, int no) {
		// The property is a MessageFormat pattern, for example "Port.{0}" with no=3 gives
		// "Port.3". The number is passed as text, so 1000 gives "Port.1000" without grouping.
		String key = MessageFormat.format(property, String.valueOf(no));
		return configProperties.containsKey(key);
	}

	/**
	 * Gets the value specified for the property. If no value available, return the default value.
	 * 
	 * @param property The property name to query
	 * @param defaultsTo The default value if the property was not found 
	 * @return The value stored in the property or defaultsTo if not present 
	 */
	public synchronized static String get(String property, String defaultsTo) {
		return configProperties.getProperty(property, defaultsTo);
	}

	/**
	 * Gets the value specified for the property. This method returns “” on failure.	
	 * @param property The property name to query
	 * @return The value stored in the property or "" if not present 
	 */
	public synchronized static String get(String property) {
		// A missing key and a key set to the empty string both return "".
		String value = configProperties.getProperty(property);

		if (value != null) {
			return value;
		} else {
			return "";
		}
	}

	/**
	 * Get a generic property or fetch it from another properties file. If the file given with the second parameter is not present or the property specified with the first one is not found, default to defaultsTo.
	 * The format of the alternative Config should be the same as the format of ServiceProperties
	 * 
	 * @param property Property name
	 * @param alternativeConfigFileProperty Property holding the path to an alternative config file
	 * @param defaultsTo Default value if property not found/file not found
	 * @return The property value, or defaultsTo if not found
	 */
	public synchronized static String get(String property,
			String alternativeConfigFileProperty, String defaultsTo) {
		String firstTryValue = get(property);

		// get(property) never returns null, so only the isEmpty test matters: an empty value
		// counts as missing and falls through to the alternative file.
		if (firstTryValue != null && !firstTryValue.isEmpty()) {
			return firstTryValue;
		}

		String alternativeConfigFilePath = get(alternativeConfigFileProperty);

		// This checks the name of the key, not the path read from it. An unset key gives path "",
		// File("").exists() is false, and defaultsTo is returned.
		if (alternativeConfigFileProperty == null
				|| alternativeConfigFileProperty.isEmpty()) {
			return defaultsTo;
		}

		File alternativeConfigFile = new File(alternativeConfigFilePath);

		if (!alternativeConfigFile.exists()) {
			return defaultsTo;
		}
		try (FileInputStream is = new FileInputStream(alternativeConfigFile)) {
			Properties alternativeConfigProperties = new Properties();
			alternativeConfigProperties.load(is);
			String secondTryValue = alternativeConfigProperties
					.getProperty(property);
			// An empty value in the alternative file also yields defaultsTo.
			if (secondTryValue == null || secondTryValue.isEmpty()) {
				return defaultsTo;
			}
			return secondTryValue;
		} catch (IOException ex) {
			return defaultsTo;
		}
	}

	/**
	 * Gets the value specified for the property. If no value available, return the default value.
	 * 
	 * @param property The property name to query
	 * @param no Index offset
	 * @param defaultsTo The default return value
	 * @return This returns value set in a property or the value specified by the defaltsTo parameter
	 */
	public synchronized static String get(String property, int no,
			String defaultsTo) {
		return configProperties.getProperty(
				MessageFormat.format(property, String.valueOf(no)), defaultsTo);
	}

	/**
	 * Unlike get(String), this returns null when the key is missing.
	 */
	public synchronized static String get(String property, int no) {
		return configProperties.getProperty(MessageFormat.format(property,
				String.valueOf(no)));
	}

	/**
	 * Get a generic property or fetch it from an alternative configuration file
	 * @param property Property name
	 * @param no Index offset
	 * @param alternativeConfigFileProperty Property holding the path to the alternative config file
	 * @param defaultsTo Default value if property not found
	 * @return The property value or the default value
	 */
	public synchronized static String get(String property, int no,
			String alternativeConfigFileProperty, String defaultsTo) {

		return get(MessageFormat.format(property, String.valueOf(no)),
				alternativeConfigFileProperty, defaultsTo);
	}

	/**
	 * Get a boolean property
	 * @param property Property name
	 * @param defaultValue Default value
	 * @return Property := True if "true" set in property <br> false if "false" set in property <br> defaultvalue if neither "true" nor "false" set or property not found
	 */
	public synchronized static Boolean getBool(String property,
			Boolean defaultValue) {
		if (configProperties.getProperty(property) != null) {
			// The check uses startsWith, so "trueish" passes but Boolean.valueOf returns false for
			// it; trailing blanks are ignored, and case matters, so "True" gives the default. The
			// non-short-circuit | evaluates both sides, which is harmless here.
			if (configProperties.getProperty(property).startsWith("false")
					| configProperties.getProperty(property).startsWith("true")) {
				return Boolean.valueOf(configProperties.getProperty(property).trim());
			} else {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Get a boolean property. The method will default to false.
	 * @param property Property name
	 * @return Property := True if "true" set in property <br> false if "false" set in property <br> false if neither "true" nor "false" set or property not found
	 */
	public synchronized static Boolean getBool(String property) {
		return getBool(property, Boolean.FALSE);
	}

	/**
	 * Get an Integer property
	 * @param property Property name
 	 * @param defaultValue Default value
	 * @return Value set in Property or defaultValue if Property not set 
	 */
	public static int getInt(String property, int defaultValue) {
		if (configProperties.getProperty(property) != null) {
			return Integer.parseInt(configProperties.getProperty(property));
		} else {
			return defaultValue;
		}
	}

	/**
	 * Get an Integer property	 
	 * @param property property name template
	 * @param no Index offset
	 * @param defaultValue Default value
	 * @return Value set in Property or defaultValue if Property not set 
	 */
	public static int getInt(String property, int no,
			int defaultValue) {
		if (configProperties.getProperty(MessageFormat
				.format(property, String.valueOf(no))) != null) {
			return Integer.parseInt(configProperties
					.getProperty(MessageFormat.format(property, String.valueOf(no))));
		} else {
			return defaultValue;
		}
	}

	/**
	 * Replace a property
	 * @param property Property name
	 * @param value new property value
	 */
	public synchronized static void addOrReplaceConfig(String property, String value) {
		configProperties.remove(property);
		configProperties.put(property, value);

	}
	
	/**
	 * Replace a property with an integer value
	 * @param property property name
	 * @param value new value
	 */
	public synchronized static void addOrReplaceConfig(String property, int value) {
		configProperties.remove(property);
		// Stored as text, since getProperty, and so get and getInt, read only String values.
		configProperties.put(property, String.valueOf(value));
	}
}
