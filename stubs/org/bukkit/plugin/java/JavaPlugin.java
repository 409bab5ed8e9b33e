// Stand-in for the Bukkit host's API (no registry here serves it): the base of a plug-in, ready
// while its subclass's fields initialise. Its config is plugins/<name>/config.yml, each key it
// lacks taken from the config.yml packed with the plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private final String name = (String) new Yaml().<Map<String, Object>>load(getClass().getResourceAsStream("/plugin.yml")).get("name");
	private final File configFile = new File("plugins/" + name, "config.yml");
	private final Logger logger = Logger.getLogger(name);
	private FileConfiguration config;

	public FileConfiguration getConfig() {
		if (config == null) {
			Map<String, Object> values = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
			if (configFile.exists()) {
				try (Reader reader = new FileReader(configFile)) {
					values.putAll(new Yaml().<Map<String, Object>>load(reader));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			config = new FileConfiguration(values);
		}
		return config;
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try {
				configFile.getParentFile().mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
