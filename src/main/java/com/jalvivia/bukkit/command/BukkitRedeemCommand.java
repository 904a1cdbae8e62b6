/*
 * Runs /redeem for players. Console senders are rejected, "help" and "reload" are handled as
 * keywords, and any other first argument is treated as a code to claim. A claim looks up the code
 * and redeems it on an async task, then maps the RedemptionResult to a message on the main thread.
 * "reload" is a keyword only for holders of jalvivia.admin; for anyone else it goes through the
 * normal redemption path.
 */
package com.jalvivia.bukkit.command;

import com.jalvivia.bukkit.BukkitJalviVia;
import com.jalvivia.common.manager.RedemptionResult;
import com.jalvivia.common.model.RedeemCode;
import com.jalvivia.common.placeholder.PlaceholderParser;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registered as the executor for /redeem. Only args[0] is read, so extra arguments are ignored.
 */
public class BukkitRedeemCommand implements CommandExecutor {
    private final BukkitJalviVia plugin;

    public BukkitRedeemCommand(BukkitJalviVia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Redemption is keyed by the player's UUID, so non-player senders stop here.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.colorize(plugin.getMessage("prefix", "") + plugin.getMessage("player-only", "&cOnly players can run this command!")));
            return true;
        }

        Player player = (Player) sender;

        if (args.length == 0) {
            player.sendMessage(plugin.colorize(plugin.getMessage("prefix", "") + plugin.getMessage("redeem-usage", "&cUsage: /redeem <code>")));
            return true;
        }

        // The trimmed original keeps its case for the code lookup; lowerSub is used only to match
        // keywords, so "HELP" or "Help" also opens the help menu.
        String sub = args[0].trim();
        String lowerSub = sub.toLowerCase();

        if (lowerSub.equals("help")) {
            player.sendMessage(plugin.colorize("&e&l=== JalviVia Player Help ==="));
            player.sendMessage(plugin.colorize("&b/redeem <code> &7- Claim a redeem code."));
            player.sendMessage(plugin.colorize("&b/redeem help &7- Show this help menu."));
            // The reload line is listed only for players who can actually use it.
            if (player.hasPermission("jalvivia.admin")) {
                player.sendMessage(plugin.colorize("&c/redeem reload &7- Reload plugin configurations (Admin)."));
            }
            return true;
        }

        if (lowerSub.equals("reload")) {
            if (!player.hasPermission("jalvivia.admin")) {
                // Without admin permission, "reload" is processed as a regular redeem code
                redeemCodeAsync(player, sub);
                return true;
            }
            // Follows the same order as the admin reload: configs first, then the database manager
            // is closed and initialised again. Errors are sent without the prefix.
            plugin.runTaskAsync(() -> {
                try {
                    plugin.loadConfigs();
                    plugin.getDatabaseManager().close();
                    plugin.getDatabaseManager().init();
                    String prefix = plugin.colorize(plugin.getMessage("prefix", ""));
                    player.sendMessage(prefix + plugin.colorize(plugin.getMessage("reload-success", "&aPlugin configuration and database connection reloaded successfully!")));
                } catch (Exception e) {
                    player.sendMessage(plugin.colorize("&cError reloading plugin: " + e.getMessage()));
                }
            });
            return true;
        }

        // Otherwise, treat as normal redemption
        redeemCodeAsync(player, sub);
        return true;
    }

    /**
     * Both database calls run in one async task. The code record is fetched first so that the
     * success lines can fill code placeholders, and the result is then switched on in a sync task
     * that sends the message.
     */
    private void redeemCodeAsync(Player player, String codeVal) {
        plugin.runTaskAsync(() -> {
            // Read before redeemCode runs and used only when building the SUCCESS lines.
            RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeVal);
            RedemptionResult result = plugin.getRedeemManager().redeemCode(player.getUniqueId(), codeVal);

            plugin.runTaskSync(() -> {
                String prefix = plugin.colorize(plugin.getMessage("prefix", ""));
                switch (result) {
                    case SUCCESS:
                        // redeem-success is a list of lines. Each line is filled by
                        // PlaceholderParser with the player's UUID and the code, then colourised;
                        // no prefix is added, unlike the error results.
                        List<String> successLines = plugin.getMessageList("redeem-success");
                        for (String line : successLines) {
                            String parsed = PlaceholderParser.parse(line, plugin, player.getUniqueId(), code);
                            player.sendMessage(plugin.colorize(parsed));
                        }
                        break;
                    case CODE_NOT_FOUND:
                        player.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-not-found", "&cThe redeem code you entered is invalid.")));
                        break;
                    case CODE_EXPIRED:
                        player.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-expired", "&cThis redeem code has expired.")));
                        break;
                    case GLOBAL_LIMIT_REACHED:
                        player.sendMessage(prefix + plugin.colorize(plugin.getMessage("global-limit-reached", "&cThis redeem code has reached its maximum global uses limit.")));
                        break;
                    case PLAYER_LIMIT_REACHED:
                        player.sendMessage(prefix + plugin.colorize(plugin.getMessage("player-limit-reached", "&cYou have already redeemed this code the maximum number of times allowed.")));
                        break;
                    case NO_PERMISSION:
                        player.sendMessage(prefix + plugin.colorize(plugin.getMessage("no-permission", "&cYou do not have permission to claim this code.")));
                        break;
                    case DATABASE_ERROR:
                        player.sendMessage(prefix + plugin.colorize(plugin.getMessage("database-error", "&cAn error occurred while communicating with the database.")));
                        break;
                    // Any other result sends the player nothing.
                    default:
                        break;
                }
            });
        });
    }
}
