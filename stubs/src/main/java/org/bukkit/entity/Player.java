// Stand-in for the Bukkit 1.8 API, not the real one: only what ValleZa calls.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements Entity, CommandSender {
	private Location location;
	private final PlayerInventory inventory = new PlayerInventory(this);

	public Player(String name, Location location) {
		super(name);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only ops pass, whatever the permission; Bukkit checks the permission itself.
		return Bukkit.getServer().isOp(getName());
	}

	@Override
	public void sendMessage(String message) {
		show("sees: " + message);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		show("hears " + sound);
	}

	public boolean teleport(Location location) {
		this.location = location;
		show("is at " + location);
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	// Prints what this player would see or hear on the server's console
	public void show(String what) {
		Bukkit.getServer().log(getName() + " " + what);
	}
}
