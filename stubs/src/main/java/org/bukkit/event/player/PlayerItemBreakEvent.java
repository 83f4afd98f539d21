// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemBreakEvent extends PlayerEvent {
	private final ItemStack item;

	public PlayerItemBreakEvent(Player player, ItemStack item) {
		super(player);
		this.item = item;
	}

	public ItemStack getBrokenItem() {
		return item;
	}
}
