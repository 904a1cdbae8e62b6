/*
 * Handles the admin subcommands of /uniredeemadmin. It checks permission, then validates arguments
 * on the calling thread before handing any database or manager work to plugin.runTaskAsync. Revoke
 * and generate report their result back through plugin.runTaskSync, while reload sends its reply
 * from inside the async task. Generate parses three numbers and a permission, then rejoins the
 * remaining arguments and splits them on semicolons into a command list. It checks that the code
 * does not already exist before asking the redeem manager to create it. Every branch returns true,
 * so Bukkit never falls back to the command's registered usage text.
 */
package com.jalvivia.bukkit.command;

import com.jalvivia.bukkit.BukkitJalviVia;
import com.jalvivia.common.model.RedeemCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /uniredeemadmin generate, revoke and reload. Every subcommand needs the jalvivia.admin
 * permission.
 */
public class BukkitJalviViaAdminCommand implements CommandExecutor {
    /**
     * Source of messages, colour translation, task scheduling and the database and redeem managers
     * used by every branch.
     */
    private final BukkitJalviVia plugin;

    public BukkitJalviViaAdminCommand(BukkitJalviVia plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The check runs before any argument handling, so senders without permission never see
        // usage text or reach a subcommand.
        if (!sender.hasPermission("jalvivia.admin")) {
            sender.sendMessage(plugin.colorize(plugin.getMessage("prefix", "") + plugin.getMessage("no-permission", "&cYou do not have permission to claim this code.")));
            return true;
        }

        // Colourised once here and captured by the async and sync lambdas below.
        String prefix = plugin.colorize(plugin.getMessage("prefix", ""));

        if (args.length == 0) {
            sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("admin-usage", "&cUsage: /uniredeemadmin <generate|revoke|reload> [args]")));
            return true;
        }

        // Lowercased so the subcommand match ignores case; for example, "ReLoad" takes the reload
        // branch.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload")) {
            plugin.runTaskAsync(() -> {
                try {
                    // Configs are reloaded first, then the database manager is closed and
                    // initialised again, so init runs after the new configuration is loaded. An
                    // exception from any of the three steps is sent to the sender with its
                    // message.
                    plugin.loadConfigs();
                    plugin.getDatabaseManager().close();
                    plugin.getDatabaseManager().init();
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("reload-success", "&aPlugin configuration and database connection reloaded successfully!")));
                } catch (Exception e) {
                    sender.sendMessage(prefix + plugin.colorize("&cError reloading plugin: " + e.getMessage()));
                }
            });
            return true;
        }

        if (sub.equals("revoke")) {
            if (args.length < 2) {
                sender.sendMessage(prefix + plugin.colorize("&cUsage: /uniredeemadmin revoke <code>"));
                return true;
            }

            // The code is trimmed but keeps its case when it is passed to revokeCode.
            String codeVal = args[1].trim();
            plugin.runTaskAsync(() -> {
                // revokeCode runs off the main thread, and only its boolean result is carried into
                // the sync task; false selects the revocation-failed message.
                boolean success = plugin.getRedeemManager().revokeCode(codeVal);
                plugin.runTaskSync(() -> {
                    if (success) {
                        sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-revoked", "&aCode &e%redeem_code% &ahas been revoked.").replace("%redeem_code%", codeVal)));
                    } else {
                        sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("revocation-failed", "&cFailed to revoke code. Does it exist?")));
                    }
                });
            });
            return true;
        }

        if (sub.equals("generate")) {
            // Format: /uniredeemadmin generate <code> <maxGlobalUses> <maxUsesPerPlayer> <durationSeconds> <permission|none> <commands...>
            if (args.length < 7) {
                // Seven tokens are the minimum: "generate", the code, three numbers and the
                // permission fill indexes 0 to 5, so at least one token at index 6 is needed for
                // commands.
                sender.sendMessage(prefix + plugin.colorize("&cUsage: /uniredeemadmin generate <code> <maxGlobalUses> <maxUsesPerPlayer> <durationSeconds> <permission|none> <commands...>"));
                sender.sendMessage(prefix + plugin.colorize("&7Example: /uniredeemadmin generate VIP 50 1 86400 none [CONSOLE] lp user %player_name% parent add vip; [CONSOLE] msg %player_name% congrats"));
                return true;
            }

            String codeVal = args[1].trim();
            int maxGlobal;
            int maxPerPlayer;
            long duration;

            try {
                // Any non-numeric value, or one outside int or long range such as "50x", aborts
                // with the error below. No range is checked, so zero and negative values pass
                // straight to generateCode.
                maxGlobal = Integer.parseInt(args[2]);
                maxPerPlayer = Integer.parseInt(args[3]);
                duration = Long.parseLong(args[4]);
            } catch (NumberFormatException e) {
                sender.sendMessage(prefix + plugin.colorize("&cError: maxGlobalUses, maxUsesPerPlayer, and durationSeconds must be numbers."));
                return true;
            }

            // "none" in any case is stored as an empty string; any other value is trimmed and kept
            // as the permission.
            String permission = args[5].equalsIgnoreCase("none") ? "" : args[5].trim();

            // Parse commands. Separate them by semicolon ";"
            StringBuilder sb = new StringBuilder();
            // Tokens from index 6 on are rejoined with single spaces. For example, "[CONSOLE]",
            // "say", "hi;", "[CONSOLE]", "say", "bye" become "[CONSOLE] say hi; [CONSOLE] say
            // bye", which the split below turns into two commands.
            for (int i = 6; i < args.length; i++) {
                sb.append(args[i]).append(" ");
            }
            String cmdsString = sb.toString().trim();
            String[] splitCmds = cmdsString.split(";");
            List<String> commands = new ArrayList<>();
            for (String cmd : splitCmds) {
                String clean = cmd.trim();
                // Empty segments, such as those from ";;" or a trailing ";", are dropped. Input
                // made only of semicolons leaves the list empty.
                if (!clean.isEmpty()) {
                    commands.add(clean);
                }
            }

            plugin.runTaskAsync(() -> {
                // The duplicate check is part of the async task, so the lookup and the generation
                // run one after the other off the main thread; a hit returns before generateCode
                // is called.
                if (plugin.getDatabaseManager().getRedeemCode(codeVal) != null) {
                    plugin.runTaskSync(() -> sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-already-exists", "&cThat code already exists in the database!"))));
                    return;
                }

                RedeemCode generated = plugin.getRedeemManager().generateCode(codeVal, maxGlobal, maxPerPlayer, duration, permission, commands);
                plugin.runTaskSync(() -> {
                    if (generated != null) {
                        // An expiry of -1 is shown as "Never"; any other value is read as epoch
                        // milliseconds and formatted with Date.toString.
                        String expiryStr = generated.getExpiryTime() == -1L ? "Never" : new Date(generated.getExpiryTime()).toString();
                        sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-generated", "&aCode &e%redeem_code% &agenerated successfully! Expiry: &e%code_expiry_date%&a.")
                                .replace("%redeem_code%", generated.getCode())
                                .replace("%code_expiry_date%", expiryStr)));
                    } else {
                        sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("generation-failed", "&cFailed to generate redeem code. Check console for details.")));
                    }
                });
            });
            return true;
        }

        // Any unrecognised subcommand falls through to the usage message.
        sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("admin-usage", "&cUsage: /uniredeemadmin <generate|revoke|reload> [args]")));
        return true;
    }
}
