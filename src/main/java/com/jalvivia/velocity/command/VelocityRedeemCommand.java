/*
 * Implements /redeem for players. The first argument is checked for the keywords "help" and
 * "reload", and any other value is treated as a code to claim. Lookup and redemption run through
 * plugin.runTaskAsync, and each RedemptionResult is mapped to a configurable message. Because
 * "help" is always handled as the help menu, a code with that name cannot be claimed through this
 * command. "reload" is a keyword only for holders of jalvivia.admin.
 */
package com.jalvivia.velocity.command;

import com.jalvivia.common.manager.RedemptionResult;
import com.jalvivia.common.model.RedeemCode;
import com.jalvivia.common.placeholder.PlaceholderParser;
import com.jalvivia.velocity.VelocityJalviVia;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.util.List;

public class VelocityRedeemCommand implements SimpleCommand {
    private final VelocityJalviVia plugin;

    public VelocityRedeemCommand(VelocityJalviVia plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Invocation invocation) {
        // Sources that are not players, including the console, are refused, because redemption
        // needs a player UUID.
        if (!(invocation.source() instanceof Player)) {
            invocation.source().sendMessage(plugin.deserialize(plugin.getMessage("prefix", "") + plugin.getMessage("player-only", "&cOnly players can run this command!")));
            return;
        }

        Player player = (Player) invocation.source();
        String[] args = invocation.arguments();

        if (args.length == 0) {
            player.sendMessage(plugin.deserialize(plugin.getMessage("prefix", "") + plugin.getMessage("redeem-usage", "&cUsage: /redeem <code>")));
            return;
        }

        // The trimmed original keeps its case for redemption. The lower-cased copy is used only to
        // match keywords.
        String sub = args[0].trim();
        String lowerSub = sub.toLowerCase();

        if (lowerSub.equals("help")) {
            // The help lines are fixed text, not configurable messages. The reload line appears
            // only for admins.
            player.sendMessage(plugin.deserialize("&e&l=== JalviVia Player Help ==="));
            player.sendMessage(plugin.deserialize("&b/redeem <code> &7- Claim a redeem code."));
            player.sendMessage(plugin.deserialize("&b/redeem help &7- Show this help menu."));
            if (player.hasPermission("jalvivia.admin")) {
                player.sendMessage(plugin.deserialize("&c/redeem reload &7- Reload plugin configurations (Admin)."));
            }
            return;
        }

        if (lowerSub.equals("reload")) {
            // Without admin rights, "reload" is treated as an ordinary code
            if (!player.hasPermission("jalvivia.admin")) {
                redeemCodeAsync(player, sub);
                return;
            }

            // Admins get the same reload sequence as the admin command: configs first, then the
            // database manager is closed and initialised again. A failure is reported with the
            // exception message.
            plugin.runTaskAsync(() -> {
                try {
                    plugin.loadConfigs();
                    plugin.getDatabaseManager().close();
                    plugin.getDatabaseManager().init();
                    String prefix = plugin.getMessage("prefix", "");
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("reload-success", "&aPlugin configuration and database connection reloaded successfully!")));
                } catch (Exception e) {
                    player.sendMessage(plugin.deserialize("&cError reloading plugin: " + e.getMessage()));
                }
            });
            return;
        }

        redeemCodeAsync(player, sub);
    }

    /**
     * Runs the code lookup and the redemption off the command thread, so the command returns
     * before any database call.
     */
    private void redeemCodeAsync(Player player, String codeVal) {
        plugin.runTaskAsync(() -> {
            // The code record is fetched so placeholders in the success lines can use it. It may
            // be null for an unknown code, but it is read only in the SUCCESS branch.
            RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeVal);
            RedemptionResult result = plugin.getRedeemManager().redeemCode(player.getUniqueId(), codeVal);

            String prefix = plugin.getMessage("prefix", "");

            // Each listed result maps to one message key with an inline default. A result with no
            // case here sends no reply.
            switch (result) {
                case SUCCESS:
                    // redeem-success is a list of lines. Each line is parsed with the player's
                    // UUID and the code record, then sent as a separate message, so an empty list
                    // sends nothing on success.
                    List<String> successLines = plugin.getMessageList("redeem-success");
                    for (String line : successLines) {
                        String parsed = PlaceholderParser.parse(line, plugin, player.getUniqueId(), code);
                        player.sendMessage(plugin.deserialize(parsed));
                    }
                    break;
                case CODE_NOT_FOUND:
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("code-not-found", "&cThe redeem code you entered is invalid.")));
                    break;
                case CODE_EXPIRED:
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("code-expired", "&cThis redeem code has expired.")));
                    break;
                case GLOBAL_LIMIT_REACHED:
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("global-limit-reached", "&cThis redeem code has reached its maximum global uses limit.")));
                    break;
                case PLAYER_LIMIT_REACHED:
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("player-limit-reached", "&cYou have already redeemed this code the maximum number of times allowed.")));
                    break;
                case NO_PERMISSION:
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("no-permission", "&cYou do not have permission to claim this code.")));
                    break;
                case DATABASE_ERROR:
                    player.sendMessage(plugin.deserialize(prefix + plugin.getMessage("database-error", "&cAn error occurred while communicating with the database.")));
                    break;
            }
        });
    }
}
