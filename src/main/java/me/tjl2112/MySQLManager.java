/*
 * Keeps a log of player warnings in a MySQL table named warnlog, one row per warning holding the
 * warned name, who warned them, the reason and the time. The constructor only copies connection
 * settings from the plugin config. setupDB must run before any other method, because it creates
 * the connection and makes sure the table exists. updatePlayer either appends one row or deletes
 * all rows for a name. displayWarns reads those rows back to a command sender and calls
 * getNumberOfWarns for the count in its header.
 */
package me.tjl2112;

import code.husky.mysql.MySQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MySQLManager {

	/**
	 * Supplies the config read in the constructor and is handed to MySQL when the connection is
	 * built.
	 */
	private final SGWarn main;
	/**
	 * Stays null until setupDB runs, and every query method reads it.
	 */
	private MySQL db;
	private String host, port, dbName, username, pass;

	public MySQLManager(SGWarn plugin) {
		this.main = plugin;
		// These settings are read once here, so setupDB uses the config values as they were when
		// this object was created.
		this.host = this.main.getConfig().getString("database-host");
		this.port = this.main.getConfig().getString("database-port");
		this.dbName = this.main.getConfig().getString("database-name");
		this.username = this.main.getConfig().getString("database-username");
		this.pass = this.main.getConfig().getString("database-pass");
	}

	public void setupDB() throws SQLException, ClassNotFoundException {
		db = new MySQL(main, host, port, dbName, username, pass);
		db.openConnection();
		Statement statement = db.getConnection().createStatement();
		// IF NOT EXISTS leaves rows from earlier runs untouched. The table has no key, so two
		// identical warnings are kept as two separate rows.
		statement.executeUpdate("CREATE TABLE IF NOT EXISTS `warnlog` (`Name` VARCHAR(32), `Warned_By` VARCHAR(32), `Reason` VARCHAR(200), `Date` DATETIME)");
		statement.close();
	}
	
	public void closeDB() throws SQLException {
		db.closeConnection();
	}
	
	/**
	 * Counts by walking the rows, giving 0 when there are none. Names are stored lowercased by
	 * updatePlayer, so playerName must be lowercase to match.
	 */
	public int getNumberOfWarns(String playerName) throws SQLException {
		int numberOfWarns = 0;
		
		PreparedStatement statement = db.getConnection().prepareStatement("SELECT * FROM `warnlog` WHERE `Name`=?");
		statement.setString(1, playerName);
		ResultSet rs = statement.executeQuery();
		
		while(rs.next()) {
			numberOfWarns++;
		}
		// Closing the statement also closes its open ResultSet under JDBC rules.
		statement.close();
		
		return numberOfWarns;
	}
	
	/**
	 * Prints a count header and then one line per row. When there are no rows, the wording depends
	 * on whether the name asked about is the sender's own.
	 */
	public void displayWarns(CommandSender player, String playerName) throws SQLException {
		
		String senderName = player.getName().toLowerCase();
		
		PreparedStatement statement = db.getConnection().prepareStatement("SELECT * FROM `warnlog` WHERE `Name`=?");
		statement.setString(1, playerName);
		ResultSet rs = statement.executeQuery();
		
		// isBeforeFirst is true only when the result has at least one row, so it tests for
		// emptiness without consuming a row, and the loop below still starts at the first row.
		if(rs.isBeforeFirst()) {
			// getNumberOfWarns runs a second query on the same connection while rs is still open.
			player.sendMessage(ChatColor.YELLOW + playerName + ChatColor.RED + " has " + ChatColor.YELLOW + getNumberOfWarns(playerName) + ChatColor.RED + " warns on record");
			while(rs.next()) {
				String reasonIteration = rs.getString("Reason");
				// The Timestamp is printed through its toString form, with a date, a time and a
				// fractional part.
				Timestamp dateIteration = rs.getTimestamp("Date");
				String warnedByIteration = rs.getString("Warned_By");
				
				player.sendMessage(ChatColor.RED + "Date: " + dateIteration + " | Warned By: " + warnedByIteration + " | Reason: " + reasonIteration);
				
				
			}
			
		} else {
			// For example, a sender named Steve asking about "steve" gets the "You have no warns"
			// wording, because the names are compared without regard to case.
			if(playerName.equalsIgnoreCase(senderName)) {
				player.sendMessage(ChatColor.YELLOW + "You" + ChatColor.RED + " have no warns on record!");
			}
			else {
				player.sendMessage(ChatColor.YELLOW + playerName + ChatColor.RED + " has no warns on record!");
			}
		}
		statement.close();
		
	}
	
	/**
	 * When resetPlayer is true, every row for the name is removed and sender and reason are
	 * ignored, so a null reason is accepted. When it is false, exactly one row is added.
	 */
	public void updatePlayer(String playerToWarn, String sender, String reason, boolean resetPlayer) throws SQLException {
		
		// Setup variables to be included in the query
		String playerToWarnName = playerToWarn.toLowerCase();
		// Both names are lowercased so that rows match later lookups whatever case the name was
		// typed in.
		String senderName = sender.toLowerCase();
		
		// The current time is taken even on reset, but only the insert uses it.
		final Timestamp currentTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
		
		// Check if the player is being reset and add accordingly
		if(resetPlayer) {
			// Create a prepared statement
			PreparedStatement statement = db.getConnection().prepareStatement("DELETE FROM `warnlog` WHERE `Name`=?");
			statement.setString(1, playerToWarnName);
			statement.executeUpdate();
			statement.close();
			
		} else {
			// Create a prepared statement
			PreparedStatement statement = db.getConnection().prepareStatement("INSERT INTO `warnlog` (`Name`, `Warned_By`, `Reason`, `Date`) VALUES (?, ?, ?, ?)");
			statement.setString(1, playerToWarnName);
			statement.setString(2, senderName);
			statement.setString(3, reason);
			statement.setTimestamp(4, currentTimestamp);
			statement.executeUpdate();
			statement.close();
			
		}
		
	}
	/**
	 * Same as the String overload, with names taken from the Player and CommandSender objects.
	 */
	public void updatePlayer(Player player, CommandSender sender, String reason, boolean resetPlayer) throws SQLException {
		
		// Setup variables to be included in the query
		String playerToWarnName = player.getName().toLowerCase();
		String senderName = sender.getName().toLowerCase();
		final Timestamp currentTimestamp = new Timestamp(Calendar.getInstance().getTime().getTime());
		
		// Check if the player is being reset and add accordingly
		if(resetPlayer) {
			// Create a prepared statement
			PreparedStatement statement = db.getConnection().prepareStatement("DELETE FROM `warnlog` WHERE `Name`=?");
			statement.setString(1, playerToWarnName);
			statement.executeUpdate();
			statement.close();
			
		} else {
			// Create a prepared statement
			PreparedStatement statement = db.getConnection().prepareStatement("INSERT INTO `warnlog` (`Name`, `Warned_By`, `Reason`, `Date`) VALUES (?, ?, ?, ?)");
			statement.setString(1, playerToWarnName);
			statement.setString(2, senderName);
			statement.setString(3, reason);
			statement.setTimestamp(4, currentTimestamp);
			statement.executeUpdate();
			statement.close();
				
		}
		
	}
	
}
