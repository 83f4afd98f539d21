/*
 * The tests drive the ValleZa plugin through the line-driven Server and check both the console
 * lines it prints and the database rows it leaves. Each test gets a temporary folder and a freshly
 * named database, created before the test and dropped after it. start writes config.yml pointing
 * at that database and then constructs the Server, which enables the plugin. run feeds lines one
 * at a time and, after each, advances the ticks and drains the asynchronous executor, so the
 * plugin's delayed and database work is done before output or rows are read.
 */
package ValleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ValleZa.Listener.JoinListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Each test runs the plugin on the stand-in server, with its own data folder and its own MariaDB database
class ValleZaTest {
	@TempDir
	Path dir;
	Path config;
	/**
	 * The nanoTime suffix gives each test its own database name, because JUnit Jupiter builds a
	 * new instance for every test method.
	 */
	String db = "ValleZa_" + System.nanoTime();
	/**
	 * The server prints into this buffer; run resets it first, so each call returns only the lines
	 * its own input caused.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	@BeforeEach
	void createDatabase() throws SQLException {
		// Only the path is fixed here; the file is written by start, or by the plugin itself when
		// the server is constructed directly.
		config = dir.resolve("plugins/ValleZa/config.yml");
		sql("CREATE DATABASE " + db);
	}

	@AfterEach
	void stop() throws SQLException {
		// server stays null when a test fails before starting; stopping first disables the plugin
		// and waits for its async work before the database goes away.
		if (server != null) {
			server.line("stop");
		}
		sql("DROP DATABASE " + db);
	}

	Connection connect() throws SQLException {
		// The URL names no database, so every query here qualifies its tables with db.
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=root&password=");
	}

	void sql(String update) throws SQLException {
		try (Connection c = connect()) {
			c.createStatement().execute(update);
		}
	}

	String query(String select) throws SQLException {
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(select)) {
			// Returns the first column of the first row, or null when the query finds no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	String stats(String name, String columns) throws SQLException {
		// The UUID comes from the same getOfflinePlayer the server uses, so a name always maps to
		// the row the plugin wrote for that player.
		return query("SELECT " + columns + " FROM " + db + ".stats WHERE UUID = '" + Bukkit.getOfflinePlayer(name).getUniqueId() + "'");
	}

	// A later start, with config.yml edited to point at this test's database
	void start(boolean mySQL) throws Exception {
		Files.createDirectories(config.getParent());
		// enabled is the only key that differs between the two uses of start: true in most tests,
		// false for the second start of the default-config test.
		Files.writeString(config, "MySQL:\n  Hostname: 127.0.0.1\n  Port: 3306\n  Database: " + db + "\n  User: root\n  Password: ''\n  enabled: " + mySQL + "\n");
		server = new Server(dir.toFile(), new PrintStream(out, true));
		// Returns only once the work that enabling handed to the async executor has run, so the
		// first query in a test sees its effects.
		server.awaitAsync();
	}

	// Runs each line, then a second of ticks and the asynchronous work it handed in; returns what was printed
	String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			server.line(line);
			// Twenty ticks lets the tasks the plugin scheduled up to twenty ticks ahead run before
			// the next line is read.
			server.tick(20);
			server.awaitAsync();
		}
		return out.toString();
	}

	@Test
	void startCreatesTableAndRegistersListenerAndCommands() throws Exception {
		start(true);
		assertEquals("1", query("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = '" + db + "' AND TABLE_NAME = 'stats'"));
		String shown = run("join Alice", "Alice /stats");
		assertTrue(shown.contains("Alice gets 1 IRON_SWORD"), shown);
		assertTrue(shown.contains("Alice sees: Kills:0"), shown);
	}

	@Test
	void setSpawnStoresPositionInConfig() throws Exception {
		start(true);
		// move sets x 5, y 70, z 6, yaw 90 and pitch 10; /setspawn only answers after op, as the
		// permission test shows.
		assertTrue(run("join Alice", "op Alice", "move Alice 5 70 6 90 10", "Alice /setspawn").contains("Alice sees: Spawn set.\n"));
		Map<String, Object> saved = new Yaml().load(Files.readString(config));
		// snakeyaml reads each number written with a point as a Double, which is why the expected
		// map holds 5.0, 90.0 and 10.0.
		assertEquals(Map.of("x", 5.0, "y", 70.0, "z", 6.0, "yaw", 90.0, "pitch", 10.0, "world", "world"), saved.get("Spawn"));
	}

	@Test
	void joinTeleportsToSpawnGivesKitAndAddsRow() throws Exception {
		start(true);
		run("join Alice", "op Alice", "move Alice 5 70 6 90 10", "Alice /setspawn");
		assertEquals("""
				Bob joined
				Bob hears ENDERMAN_TELEPORT
				Bob is at world 5.0 70.0 6.0 yaw 90.0 pitch 10.0
				Bob hears DRINK
				Bob gets 1 IRON_SWORD "The Long Red"
				Bob gets 1 BOW "AWP | Asiimov"
				Bob gets 16 ARROW "Bullets"
				Bob gets 1 FISHING_ROD "Aimlock"
				Bob wears 1 CHAINMAIL_BOOTS
				Bob wears 1 CHAINMAIL_LEGGINGS
				Bob wears 1 CHAINMAIL_CHESTPLATE
				Bob wears 1 CHAINMAIL_HELMET
				Bob hears DRINK
				""", run("join Bob"));
		// CONCAT_WS joins KILLS, DEATH and TIMEPLAYED with spaces, so "0 0 0" is a fresh row with
		// all three at zero.
		assertEquals("0 0 0", stats("Bob", "CONCAT_WS(' ', KILLS, DEATH, TIMEPLAYED)"));
	}

	@Test
	void pvpDeathNamesKillerWithSessionKillsAndClearsDrops() throws Exception {
		start(true);
		// The bracketed count is Alice's session kills, 1 and then 2. Bob's third death has no hit
		// since his second, so it gives the plain "Bob died".
		String shown = run("join Alice", "join Bob", "hit Alice Bob", "die Bob", "hit Alice Bob", "die Bob", "die Alice", "die Bob");
		assertTrue(shown.contains("Bob got killed by Alice[1]; drops: []\n"), shown);
		assertTrue(shown.contains("Bob got killed by Alice[2]; drops: []\n"), shown);
		assertTrue(shown.contains("Alice died; drops: []\n"), shown);
		assertTrue(shown.contains("Bob died; drops: []\n"), shown);
	}

	@Test
	void quitAddsSessionKillsAndDeaths() throws Exception {
		start(true);
		run("join Alice", "join Bob", "hit Alice Bob", "die Bob", "quit Alice", "quit Bob");
		// Quitting adds each player's session counts to the row: Alice has one kill, Bob has one
		// death, and TIMEPLAYED stays 0 because well under a minute passes.
		assertEquals("1 0 0", stats("Alice", "CONCAT_WS(' ', KILLS, DEATH, TIMEPLAYED)"));
		assertEquals("0 1 0", stats("Bob", "CONCAT_WS(' ', KILLS, DEATH, TIMEPLAYED)"));
	}

	@Test
	void statsShowsOwnAndNamedPlayersStats() throws Exception {
		start(true);
		run("join Alice", "join Bob", "hit Alice Bob", "die Bob", "quit Alice", "quit Bob", "join Bob", "op Bob");
		// With 0 kills and 1 death, K/D shows 0.
		assertEquals("""
				Bob sees: -----ValleZa-----
				Bob sees: Kills:0
				Bob sees: Death:1
				Bob sees: K/D:0
				Bob sees: Time played:0
				Bob sees: -----ValleZa-----
				""", run("Bob /stats"));
		// Bob is op here, and the form with a name reads Alice's row rather than his own.
		assertTrue(run("Bob /stats Alice").contains("Bob sees: Kills:1\nBob sees: Death:0\n"));
		assertEquals("Bob sees: Couldn't find the Player Nobody\n", run("Bob /stats Nobody"));
	}

	@Test
	void droppedItemsStayAndBrokenItemsAreMended() throws Exception {
		start(true);
		String shown = run("join Alice", "drop Alice", "break Alice");
		assertTrue(shown.contains("Alice drop cancelled: true\n"), shown);
		assertTrue(shown.contains("Alice broke 1 IRON_SWORD \"The Long Red\", durability now 255\n"), shown);
	}

	@Test
	void stopSavesOnlinePlayersStatsAndUnregistersOnlyItsListeners() throws Exception {
		start(true);
		OtherPlugin other = new OtherPlugin();
		// A second plugin's listener on the same event shows that stopping removes only ValleZa's
		// handlers.
		server.getPluginManager().registerEvents(other, other);
		run("join Alice", "join Bob", "hit Alice Bob", "die Bob");
		server.line("stop");
		// No quit came first, so these rows prove that stopping saved the session stats of players
		// who were still online.
		assertEquals("1 0 0", stats("Alice", "CONCAT_WS(' ', KILLS, DEATH, TIMEPLAYED)"));
		assertEquals("0 1 0", stats("Bob", "CONCAT_WS(' ', KILLS, DEATH, TIMEPLAYED)"));
		out.reset();
		server.line("drop Alice");
		// After stop, ValleZa no longer cancels the drop, while OtherPlugin's handler still
		// counted it once.
		assertEquals("Alice drop cancelled: false\n", out.toString());
		assertEquals(1, other.drops);
	}

	// Another plugin's listener, which stopping ValleZa leaves in place
	public static class OtherPlugin extends JavaPlugin implements Listener {
		int drops;

		@EventHandler
		public void onDrop(PlayerDropItemEvent e) {
			drops++;
		}
	}

	@Test
	void firstStartWritesDefaultsAndLaterStartReadsEditedConfig() throws Exception {
		// No config.yml exists yet, so enabling writes the defaults.
		server = new Server(dir.toFile(), new PrintStream(out, true));
		String written = Files.readString(config);
		assertTrue(written.startsWith("# #ValleZa Made by JaneDoe\n"), written);
		Map<String, Map<String, Object>> defaults = new Yaml().load(written);
		assertEquals(Map.of("Hostname", "localhost", "Port", 3306, "Database", "StatsDatabase", "User", "root", "Password", "root", "enabled", true), defaults.get("MySQL"));
		assertEquals("{Items={Sword={Name=&4Pete the Killer, Lore=&7Im Pete you've no chance}}}", defaults.get("ValleZa").toString());
		// These defaults don't reach this machine's MariaDB, and no spawn is set: a join still gets the kit
		String shown = run("join Alice", "quit Alice");
		assertTrue(shown.contains("Alice gets 1 IRON_SWORD"), shown);
		// PluginManager logs "Could not pass event" when a handler throws; its absence shows that
		// join and quit survive the unreachable database.
		assertFalse(shown.contains("Could not pass event"), shown);
		server.line("stop");

		start(false);
		// With enabled false, no connection is open on the test database.
		assertEquals("0", query("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = '" + db + "'"));
		assertTrue(run("join Alice", "Alice /stats").contains("Alice sees: Couldn't find the Player Alice\n"));
	}

	@Test
	void commandsRefusedWithoutPermissionAndUsageForTwoArguments() throws Exception {
		start(true);
		run("join Alice");
		// The whole output is the usage line. Without op, /setspawn and /stats Bob print nothing,
		// while two arguments still give the usage message.
		assertEquals("Alice sees: [ValleZa]/stats <Player>\n", run("Alice /setspawn", "Alice /stats Bob", "Alice /stats Bob Carol"));
		assertFalse(Files.readString(config).contains("Spawn"));
	}

	@Test
	void minutesCountOnlyWholeMinutes() {
		JoinListener listener = new JoinListener(null);
		// Minutes are truncated: 59,999 ms gives 0, 119,999 gives 1 and 120,001 gives 2.
		assertEquals(0, listener.getMinutes(59_999));
		assertEquals(1, listener.getMinutes(60_001));
		assertEquals(1, listener.getMinutes(119_999));
		assertEquals(2, listener.getMinutes(120_001));
	}

	@Test
	void mySQLReopensConnectionClosedUnderIt() throws Exception {
		start(true);
		// Killing the plugin's connections makes its next database call find a closed connection,
		// which it must reopen.
		killPluginConnections();
		run("join Alice");
		assertEquals("1", stats("Alice", "COUNT(*)"));
		killPluginConnections();
		assertTrue(run("Alice /stats").contains("Alice sees: Kills:0\n"));
	}

	void killPluginConnections() throws SQLException {
		// The filter on PROCESSLIST.DB picks only sessions using the test database; this
		// connection names none, so it is not killed itself.
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery("SELECT ID FROM information_schema.PROCESSLIST WHERE DB = '" + db + "'")) {
			while (rs.next()) {
				c.createStatement().execute("KILL " + rs.getLong(1));
			}
		}
	}

	@Test
	void secondJoinAddsNoSecondRow() throws Exception {
		start(true);
		run("join Alice", "quit Alice", "join Alice");
		// Joining again after a quit keeps one row for the UUID.
		assertEquals("1", stats("Alice", "COUNT(*)"));
	}
}
