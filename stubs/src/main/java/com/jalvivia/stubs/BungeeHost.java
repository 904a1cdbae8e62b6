/* Stand-in (see README): a BungeeCord proxy on the real bungeecord-api, whose real PluginManager
 * loads every plugin jar in plugins/. It registers "alert" as BungeeCord's own module does; the
 * members that neither JalviVia nor the PluginManager call throw UnsupportedOperationException. */
package com.jalvivia.stubs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class BungeeHost extends ProxyServer implements Platform {
    private final Host host;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final TaskScheduler scheduler = new Scheduler();
    private PluginManager pluginManager;

    BungeeHost(Host host) {
        this.host = host;
    }

    @Override
    public void start() {
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        pluginManager.registerCommand(null, new Command("alert", "bungeecord.command.alert") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                broadcast("[Alert] " + String.join(" ", args));
            }
        });
        pluginManager.detectPlugins(host.plugins);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    @Override
    public void stop() {
        pluginManager.getPlugins().forEach(Plugin::onDisable);
    }

    @Override
    public Class<?> senderType(boolean console) {
        return console ? CommandSender.class : ProxiedPlayer.class;
    }

    @Override
    public boolean dispatch(Object sender, String commandLine) {
        boolean handled = pluginManager.dispatchCommand((CommandSender) sender, commandLine);
        if (!handled) {
            Host.print(sender.toString(), "ran: " + commandLine);
        }
        return handled;
    }

    private final class Scheduler implements TaskScheduler {
        @Override
        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            host.async(task);
            // Returns null here, while BungeeCord's scheduler returns the ScheduledTask it
            // started.
            return null;
        }

        @Override
        public void cancel(int id) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void cancel(ScheduledTask task) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int cancel(Plugin plugin) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Unsafe unsafe() {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Only no_permission has a text; any other key comes back as its own name and args are
        // ignored, unlike BungeeCord, which formats translations from its message bundle with
        // them.
        return name.equals("no_permission") ? "You do not have permission to execute this command!" : name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<ProxiedPlayer> getPlayers() {
        return (Collection<ProxiedPlayer>) (Collection<?>) host.players();
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return (ProxiedPlayer) host.player(uuid);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return (CommandSender) host.sender("console");
    }

    @Override
    public File getPluginsFolder() {
        return host.plugins;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return host.players().size();
    }

    @Override
    public void broadcast(String message) {
        getConsole().sendMessage(message);
        getPlayers().forEach(player -> player.sendMessage(message));
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty here; BungeeCord takes the disabled commands from its config, so no command
        // is ever blocked.
        return List.of();
    }

    @Override
    public ProxyConfig getConfig() {
        // Each call builds a new ProxyConfig that answers only isLogCommands, always false, so the
        // PluginManager logs no player command; any other method throws, where BungeeCord returns
        // its loaded config.
        return (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] {ProxyConfig.class}, (proxy, method, args) -> {
            if (method.getName().equals("isLogCommands")) {
                return false;
            }
            throw new UnsupportedOperationException(method.getName());
        });
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop(String reason) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getChannels() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
