// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/**
	 * Unlike Bukkit, this returns no task and allows rescheduling.
	 */
	public void runTaskLater(JavaPlugin plugin, long delay) {
		refuseIfDisabled(plugin);
		plugin.getServer().runTaskLater(this, delay);
	}

	public void runTaskAsynchronously(JavaPlugin plugin) {
		refuseIfDisabled(plugin);
		plugin.getServer().runTaskAsynchronously(this);
	}

	// A server takes no task from a disabled plugin
	private static void refuseIfDisabled(JavaPlugin plugin) {
		if (!plugin.isEnabled()) {
			throw new IllegalStateException("Plugin attempted to register task while disabled");
		}
	}
}
