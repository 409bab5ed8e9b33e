/*
 * Runs the SGWarn plug-in end to end through the stub console and checks two outputs: the chat
 * lines it prints and the `warnlog` rows it leaves in MariaDB. Each test writes a config, feeds
 * command lines through `run`, then reads printed text, logged messages or database rows. `LOGGED`
 * and `db` are static and shared by every test. `removeRows` clears both before and after each
 * test, so rows and log lines from one test never reach the asserts of another. `run` sets
 * `plugin`, which `disableClosesTheConnection` reads afterwards.
 */
package me.tjl2112;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Console;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.yaml.snakeyaml.Yaml;

import code.husky.mysql.MySQL;

/**
 * Each test writes plugins/SGWarn/config.yml under target/ (Surefire's working folder), then runs
 * the console start over player lines with the real plug-in and the MariaDB that config.yml names.
 */
class SGWarnTest {

	/**
	 * `Logger.getLogger` returns one instance per name, so the handler added in `connect` sees
	 * every message logged under this name; `LOGGED` keeps only the raw message text, in order.
	 */
	static final Logger LOGGER = Logger.getLogger("SGWarn");
	static final List<String> LOGGED = new ArrayList<>();
	/**
	 * A separate connection opened by the test itself, used only to inspect and delete rows, never
	 * shared with the plug-in.
	 */
	static Connection db;
	SGWarn plugin;

	@BeforeAll
	static void connect() throws SQLException {
		// Connection settings come from the packaged `/config.yml` on the classpath, not from the
		// per-test file that `run` writes.
		Map<String, Object> config = new Yaml().load(SGWarnTest.class.getResourceAsStream("/config.yml"));
		db = DriverManager.getConnection("jdbc:mariadb://" + config.get("database-host") + ":" + config.get("database-port")
				+ "/" + config.get("database-name"), (String) config.get("database-username"), (String) config.get("database-pass"));
		// Overriding `publish` stores each record in `LOGGED` instead of writing it to a stream.
		LOGGER.addHandler(new StreamHandler() {
			@Override
			public void publish(LogRecord record) {
				LOGGED.add(record.getMessage());
			}
		});
	}

	@AfterAll
	static void disconnect() throws SQLException {
		db.close();
	}

	@BeforeEach
	@AfterEach
	void removeRows() throws SQLException {
		LOGGED.clear();
		// The table check lets this run before the plug-in has ever created `warnlog`.
		if (db.getMetaData().getTables(null, null, "warnlog", null).next()) {
			// Only the lowercase names used by these tests are deleted; the expected rows show
			// player names stored in lowercase, e.g. "Victim" stored as "victim".
			db.createStatement().executeUpdate("DELETE FROM `warnlog` WHERE `Name` IN ('victim', 'staff', 'other')");
		}
	}

