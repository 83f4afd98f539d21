/*
 * Answers /stats by reading kills, deaths and time played for a UUID from the MySQL helper and
 * printing them with a kill/death ratio. With one argument it resolves that name to an offline
 * player's UUID and needs the ViewStats permission; with none it shows the sender's own figures
 * without a permission check; any other count prints the usage line. Every failure in a lookup
 * ends in the same not-found message.
 */
package ValleZa.Commands;

import ValleZa.Main.ValleZa_2;

import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand implements CommandExecutor{

	private ValleZa_2 plugin;
	
	public StatsCommand(ValleZa_2 plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Prints at most two decimals and drops trailing zeros, so 7 kills over 2 deaths shows 3.5.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
	
		
		if(cs instanceof Player) {
		if(cmd.getName().equalsIgnoreCase("stats")) {
			if(args.length == 1) {
		if(cs.hasPermission("ValleZa.ViewStats")) {
		
			String name = args[0];
	
			try {
			String uuid = Bukkit.getOfflinePlayer(name).getUniqueId().toString();
			int kills = plugin.getMySQL().getKills(uuid);
			// A -1 from getKills marks a UUID with no row; it is turned into an exception so the
			// catch below sends the not-found message instead of printing stats.
			if(kills == -1) throw new IllegalStateException("No stats for " + uuid);
			int death = plugin.getMySQL().getDeath(uuid);
			int timeplayed = plugin.getMySQL().getTimePlayed(uuid);
			
			// Floating division never throws here: 5 kills and 0 deaths give Infinity, and 0 over
			// 0 gives NaN.
			double kd = (double) kills/death;
			
			cs.sendMessage(ChatColor.WHITE + "-----" + ChatColor.RED + "ValleZa" + ChatColor.WHITE + "-----");
			cs.sendMessage(ChatColor.GOLD + "Kills:" + ChatColor.GRAY + kills);
			cs.sendMessage(ChatColor.GOLD + "Death:" + ChatColor.GRAY + death);
			cs.sendMessage(ChatColor.GOLD + "K/D:" + ChatColor.GRAY + df.format(kd));
			cs.sendMessage(ChatColor.GOLD + "Time played:" + ChatColor.GRAY + timeplayed);
			cs.sendMessage(ChatColor.WHITE + "-----" + ChatColor.RED + "ValleZa" + ChatColor.WHITE + "-----");
			
			}catch(Exception ex) {
				cs.sendMessage(ChatColor.RED + "Couldn't find the Player " + ChatColor.GRAY + name);
			}
			
			
			
		}
		}else if(args.length == 0) {
			// Reached when no argument is given, so the sender's own UUID is used.
			try {
			String uuid = ((Player) cs).getUniqueId().toString();
			int kills = plugin.getMySQL().getKills(uuid);
			if(kills == -1) throw new IllegalStateException("No stats for " + uuid);
			int death = plugin.getMySQL().getDeath(uuid);
			int timeplayed = plugin.getMySQL().getTimePlayed(uuid);
			
			double kd = (double) kills/death;

			cs.sendMessage(ChatColor.WHITE + "-----" + ChatColor.RED + "ValleZa" + ChatColor.WHITE + "-----");
			cs.sendMessage(ChatColor.GOLD + "Kills:" + ChatColor.GRAY + kills);
			cs.sendMessage(ChatColor.GOLD + "Death:" + ChatColor.GRAY + death);
			cs.sendMessage(ChatColor.GOLD + "K/D:" + ChatColor.GRAY + df.format(kd));
			cs.sendMessage(ChatColor.GOLD + "Time played:" + ChatColor.GRAY + timeplayed);
			cs.sendMessage(ChatColor.WHITE + "-----" + ChatColor.RED + "ValleZa" + ChatColor.WHITE + "-----");
			}catch(Exception ex) {
				ex.printStackTrace();
				cs.sendMessage(ChatColor.RED + "Couldn't find the Player " + ChatColor.GRAY + cs.getName());
			}
		}else{
			cs.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "ValleZa" + ChatColor.GRAY + "]" + ChatColor.AQUA + "/stats <Player>");
		}
		}
			
		
		}
		return true;
	}
}
