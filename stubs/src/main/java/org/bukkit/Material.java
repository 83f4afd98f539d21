// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit;

public enum Material {
	IRON_SWORD, BOW, ARROW, FISHING_ROD, CHAINMAIL_BOOTS, CHAINMAIL_LEGGINGS, CHAINMAIL_CHESTPLATE, CHAINMAIL_HELMET
}