	/**
	 * The given text replaces the on-disk config, and the stub plug-in fills any missing keys from
	 * the packaged defaults. For example, "useDB: false\ndatabase-port: 1\n" overrides just those
	 * two keys. Each string in `lines` becomes one console line.
	 */
	String run(String config, String... lines) throws Exception {
		Path file = Path.of("plugins/SGWarn/config.yml");
		Files.createDirectories(file.getParent());
		Files.writeString(file, config);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			// Each call builds a new server and plug-in, enables it, feeds the lines and disables
			// it, so grants do not carry over between calls.
			plugin = (SGWarn) Console.run(new StringReader(String.join("\n", lines)));
		} finally {
			// Restoring in `finally` keeps `System.out` from staying redirected if the plug-in
			// throws.
			System.setOut(out);
		}
		// Decoded as UTF-8, matching the `PrintStream`, so the § colour codes compare correctly.
		return printed.toString(StandardCharsets.UTF_8);
	}

	List<String> rows(String name) throws SQLException {
		PreparedStatement statement = db.prepareStatement("SELECT * FROM `warnlog` WHERE `Name`=?");
		statement.setString(1, name);
		ResultSet rs = statement.executeQuery();
		List<String> rows = new ArrayList<>();
		while (rs.next()) {
			assertNotNull(rs.getTimestamp("Date"));
			// Rows are returned as "Name|Warned_By|Reason", e.g. "victim|staff|spamming chat ";
			// the trailing space is part of the stored reason.
			rows.add(rs.getString("Name") + "|" + rs.getString("Warned_By") + "|" + rs.getString("Reason"));
		}
		return rows;
	}

	@Test
	void enableSetsUpTheTable() throws Exception {
		run("useDB: true\n");
		assertTrue(LOGGED.contains("SGWarn has been enabled!"));
		assertTrue(db.getMetaData().getTables(null, null, "warnlog", null).next());
	}

	@Test
	void enableWithoutDatabaseLogsAndStillBroadcasts() throws Exception {
		// Port 1 makes the database setup fail; the broadcast is still expected after that.
		String printed = run("useDB: false\ndatabase-port: 1\n", "grant Staff SGWarn.warn", "Staff /warn Staff spam");
		assertTrue(LOGGED.contains("ERROR: Could not setup database"));
		assertTrue(printed.contains("[broadcast] §cPlayer §eStaff§c, has been warned by §bStaff§c for reason: §cspam "));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void warnBroadcastsAndStoresOnlyWithDatabase(boolean useDB) throws Exception {
		// Covers, in order: a sender without permission, a multi-word reason, a player who never
		// typed a line and so is not online, a missing reason, no arguments at all, and the
		// console.
		String printed = run("useDB: " + useDB + "\n", "grant Staff SGWarn.warn", "Victim /warn Staff x",
				"Staff /warn Victim spamming chat", "Staff /warn Nobody spamming", "Staff /warn Victim", "Staff /warn",
				"console /warn Victim griefing");
		assertTrue(printed.contains("[to Victim] §4You do not have permission to use this command."));
		assertTrue(printed.contains("[broadcast] §cPlayer §eVictim§c, has been warned by §bStaff§c for reason:"));
		// Each reason word is followed by a space, and `println` adds the newline.
		assertTrue(printed.contains("spamming chat \n"));
		assertTrue(printed.contains("[to Staff] §4[SGWarn] Player not found!"));
		assertTrue(printed.contains("[to Staff] §4Incorrect usage! You must have a reason"));
		assertTrue(printed.contains("[to Staff] §4Incorrect usage! /warn <player> <reason>"));
		assertTrue(printed.contains("[broadcast] §cPlayer §eVictim§c, has been warned by §bCONSOLE§c for reason:"));
		// Only the two successful warns store rows, and only when `useDB` is true.
		assertEquals(useDB ? List.of("victim|staff|spamming chat ", "victim|console|griefing ") : List.of(), rows("victim"));
	}

	@Test
	void warnsListsOwnWarns() throws Exception {
		// The first `/warns` runs before any warn exists, which gives the no-warns reply.
		String printed = run("useDB: true\n", "grant Staff SGWarn.warn", "Victim /warns", "Staff /warn Victim spam",
				"Staff /warn Victim grief", "Victim /warns");
		assertTrue(printed.contains("[to Victim] §eYou§c have no warns on record!"));
		assertTrue(printed.contains("[to Victim] §eVictim§c has §e2§c warns on record"));
		assertTrue(printed.contains(" | Warned By: staff | Reason: spam \n"));
		assertTrue(printed.contains(" | Warned By: staff | Reason: grief \n"));
	}

	@Test
	void warnsOfAnotherPlayerNeedsViewOthersWarns() throws Exception {
		// Victim lacks `viewOthersWarns` and is refused, while the console holds every permission.
		String printed = run("useDB: true\n", "grant Staff SGWarn.warn", "grant Staff SGWarn.viewOthersWarns",
				"Victim /warns Staff", "Staff /warn Victim spam", "Staff /warns Victim", "console /warns Victim");
		assertTrue(printed.contains("[to Staff] §eVictim§c has §e1§c warns on record"));
		assertTrue(printed.contains("[to CONSOLE] §eVictim§c has §e1§c warns on record"));
		assertTrue(printed.contains("[to Staff] §cDate: "));
		assertTrue(printed.contains("[to Victim] §4You do not have permission to use this command."));
	}

	@Test
	void warnsResetNeedsResetWarnsAndTheWordReset() throws Exception {
		// Other can view warns but not reset them, "clear" is the wrong word, and "reset now" has
		// too many arguments, so Victim's single row survives.
		String printed = run("useDB: true\n", "grant Staff SGWarn.warn", "grant Staff SGWarn.viewOthersWarns",
				"grant Other SGWarn.viewOthersWarns", "Victim /warns", "Staff /warn Victim spam", "Staff /warn Other spam",
				"Other /warns Victim reset", "Staff /warns Victim clear", "Staff /warns Victim reset now");
		assertTrue(printed.contains("[to Other] §4You do not have permission to reset warns."));
		assertTrue(printed.contains("[to Staff] §4Invalid second argument, should be reset. You put: clear"));
		assertTrue(printed.contains("[to Staff] §4You have given too many arguments!"));
		assertEquals(1, rows("victim").size());

		// A second `run` starts a fresh server, so the grants are given again. Other's row is
		// expected to remain, showing that reset touches only the named player.
		run("useDB: true\n", "grant Staff SGWarn.viewOthersWarns", "grant Staff SGWarn.resetWarns", "Staff /warns Victim reset");
		assertEquals(List.of(), rows("victim"));
		assertEquals(1, rows("other").size());
	}

	@Test
	void warnsNeedsDatabase() throws Exception {
		String printed = run("useDB: false\n", "Victim /warns");
		assertTrue(printed.contains("[to Victim] §4[SGWarn] This command is not supported on this configuration of the plugin"));
	}

	@Test
	void disableClosesTheConnection() throws Exception {
		run("useDB: true\n");
		assertTrue(LOGGED.contains("SGWarn has been disabled!"));
		// Reflection reads the private `db` field of `plugin.mysql` to reach the helper's
		// connection. `run` has already called `onDisable` by this point.
		Field field = MySQLManager.class.getDeclaredField("db");
		field.setAccessible(true);
		assertTrue(((MySQL) field.get(plugin.mysql)).getConnection().isClosed());
	}
}
