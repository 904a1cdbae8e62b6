/* Stand-in (see README): a Bukkit server that loads every plugin jar in plugins/ from its
 * plugin.yml, offers a stand-in PlaceholderAPI plugin, a main thread and an async pool. */
package com.jalvivia.stubs;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class BukkitHost implements Platform, Server, BukkitScheduler, PluginManager {
    private final Host host;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    BukkitHost(Host host) {
        this.host = host;
    }

    @Override
    public void start() throws Exception {
        // PlaceholderAPI always counts as installed here, so getPlugin("PlaceholderAPI") is never
        // null, unlike Bukkit, where it is null unless that jar is loaded.
        plugins.put("PlaceholderAPI", () -> "PlaceholderAPI");
        JavaPluginLoader loader = new JavaPluginLoader(this);
        for (File jar : host.jars()) {
            JavaPlugin plugin = loader.loadPlugin(jar);
            plugins.put(plugin.getName(), plugin);
        }
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                javaPlugin.onEnable();
            }
        }
    }

    @Override
    public void stop() {
        // Plugins are disabled in load order here, while Bukkit disables them in reverse.
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin javaPlugin) {
                javaPlugin.onDisable();
            }
        }
    }

    @Override
    public Class<?> senderType(boolean console) {
        return console ? ConsoleCommandSender.class : Player.class;
    }

    @Override
    public boolean dispatch(Object sender, String commandLine) {
        return dispatchCommand((CommandSender) sender, commandLine);
    }

    @Override
    public String papi(Object player, String text) {
        return PlaceholderAPI.setPlaceholders((OfflinePlayer) player, text);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (Plugin plugin : plugins.values()) {
            PluginCommand command = plugin instanceof JavaPlugin javaPlugin ? javaPlugin.getCommand(words[0]) : null;
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        // An unknown command prints "ran:" here instead of Bukkit's unknown-command message.
        Host.print(sender.getName(), "ran: " + commandLine);
        return false;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return (ConsoleCommandSender) host.sender("console");
    }

    @Override
    public Player getPlayer(UUID id) {
        return (Player) host.player(id);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        host.sync(task);
        return new BukkitTask() { };
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        host.async(task);
        return new BukkitTask() { };
    }
}
