/*
 * Handles the admin command on the proxy. The first argument is lowercased and picks reload,
 * revoke or generate; no argument or any other word gets the admin-usage message. Each branch
 * checks its arguments on the calling thread and then hands database and manager work to
 * plugin.runTaskAsync. The reply to the sender is sent from inside that task. For generate, number
 * parsing and command splitting happen before the task starts, so input errors are reported at
 * once.
 */
package com.jalvivia.bungee.command;

import com.jalvivia.bungee.BungeeJalviVia;
import com.jalvivia.common.model.RedeemCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

/**
 * Admin command; the proxy itself enforces jalvivia.admin before execute runs.
 */
public class BungeeJalviViaAdminCommand extends Command {

    private final BungeeJalviVia plugin;

    public BungeeJalviViaAdminCommand(BungeeJalviVia plugin) {
        // The second super argument is the permission BungeeCord checks before execute;
        // "uniredeemadmin" is the command label.
        super("uniredeemadmin", "jalvivia.admin");
        this.plugin = plugin;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The colorized prefix is built once and put in front of every reply; with a default of ""
        // the replies carry no prefix when the key has no value.
        String prefix = plugin.colorize(plugin.getMessage("prefix", ""));

        if (args.length == 0) {
            sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("admin-usage", "&cUsage: /uniredeemadmin <generate|revoke|reload> [args]")));
            return;
        }

        // Only the subcommand is lowercased, so "RELOAD" still matches, while code values from
        // args[1] keep their case and are only trimmed.
        String sub = args[0].toLowerCase();
        
        if (sub.equals("reload")) {
            plugin.runTaskAsync(() -> {
                try {
                    // Configs are loaded first, then the database connection is closed and
                    // initialized again; an exception in any step skips the success text and
                    // reports e.getMessage().
                    plugin.loadConfigs();
                    plugin.getDatabaseManager().close();
                    plugin.getDatabaseManager().init();
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("reload-success", "&aPlugin configuration and database connection reloaded successfully!")));
                } catch (Exception e) {
                    sender.sendMessage(prefix + plugin.colorize("&cError reloading plugin: " + e.getMessage()));
                }
            });
            return;
        }

        if (sub.equals("revoke")) {
            if (args.length < 2) {
                sender.sendMessage(prefix + plugin.colorize("&cUsage: /uniredeemadmin revoke <code>"));
                return;
            }
            String codeVal = args[1].trim();
            plugin.runTaskAsync(() -> {
                boolean success = plugin.getRedeemManager().revokeCode(codeVal);
                if (success) {
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-revoked", "&aCode &e%redeem_code% &ahas been revoked.")
                            .replace("%redeem_code%", codeVal)));
                } else {
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("revocation-failed", "&cFailed to revoke code. Does it exist?")));
                }
            });
            return;
        }

        if (sub.equals("generate")) {
            // Seven arguments are the minimum: subcommand, code, three numbers, permission and at
            // least one command word.
            if (args.length < 7) {
                sender.sendMessage(prefix + plugin.colorize("&cUsage: /uniredeemadmin generate <code> <maxGlobalUses> <maxUsesPerPlayer> <durationSeconds> <permission|none> <commands...>"));
                sender.sendMessage(prefix + plugin.colorize("&7Example: /uniredeemadmin generate VIP 50 1 86400 none [CONSOLE] alert %player_name% got VIP"));
                return;
            }

            String codeVal = args[1].trim();
            int maxGlobal, maxPerPlayer;
            long duration;
            try {
                // parseInt and parseLong throw NumberFormatException for decimals and out-of-range
                // values such as "3000000000" for an int; negative numbers pass through unchanged.
                maxGlobal = Integer.parseInt(args[2]);
                maxPerPlayer = Integer.parseInt(args[3]);
                duration = Long.parseLong(args[4]);
            } catch (NumberFormatException e) {
                sender.sendMessage(prefix + plugin.colorize("&cError: maxGlobalUses, maxUsesPerPlayer, and durationSeconds must be numbers."));
                return;
            }

            // "none" in any letter case becomes an empty permission string; any other value is
            // passed on trimmed.
            String permission = args[5].equalsIgnoreCase("none") ? "" : args[5].trim();
            StringBuilder sb = new StringBuilder();
            // Words from index 6 on are rejoined with single spaces, so runs of spaces in the
            // typed commands collapse to one.
            for (int i = 6; i < args.length; i++) {
                sb.append(args[i]).append(" ");
            }

            String cmdsString = sb.toString().trim();
            // Semicolons split the text into separate commands; "say a ; say b;" gives "say a" and
            // "say b", with the empty trailing piece dropped. Input made only of semicolons leaves
            // the list empty.
            String[] splitCmds = cmdsString.split(";");
            List<String> commands = new ArrayList<>();
            for (String cmd : splitCmds) {
                String clean = cmd.trim();
                if (!clean.isEmpty()) {
                    commands.add(clean);
                }
            }

            plugin.runTaskAsync(() -> {
                // If a code with the same value is found, generation stops with
                // code-already-exists and generateCode is not called.
                if (plugin.getDatabaseManager().getRedeemCode(codeVal) != null) {
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-already-exists", "&cThat code already exists in the database!")));
                    return;
                }

                RedeemCode generated = plugin.getRedeemManager().generateCode(codeVal, maxGlobal, maxPerPlayer, duration, permission, commands);
                if (generated != null) {
                    // An expiry of -1 is shown as "Never"; any other value is read as epoch
                    // milliseconds and printed with Date.toString.
                    String expiryStr = generated.getExpiryTime() == -1L ? "Never" : new Date(generated.getExpiryTime()).toString();
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("code-generated", "&aCode &e%redeem_code% &agenerated successfully! Expiry: &e%code_expiry_date%&a.")
                            .replace("%redeem_code%", generated.getCode())
                            .replace("%code_expiry_date%", expiryStr)));
                } else {
                    sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("generation-failed", "&cFailed to generate redeem code. Check console for details.")));
                }
            });
            return;
        }

        sender.sendMessage(prefix + plugin.colorize(plugin.getMessage("admin-usage", "&cUsage: /uniredeemadmin <generate|revoke|reload> [args]")));
    }
}
