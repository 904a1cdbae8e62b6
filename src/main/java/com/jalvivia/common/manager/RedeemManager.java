package com.jalvivia.common.manager;

import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.model.RedeemCode;
import com.jalvivia.common.placeholder.PlaceholderParser;

import java.util.List;
import java.util.UUID;

/**
 * Orchestrates the entire code redemption flow, reward dispatches,
 * safety checks, and permission validation.
 */
public class RedeemManager {

    private final JalviViaPlugin plugin;
    private final DatabaseManager databaseManager;

    public RedeemManager(JalviViaPlugin plugin) {
        this.plugin = plugin;
        this.databaseManager = plugin.getDatabaseManager();
    }

    /**
     * Attempts to redeem a code for a player.
     *
     * @param playerUuid The player attempting the redemption
     * @param codeValue  The code text
     * @return A result indicating success or failure type
     */
    public RedemptionResult redeemCode(UUID playerUuid, String codeValue) {
        // 1. Fetch code from database
        RedeemCode code = databaseManager.getRedeemCode(codeValue);
        if (code == null) {
            return RedemptionResult.CODE_NOT_FOUND;
        }

        // 2. Check permission requirement
        if (code.hasPermissionRequirement() && !plugin.hasPermission(playerUuid, code.getPermission())) {
            return RedemptionResult.NO_PERMISSION;
        }

        // 3. Check expiration
        if (code.isExpired()) {
            return RedemptionResult.CODE_EXPIRED;
        }

        // 4. Check global usage limits
        if (code.isGlobalLimitReached()) {
            return RedemptionResult.GLOBAL_LIMIT_REACHED;
        }

        // 5. Check player usage limits
        if (code.getMaxUsesPerPlayer() > 0) {
            int playerUses = databaseManager.getPlayerRedemptionCount(playerUuid, code.getCode());
            if (playerUses >= code.getMaxUsesPerPlayer()) {
                return RedemptionResult.PLAYER_LIMIT_REACHED;
            }
        }

        // 6. Log redemption in database
        boolean logged = databaseManager.logRedemption(playerUuid, plugin.getPlayerName(playerUuid), code.getCode());
        if (!logged) {
            return RedemptionResult.DATABASE_ERROR;
        }

        // 7. Update local usage counter
        code.incrementUses();

        // 8. Execute commands
        executeRewards(playerUuid, code);

        return RedemptionResult.SUCCESS;
    }

    private void executeRewards(UUID playerUuid, RedeemCode code) {
        List<String> commands = code.getCommands();
        if (commands == null || commands.isEmpty()) {
            return;
        }

        for (String commandLine : commands) {
            // Parse placeholders
            String parsedCommand = PlaceholderParser.parse(commandLine, plugin, playerUuid, code);

            // Support command prefixes:
            // [CONSOLE] Run on console
            // [PLAYER]  Force player to run command
            // [PROXY]   Forward to proxy server
            if (parsedCommand.startsWith("[CONSOLE]")) {
                // 9 is the length of "[CONSOLE]"; 8 and 7 below are the lengths of "[PLAYER]" and
                // "[PROXY]".
                String cleanCommand = parsedCommand.substring(9).trim();
                // Console and player commands are handed to runTaskSync; proxy commands are called
                // directly.
                plugin.runTaskSync(() -> plugin.executeConsoleCommand(cleanCommand));

            } else if (parsedCommand.startsWith("[PLAYER]")) {
                String cleanCommand = parsedCommand.substring(8).trim();
                plugin.runTaskSync(() -> plugin.executePlayerCommand(playerUuid, cleanCommand));

            } else if (parsedCommand.startsWith("[PROXY]")) {
                String cleanCommand = parsedCommand.substring(7).trim();
                plugin.executeProxyCommand(cleanCommand);

            } else {
                // Default is running on Console
                plugin.runTaskSync(() -> plugin.executeConsoleCommand(parsedCommand.trim()));
            }
        }
    }

    /**
     * Generates a new redeem code.
     */
    public RedeemCode generateCode(String codeValue, int maxGlobalUses, int maxUsesPerPlayer, long durationSeconds, String permission, List<String> commands) {
        // -1 is the "never expires" value that isExpired checks for.
        long expiryTime = -1;
        if (durationSeconds > 0) {
            // The expiry is stored in epoch milliseconds; 3600 seconds becomes now plus 3,600,000
            // ms.
            expiryTime = System.currentTimeMillis() + (durationSeconds * 1000L);
        }

        RedeemCode newCode = new RedeemCode(
            codeValue,
            maxGlobalUses,
            0,
            maxUsesPerPlayer,
            expiryTime,
            permission,
            commands
        );

        // Returns null when the save fails, and GenerateHandler turns that into a 500.
        if (databaseManager.saveRedeemCode(newCode)) {
            return newCode;
        }
        return null;
    }

    /**
     * Revokes/deletes an existing code.
     */
    public boolean revokeCode(String codeValue) {
        return databaseManager.deleteRedeemCode(codeValue);
    }
}
