/* Stand-in (see README): the Velocity API type with the real package, name and signatures, only the members JalviVia calls. */
package com.velocitypowered.api.command;

public interface CommandInvocation<T> {
    CommandSource source();

    T arguments();
}
