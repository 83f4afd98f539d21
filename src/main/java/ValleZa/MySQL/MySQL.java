/*
 * Keeps one JDBC connection to a MySQL database configured under the MySQL section of the plugin
 * config, and reads and changes per-player rows in a stats table keyed by UUID with the counters
 * KILLS, DEATH and TIMEPLAYED. The constructor reads the settings and connects at once. Each query
 * method checks the stored connection with isValid and calls openConnection to replace it when the
 * check fails. Writes go through queryUpdate, which runs on a Bukkit async task while the plugin
 * is enabled, while reads run on the caller's thread and return their value directly.
 */
package ValleZa.MySQL;

import ValleZa.Main.ValleZa_2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class MySQL {
	/**
	 * The one connection every method uses; openConnection replaces it and closeConnection sets it
	 * to null.
	 */
	private Connection conn;
	private ValleZa_2 plugin;
	
	private String hostname, user, password, database;
	private int port;
	
    /**
     * Reads the five MySQL settings from the plugin config, then connects; a failed connect throws
     * out of the constructor, so no instance is created without a working first connection.
     */
    public MySQL(ValleZa_2 plugin) throws Exception {
    	this.plugin = plugin;
    	
        hostname = plugin.getConfig().getString("MySQL.Hostname");
        port = plugin.getConfig().getInt("MySQL.Port");
        database = plugin.getConfig().getString("MySQL.Database");
        user = plugin.getConfig().getString("MySQL.User");
        password = plugin.getConfig().getString("MySQL.Password");
 
        openConnection();
    }
    
    public Connection openConnection() throws Exception {
            // Loads the driver class by name so DriverManager can find it; a missing driver ends
            // in a ClassNotFoundException thrown to the caller.
            Class.forName("com.mysql.jdbc.Driver");
            // User and password are passed as URL parameters, and the two encoding parameters make
            // the driver send and read text as UTF-8.
            Connection conn = DriverManager.getConnection("jdbc:mysql://" + hostname + ":" +
    				port + "/" + database + "?" +
    				"user=" + user + "&password=" + password + "&useUnicode=true&characterEncoding=UTF-8");
            // Storing the new connection in the field is what lets the query methods pick it up
            // through getConnection after a reconnect.
            this.conn = conn;
            
            return conn;
    }
	/**
	 * Builds a named iron sword, bow, 16 arrows and fishing rod plus a chainmail armor set, then
	 * hands them to the player from a delayed task; it does not touch the database.
	 */
	@SuppressWarnings("deprecation")
	public static void givePlayerItems(final ValleZa_2 plugin, final Player p) {
		ItemStack sword = new ItemStack(Material.IRON_SWORD, 1);
		ItemStack bow = new ItemStack(Material.BOW, 1);
		ItemStack arrows = new ItemStack(Material.ARROW, 16);
		ItemStack rod = new ItemStack(Material.FISHING_ROD, 1);
		ItemStack boots = new ItemStack(Material.CHAINMAIL_BOOTS, 1);
		ItemStack leggings = new ItemStack(Material.CHAINMAIL_LEGGINGS, 1);
		ItemStack chestplate = new ItemStack(Material.CHAINMAIL_CHESTPLATE, 1);
		ItemStack helmet = new ItemStack(Material.CHAINMAIL_HELMET, 1);
			
			ItemMeta swordmeta = sword.getItemMeta();
	        swordmeta.setDisplayName(ChatColor.RED + "The Long Red");
	        sword.setItemMeta(swordmeta);
	        	
	        ItemMeta bowmeta = bow.getItemMeta();
	        bowmeta.setDisplayName(ChatColor.RED + "AWP | "+ChatColor.GOLD+ "Asiimov");
	        bow.setItemMeta(bowmeta);
	       
	        ItemMeta arrowmeta = arrows.getItemMeta();
	        arrowmeta.setDisplayName(ChatColor.BLACK + "Bullets");
	        arrows.setItemMeta(arrowmeta);
	        
	        ItemMeta rodmeta = rod.getItemMeta();
	        rodmeta.setDisplayName(ChatColor.RED + "Aimlock");
			rod.setItemMeta(rodmeta);
		
		// Equip the kit a short moment later
		new BukkitRunnable() {
		
			// run executes on the main server thread 15 ticks after scheduling, about three
			// quarters of a second at 20 ticks per second.
			@Override
			public void run() {
				// The first sound plays before the swap and the second, at half volume, after it,
				// both at pitch 0.5.
				p.playSound(p.getLocation(), Sound.DRINK, 1.0F, 0.5F);
				// Clearing first means the kit replaces the player's previous items instead of
				// being added beside them.
				p.getInventory().clear();
		        p.getInventory().addItem(sword);
		        p.getInventory().addItem(bow);
		        p.getInventory().addItem(arrows);
		
		        p.getInventory().addItem(rod);
		
		        // Armor goes into its own slots rather than through addItem, so it is worn at
		        // once.
		        p.getInventory().setBoots(boots);
		        p.getInventory().setLeggings(leggings);
		        p.getInventory().setChestplate(chestplate);
		        p.getInventory().setHelmet(helmet);
		        
		        p.playSound(p.getLocation(), Sound.DRINK, 0.5F, 0.5F);
			} 
	    }.runTaskLater(plugin, 15);
				
	}
	public Connection getConnection() {
            return this.conn;
    }
	
    public boolean hasConnection() {
        try {
            // Counts as connected only when the field is set and the driver confirms the link
            // within one second; otherwise, including on an SQLException, the result is false.
            if (this.conn != null && this.conn.isValid(1)) return true;
        } catch (SQLException e) {
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Either argument may be null and is then skipped; failures while closing are ignored, and the
     * result set is closed before the statement that produced it.
     */
    public void closeRessources(ResultSet rs, PreparedStatement st) {
        if (rs != null) try {
                rs.close();
        } catch (SQLException e) {}
        if (st != null) try {
                st.close();
        } catch (SQLException e) {}
    }
  
    public void closeConnection() {
            try {
                    conn.close();
            } catch (SQLException e) {
                    e.printStackTrace();
            } finally {
                    // Clearing the field in finally means hasConnection reports false afterwards
                    // even if close threw.
                    conn = null;
            }
    }
    
    // Runs the update asynchronously (at once while the plugin disables), reopening the connection if it is no longer valid
    public void queryUpdate(final String query) {
    	BukkitRunnable update = new BukkitRunnable() {
    		public void run() {
		        try {
		            // The check waits up to two seconds; if it fails, the else branch reconnects
		            // and runs the same statement on the new connection.
		            if (getConnection().isValid(2)) {
		                    PreparedStatement st = null;
		                    Connection conn = getConnection();
		                    try {
		                        st = conn.prepareStatement(query);
		                        st.executeUpdate();
		                    } catch (SQLException e) {
		                        // A failed statement is only logged to standard error with its
		                        // text; the caller gets no result either way, because queryUpdate
		                        // returns nothing.
		                        System.err.println("Failed to send update '" + query + "'.");
		                        e.printStackTrace();
		                    } finally {
		                            // The statement is closed whether or not the update succeeded.
		                            closeRessources(null, st);
		                    }
		            } else {
		                try {
		                        openConnection();
		                        PreparedStatement st = null;
		                        Connection conn = getConnection();
		                        try {
		                            st = conn.prepareStatement(query);
		                            st.executeUpdate();
		                        } catch (SQLException e) {
		                            System.err.println("Failed to send update '" + query + "'.");
		                            e.printStackTrace();
		                        } finally {
		                                closeRessources(null, st);
		                        }
		                } catch (Exception e) {
		                        e.printStackTrace();
		                }
		            }
		        } catch (SQLException e) {
		                e.printStackTrace();
		        }
	    	}
    	};
    	// Bukkit's scheduler rejects new tasks from a disabled plugin, so in that state the body
    	// runs on the current thread instead.
    	if(plugin.isEnabled()) update.runTaskAsynchronously(plugin); else update.run();
    }
    
    /**
     * Returns true when at least one stats row has the given UUID, and false when none has or when
     * reconnecting fails.
     */
    public boolean userExists(String uuid) {
    	try {
            if (getConnection().isValid(2)) {
                    PreparedStatement st = null;
                    ResultSet rs = null;
                    Connection conn = getConnection();
                    String query = "SELECT * FROM stats WHERE UUID = ?;";
                    st = conn.prepareStatement(query);
                    // The UUID is bound as parameter 1 rather than joined into the SQL text.
                    st.setString(1, uuid);
                    rs = st.executeQuery();
                    return rs.next();
            } else {
                try {
                        openConnection();
                        PreparedStatement st = null;
                        ResultSet rs = null;
                        Connection conn = getConnection();
                        String query = "SELECT * FROM stats WHERE UUID = ?;";
                        st = conn.prepareStatement(query);
                        st.setString(1, uuid);
                        rs = st.executeQuery();
                        return rs.next();
                } catch (Exception e) {
                        e.printStackTrace();
						return false;
                }
            }
        } catch (SQLException e) {
                e.printStackTrace();
        }
    	return false;
    }
    
    /**
     * Inserts a row with all three counters at 0; the insert itself runs through queryUpdate,
     * which checks the connection again inside its task.
     */
    public void addUser(String uuid) {
    	try {
			if (getConnection().isValid(2)) {
				queryUpdate("INSERT INTO stats (`UUID`, `KILLS`, `DEATH`, `TIMEPLAYED`) VALUES('"+uuid+"', 0, 0, 0);");
			} else {
				openConnection();
				queryUpdate("INSERT INTO stats (`UUID`, `KILLS`, `DEATH`, `TIMEPLAYED`) VALUES('"+uuid+"', 0, 0, 0);");
			}
		} catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
    }
    
    /**
     * Adds kills to the stored count in SQL rather than overwriting it: a row with KILLS 5 and
     * kills 2 ends at 7. The change lands whenever queryUpdate's task runs, so a getKills right
     * after may still see 5.
     */
    public void updateKills(String uuid, int kills) {
    	try {
    		if (getConnection().isValid(2)) {
    			queryUpdate("UPDATE stats SET KILLS = KILLS + "+kills+" WHERE UUID = '"+uuid+"';");
    		} else {
    			openConnection();
    			queryUpdate("UPDATE stats SET KILLS = KILLS + "+kills+" WHERE UUID = '"+uuid+"';");
    		}
    	} catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
    }
    
    /**
     * Works like updateKills on the DEATH column: DEATH 3 plus death 1 becomes 4.
     */
    public void updateDeath(String uuid, int death) {
    	try {
    		if (getConnection().isValid(2)) {
    			queryUpdate("UPDATE stats SET DEATH = DEATH + "+death+" WHERE UUID = '"+uuid+"';");
    		} else {
    			openConnection();
    			queryUpdate("UPDATE stats SET DEATH = DEATH + "+death+" WHERE UUID = '"+uuid+"';");
    		}
    	} catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
    }
    
    /**
     * Adds minutesPlayed to TIMEPLAYED in the same way, so the column holds a running total of the
     * minutes passed in.
     */
    public void updateTimePlayed(String uuid, int minutesPlayed) {
    	try {
    		if (getConnection().isValid(2)) {
    			queryUpdate("UPDATE stats SET TIMEPLAYED = TIMEPLAYED + "+minutesPlayed+" WHERE UUID = '"+uuid+"';");
    		} else {
    			openConnection();
    			queryUpdate("UPDATE stats SET TIMEPLAYED = TIMEPLAYED + "+minutesPlayed+" WHERE UUID = '"+uuid+"';");
    		}
    	} catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		}
    }
    
    /**
     * Reads KILLS for the UUID on the calling thread. When no row exists, rs.next() returns false
     * and getInt throws an SQLException, which the catch turns into -1; -1 also covers a failed
     * reconnect.
     */
    public int getKills(String uuid) {
    	try {
    		if (getConnection().isValid(2)) {
    			PreparedStatement st = null;
    			ResultSet rs = null;
    			Connection conn = getConnection();
    			String query = "SELECT KILLS FROM stats WHERE UUID = ?;";
    			st = conn.prepareStatement(query);
    			st.setString(1, uuid);
    			rs = st.executeQuery();
    			rs.next();
    			int i = rs.getInt("KILLS");
    			return i;
    		} else {
    			openConnection();
    			PreparedStatement st = null;
    			ResultSet rs = null;
    			Connection conn = getConnection();
    			String query = "SELECT KILLS FROM stats WHERE UUID = ?;";
    			st = conn.prepareStatement(query);
    			st.setString(1, uuid);
    			rs = st.executeQuery();
    			rs.next();
    			int i = rs.getInt("KILLS");
    			return i;
    		}
    	} catch (Exception e) {
            e.printStackTrace();
		}
		return -1;
    }
    
    /**
     * Same lookup as getKills for the DEATH column, with -1 on any exception, including a missing
     * row.
     */
    public int getDeath(String uuid) {
    	try {
    		if (getConnection().isValid(2)) {
    			PreparedStatement st = null;
    			ResultSet rs = null;
    			Connection conn = getConnection();
    			String query = "SELECT DEATH FROM stats WHERE UUID = ?;";
    			st = conn.prepareStatement(query);
    			st.setString(1, uuid);
    			rs = st.executeQuery();
    			rs.next();
    			int i = rs.getInt("DEATH");
    			return i;
    		} else {
    			openConnection();
    			PreparedStatement st = null;
    			ResultSet rs = null;
    			Connection conn = getConnection();
    			String query = "SELECT DEATH FROM stats WHERE UUID = ?;";
    			st = conn.prepareStatement(query);
    			st.setString(1, uuid);
    			rs = st.executeQuery();
    			rs.next();
    			int i = rs.getInt("DEATH");
    			return i;
    		}
    	} catch (Exception e) {
            e.printStackTrace();
		}
		return -1;
    }
    
    /**
     * Same lookup for TIMEPLAYED; the value is the running total built by updateTimePlayed, or -1
     * when the read fails.
     */
    public int getTimePlayed(String uuid) {
    	try {
    		if (getConnection().isValid(2)) {
    			PreparedStatement st = null;
    			ResultSet rs = null;
    			Connection conn = getConnection();
    			String query = "SELECT TIMEPLAYED FROM stats WHERE UUID = ?;";
    			st = conn.prepareStatement(query);
    			st.setString(1, uuid);
    			rs = st.executeQuery();
    			rs.next();
    			int i = rs.getInt("TIMEPLAYED");
    			return i;
    		} else {
    			openConnection();
    			PreparedStatement st = null;
    			ResultSet rs = null;
    			Connection conn = getConnection();
    			String query = "SELECT TIMEPLAYED FROM stats WHERE UUID = ?;";
    			st = conn.prepareStatement(query);
    			st.setString(1, uuid);
    			rs = st.executeQuery();
    			rs.next();
    			int i = rs.getInt("TIMEPLAYED");
    			return i;
    		}
    	} catch (Exception e) {
            e.printStackTrace();
		}
		
		return -1;
    }
}
