// Stand-in for the Bukkit host's start: loads the plug-in that plugin.yml names, enables it, reads
// `grant <player> <permission>` and `<player> /<command> [args...]` lines, where the player
// `console` is the server console, and disables it at the end of input. A player is online from the
// first line that names it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Console {

	/** The server console: a sender that is not a player and holds every permission. */
	private static final CommandSender CONSOLE = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("[to CONSOLE] " + message);
		}

		@Override
		public boolean hasPermission(Permission perm) {
			return true;
		}
	};

	public static void main(String[] args) throws Exception {
		run(new InputStreamReader(System.in));
	}

	/** Runs one start of the host over the given input and gives the plug-in it ran. */
	public static JavaPlugin run(Reader input) throws Exception {
		Map<String, Object> description = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
		Map<?, ?> commands = (Map<?, ?>) description.get("commands");
		Bukkit.server = new Server();
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
		BufferedReader lines = new BufferedReader(input);
		for (String line; (line = lines.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words.length < 2) {
				continue;
			}
			boolean grant = words[0].equals("grant");
			CommandSender sender = words[0].equals("console") ? CONSOLE : player(words[grant ? 1 : 0]);
			String label = words[1].replaceFirst("^/", "");
			if (grant) {
				((Player) sender).permissions.add(words[2]);
			} else if (commands.containsKey(label)) {
				plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 2, words.length));
			} else {
				System.out.println("Unknown command: /" + label);
			}
		}
		plugin.onDisable();
		return plugin;
	}

	private static Player player(String name) {
		for (Player player : Bukkit.server.getOnlinePlayers()) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		Player player = new Player(name);
		Bukkit.server.getOnlinePlayers().add(player);
		return player;
	}
}
