// Stand-in for the Bukkit host's API (no registry here serves it): a plug-in's config values.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

	private final Map<String, Object> values;

	public FileConfiguration(Map<String, Object> values) {
		this.values = values;
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}
}
