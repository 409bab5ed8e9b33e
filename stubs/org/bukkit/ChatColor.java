// Stand-in for the Bukkit host's API (no registry here serves it): the chat colours SGWarn uses,
// each printing as the host's colour code.
package org.bukkit;

public enum ChatColor {
	DARK_RED('4'), RED('c'), YELLOW('e'), AQUA('b'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
