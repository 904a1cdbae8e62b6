/*
 * Handles the proxy's admin command for redeem codes, dispatching on the first argument to reload,
 * revoke or generate, with any other word falling back to the usage text. Argument checks and
 * parsing run on the calling thread and end early with a usage or error message. Configuration and
 * database work runs inside plugin.runTaskAsync, and the reply is sent from that task. Generate
 * turns every argument from the seventh onward into the list of commands stored with the new code.
 */
package com.jalvivia.velocity.command;

import com.jalvivia.common.model.RedeemCode;
import com.jalvivia.velocity.VelocityJalviVia;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Admin command for generating, revoking and reloading codes. It is gated entirely by the
 * jalvivia.admin permission and works from any command source, including console.
 */
public class VelocityJalviViaAdminCommand implements SimpleCommand {
    private final VelocityJalviVia plugin;

    public VelocityJalviViaAdminCommand(VelocityJalviVia plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Invocation invocation) {
        // The permission check comes before argument handling, so a sender without it never sees
        // the usage text, only the no-permission message.
        if (!invocation.source().hasPermission("jalvivia.admin")) {
            invocation.source().sendMessage(plugin.deserialize(plugin.getMessage("prefix", "") + plugin.getMessage("no-permission", "&cYou do not have permission to claim this code.")));
            return;
        }

        String prefix = plugin.getMessage("prefix", "");
        String[] args = invocation.arguments();

        if (args.length == 0) {
            invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("admin-usage", "&cUsage: /uniredeemadmin <generate|revoke|reload> [args]")));
            return;
        }

        // Subcommand matching ignores case, so "RELOAD" and "Reload" both reach the reload branch.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload")) {
            // Configuration is reloaded first, then the database manager is closed and initialised
            // again. Any exception from these steps goes back to the sender as a message and is
            // not rethrown.
            plugin.runTaskAsync(() -> {
                try {
                    plugin.loadConfigs();
                    plugin.getDatabaseManager().close();
                    plugin.getDatabaseManager().init();
                    invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("reload-success", "&aPlugin configuration and database connection reloaded successfully!")));
                } catch (Exception e) {
                    invocation.source().sendMessage(plugin.deserialize(prefix + "&cError reloading plugin: " + e.getMessage()));
                }
            });
            return;
        }

        if (sub.equals("revoke")) {
            if (args.length < 2) {
                invocation.source().sendMessage(plugin.deserialize(prefix + "&cUsage: /uniredeemadmin revoke <code>"));
                return;
            }
            // The code is trimmed but keeps its case. The same string is passed to revokeCode and
            // substituted into the reply.
            String codeVal = args[1].trim();

            plugin.runTaskAsync(() -> {
                boolean success = plugin.getRedeemManager().revokeCode(codeVal);
                // Any false from revokeCode gets the same revocation-failed reply, whatever the
                // cause.
                if (success) {
                    invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("code-revoked", "&aCode &e%redeem_code% &ahas been revoked.").replace("%redeem_code%", codeVal)));
                } else {
                    invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("revocation-failed", "&cFailed to revoke code. Does it exist?")));
                }
            });
            return;
        }

        if (sub.equals("generate")) {
            // Seven is the minimum: the subcommand, the code, three numbers, the permission and at
            // least one command word.
            if (args.length < 7) {
                invocation.source().sendMessage(plugin.deserialize(prefix + "&cUsage: /uniredeemadmin generate <code> <maxGlobalUses> <maxUsesPerPlayer> <durationSeconds> <permission|none> <commands...>"));
                invocation.source().sendMessage(plugin.deserialize(prefix + "&7Example: /uniredeemadmin generate VIP 50 1 86400 none [CONSOLE] alert %player_name% got VIP"));
                return;
            }

            String codeVal = args[1].trim();
            int maxGlobal;
            int maxPerPlayer;
            long duration;
            try {
                // If any of the three values is not an integer, the command stops here and nothing
                // async is scheduled. There is no range check, so zero or negative values are
                // passed to generateCode as typed.
                maxGlobal = Integer.parseInt(args[2]);
                maxPerPlayer = Integer.parseInt(args[3]);
                duration = Long.parseLong(args[4]);
            } catch (NumberFormatException e) {
                invocation.source().sendMessage(plugin.deserialize(prefix + "&cError: maxGlobalUses, maxUsesPerPlayer, and durationSeconds must be numbers."));
                return;
            }

            // "none", in any case, becomes an empty permission string. Any other value is trimmed
            // and passed on unchanged.
            String permission = args[5].equalsIgnoreCase("none") ? "" : args[5].trim();

            // Remaining arguments form a ';'-separated list of commands
            StringBuilder sb = new StringBuilder();
            // Arguments are joined with single spaces, so any original spacing is lost before the
            // split. For example, "say", "a;", "say", "b" becomes "say a; say b", which yields the
            // two commands "say a" and "say b". Empty segments such as ";;" are dropped, so input
            // made only of ';' produces an empty command list, and that list is still passed to
            // generateCode.
            for (int i = 6; i < args.length; i++) {
                sb.append(args[i]).append(" ");
            }
            String cmdsString = sb.toString().trim();
            String[] splitCmds = cmdsString.split(";");
            List<String> commands = new ArrayList<>();
            for (String cmd : splitCmds) {
                String clean = cmd.trim();
                if (!clean.isEmpty()) {
                    commands.add(clean);
                }
            }

            plugin.runTaskAsync(() -> {
                // The existence check runs inside the async task, just before generation. If a
                // code already exists, the sender gets code-already-exists and generateCode is
                // never called.
                if (plugin.getDatabaseManager().getRedeemCode(codeVal) != null) {
                    invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("code-already-exists", "&cThat code already exists in the database!")));
                    return;
                }

                RedeemCode generated = plugin.getRedeemManager().generateCode(codeVal, maxGlobal, maxPerPlayer, duration, permission, commands);
                if (generated != null) {
                    // An expiry of -1 is shown as "Never". Any other value is treated as epoch
                    // milliseconds and printed with Date.toString in the JVM's default time zone.
                    String expiryStr = generated.getExpiryTime() == -1 ? "Never" : new Date(generated.getExpiryTime()).toString();
                    invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("code-generated", "&aCode &e%redeem_code% &agenerated successfully! Expiry: &e%code_expiry_date%&a.")
                            .replace("%redeem_code%", generated.getCode())
                            .replace("%code_expiry_date%", expiryStr)));
                } else {
                    // A null result from generateCode means failure, and the sender is pointed to
                    // the console.
                    invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("generation-failed", "&cFailed to generate redeem code. Check console for details.")));
                }
            });
            return;
        }

        // Any first argument that is not reload, revoke or generate falls through to the usage
        // text.
        invocation.source().sendMessage(plugin.deserialize(prefix + plugin.getMessage("admin-usage", "&cUsage: /uniredeemadmin <generate|revoke|reload> [args]")));
    }
}
