/* Stand-in (see README): loads a plugin jar from its plugin.yml for the stand-in Bukkit server. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public JavaPlugin loadPlugin(File file) throws Exception {
        Map<String, Object> description;
        // Bukkit throws InvalidPluginException for a jar without plugin.yml; this stub does not
        // check.
        try (JarFile jar = new JarFile(file); InputStream in = jar.getInputStream(jar.getJarEntry("plugin.yml"))) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> commands = new HashMap<>();
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            // Keeps only names, ignoring the aliases Bukkit reads.
            map.keySet().forEach(command -> commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString())));
        }
        ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(file.getParentFile(), name), commands);
        return plugin;
    }
}
