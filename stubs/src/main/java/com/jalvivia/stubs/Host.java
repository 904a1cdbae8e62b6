/* Stand-in (see README): starts a stand-in Bukkit server, BungeeCord proxy or Velocity proxy on a
 * server folder and runs the lines typed on standard input. */
package com.jalvivia.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Host {
    final File plugins;
    private final Map<String, Sender> senders = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger pending = new AtomicInteger();
    private final Queue<Runnable> mainThread = new ConcurrentLinkedQueue<>();
    Platform platform;

    private Host(File folder) {
        this.plugins = new File(folder, "plugins");
        plugins.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !List.of("bukkit", "bungee", "velocity").contains(args[0])) {
            System.err.println("Usage: java -jar jalvivia-stubs.jar bukkit|bungee|velocity <server folder>");
            System.exit(2);
        }
        Host host = new Host(new File(args[1]));
        host.platform = switch (args[0]) {
            case "bukkit" -> new BukkitHost(host);
            case "bungee" -> new BungeeHost(host);
            default -> new VelocityHost(host);
        };
        host.platform.start();
        host.settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                host.type(line.trim());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            host.settle();
        }
        host.platform.stop();
        System.exit(0);
    }

    /** Runs one typed line: perm, papi, or a command of the console or a player. */
    private void type(String line) {
        String[] words = line.split(" ", 3);
        if (words.length < 2) {
            System.err.println("Type <player> <command>, console <command>, perm <player> <permission>, papi <player> <text> or stop");
        } else if (words[0].equals("perm") && words.length == 3) {
            sender(words[1]);
            senders.get(words[1]).permissions.add(words[2]);
        } else if (words[0].equals("papi") && words.length == 3) {
            print("papi", platform.papi(sender(words[1]), words[2]));
        } else {
            platform.dispatch(sender(words[0]), line.substring(words[0].length() + 1));
        }
    }

    /** The console, or the player of that name, who joins on first mention. */
    Object sender(String name) {
        // A player exists from the first line that names it and never leaves, while a real server
        // adds players only when they log in.
        return senders.computeIfAbsent(name, n -> new Sender(this, n, n.equals("console"))).proxy;
    }

    Object player(UUID id) {
        return senders.values().stream().filter(s -> id.equals(s.uuid)).map(s -> s.proxy).findFirst().orElse(null);
    }

    List<Object> players() {
        return senders.values().stream().filter(s -> s.uuid != null).map(s -> s.proxy).toList();
    }

    File[] jars() {
        File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        return jars;
    }

    /**
     * The task starts at once on a cached pool, with no delay or repeat, and settle waits for it
     * before reading the next line, which a real scheduler would not do.
     */
    void async(Runnable task) {
        pending.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    /**
     * Tasks queued here run only when settle drains the queue after a typed line, not on the
     * 20-per-second tick of a Bukkit server.
     */
    void sync(Runnable task) {
        mainThread.add(task);
    }

    /** Runs the main thread's tasks until no task is left anywhere, as if the next line were typed later. */
    private void settle() throws InterruptedException {
        while (pending.get() > 0 || !mainThread.isEmpty()) {
            for (Runnable task = mainThread.poll(); task != null; task = mainThread.poll()) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            Thread.sleep(5);
        }
    }

    static synchronized void print(String name, String text) {
        System.out.println("[" + name + "] " + text.replaceAll("\u00A7.", ""));
    }
}
