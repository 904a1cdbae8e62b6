/*
 * Subclasses implement handleRequest and reply through sendSuccess or sendError. handle wraps
 * every call, so the exchange is closed even when the subclass throws, and any exception becomes a
 * logged 500 reply. Both reply methods go through send, which serialises with one shared Gson.
 */
package com.jalvivia.common.api.handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvivia.common.JalviViaPlugin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Base of the REST handlers: runs handleRequest, answers 500 when it throws, and writes the JSON
 * replies {"success", "message", "data"}.
 */
public abstract class BaseHandler implements HttpHandler {

    private static final Gson GSON = new Gson();

    protected final JalviViaPlugin plugin;

    public BaseHandler(JalviViaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            handleRequest(exchange);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "REST API request failed: " + exchange.getRequestURI(), e);
            // If the subclass had already sent headers before it threw, sendResponseHeaders inside
            // sendError throws an IOException, which handle passes on to the HTTP server.
            sendError(exchange, 500, "Internal Server Error: " + e.getMessage());
        } finally {
            // Closing in finally releases the exchange on every path, including when sendError
            // itself throws.
            exchange.close();
        }
    }

    protected abstract void handleRequest(HttpExchange exchange) throws Exception;

    protected void sendError(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, false, message, null);
    }

    protected void sendSuccess(HttpExchange exchange, int status, String message, Object data) throws IOException {
        send(exchange, status, true, message, data);
    }

    private void send(HttpExchange exchange, int status, boolean success, String message, Object data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("message", message);
        // The data key is left out entirely when data is null, so error replies carry only success
        // and message.
        if (data != null) {
            json.add("data", GSON.toJsonTree(data));
        }
        // The length is the count of UTF-8 bytes, not characters, because sendResponseHeaders
        // needs the exact body size; "é" is one character but two bytes.
        byte[] body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
