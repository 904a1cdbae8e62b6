/*
 * Starts the plugin's RestServer on a free port over SQLite storage and walks its three endpoints
 * with real HTTP requests, checking status codes and body text. The requests run in one order
 * because each depends on the state left by the ones before: the generate creates WEB, which
 * status then reads and revoke then deletes.
 */
package com.jalvivia.common.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvivia.common.TestPlugin;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestServerTest {
    @TempDir
    File dir;
    private int port;

    @Test
    void generateStatusAndRevokeAnswerOverHttp() throws Exception {
        TestPlugin plugin = new TestPlugin(dir, "SQLITE");
        // Port 0 gives a port free now; the socket is closed before the server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The API settings must be in the config before RestServer is created and started.
        plugin.config.put("api.enabled", true);
        plugin.config.put("api.port", port);
        RestServer server = new RestServer(plugin);
        server.start();
        try {
            String web = "{\"code\":\"WEB\",\"maxGlobalUses\":10,\"commands\":[\"say hi\"]}";
            assertReply(201, "\"code\":\"WEB\"", "POST", "/api/generate", web);
            // Generating WEB again fails, a string where maxGlobalUses needs a number gives a 500,
            // and cut-off JSON a 400.
            assertReply(500, "Failed to generate", "POST", "/api/generate", web);
            assertReply(500, "Internal Server Error", "POST", "/api/generate", "{\"maxGlobalUses\":\"ten\"}");
            assertReply(400, "Invalid JSON", "POST", "/api/generate", "[1");
            assertReply(405, "Use POST", "GET", "/api/generate", null);
            // No one redeemed WEB, so all 10 uses remain.
            assertReply(200, "\"remainingGlobalUses\":10", "GET", "/api/status/WEB", null);
            assertReply(400, "Missing redeem code", "GET", "/api/status/", null);
            assertReply(404, "not found", "GET", "/api/status/NOPE", null);
            assertReply(405, "Use DELETE", "GET", "/api/revoke/WEB", null);
            assertReply(400, "Missing redeem code", "DELETE", "/api/revoke/", null);
            // The first revoke deletes WEB, so the same request then finds nothing and gives 404.
            assertReply(200, "revoked successfully", "DELETE", "/api/revoke/WEB", null);
            assertReply(404, "not found", "DELETE", "/api/revoke/WEB", null);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    private void assertReply(int status, String part, String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(status, response.statusCode(), response.body());
        assertTrue(response.body().contains(part), response.body());
    }
}
