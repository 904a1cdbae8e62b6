/* Stand-in (see README): a player or the console of a stand-in host, implementing that host API's
 * player or console type. Players have an offline-mode UUID, address 127.0.0.1, a 20 ms ping and
 * the permissions granted with "perm"; the console has every permission. */
package com.jalvivia.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;

final class Sender implements InvocationHandler {
    private final Host host;
    private final String name;
    final UUID uuid;
    final Set<String> permissions = ConcurrentHashMap.newKeySet();
    final Object proxy;

    Sender(Host host, String name, boolean console) {
        this.host = host;
        this.name = name;
        this.uuid = console ? null : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Class<?> type = host.platform.senderType(console);
        this.proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "getName", "getUsername", "toString":
                return name;
            case "getUniqueId":
                return uuid;
            case "hasPermission":
                // Players hold only the permissions granted with perm; the permission defaults
                // that a Bukkit server takes from plugin descriptions do not count here.
                return uuid == null || permissions.contains(args[0]);
            case "sendMessage":
                Host.print(name, text(args[args.length - 1]));
                return null;
            case "getAddress", "getSocketAddress", "getRemoteAddress":
                return new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
            case "getPing":
                return method.getReturnType() == long.class ? (Object) 20L : (Object) 20;
            case "isOnline":
                return true;
            case "performCommand":
                return host.platform.dispatch(self, (String) args[0]);
            case "chat":
                // A proxy hands chat on to the backend server, which runs it.
                Host.print(name, "ran: " + ((String) args[0]).replaceFirst("^/", ""));
                return null;
            case "equals":
                return self == args[0];
            case "hashCode":
                return System.identityHashCode(self);
            default:
                // Any other method of the host's player or console type throws here, where a real
                // player or console would answer.
                throw new UnsupportedOperationException(method.getName());
        }
    }

    private static String text(Object message) {
        if (message instanceof Component component) {
            return LegacyComponentSerializer.legacySection().serialize(component);
        }
        if (message instanceof BaseComponent[] components) {
            return BaseComponent.toLegacyText(components);
        }
        return message instanceof BaseComponent component ? component.toLegacyText() : String.valueOf(message);
    }
}
