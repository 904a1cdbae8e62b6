/*
 * Keeps redeem codes and their redemption log in two tables behind a single JDBC connection. init
 * must run first, because it picks the driver, opens the connection and creates both tables. The
 * other methods then work through prepared statements, and each one catches every failure, logs it
 * and returns null, false or 0 instead of throwing. Each code row holds its limits, a running use
 * count and its reward commands as a JSON array. logRedemption appends a redemption row and raises
 * that count together.
 */
package com.jalvivia.common.database;

import com.google.gson.Gson;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.model.RedeemCode;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Stores codes and redemptions over one JDBC connection, in SQLite or MySQL as storage.type says.
 * Every method is synchronized, since commands, tasks and the REST API share the connection.
 */
public class DatabaseManager {

    /**
     * Used only to turn the commands list to and from the JSON text of the commands column.
     */
    private static final Gson GSON = new Gson();

    private final JalviViaPlugin plugin;
    /**
     * Null until init sets it, and replaced by each further init call.
     */
    private Connection connection;

    public DatabaseManager(JalviViaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens the connection with the current settings and creates the tables when missing.
     */
    public synchronized void init() throws Exception {
        // The value is upper-cased before valueOf, so "mysql" works, and a name that is not a
        // StorageType constant makes valueOf throw out of init; every constant other than MYSQL
        // takes the SQLite branch.
        StorageType type = StorageType.valueOf(plugin.getConfigString("storage.type", "SQLITE").toUpperCase());
        // The drivers are loaded by name, since a plugin's class loader is not one that
        // DriverManager searches by itself.
        if (type == StorageType.MYSQL) {
            Class.forName("com.mysql.cj.jdbc.Driver");
            String url = "jdbc:mysql://" + plugin.getConfigString("storage.mysql.host", "localhost") + ":"
                    + plugin.getConfigInt("storage.mysql.port", 3306) + "/"
                    + plugin.getConfigString("storage.mysql.database", "jalvivia");
            connection = DriverManager.getConnection(url, plugin.getConfigString("storage.mysql.username", "root"),
                    plugin.getConfigString("storage.mysql.password", ""));
        } else {
            Class.forName("org.sqlite.JDBC");
            // mkdirs creates the data folder on the first start, so SQLite can create database.db
            // inside it.
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
        }

        // IF NOT EXISTS lets init run again on an existing database without error, and it leaves
        // an existing table as it is.
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS jalvivia_codes (code VARCHAR(64) PRIMARY KEY, "
                    + "max_global_uses INT NOT NULL, current_global_uses INT NOT NULL, max_uses_per_player INT NOT NULL, "
                    + "expiry_time BIGINT NOT NULL, permission VARCHAR(255) NOT NULL, commands TEXT NOT NULL)");
            // This table has no key, so each redemption of the same code by the same player is its
            // own row, and deleteRedeemCode leaves these rows in place.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS jalvivia_redemptions (player_uuid VARCHAR(36) NOT NULL, "
                    + "player_name VARCHAR(64), code VARCHAR(64) NOT NULL, redeemed_at BIGINT NOT NULL)");
        }
        plugin.getLogger().info("Connected to the " + type + " database.");
    }

    /**
     * Errors are only logged, so shutdown carries on.
     */
    public synchronized void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the database connection", e);
        }
    }

    /**
     * Returns the stored code with its use count and commands, or null when there is none or the
     * lookup fails.
     */
    public synchronized RedeemCode getRedeemCode(String codeValue) {
        // The columns are read by name, so their order in the table does not matter.
        try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM jalvivia_codes WHERE code = ?")) {
            statement.setString(1, codeValue);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                // commands holds a JSON array such as ["say hi"], and it is copied into an
                // ArrayList so the RedeemCode gets a list that can grow, which Arrays.asList alone
                // would not give.
                return new RedeemCode(rs.getString("code"), rs.getInt("max_global_uses"), rs.getInt("current_global_uses"),
                        rs.getInt("max_uses_per_player"), rs.getLong("expiry_time"), rs.getString("permission"),
                        new ArrayList<>(Arrays.asList(GSON.fromJson(rs.getString("commands"), String[].class))));
            }
        } catch (Exception e) {
            // A failed read also returns null, so callers cannot tell a missing code from a
            // database error.
            plugin.getLogger().log(Level.SEVERE, "Could not read redeem code " + codeValue, e);
            return null;
        }
    }

    /**
     * Inserts a new code; false when it could not be written, such as for a code that exists.
     */
    public synchronized boolean saveRedeemCode(RedeemCode code) {
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO jalvivia_codes (code, max_global_uses, "
                + "current_global_uses, max_uses_per_player, expiry_time, permission, commands) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            statement.setString(1, code.getCode());
            statement.setInt(2, code.getMaxGlobalUses());
            statement.setInt(3, code.getCurrentGlobalUses());
            statement.setInt(4, code.getMaxUsesPerPlayer());
            statement.setLong(5, code.getExpiryTime());
            // A null permission is stored as an empty string and null commands as [], because both
            // columns are NOT NULL.
            statement.setString(6, code.getPermission() != null ? code.getPermission() : "");
            statement.setString(7, GSON.toJson(code.getCommands() != null ? code.getCommands() : new ArrayList<String>()));
            // A duplicate code breaks the primary key and throws, and the catch turns that into
            // false.
            return statement.executeUpdate() > 0;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save redeem code " + code.getCode(), e);
            return false;
        }
    }

    public synchronized boolean deleteRedeemCode(String codeValue) {
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM jalvivia_codes WHERE code = ?")) {
            statement.setString(1, codeValue);
            // True only when a row was removed; an unknown code gives false.
            return statement.executeUpdate() > 0;
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not delete redeem code " + codeValue, e);
            return false;
        }
    }

    public synchronized int getPlayerRedemptionCount(UUID playerUuid, String codeValue) {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM jalvivia_redemptions WHERE player_uuid = ? AND code = ?")) {
            statement.setString(1, playerUuid.toString());
            statement.setString(2, codeValue);
            try (ResultSet rs = statement.executeQuery()) {
                // COUNT(*) yields one row, so the fallback 0 and the catch's 0 make a failed read
                // look the same as no redemptions.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not count redemptions of " + codeValue, e);
            return 0;
        }
    }

    /**
     * Records the redemption and raises the code's stored use count in one transaction.
     */
    public synchronized boolean logRedemption(UUID playerUuid, String playerName, String codeValue) {
        try {
            // Turning auto-commit off makes the insert and the update one transaction.
            connection.setAutoCommit(false);
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO jalvivia_redemptions (player_uuid, player_name, code, redeemed_at) VALUES (?, ?, ?, ?)");
                 PreparedStatement update = connection.prepareStatement(
                    "UPDATE jalvivia_codes SET current_global_uses = current_global_uses + 1 WHERE code = ?")) {
                insert.setString(1, playerUuid.toString());
                insert.setString(2, playerName);
                insert.setString(3, codeValue);
                // The time is stored as epoch milliseconds.
                insert.setLong(4, System.currentTimeMillis());
                insert.executeUpdate();
                update.setString(1, codeValue);
                // When no row was updated the code does not exist, so the insert is rolled back
                // too and no redemption row is left for it.
                if (update.executeUpdate() == 0) {
                    connection.rollback();
                    return false;
                }
                connection.commit();
                return true;
            } catch (Exception e) {
                connection.rollback();
                // The exception is rethrown after the rollback, so the outer catch logs it and
                // returns false.
                throw e;
            } finally {
                // This runs on every path, including the early returns, so later single statements
                // commit on their own again.
                connection.setAutoCommit(true);
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not log the redemption of " + codeValue, e);
            return false;
        }
    }
}
