/*
 * Adapts the shared redeem-code logic to a BungeeCord proxy. onEnable loads config.yml and
 * messages.yml into two Configuration fields, opens the database, builds the redeem manager,
 * registers the two commands and starts the REST server. onDisable stops the server and closes the
 * database. YAML is read through BungeeCord's ConfigurationProvider, and bundled defaults are
 * copied out of the jar here by load. Task and command calls go to the proxy's scheduler and
 * plugin manager, and player lookups only find players connected to this proxy.
 */
package com.jalvivia.bungee;

import com.jalvivia.bungee.command.BungeeJalviViaAdminCommand;
import com.jalvivia.bungee.command.BungeeRedeemCommand;
import com.jalvivia.common.JalviViaPlatform;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.api.RestServer;
import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.manager.RedeemManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * BungeeCord entry point.
 */
public class BungeeJalviVia extends Plugin implements JalviViaPlugin {
    private DatabaseManager databaseManager;
    private RedeemManager redeemManager;
    private RestServer restServer;
    /**
     * Set by loadConfigs and read by every getConfig method, so loadConfigs must run before any of
     * them.
     */
    private Configuration config;
    private Configuration messages;

    @Override
    public void onEnable() {
        // A config that cannot be copied or read stops enabling here, before the database, which
        // takes its settings from this config.
        try {
            loadConfigs();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the configuration", e);
        }

        databaseManager = new DatabaseManager(this);
        // A failed database open is only logged, so the commands and the REST server still
        // register.
        try {
            databaseManager.init();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Could not open the database", e);
        }
        redeemManager = new RedeemManager(this);

        getProxy().getPluginManager().registerCommand(this, new BungeeRedeemCommand(this));
        getProxy().getPluginManager().registerCommand(this, new BungeeJalviViaAdminCommand(this));

        restServer = new RestServer(this);
        restServer.start();
    }

    @Override
    public void onDisable() {
        if (restServer != null) {
            restServer.stop();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /**
     * Writes the default config.yml and messages.yml when missing, then reads both again.
     */
    public void loadConfigs() throws IOException {
        // Each call replaces both fields with freshly parsed files, so a reload that calls it
        // again reads the current disk contents.
        config = load("config.yml");
        messages = load("messages.yml");
    }

    private Configuration load(String name) throws IOException {
        File file = new File(getDataFolder(), name);
        // Defaults are copied only when the file is absent, so an edited file is not overwritten;
        // mkdirs covers the first start, when the data folder does not exist yet.
        if (!file.exists()) {
            getDataFolder().mkdirs();
            // getResourceAsStream reads the file of the same name bundled in the plugin jar.
            try (InputStream in = getResourceAsStream(name)) {
                Files.copy(in, file.toPath());
            }
        }
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    }

    public String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public String getMessage(String key, String defaultValue) {
        return messages.getString(key, defaultValue);
    }

    public List<String> getMessageList(String key) {
        return messages.getStringList(key);
    }

    @Override
    public JalviViaPlatform getPlatform() {
        return JalviViaPlatform.BUNGEECORD;
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    @Override
    public RedeemManager getRedeemManager() {
        return redeemManager;
    }

    @Override
    public void runTaskAsync(Runnable task) {
        getProxy().getScheduler().runAsync(this, task);
    }

    /**
     * A proxy has no main thread, so the task runs on the calling thread.
     */
    @Override
    public void runTaskSync(Runnable task) {
        // Because it runs inline, the caller sees the task's effects before this returns, unlike
        // on Bukkit, where runTask defers the task.
        task.run();
    }

    @Override
    public void executeConsoleCommand(String command) {
        // dispatchCommand returns whether a proxy command matched, and that result is ignored
        // here.
        getProxy().getPluginManager().dispatchCommand(getProxy().getConsole(), command);
    }

    /**
     * A command that no proxy plugin handles goes on to the player's server as chat, as typed
     * commands do.
     */
    @Override
    public void executePlayerCommand(UUID playerId, String command) {
        ProxiedPlayer player = getProxy().getPlayer(playerId);
        // dispatchCommand returns false when no proxy command by that name exists, and only then
        // is the line forwarded. For example, "spawn" with no proxy command becomes the chat line
        // "/spawn" on the backend server.
        if (player != null && !getProxy().getPluginManager().dispatchCommand(player, command)) {
            player.chat("/" + command);
        }
    }

    @Override
    public void executeProxyCommand(String command) {
        // On a proxy its own console is the proxy console, so this does the same as
        // executeConsoleCommand.
        executeConsoleCommand(command);
    }

    @Override
    public boolean hasPermission(UUID playerId, String permission) {
        ProxiedPlayer player = getProxy().getPlayer(playerId);
        return player != null && player.hasPermission(permission);
    }

    @Override
    public String getPlayerName(UUID playerId) {
        ProxiedPlayer player = getProxy().getPlayer(playerId);
        return player != null ? player.getName() : "Unknown";
    }

    @Override
    public String getPlayerIp(UUID playerId) {
        ProxiedPlayer player = getProxy().getPlayer(playerId);
        return player != null ? player.getAddress().getAddress().getHostAddress() : "Unknown";
    }

    @Override
    public int getPlayerPing(UUID playerId) {
        ProxiedPlayer player = getProxy().getPlayer(playerId);
        // -1 marks an offline player, as on the other platforms.
        return player != null ? player.getPing() : -1;
    }

    @Override
    public boolean isPlayerOnline(UUID playerId) {
        return getProxy().getPlayer(playerId) != null;
    }

    @Override
    public String getConfigString(String path, String defaultValue) {
        // defaultValue is returned only when the path is missing from config.yml.
        return config.getString(path, defaultValue);
    }

    @Override
    public int getConfigInt(String path, int defaultValue) {
        return config.getInt(path, defaultValue);
    }

    @Override
    public boolean getConfigBoolean(String path, boolean defaultValue) {
        return config.getBoolean(path, defaultValue);
    }

    @Override
    public List<String> getConfigStringList(String path) {
        return config.getStringList(path);
    }
}
