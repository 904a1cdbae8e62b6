package com.jalvivia.common;

import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.manager.RedeemManager;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Platform abstraction used by the shared code; each of Bukkit, BungeeCord and Velocity supplies
 * its own implementation.
 */
public interface JalviViaPlugin {
    
    /**
     * Returns the active platform type (Bukkit, BungeeCord, or Velocity).
     */
    JalviViaPlatform getPlatform();
    
    /**
     * Platform native logger.
     */
    Logger getLogger();
    
    /**
     * Plugin data folder.
     */
    File getDataFolder();
    
    /**
     * Database manager instance.
     */
    DatabaseManager getDatabaseManager();
    
    /**
     * Redemption manager instance.
     */
    RedeemManager getRedeemManager();
    
    /**
     * Runs a task asynchronously.
     */
    void runTaskAsync(Runnable task);
    
    /**
     * Runs a task synchronously on the main/server thread.
     */
    void runTaskSync(Runnable task);
    
    /**
     * Executes a command via the console.
     */
    void executeConsoleCommand(String command);
    
    /**
     * Executes a command on behalf of the player.
     */
    void executePlayerCommand(UUID playerId, String command);
    
    /**
     * Executes a command on the proxy console.
     */
    void executeProxyCommand(String command);
    
    /**
     * Returns true if the player has the permission.
     */
    boolean hasPermission(UUID playerId, String permission);
    
    /**
     * Returns the player name.
     */
    String getPlayerName(UUID playerId);
    
    /**
     * Returns the player IP address.
     */
    String getPlayerIp(UUID playerId);

    /**
     * Returns the player ping/latency.
     */
    int getPlayerPing(UUID playerId);
    
    /**
     * Returns true if the player is currently online.
     */
    boolean isPlayerOnline(UUID playerId);
    
    /**
     * Reads values from the platform configuration.
     */
    String getConfigString(String path, String defaultValue);
    /**
     * Same lookup as getConfigString, returning defaultValue when the path is absent.
     */
    int getConfigInt(String path, int defaultValue);
    boolean getConfigBoolean(String path, boolean defaultValue);
    /**
     * Has no default argument, so callers should expect an empty or absent list for a missing
     * path.
     */
    List<String> getConfigStringList(String path);

    /**
     * Gets localized message template by path.
     */
    String getMessage(String key, String defaultValue);
}
