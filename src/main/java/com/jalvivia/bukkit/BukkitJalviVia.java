/*
 * Adapts the shared redeem-code logic to a Bukkit server. onEnable loads config.yml and
 * messages.yml, opens the database and builds the redeem manager. It then registers the two
 * commands, starts the REST server and, when PlaceholderAPI is present, registers a placeholder
 * expansion. onDisable stops the REST server and closes the database. The remaining methods answer
 * the JalviViaPlugin calls by passing them to the Bukkit server, its scheduler and the loaded
 * files, so shared code reaches players, settings and threads only through them. Player lookups
 * use getServer().getPlayer, which finds online players only, so each lookup falls back to a fixed
 * value for an offline player.
 */
package com.jalvivia.bukkit;

import com.jalvivia.bukkit.command.BukkitJalviViaAdminCommand;
import com.jalvivia.bukkit.command.BukkitRedeemCommand;
import com.jalvivia.bukkit.placeholder.BukkitPlaceholderExpansion;
import com.jalvivia.common.JalviViaPlatform;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.api.RestServer;
import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.manager.RedeemManager;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit, Spigot and Paper entry point.
 */
public class BukkitJalviVia extends JavaPlugin implements JalviViaPlugin {
    private DatabaseManager databaseManager;
    private RedeemManager redeemManager;
    private RestServer restServer;
    /**
     * Read by loadConfigs, so getMessage and getMessageList need loadConfigs to have run first.
     */
    private FileConfiguration messages;

    @Override
    public void onEnable() {
        // Configs load first because DatabaseManager.init reads its storage settings through
        // getConfigString.
        loadConfigs();

        databaseManager = new DatabaseManager(this);
        // A failed database open is only logged, so enabling goes on and the commands and REST
        // server still register.
        try {
            databaseManager.init();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Could not open the database", e);
        }
        redeemManager = new RedeemManager(this);

        // Both names must be declared in the plugin's plugin.yml, because getCommand returns null
        // for a command that is not declared there.
        getCommand("redeem").setExecutor(new BukkitRedeemCommand(this));
        getCommand("uniredeemadmin").setExecutor(new BukkitJalviViaAdminCommand(this));

        restServer = new RestServer(this);
        restServer.start();

        // The expansion is created only when PlaceholderAPI is loaded, so its classes are not
        // touched on servers without it.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new BukkitPlaceholderExpansion(this).register();
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable that stopped before these
        // fields were set.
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
    public void loadConfigs() {
        // saveDefaultConfig writes the bundled config.yml only when none is on disk, and
        // reloadConfig then reads the file again, so calling this later picks up edits made since
        // the last load.
        saveDefaultConfig();
        reloadConfig();
        File file = new File(getDataFolder(), "messages.yml");
        // The bundled copy is written only when the file is absent, so an edited messages.yml is
        // kept.
        if (!file.exists()) {
            saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Turns &-prefixed codes such as &a into Bukkit colour codes.
     */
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
        return JalviViaPlatform.BUKKIT;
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
        getServer().getScheduler().runTaskAsynchronously(this, task);
    }

    @Override
    public void runTaskSync(Runnable task) {
        getServer().getScheduler().runTask(this, task);
    }

    @Override
    public void executeConsoleCommand(String command) {
        getServer().dispatchCommand(getServer().getConsoleSender(), command);
    }

    @Override
    public void executePlayerCommand(UUID playerId, String command) {
        Player player = getServer().getPlayer(playerId);
        // An offline player gets no command and no error.
        if (player != null) {
            player.performCommand(command);
        }
    }

    /**
     * A Bukkit server has no proxy above it that it could reach, so it runs the command on its
     * own console, on the main thread.
     */
    @Override
    public void executeProxyCommand(String command) {
        // runTask only schedules the work, so this returns before the console command has run,
        // even when it is called from an async task or the REST server's thread.
        runTaskSync(() -> executeConsoleCommand(command));
    }

    @Override
    public boolean hasPermission(UUID playerId, String permission) {
        Player player = getServer().getPlayer(playerId);
        return player != null && player.hasPermission(permission);
    }

    @Override
    public String getPlayerName(UUID playerId) {
        Player player = getServer().getPlayer(playerId);
        return player != null ? player.getName() : "Unknown";
    }

    @Override
    public String getPlayerIp(UUID playerId) {
        Player player = getServer().getPlayer(playerId);
        // getAddress can be null, so it is checked before the chain; an offline player or a
        // missing address yields "Unknown".
        return player != null && player.getAddress() != null ? player.getAddress().getAddress().getHostAddress() : "Unknown";
    }

    @Override
    public int getPlayerPing(UUID playerId) {
        Player player = getServer().getPlayer(playerId);
        // -1 marks an offline player, and PlaceholderParser prints it as it is.
        return player != null ? player.getPing() : -1;
    }

    @Override
    public boolean isPlayerOnline(UUID playerId) {
        return getServer().getPlayer(playerId) != null;
    }

    @Override
    public String getConfigString(String path, String defaultValue) {
        // getConfig gives the values as read by the last reloadConfig in loadConfigs.
        return getConfig().getString(path, defaultValue);
    }

    @Override
    public int getConfigInt(String path, int defaultValue) {
        return getConfig().getInt(path, defaultValue);
    }

    @Override
    public boolean getConfigBoolean(String path, boolean defaultValue) {
        return getConfig().getBoolean(path, defaultValue);
    }

    @Override
    public List<String> getConfigStringList(String path) {
        return getConfig().getStringList(path);
    }
}
