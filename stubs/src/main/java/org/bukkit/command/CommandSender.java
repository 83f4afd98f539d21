// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit.command;

public interface CommandSender {
	boolean hasPermission(String permission);

	void sendMessage(String message);

	String getName();
}
