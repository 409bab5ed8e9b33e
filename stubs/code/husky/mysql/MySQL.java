// Replacement of the outside helper code.husky.mysql.MySQL (no registry serves it): one JDBC
// connection, handed on to the MariaDB driver.
package code.husky.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.java.JavaPlugin;

public class MySQL {

	private final String host, port, database, user, password;
	private Connection connection;

	public MySQL(JavaPlugin plugin, String host, String port, String database, String user, String password) {
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	public Connection openConnection() throws SQLException, ClassNotFoundException {
		Class.forName("org.mariadb.jdbc.Driver");
		connection = DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, user, password);
		return connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public void closeConnection() throws SQLException {
		if (connection != null) {
			connection.close();
		}
	}
}
