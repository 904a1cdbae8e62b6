/*
 * Creates a redeem code from a POST request whose body is a JSON object of optional fields, then
 * passes the values to the redeem manager's generateCode. That method turns the duration into an
 * expiry time, builds the code with zero uses and saves it through the database manager. The
 * response is 201 with the new code, 400 for a body that is not a JSON object, or 500 when the
 * save fails. A missing field gets a default: maxGlobalUses 0 (unlimited), maxUsesPerPlayer 1,
 * durationSeconds 0 (never expires), and no permission or commands.
 */
package com.jalvivia.common.api.handler;

import com.sun.net.httpserver.HttpExchange;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.model.RedeemCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Handler for the POST /api/generate endpoint.
 * Creates a new redeem code.
 */
public class GenerateHandler extends BaseHandler {

    public GenerateHandler(JalviViaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void handleRequest(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) {
            sendError(exchange, 405, "Method Not Allowed. Use POST.");
            return;
        }

        // Parse body
        JsonObject body;
        try (InputStreamReader isr = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            // getAsJsonObject throws when the body parses as an array or a primitive, so that case
            // also ends in the 400 below.
            body = JsonParser.parseReader(isr).getAsJsonObject();
        } catch (Exception e) {
            sendError(exchange, 400, "Bad Request: Invalid JSON body.");
            return;
        }

        // Parse arguments
        String code = body.has("code") ? body.get("code").getAsString().trim() : "";
        // A missing or blank code becomes the first group of a random UUID, which is eight hex
        // digits with no hyphen, uppercased, for example "3F2A9C1B".
        if (code.isEmpty()) {
            code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        }

        int maxGlobalUses = body.has("maxGlobalUses") ? body.get("maxGlobalUses").getAsInt() : 0;
        int maxUsesPerPlayer = body.has("maxUsesPerPlayer") ? body.get("maxUsesPerPlayer").getAsInt() : 1;
        // generateCode converts this to an absolute expiry in milliseconds: 3600 gives now plus
        // 3,600,000. Zero or a negative value leaves the expiry at -1, which means the code never
        // expires.
        long durationSeconds = body.has("durationSeconds") ? body.get("durationSeconds").getAsLong() : 0L;
        String permission = body.has("permission") ? body.get("permission").getAsString().trim() : "";
        
        List<String> commands = new ArrayList<>();
        // A "commands" value that is not an array is ignored, so the code is saved with an empty
        // command list.
        if (body.has("commands") && body.get("commands").isJsonArray()) {
            for (JsonElement el : body.getAsJsonArray("commands")) {
                commands.add(el.getAsString());
            }
        }

        // Generate code through the manager
        RedeemCode redeemCode = plugin.getRedeemManager().generateCode(
            code, maxGlobalUses, maxUsesPerPlayer, durationSeconds, permission, commands
        );

        // A null result means the database manager's saveRedeemCode reported failure.
        if (redeemCode != null) {
            sendSuccess(exchange, 201, "Redeem code generated successfully.", redeemCode);
        } else {
            sendError(exchange, 500, "Failed to generate redeem code in the database.");
        }
    }
}
