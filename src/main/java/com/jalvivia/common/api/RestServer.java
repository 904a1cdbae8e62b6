/*
 * Runs an optional HTTP API on the JDK's com.sun.net.httpserver. The constructor reads api.enabled
 * (default false) and api.port (default 8080). start binds to every local interface on that port
 * and routes three paths to the generate, status and revoke handlers. stop shuts the server down
 * only if start created it.
 */
package com.jalvivia.common.api;

import com.sun.net.httpserver.HttpServer;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.api.handler.GenerateHandler;
import com.jalvivia.common.api.handler.RevokeHandler;
import com.jalvivia.common.api.handler.StatusHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class RestServer {

    private final JalviViaPlugin plugin;
    private HttpServer server;
    /**
     * These settings are read only in the constructor, so a later config change does not reach
     * this instance.
     */
    private boolean enabled;
    private int port;

    public RestServer(JalviViaPlugin plugin) {
        this.plugin = plugin;
        this.enabled = plugin.getConfigBoolean("api.enabled", false);
        this.port = plugin.getConfigInt("api.port", 8080);
    }

    public void start() {
        if (!enabled) {
            plugin.getLogger().info("REST API is disabled in configuration.");
            return;
        }

        try {
            // A backlog of 0 lets the system pick its default queue length; a failed bind, such as
            // a port already in use, throws here and leaves server null.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            
            // Register standard REST action endpoints
            server.createContext("/api/generate", new GenerateHandler(plugin));
            // HttpServer matches contexts by path prefix, so "/api/status/ABC" reaches
            // StatusHandler, and the trailing slash keeps "/api/status" itself out of this
            // context.
            server.createContext("/api/status/", new StatusHandler(plugin));
            server.createContext("/api/revoke/", new RevokeHandler(plugin));
            
            // Handle requests on a cached thread pool
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            
            plugin.getLogger().info("REST API Server successfully started on port " + port);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to start REST API Server on port " + port + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stop() {
        if (server != null) {
            // Waits at most one second for running exchanges to finish before closing.
            server.stop(1);
            plugin.getLogger().info("REST API Server stopped.");
        }
    }
}
