/*
 * Handles /redeem for players on the proxy; a sender that is not a player gets player-only. "help"
 * lists the commands, and "reload" reloads the plugin for holders of jalvivia.admin. Any other
 * first argument is claimed as a code. A claim runs through runTaskAsync: it fetches the code,
 * calls the redeem manager with the player's UUID, and maps the RedemptionResult to a message.
 * Only args[0] is used; extra words are ignored.
 */
package com.jalvivia.bungee.command;

import com.jalvivia.bungee.BungeeJalviVia;
import com.jalvivia.common.manager.RedemptionResult;
import com.jalvivia.common.model.RedeemCode;
import com.jalvivia.common.placeholder.PlaceholderParser;

import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class BungeeRedeemCommand extends Command {

    private final BungeeJalviVia plugin;

    public BungeeRedeemCommand(BungeeJalviVia plugin) {
        // No permission is passed, so the proxy lets every sender reach execute, and the checks
        // happen there.
        super("redeem");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!(sender instanceof ProxiedPlayer)) {
            // Here the raw prefix and message are joined before colorize, unlike the async
            // replies, which colorize the prefix on its own.
            sender.sendMessage(plugin.colorize(plugin.getMessage("prefix", "") + plugin.getMessage("player-only", "&cOnly players can run this command!")));
            return;
        }

        ProxiedPlayer player = (ProxiedPlayer) sender;

        if (args.length == 0) {
            player.sendMessage(plugin.colorize(plugin.getMessage("prefix", "") + plugin.getMessage("redeem-usage", "&cUsage: /redeem <code>")));
            return;
        }

        // sub keeps its case for the code lookup, while lowerSub is used only to match keywords;
        // "HELP" shows help, but "AbC" is claimed as typed.
        String sub = args[0].trim();
        String lowerSub = sub.toLowerCase();

        if (lowerSub.equals("help")) {
            player.sendMessage(plugin.colorize("&e&l=== JalviVia Player Help ==="));
            player.sendMessage(plugin.colorize("&b/redeem <code> &7- Claim a redeem code."));
            player.sendMessage(plugin.colorize("&b/redeem help &7- Show this help menu."));
            // The reload line is listed only for players who could run it.
            if (player.hasPermission("jalvivia.admin")) {
                player.sendMessage(plugin.colorize("&c/redeem reload &7- Reload plugin configurations (Admin)."));
            }
            return;
        }

        if (lowerSub.equals("reload")) {
            // Without jalvivia.admin, "reload" is treated as an ordinary code, so a code
            // literally named reload stays claimable by players.
            if (!player.hasPermission("jalvivia.admin")) {
                redeemCodeAsync(player, sub);
                return;
            }
            // Same reload order as the admin command; the error reply here has no prefix.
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
            return;
        }

        redeemCodeAsync(player, sub);
    }

    private void redeemCodeAsync(ProxiedPlayer player, String codeVal) {
        plugin.runTaskAsync(() -> {
            // The code record is fetched before redeemCode runs and is used only for the SUCCESS
            // placeholders.
            RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeVal);
            RedemptionResult result = plugin.getRedeemManager().redeemCode(player.getUniqueId(), codeVal);

            String prefix = plugin.colorize(plugin.getMessage("prefix", ""));

            // The switch has no default branch, so a result value not listed here sends the player
            // nothing.
            switch (result) {
                case SUCCESS:
                    // The success message is a list of lines with no prefix; each line gets its
                    // placeholders filled from the player's UUID and the fetched code, and is then
                    // colorized.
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
            }
        });
    }
}
