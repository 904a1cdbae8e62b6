package com.jalvivia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Starts a stand-in host with the packaged plugin jar in its plugins folder, as the README does,
 * types lines into it and collects what it prints.
 */
public final class HostRun {
    private final Process process;
    private final Writer in;
    private final StringBuffer out = new StringBuffer();
    private final Thread reader;

    public HostRun(String platform, Path folder) throws Exception {
        Path plugins = Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("JalviVia.jar"), StandardCopyOption.REPLACE_EXISTING);
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", System.getProperty("stubs.jar"), platform, folder.toString())
                .redirectError(folder.resolve("stderr.txt").toFile()).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                .lines().forEach(line -> out.append(line).append('\n')));
        reader.start();
    }

    /** Types the lines, then waits until the host has printed the expected text. */
    public void type(String expected, String... lines) throws Exception {
        for (String line : lines) {
            in.write(line + "\n");
        }
        in.flush();
        for (long end = System.currentTimeMillis() + 30000; !out.toString().contains(expected); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end, "No \"" + expected + "\" in:\n" + out);
        }
    }

    /** Types the lines and stop, and returns all that the host printed. */
    public String stop(String... lines) throws Exception {
        for (String line : lines) {
            in.write(line + "\n");
        }
        in.write("stop\n");
        in.close();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        reader.join();
        return out.toString();
    }

    public static String run(String platform, Path folder, String... lines) throws Exception {
        return new HostRun(platform, folder).stop(lines);
    }

    public static void assertPrinted(String out, String... expected) {
        for (String text : expected) {
            assertTrue(out.contains(text), "No \"" + text + "\" in:\n" + out);
        }
    }
}
