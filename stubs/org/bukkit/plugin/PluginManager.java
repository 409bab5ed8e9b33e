// Stand-in for the Bukkit host's API (no registry here serves it): the permissions plug-ins register.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

public class PluginManager {

	private final Map<String, Permission> permissions = new HashMap<>();

	public void addPermission(Permission perm) {
		permissions.put(perm.getName(), perm);
	}
}
