// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit;

public enum Sound {
	ENDERMAN_TELEPORT, DRINK
}
