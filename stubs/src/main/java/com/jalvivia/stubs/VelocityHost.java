/* Stand-in (see README): a Velocity proxy that loads every plugin jar in plugins/ from its
 * velocity-plugin.json, builds the main class with Guice and fires the proxy events to it. */
package com.jalvivia.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

final class VelocityHost implements Platform, ProxyServer, CommandManager, Scheduler {
    private final Host host;
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Object> plugins = new ArrayList<>();

    VelocityHost(Host host) {
        this.host = host;
    }

    private record Call(CommandSource source, String[] arguments, String alias) implements SimpleCommand.Invocation {
    }

    @Override
    public void start() throws Exception {
        // Plugins load in file-name order from host.jars(), not sorted by their declared
        // dependencies as Velocity sorts them.
        for (File jar : host.jars()) {
            JsonObject description;
            try (JarFile file = new JarFile(jar);
                 Reader reader = new InputStreamReader(file.getInputStream(file.getJarEntry("velocity-plugin.json")), StandardCharsets.UTF_8)) {
                description = JsonParser.parseReader(reader).getAsJsonObject();
            }
            Path dataDirectory = host.plugins.toPath().resolve(description.get("id").getAsString());
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            Class<?> main = Class.forName(description.get("main").getAsString(), true, loader);
            plugins.add(Guice.createInjector(binder -> {
                binder.bind(ProxyServer.class).toInstance(this);
                binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
            }).getInstance(main));
        }
        fire(new ProxyInitializeEvent());
    }

    @Override
    public void stop() throws Exception {
        fire(new ProxyShutdownEvent());
    }

    private void fire(Object event) throws ReflectiveOperationException {
        for (Object plugin : plugins) {
            // Only the plugins' main instances act as listeners, and only the @Subscribe methods
            // declared on their own class run, with no priorities or async handling as in
            // Velocity.
            for (Method method : plugin.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.setAccessible(true);
                    method.invoke(plugin, event);
                }
            }
        }
    }

    @Override
    public Class<?> senderType(boolean console) {
        return console ? ConsoleCommandSource.class : Player.class;
    }

    @Override
    public boolean dispatch(Object sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // Only SimpleCommand registrations run; any other Command kind is treated as if no command
        // had that alias.
        if (!(commands.get(words[0].toLowerCase()) instanceof SimpleCommand command)) {
            Host.print(sender.toString(), "ran: " + commandLine);
            return false;
        }
        command.execute(new Call((CommandSource) sender, Arrays.copyOfRange(words, 1, words.length), words[0]));
        return true;
    }

    @Override
    public void register(String alias, Command command, String... otherAliases) {
        commands.put(alias.toLowerCase(), command);
        for (String other : otherAliases) {
            commands.put(other.toLowerCase(), command);
        }
    }

    @Override
    public CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        host.async(() -> result.complete(dispatch(source, cmdLine)));
        return result;
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        // schedule() runs the task once, right away, on the shared pool; the plugin argument is
        // ignored and the returned task does nothing.
        return () -> {
            host.async(runnable);
            return new ScheduledTask() { };
        };
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return Optional.ofNullable((Player) host.player(uuid));
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSource getConsoleCommandSource() {
        return (ConsoleCommandSource) host.sender("console");
    }
}
