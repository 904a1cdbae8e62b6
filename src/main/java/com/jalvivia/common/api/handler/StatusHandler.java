/*
 * Reports the state of the redeem code named in a GET request path after "/api/status/". The code
 * is extracted as in the revoke handler and loaded through the database manager; an unknown code
 * gets 404. Its stored fields and the flags derived from its expiry and global usage are put in a
 * map and sent as the 200 response data.
 */
package com.jalvivia.common.api.handler;

import com.sun.net.httpserver.HttpExchange;
import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.model.RedeemCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for the GET /api/status/# endpoint.
 * Returns the current usage statistics and validity status for a code.
 */
public class StatusHandler extends BaseHandler {

    public StatusHandler(JalviViaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void handleRequest(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equalsIgnoreCase("GET")) {
            sendError(exchange, 405, "Method Not Allowed. Use GET.");
            return;
        }

        String path = exchange.getRequestURI().getPath();
        String prefix = "/api/status/";
        if (path.length() <= prefix.length()) {
            sendError(exchange, 400, "Bad Request: Missing redeem code in path.");
            return;
        }

        String codeValue = path.substring(prefix.length()).trim();
        if (codeValue.isEmpty()) {
            sendError(exchange, 400, "Bad Request: Missing redeem code in path.");
            return;
        }

        RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeValue);
        if (code == null) {
            sendError(exchange, 404, "Redeem code not found.");
            return;
        }

        boolean expired = code.isExpired();
        boolean globalLimitReached = code.isGlobalLimitReached();
        // The active flag only considers expiry and the global limit. The permission requirement
        // and the per-player limit are not checked.
        boolean active = !expired && !globalLimitReached;
        
        // A maximum of zero or less means unlimited, marked here as -1. For example, a maximum of
        // 10 with 3 uses gives 7 remaining.
        int remainingUses = code.getMaxGlobalUses() > 0 ? code.getMaxGlobalUses() - code.getCurrentGlobalUses() : -1;

        Map<String, Object> data = new HashMap<>();
        data.put("code", code.getCode());
        data.put("active", active);
        data.put("expired", expired);
        data.put("globalLimitReached", globalLimitReached);
        data.put("maxGlobalUses", code.getMaxGlobalUses());
        data.put("currentGlobalUses", code.getCurrentGlobalUses());
        data.put("remainingGlobalUses", remainingUses >= 0 ? remainingUses : "unlimited");
        data.put("maxUsesPerPlayer", code.getMaxUsesPerPlayer());
        // The expiry is in epoch milliseconds, or -1 when the code never expires.
        data.put("expiryTime", code.getExpiryTime());
        data.put("permission", code.getPermission());
        data.put("commands", code.getCommands());

        sendSuccess(exchange, 200, "Redeem code status retrieved.", data);
    }
}
