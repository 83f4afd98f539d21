/*
 * onEnable loads or creates the config, connects to MySQL and creates the stats table when that is
 * enabled, then registers the join listener and both command executors. The MySQL helper and the
 * enabled flag reach those classes through the getters. On disable, each online player is passed
 * through the listener's quit handler so their session stats are written before all handlers are
 * unregistered.
 */
package ValleZa.Main;

import ValleZa.Commands.SetSpawnCommand;
import ValleZa.Commands.StatsCommand;
import ValleZa.Listener.JoinListener;
import ValleZa.MySQL.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ValleZa_2 extends JavaPlugin{

	private boolean mySQLEnabled;
	MySQL mySQL;
	private JoinListener joinListener;
	


	@Override
	public void onEnable() {
		
		//Load Config
		loadConfig();
		
		mySQLEnabled = getConfig().getBoolean("MySQL.enabled");
	
		//Connect to MySQL
		if(mySQLEnabled) {
			try {
			mySQL = new MySQL(this);
			//Create Table
			mySQL.queryUpdate("CREATE TABLE IF NOT EXISTS stats(UUID varchar(64), KILLS int, DEATH int, TIMEPLAYED long);");
			}catch(Exception e) {
				e.printStackTrace();
				// Any failure while connecting or creating the table turns MySQL off for this run,
				// and the join listener then skips its database calls.
				mySQLEnabled = false;
			}
		}
		
		
	
		
		//Register Listener/Command
		register();
	}
	
	public void register() {
		//Listener
		getServer().getPluginManager().registerEvents(joinListener = new JoinListener(this), this);
		
		//Commands
		getCommand("stats").setExecutor(new StatsCommand(this));
		getCommand("setspawn").setExecutor(new SetSpawnCommand(this));
	}
	
	public void unregister() {
		HandlerList.unregisterAll(this);
		System.gc();
	}
	
	public boolean getMySQLState() {
		return mySQLEnabled;
	}
	
	@Override
	public void onDisable() {
		//Save the stats of players still online
		for(Player p : Bukkit.getOnlinePlayers()) {
			joinListener.onQuit(new PlayerQuitEvent(p, null));
		}
		
		unregister();
	}
	
	public MySQL getMySQL() {
		return mySQL;
	}
	
	public void loadConfig() {
		// With no data folder yet, defaults are written and saved, which creates the file, so
		// later starts reload it instead.
		if(getDataFolder().exists()) {
			reloadConfig();
		}else{
			
			//Item Setup
			getConfig().options().header("#ValleZa Made by JaneDoe");
			getConfig().set("ValleZa.Items.Sword.Name", "&4Pete the Killer");
			getConfig().set("ValleZa.Items.Sword.Lore", "&7Im Pete you've no chance");
	
			//MySQL Setup
			getConfig().set("MySQL.Hostname", "localhost");
			getConfig().set("MySQL.Password", "root");
			getConfig().set("MySQL.User", "root");
			getConfig().set("MySQL.Database", "StatsDatabase");
			getConfig().set("MySQL.Port", 3306);
			getConfig().set("MySQL.enabled", true);

			saveConfig();
		}
		
	}
	
	
	
	
	
}
