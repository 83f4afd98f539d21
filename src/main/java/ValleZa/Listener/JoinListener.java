/*
 * Tracks each player's session: on join it teleports them to the configured spawn, gives items and
 * makes sure a stats row exists; while they are online it counts kills and deaths in memory; on
 * quit it writes those counts and the minutes played to MySQL and clears the player's entries. The
 * four maps are keyed by Player and hold only the current session. Death drops are cleared, item
 * drops are cancelled and broken items have their durability set.
 */
package ValleZa.Listener;

import ValleZa.Main.ValleZa_2;
import ValleZa.MySQL.MySQL;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class JoinListener implements Listener{

	private ValleZa_2 plugin;
	
	public JoinListener(ValleZa_2 plugin) {
		this.plugin = plugin;
		
	}
	
	/**
	 * Join timestamp in milliseconds, read on quit to compute minutes played.
	 */
	private HashMap<Player, Long> joinTime = new HashMap<>();
	/**
	 * Maps each victim to the last player who damaged them; onDeath credits that player and
	 * removes the entry.
	 */
	private HashMap<Player, Player> attacks = new HashMap<>();
	private HashMap<Player, Integer> kills = new HashMap<>();
	private HashMap<Player, Integer> death = new HashMap<>();
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		String uuid = p.getUniqueId().toString();
		
		
		
		//TP to Spawn
		tpToSpawn(e.getPlayer());
		
		joinTime.put(p, System.currentTimeMillis());
		
		//Give Items
		MySQL.givePlayerItems(plugin, p);
		
		//Add User to MySQL
		if(plugin.getMySQLState()) {
			// Existing users keep their row; addUser runs only for a UUID not yet stored.
			if(plugin.getMySQL().userExists(uuid)) {
				return;
			}
			
			plugin.getMySQL().addUser(uuid);
		
		}
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		String uuid = p.getUniqueId().toString();
		
		//Update Stats
		if(plugin.getMySQLState()) {
				if(kills.containsKey(p)) {
				plugin.getMySQL().updateKills(uuid, kills.get(p));
				}
				if(death.containsKey(p)) {
				plugin.getMySQL().updateDeath(uuid, death.get(p));
				}
				if(joinTime.containsKey(e.getPlayer()))
				plugin.getMySQL().updateTimePlayed(uuid, getMinutes(System.currentTimeMillis() - joinTime.get(p)));
				
		}
		
		//Remove Player from HashMaps
		kills.remove(p);
		// Entries are dropped after the writes so the next join starts again from zero counts.
		death.remove(p);
		attacks.remove(p);
		joinTime.remove(p);
		
	}
	
	/**
	 * Counts whole minutes by subtracting 60000 ms per loop: 150000 ms gives 1, then 2 with 30000
	 * left, so 2 minutes; any value up to 60000 gives 0.
	 */
	public int getMinutes(long difference){
		int minutes = 0;
	  do{
		  if(difference <= 60000) {
			  break;
		  }
		  minutes+=1;
		  difference-=60000;
	  }while(difference >= 60000);
	  
	  return minutes;
	}
	
	@SuppressWarnings("deprecation")
	public void tpToSpawn(Player p) {
		double x = plugin.getConfig().getDouble("Spawn.x");
		double y = plugin.getConfig().getDouble("Spawn.y");
		double z = plugin.getConfig().getDouble("Spawn.z");
		float yaw = (float) plugin.getConfig().getDouble("Spawn.yaw");
		float pitch = (float) plugin.getConfig().getDouble("Spawn.pitch");
		String world = plugin.getConfig().getString("Spawn.world");
		//No spawn set yet
		if(world == null) return;
		
		// Coordinates missing from the config read as 0.0; the task runs 10 server ticks after the
		// call, playing the sound at the player's current spot before teleporting.
		Location loc = new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
		new BukkitRunnable() {
		
			
			@Override
			public void run() {
				
				p.playSound(p.getLocation(), Sound.ENDERMAN_TELEPORT, 1.0F, 0.5F);
				p.teleport(loc);
			}
		}.runTaskLater(plugin, 10L);
		
	}
	
	@EventHandler
	public void damagebyEntity(EntityDamageByEntityEvent e) {
	
		if(e.getEntity() instanceof Player) {
			if(e.getDamager() instanceof Player) {
				attacks.put((Player) e.getEntity(), (Player) e.getDamager());
			}
		}
		
		
	}
	
	@EventHandler
	public void onDeath(PlayerDeathEvent e) {
		e.getDrops().clear();
		
	if(attacks.containsKey(e.getEntity())) {
		// The number in brackets is the killer's kill count this session including this kill,
		// computed before the map is updated below.
		e.setDeathMessage(ChatColor.RED + e.getEntity().getName() + ChatColor.GRAY + " got killed by " + ChatColor.GOLD + attacks.get(e.getEntity()).getName() + ChatColor.DARK_GRAY + "[" + ChatColor.RED + (kills.getOrDefault(attacks.get(e.getEntity()), 0) + 1) + ChatColor.DARK_GRAY + "]");
		kills.put(attacks.get(e.getEntity()), kills.getOrDefault(attacks.get(e.getEntity()), 0) + 1);
		death.put(e.getEntity(), death.getOrDefault(e.getEntity(), 0) + 1);
		attacks.remove(e.getEntity());
	}
		
		
		
	}
	
	
	@EventHandler
	public void onItemBreak(PlayerItemBreakEvent e) {
		e.getBrokenItem().setDurability((short) 255);
	}
	
	@EventHandler
	public void DropEvent(PlayerDropItemEvent e) {
		e.setCancelled(true);
		
	
	}
	
	
	
	
	
}
