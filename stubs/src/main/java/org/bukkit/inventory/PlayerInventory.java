// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class PlayerInventory {
	private final Player owner;
	private final List<ItemStack> items = new ArrayList<>();
	private final ItemStack[] armor = new ItemStack[4];

	public PlayerInventory(Player owner) {
		this.owner = owner;
	}

	// The items held, then the armour worn
	public List<ItemStack> getContents() {
		// Returns a new list that includes armour, where Bukkit 1.8 returns an array of storage
		// slots without it.
		List<ItemStack> all = new ArrayList<>(items);
		for (ItemStack worn : armor) {
			if (worn != null) {
				all.add(worn);
			}
		}
		return all;
	}

	public void clear() {
		items.clear();
		Arrays.fill(armor, null);
	}

	public void addItem(ItemStack... add) {
		for (ItemStack item : add) {
			items.add(item);
			owner.show("gets " + item);
		}
	}

	public void setBoots(ItemStack item) {
		wear(0, item);
	}

	public void setLeggings(ItemStack item) {
		wear(1, item);
	}

	public void setChestplate(ItemStack item) {
		wear(2, item);
	}

	public void setHelmet(ItemStack item) {
		wear(3, item);
	}

	private void wear(int slot, ItemStack item) {
		armor[slot] = item;
		owner.show("wears " + item);
	}
}
