/* Stand-in (see README): the Velocity API type with the real package, name and signatures, only the members JalviVia calls. */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.scheduler.Scheduler;
import java.util.Optional;
import java.util.UUID;

public interface ProxyServer {
    Optional<Player> getPlayer(UUID uuid);

    CommandManager getCommandManager();

    Scheduler getScheduler();

    ConsoleCommandSource getConsoleCommandSource();
}
