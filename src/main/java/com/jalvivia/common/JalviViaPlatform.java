/*
 * Lists the platforms a plugin instance can report through getPlatform.
 */
package com.jalvivia.common;

public enum JalviViaPlatform {
    BUKKIT,
    BUNGEECORD,
    VELOCITY
}
