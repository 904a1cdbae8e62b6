/* Stand-in (see README): the Velocity API type with the real package, name and signatures, only the members JalviVia calls. */
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
