// Stand-in for the Bukkit host's API (no registry here serves it): who typed a command.
package org.bukkit.command;

import org.bukkit.permissions.Permission;

public interface CommandSender {

	String getName();

	void sendMessage(String message);

	boolean hasPermission(Permission perm);
}
