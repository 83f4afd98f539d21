// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit;

public enum ChatColor {
	WHITE('f'), RED('c'), GOLD('6'), GRAY('7'), AQUA('b'), GREEN('a'), BLACK('0'), DARK_GRAY('8');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
