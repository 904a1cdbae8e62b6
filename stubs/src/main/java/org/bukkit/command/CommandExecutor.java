/* Stand-in (see README): the Bukkit API type with the real package, name and signatures, only the members JalviVia calls. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
