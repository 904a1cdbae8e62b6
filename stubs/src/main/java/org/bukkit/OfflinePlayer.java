/* Stand-in (see README): the Bukkit API type with the real package, name and signatures, only the members JalviVia calls. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
