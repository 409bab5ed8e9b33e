/*
 * Acts as the Bukkit plugin that handles the /warn and /warns commands. onEnable writes the
 * default config, reads useDB, opens the database through MySQLManager and registers the
 * permission nodes. onDisable closes the database. /warn looks up an online player, broadcasts the
 * warning and, when useDB is set, stores it. /warns lists the sender's own warnings or another
 * player's, or clears a player's warnings when "reset" follows the name; it refuses to run when
 * useDB is off.
 */
package me.tjl2112;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SGWarn extends JavaPlugin {

	// Init variables
	String PluginName = "SGWarn";

	/**
	 * These nodes are registered with the plugin manager in onEnable and checked with
	 * hasPermission in onCommand.
	 */
	public Permission giveWarn = new Permission("SGWarn.warn");
	public Permission viewOwnWarns = new Permission("SGWarn.viewOwnWarns");
	public Permission viewOthersWarns = new Permission("SGWarn.viewOthersWarns");
	public Permission resetWarns = new Permission("SGWarn.resetWarns");

	/**
	 * Overwritten from config in onEnable. When false, /warn only broadcasts and /warns refuses to
	 * run.
	 */
	public boolean useDB = true;
	/**
	 * Set to false when setupDB throws during onEnable.
	 */
	public boolean connectedToDB = true;

	/**
	 * Shares this plugin's config. Its connection is opened later, in onEnable.
	 */
	public MySQLManager mysql = new MySQLManager(this);

	@Override
	public void onEnable() {
		// Display log output
		getLogger().info(PluginName + " has been enabled!");

		// Config Stuff
		saveDefaultConfig();
		// Read after saveDefaultConfig, so a config file exists even on first start.
		useDB = getConfig().getBoolean("useDB");

		// Setup plugin manager
		PluginManager pm = getServer().getPluginManager();

		// Connect to database
		try {
			// The database is set up whatever useDB holds. A failure is logged and the plugin
			// keeps running.
			mysql.setupDB();
		} catch (SQLException | ClassNotFoundException e) {
			connectedToDB = false;
			this.getLogger().warning("ERROR: Could not setup database");
			this.getLogger().warning("ERROR: " + e);
		}

		// Add permissions
		pm.addPermission(giveWarn);
		pm.addPermission(viewOwnWarns);
		pm.addPermission(viewOthersWarns);
		pm.addPermission(resetWarns);
	}

	@Override
	public void onDisable() {
		// Display log output
		getLogger().info(PluginName + " has been disabled!");

		// A failure while closing is only logged, so shutdown still finishes.
		try {
			mysql.closeDB();
		} catch (SQLException e) {
			this.getLogger().warning("ERROR: Could not close database");
			this.getLogger().warning("ERROR: " + e);
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		// Both commands come through this method. They are told apart by name, ignoring case.
		if (cmd.getName().equalsIgnoreCase("warn")) {
			// This branch runs the same argument and permission checks as the database branch
			// below, but does not store anything.
			if (useDB == false) {

				if (sender.hasPermission(giveWarn)) {

					// Check for amount of arguments
					if (args.length >= 2) {
						// The name must equal args[0] exactly, including case, and only online
						// players are searched. The first match ends the loop.
						boolean playerFound = false;
						// Cycle through online players
						for (Player playerToWarn : Bukkit.getServer()
								.getOnlinePlayers()) {
							// Check for match of arg[0]
							if (playerToWarn.getName().equals(args[0])) {

								// Generate message
								int length = (args.length - 1);
								// The reason joins args[1] onward with a space after each word.
								// For example, "/warn Steve spam chat" gives "spam chat " with a
								// trailing space.
								String reason = "";
								for (int i = 1; i <= length; i++) {
									reason += args[i] + " ";
								}

								// Broadcast message
								Bukkit.broadcastMessage(ChatColor.DARK_RED
										+ "----------------------[SGWarn]----------------------");
								Bukkit.broadcastMessage("                                                     ");
								Bukkit.broadcastMessage(ChatColor.RED
										+ "Player "
										+ ChatColor.YELLOW
										+ playerToWarn.getName()
										+ ChatColor.RED
										+ ", has been warned by "
										+ ChatColor.AQUA
										+ sender.getName()
										+ ChatColor.RED
										+ " for reason: "
										+ ChatColor.RED
										+ reason);
								Bukkit.broadcastMessage("                                                     ");
								Bukkit.broadcastMessage(ChatColor.DARK_RED
										+ "----------------------------------------------------");

								playerFound = true;
								break;
							}
						}

						// Report player not found
						if (playerFound == false) {
							sender.sendMessage(ChatColor.DARK_RED + "[SGWarn]"
									+ " Player not found!");
						}
					}

					else if (args.length == 1) {
						// One argument means a name was given without a reason.
						sender.sendMessage(ChatColor.DARK_RED
								+ "Incorrect usage! You must have a reason");
					}

					else {
						// Reached only with zero arguments.
						sender.sendMessage(ChatColor.DARK_RED
								+ "Incorrect usage! /warn <player> <reason>");
					}
				}

				else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You do not have permission to use this command.");
				}

			}

			// Database version
			else {

				if (sender.hasPermission(giveWarn)) {

					// Check for amount of arguments
					if (args.length >= 2) {
						boolean playerFound = false;
						// Cycle through online players
						for (Player playerToWarn : Bukkit.getServer()
								.getOnlinePlayers()) {
							// Check for match of arg[0]
							if (playerToWarn.getName().equals(args[0])) {

								// Generate message
								int length = (args.length - 1);
								// The reason is built the same way, so the trailing space is also
								// stored in the Reason column.
								String reason = "";
								for (int i = 1; i <= length; i++) {
									reason += args[i] + " ";
								}

								// Broadcast message
								Bukkit.broadcastMessage(ChatColor.DARK_RED
										+ "----------------------[SGWarn]----------------------");
								Bukkit.broadcastMessage("                                                     ");
								Bukkit.broadcastMessage(ChatColor.RED
										+ "Player "
										+ ChatColor.YELLOW
										+ playerToWarn.getName()
										+ ChatColor.RED
										+ ", has been warned by "
										+ ChatColor.AQUA
										+ sender.getName()
										+ ChatColor.RED
										+ " for reason:        "
										+ ChatColor.RED + ChatColor.BOLD
										+ reason);
								Bukkit.broadcastMessage("                                                     ");
								Bukkit.broadcastMessage(ChatColor.DARK_RED
										+ "----------------------------------------------------");

								// Update DB
								try {
									// The row is written after the broadcast, so players still see
									// the warning if the insert fails; the sender then gets an
									// error message.
									mysql.updatePlayer(playerToWarn,
											sender, reason, false);
								} catch (SQLException e) {
									getLogger().warning(
											"SQLException: " + e);
									sender
											.sendMessage(ChatColor.DARK_RED
													+ "[SGWarn] An internal server error has occured, please report this to a server developer or to the plugin developer.");
								}

								// This is set even when the insert failed, so "Player not found"
								// is not shown as well.
								playerFound = true;
								break;
							}
						}

						// Report player not found
						if (playerFound == false) {
							sender.sendMessage(ChatColor.DARK_RED + "[SGWarn]"
									+ " Player not found!");
						}
					}

					else if (args.length == 1) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Incorrect usage! You must have a reason");
					}

					else {
						sender.sendMessage(ChatColor.DARK_RED
								+ "Incorrect usage! /warn <player> <reason>");
					}
				}

				else {
					sender.sendMessage(ChatColor.DARK_RED
							+ "You do not have permission to use this command.");
				}

			}

		}

		// This is a separate if rather than an else. Each command name reaches only its own block
		// before the shared return.
		if (cmd.getName().equalsIgnoreCase("warns")) {
			if(useDB == false) {
				sender.sendMessage(ChatColor.DARK_RED + "[SGWarn] This command is not supported on this configuration of the plugin");

			}

			else {
				// Show caller's warns
				if (args.length < 1) {
					// With no arguments the sender's own warnings are shown, and no permission is
					// checked on this path.
					sender
							.sendMessage(ChatColor.DARK_RED
									+ "----------------------[SGWarn]----------------------");
					sender
							.sendMessage("                                                     ");
					try {
						// The name is passed as typed. The "You" wording in displayWarns comes
						// from its case-insensitive comparison with the sender's name.
						mysql.displayWarns(sender,
								sender.getName());
					} catch (SQLException e) {
						getLogger().warning(
								"SQLException: " + e);
						sender
								.sendMessage(ChatColor.DARK_RED
										+ "[SGWarn] An internal server error has occured, please report this to a server developer or to the plugin developer.");
					}
					sender
							.sendMessage("                                                     ");
					sender
							.sendMessage(ChatColor.DARK_RED
									+ "----------------------------------------------------");
				}

				// Show other player's warns (permission check)
				if (args.length >= 1
						&& sender
								.hasPermission(viewOthersWarns) == false) {
					// This check and the next one test the same permission with opposite results,
					// so only one of them runs for a given sender.
					sender
							.sendMessage(ChatColor.DARK_RED
									+ "You do not have permission to use this command.");
				}

				// Show other player's warns (permission check)
				if (args.length >= 1
						&& sender
								.hasPermission(viewOthersWarns) == true) {
					// Display warns for specified player with no extra options
					if (args.length < 2) {
						// Exactly one argument lists that player's warnings.
						sender
								.sendMessage(ChatColor.DARK_RED
										+ "----------------------[SGWarn]----------------------");
						sender
								.sendMessage("                                                     ");
						try {
							// args[0] is passed without changing its case.
							mysql.displayWarns(sender, args[0]); // Display
																			// warns
																			// for
																			// player
						} catch (SQLException e) {
							getLogger().info(
									"Exception: " + e);
							sender
									.sendMessage(ChatColor.DARK_RED
											+ "[SGWarn] An internal server error has occured, please report this to a server developer or to the plugin developer.");
						}
						sender
								.sendMessage("                                                     ");
						sender
								.sendMessage(ChatColor.DARK_RED
										+ "----------------------------------------------------");
					}

					// Reset player warnings
					else if (args.length == 2) {
						// Check for reset command (permission check)
						if (args[1].toLowerCase().equals("reset")
								&& sender
										.hasPermission(resetWarns) == true) {
							// Reset warnings for player
							try {
								// "reset" is matched after lowercasing, so "RESET" also works. The
								// name is lowercased inside updatePlayer, and the null reason is
								// never used on the delete path.
								mysql.updatePlayer(args[0], sender.getName(), null, true);
							} catch (SQLException e) {
								getLogger().warning("SQLException: " + e);
								sender.sendMessage(ChatColor.DARK_RED
										+ "[SGWarn] An internal server error has occured, please report this to a server developer or to the plugin developer.");
							}
						}

						// Player does not have required permission
						else if (args[1].toLowerCase().equals("reset")
								&& sender
										.hasPermission(resetWarns) == false) {
							sender.sendMessage(ChatColor.DARK_RED
									+ "You do not have permission to reset warns.");
						}

						else {
							// Any second argument other than reset ends up here.
							sender.sendMessage(ChatColor.DARK_RED
									+ "Invalid second argument, should be reset. You put: "
									+ args[1]);
						}
					}

					// Too many arguments
					else {
						// Three or more arguments are rejected.
						sender.sendMessage(ChatColor.DARK_RED
								+ "You have given too many arguments!");
					}

				}

			}
		}

		// Returning true stops Bukkit from printing the command's usage text, whatever path was
		// taken.
		return true;

	}
}
