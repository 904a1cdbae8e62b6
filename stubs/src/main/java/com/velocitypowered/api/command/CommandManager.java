/* Stand-in (see README): the Velocity API type with the real package, name and signatures, only the members JalviVia calls. */
package com.velocitypowered.api.command;

import java.util.concurrent.CompletableFuture;

public interface CommandManager {
    void register(String alias, Command command, String... otherAliases);

    CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine);
}
