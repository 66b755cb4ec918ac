package com.talrarex.PO.util;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.talrarex.PO.util.exception.ConfigFileException;

/**
 * Keeps the configurations of the PO module read so far, one per file path.
 */
public class ConfigurationHolder {

	private static final ConfigurationHolder instance = new ConfigurationHolder();

	private final Map<String, Configuration> configurations = new ConcurrentHashMap<String, Configuration>();

	public static ConfigurationHolder getInstance() {
		return instance;
	}

	/**
	 * @return the configuration of the file, or null when there is no such file
	 */
	public Configuration get(String path) throws ConfigFileException {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Configuration configuration = configurations.get(path);
		if (configuration == null) {
			configuration = new Configuration(file);
			configurations.put(path, configuration);
		}
		return configuration;
	}
}
