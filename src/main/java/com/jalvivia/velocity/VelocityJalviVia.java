/*
 * Adapts the shared redeem-code logic to a Velocity proxy, which builds this class with the proxy
 * and its data directory injected. On the proxy's initialize event it loads config.yml and
 * messages.yml into nested maps, opens the database, builds the redeem manager, registers the two
 * commands and starts the REST server. On the shutdown event it stops the server and closes the
 * database. YAML is read with SnakeYAML and looked up by dotted paths through get and getList.
 * Every typed config getter falls back to its default when a value is missing or has another type.
 * This class also supplies its own logger and data folder, which the Bukkit and BungeeCord classes
 * inherit from their plugin base classes.
 */
package com.jalvivia.velocity;

import com.google.inject.Inject;
import com.jalvivia.common.JalviViaPlatform;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.api.RestServer;
import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.manager.RedeemManager;
import com.jalvivia.velocity.command.VelocityJalviViaAdminCommand;
import com.jalvivia.velocity.command.VelocityRedeemCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.yaml.snakeyaml.Yaml;

/**
 * Velocity entry point, built by the proxy through its injected constructor.
 */
@Plugin(id = "jalvivia", name = "JalviVia", version = "1.0.0", description = "Redeem codes", authors = {"JalviVia"})
public class VelocityJalviVia implements JalviViaPlugin {
    private final ProxyServer server;
    private final Path dataDirectory;
    // A java.util.logging logger looked up by name and returned by getLogger to the shared code.
    private final Logger logger = Logger.getLogger("JalviVia");
    private DatabaseManager databaseManager;
    private RedeemManager redeemManager;
    private RestServer restServer;
    // The top-level YAML mapping, in which nested sections are further maps.
    private Map<String, Object> config;
    private Map<String, Object> messages;

    @Inject
    public VelocityJalviVia(ProxyServer server, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.dataDirectory = dataDirectory;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        // Config loads first because DatabaseManager.init reads its storage settings from it, and
        // a load failure stops initialization there.
        try {
            loadConfigs();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load the configuration", e);
        }

        databaseManager = new DatabaseManager(this);
        // A failed database open is only logged, so the commands and the REST server still
        // register.
        try {
            databaseManager.init();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not open the database", e);
        }
        redeemManager = new RedeemManager(this);

        server.getCommandManager().register("redeem", new VelocityRedeemCommand(this));
        server.getCommandManager().register("uniredeemadmin", new VelocityJalviViaAdminCommand(this));

        restServer = new RestServer(this);
        restServer.start();
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        if (restServer != null) {
            restServer.stop();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    /**
     * Writes the default config.yml and messages.yml when missing, then reads both again.
     */
    public void loadConfigs() throws IOException {
        config = load("config.yml");
        messages = load("messages.yml");
    }

    private Map<String, Object> load(String name) throws IOException {
        Path file = dataDirectory.resolve(name);
        // The bundled default is copied only when the file is absent, after the directory is
        // created, so an edited file is kept.
        if (Files.notExists(file)) {
            Files.createDirectories(dataDirectory);
            // The resource is read through this class's class loader, which finds files bundled in
            // the plugin jar.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
                Files.copy(in, file);
            }
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, Object> root = new Yaml().load(reader);
            // An empty file makes SnakeYAML return null, so an empty map is used instead and every
            // lookup falls back to its default.
            return root != null ? root : new HashMap<>();
        }
    }

    /**
     * Looks up a dotted path such as "storage.mysql.host" in the nested YAML maps.
     */
    private static Object get(Map<String, Object> root, String path) {
        Object value = root;
        // For "storage.mysql.port" the loop walks root, storage, mysql, then port; once a step is
        // not a map the value becomes null and stays null.
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    private static List<String> getList(Map<String, Object> root, String path) {
        List<String> list = new ArrayList<>();
        // Each item is turned to text, so [1, true] gives ["1", "true"], and a missing path or a
        // non-list value gives an empty list.
        if (get(root, path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public Component deserialize(String text) {
        // Turns &-codes into an Adventure component, the form Velocity uses for chat text.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    @Override
    public String getMessage(String key, String defaultValue) {
        Object value = get(messages, key);
        // Non-string values are turned to text, so a number in messages.yml still comes back as a
        // string.
        return value != null ? value.toString() : defaultValue;
    }

    public List<String> getMessageList(String key) {
        return getList(messages, key);
    }

    @Override
    public JalviViaPlatform getPlatform() {
        return JalviViaPlatform.VELOCITY;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getDataFolder() {
        return dataDirectory.toFile();
    }

    @Override
    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    @Override
    public RedeemManager getRedeemManager() {
        return redeemManager;
    }

    @Override
    public void runTaskAsync(Runnable task) {
        server.getScheduler().buildTask(this, task).schedule();
    }

    /**
     * A proxy has no main thread, so the task runs on the calling thread.
     */
    @Override
    public void runTaskSync(Runnable task) {
        task.run();
    }

    @Override
    public void executeConsoleCommand(String command) {
        // executeAsync returns without waiting, and its result is ignored, so callers do not learn
        // whether the command ran.
        server.getCommandManager().executeAsync(server.getConsoleCommandSource(), command);
    }

    @Override
    public void executePlayerCommand(UUID playerId, String command) {
        // An offline player is skipped without error.
        server.getPlayer(playerId).ifPresent(player -> server.getCommandManager().executeAsync(player, command));
    }

    @Override
    public void executeProxyCommand(String command) {
        executeConsoleCommand(command);
    }

    @Override
    public boolean hasPermission(UUID playerId, String permission) {
        return server.getPlayer(playerId).map(player -> player.hasPermission(permission)).orElse(false);
    }

    @Override
    public String getPlayerName(UUID playerId) {
        return server.getPlayer(playerId).map(Player::getUsername).orElse("Unknown");
    }

    @Override
    public String getPlayerIp(UUID playerId) {
        return server.getPlayer(playerId).map(player -> player.getRemoteAddress().getAddress().getHostAddress()).orElse("Unknown");
    }

    @Override
    public int getPlayerPing(UUID playerId) {
        // getPing returns a long, and the cast fits it to the int that the shared interface uses.
        return server.getPlayer(playerId).map(player -> (int) player.getPing()).orElse(-1);
    }

    @Override
    public boolean isPlayerOnline(UUID playerId) {
        return server.getPlayer(playerId).isPresent();
    }

    @Override
    public String getConfigString(String path, String defaultValue) {
        Object value = get(config, path);
        return value != null ? value.toString() : defaultValue;
    }

    @Override
    public int getConfigInt(String path, int defaultValue) {
        // Only a YAML number counts, so a quoted "3306" is a String and yields the default;
        // intValue truncates, so 2.9 gives 2.
        return get(config, path) instanceof Number number ? number.intValue() : defaultValue;
    }

    @Override
    public boolean getConfigBoolean(String path, boolean defaultValue) {
        // Only a YAML boolean counts, so the quoted string "true" yields the default.
        return get(config, path) instanceof Boolean bool ? bool : defaultValue;
    }

    @Override
    public List<String> getConfigStringList(String path) {
        return getList(config, path);
    }
}
