/*
 * Implements JalviViaPlugin without a server for the unit tests. Settings live in the public
 * config map, permissions in one set shared by all players, and commands the plugin runs are
 * appended to ran as "sender: command". The constructor builds and initialises the
 * DatabaseManager, then the RedeemManager; player registers a name so name lookups, online checks
 * and player commands work for it.
 */
package com.jalvivia.common;

import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.manager.RedeemManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * The plugin as the tests run it: settings in a map, online players holding the granted
 * permissions, tasks run at once, and the commands it is asked to run kept in order.
 */
public class TestPlugin implements JalviViaPlugin {
    /**
     * Keys are full dotted paths such as "api.port"; the typed getters cast the stored value, so
     * an Integer must go in for getConfigInt and a Boolean for getConfigBoolean.
     */
    public final Map<String, Object> config = new HashMap<>();
    public final Set<String> permissions = new HashSet<>();
    /**
     * Console, player and proxy commands share this one list, so a test can check their combined
     * order.
     */
    public final List<String> ran = new ArrayList<>();
    private final Map<UUID, String> players = new HashMap<>();
    private final File dataFolder;
    private final DatabaseManager databaseManager;
    private final RedeemManager redeemManager;

    /** Opens the storage; MYSQL uses the database test on this machine, emptied first. */
    public TestPlugin(File dataFolder, String storage) throws Exception {
        this.dataFolder = dataFolder;
        config.put("storage.type", storage);
        config.put("storage.mysql.host", "localhost");
        config.put("storage.mysql.database", "test");
        // MYSQL needs a server on localhost:3306 with database test and user root with an empty
        // password; dropping both tables makes each run start empty.
        if (storage.equals("MYSQL")) {
            try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "")) {
                connection.createStatement().executeUpdate("DROP TABLE IF EXISTS jalvivia_codes, jalvivia_redemptions");
            }
        }
        databaseManager = new DatabaseManager(this);
        databaseManager.init();
        redeemManager = new RedeemManager(this);
    }

    public UUID player(String name) {
        // Name-based UUIDs are the same for the same name, so calling player("Steve") twice gives
        // one id and one entry.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        players.put(uuid, name);
        return uuid;
    }

    public JalviViaPlatform getPlatform() {
        return JalviViaPlatform.BUKKIT;
    }

    public Logger getLogger() {
        return Logger.getLogger("JalviVia");
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public RedeemManager getRedeemManager() {
        return redeemManager;
    }

    /**
     * Both runners run the task on the calling thread before returning, so whatever the plugin
     * schedules is done when a test asserts.
     */
    public void runTaskAsync(Runnable task) {
        task.run();
    }

    public void runTaskSync(Runnable task) {
        task.run();
    }

    public void executeConsoleCommand(String command) {
        ran.add("console: " + command);
    }

    public void executePlayerCommand(UUID playerId, String command) {
        // An id never passed to player shows as "null: command".
        ran.add(players.get(playerId) + ": " + command);
    }

    public void executeProxyCommand(String command) {
        ran.add("proxy: " + command);
    }

    public boolean hasPermission(UUID playerId, String permission) {
        // The player is ignored: a permission added to the set counts for every player.
        return permissions.contains(permission);
    }

    public String getPlayerName(UUID playerId) {
        return players.get(playerId);
    }

    public String getPlayerIp(UUID playerId) {
        return "127.0.0.1";
    }

    public int getPlayerPing(UUID playerId) {
        return 20;
    }

    public boolean isPlayerOnline(UUID playerId) {
        return players.containsKey(playerId);
    }

    public String getConfigString(String path, String defaultValue) {
        // A missing key with a null default gives the text "null".
        return String.valueOf(config.getOrDefault(path, defaultValue));
    }

    public int getConfigInt(String path, int defaultValue) {
        return (Integer) config.getOrDefault(path, defaultValue);
    }

    public boolean getConfigBoolean(String path, boolean defaultValue) {
        return (Boolean) config.getOrDefault(path, defaultValue);
    }

    public List<String> getConfigStringList(String path) {
        // Every list setting reads as empty.
        return List.of();
    }

    public String getMessage(String key, String defaultValue) {
        // Message keys always fall back to the text the caller supplies.
        return defaultValue;
    }
}
