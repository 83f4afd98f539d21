/*
 * Stores the calling player's position, facing and world name under the Spawn section of the
 * plugin config and saves it to disk, where the join listener's teleport reads it back.
 */
package ValleZa.Commands;

import ValleZa.Main.ValleZa_2;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetSpawnCommand implements CommandExecutor{

	private ValleZa_2 plugin;

	public SetSpawnCommand(ValleZa_2 plugin) {
		this.plugin = plugin;
		
	}
	
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		
		// Only players have a location, so any other sender falls through to return true with no
		// message, as do players lacking the permission.
		if(cs instanceof Player) {
			if(!cs.hasPermission("ValleZa.SetSpawn")) {
				return true;
			}
			if(!cmd.getName().equalsIgnoreCase("setspawn")) {
				return true;
			}
			
			double x = ((Player) cs).getLocation().getX();
			double y = ((Player) cs).getLocation().getY();
			double z = ((Player) cs).getLocation().getZ();
			double yaw = ((Player) cs).getLocation().getYaw();
			double pitch = ((Player) cs).getLocation().getPitch();
			
		
			plugin.getConfig().set("Spawn.x", x);
			plugin.getConfig().set("Spawn.y", y);
			plugin.getConfig().set("Spawn.z", z);
			plugin.getConfig().set("Spawn.yaw", yaw);
			plugin.getConfig().set("Spawn.pitch", pitch);
			// The world is kept by name, so the spawn resolves only while a world of that name is
			// loaded.
			plugin.getConfig().set("Spawn.world", ((Player) cs).getWorld().getName());
			plugin.saveConfig();
			cs.sendMessage(ChatColor.GREEN + "Spawn set.");
		}
		
		return true;
	}

}
