// Stand-in for a Bukkit 1.8 server, not the real one: it loads the plugin that plugin.yml on its classpath names and
// lets players act through typed lines, printing what they would see.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final File dataFolder;
	private final World world = new World("world");
	private final Set<String> ops = new HashSet<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
	private final ExecutorService async = Executors.newSingleThreadExecutor();
	private final JavaPlugin plugin;
	private long ticks;

	// Loads the plugin as plugin.yml describes it, with its data folder under folder/plugins/, and enables it
	@SuppressWarnings("unchecked")
	public Server(File folder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		dataFolder = new File(folder, "plugins/" + description.get("name"));
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(name, new Command(name));
		}
		// The main class is instantiated from the classpath, whereas Bukkit loads each plugin jar
		// with its own class loader.
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		log("Enabling " + description.get("name") + " v" + description.get("version"));
		safely(() -> plugin.setEnabled(true));
	}

	// Reads one action a line from standard input, and runs 20 ticks a second between them
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine()) {
				lines.add(in.nextLine());
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long next = System.currentTimeMillis();
		for (boolean running = true; running;) {
			String line = lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line != null) {
				running = server.line(line);
			}
			for (; running && next <= System.currentTimeMillis(); next += 50) {
				server.tick(1);
			}
		}
	}

	// Runs one typed action; false once the server has stopped
	public boolean line(String line) {
		String[] words = line.trim().split("\\s+");
		Player player = players.get(words.length > 1 ? words[1] : "");
		if (player == null && words[0].matches("move|hit|die|drop|break|quit")) {
			log("No player online by that name: " + line);
			return true;
		}
		try {
			switch (words[0]) {
			case "join" -> {
				player = new Player(words[1], new Location(world, 0, 64, 0, 0, 0));
				players.put(words[1], player);
				log(words[1] + " joined");
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			case "op" -> ops.add(words[1]);
			case "move" -> player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
					Double.parseDouble(words[4]), words.length > 6 ? Float.parseFloat(words[5]) : 0, words.length > 6 ? Float.parseFloat(words[6]) : 0));
			case "hit" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player, players.get(words[2])));
			case "die" -> {
				PlayerDeathEvent death = new PlayerDeathEvent(player, player.getInventory().getContents(), words[1] + " died");
				player.getInventory().clear();
				pluginManager.callEvent(death);
				log(death.getDeathMessage() + "; drops: " + death.getDrops());
			}
			case "drop" -> {
				PlayerDropItemEvent drop = new PlayerDropItemEvent(player);
				pluginManager.callEvent(drop);
				player.show("drop cancelled: " + drop.isCancelled());
			}
			case "break" -> {
				ItemStack item = player.getInventory().getContents().get(0);
				pluginManager.callEvent(new PlayerItemBreakEvent(player, item));
				player.show("broke " + item + ", durability now " + item.getDurability());
			}
			case "quit" -> {
				players.remove(words[1]);
				pluginManager.callEvent(new PlayerQuitEvent(player, words[1] + " left the game"));
				log(words[1] + " left");
			}
			case "stop" -> {
				safely(() -> plugin.setEnabled(false));
				async.shutdown();
				async.awaitTermination(1, TimeUnit.MINUTES);
				log("Stopped");
				return false;
			}
			default -> {
				Command command = words.length > 1 && words[1].startsWith("/") ? commands.get(words[1].substring(1)) : null;
				if (command == null || !players.containsKey(words[0])) {
					log("Unknown line: " + line);
				} else {
					command.execute(players.get(words[0]), command.getName(), Arrays.copyOfRange(words, 2, words.length));
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// Runs n ticks on this thread: each runs the tasks that are due by then
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			ticks++;
			List<Runnable> due = new ArrayList<>();
			tasks.entrySet().removeIf(task -> task.getValue() <= ticks && due.add(task.getKey()));
			due.forEach(this::safely);
		}
	}

	// Waits until the asynchronous tasks handed in so far have run
	public void awaitAsync() throws Exception {
		async.submit(() -> {
		}).get();
	}

	public void runTaskLater(Runnable task, long delay) {
		// Bukkit offers this on its scheduler, taking the plugin as well; here any delay below one
		// tick still waits one tick.
		tasks.put(task, ticks + Math.max(1, delay));
	}

	public void runTaskAsynchronously(Runnable task) {
		async.execute(task);
	}

	private void safely(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// Prints a line on the console, colour codes aside
	public void log(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	/**
	 * Bukkit's Server has no isOp by name. Here ops are only the names given by op lines and are
	 * held in memory.
	 */
	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public World getWorld(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		}
		return world.getName().equals(name) ? world : null;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
