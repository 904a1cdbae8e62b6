/*
 * Deletes a redeem code named in a DELETE request path after "/api/revoke/". It first looks the
 * code up through the database manager, so an unknown code gets 404 rather than a failed delete.
 * It then calls the redeem manager's revokeCode and returns 200, or 500 when the delete reports
 * false.
 */
package com.jalvivia.common.api.handler;

import com.sun.net.httpserver.HttpExchange;
import com.jalvivia.common.JalviViaPlugin;

/**
 * Handler for the DELETE /api/revoke/# endpoint.
 * Revokes/deletes an existing redeem code.
 */
public class RevokeHandler extends BaseHandler {

    public RevokeHandler(JalviViaPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void handleRequest(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equalsIgnoreCase("DELETE")) {
            sendError(exchange, 405, "Method Not Allowed. Use DELETE.");
            return;
        }

        String path = exchange.getRequestURI().getPath();
        String prefix = "/api/revoke/";
        // The prefix is 12 characters, so a path of exactly "/api/revoke/" has nothing after it.
        // For "/api/revoke/ABC" the code is "ABC".
        if (path.length() <= prefix.length()) {
            sendError(exchange, 400, "Bad Request: Missing redeem code in path.");
            return;
        }

        String codeValue = path.substring(prefix.length()).trim();
        // getPath returns the decoded path, so a segment of only encoded spaces trims to empty and
        // is rejected here.
        if (codeValue.isEmpty()) {
            sendError(exchange, 400, "Bad Request: Missing redeem code in path.");
            return;
        }

        // Verify code exists
        if (plugin.getDatabaseManager().getRedeemCode(codeValue) == null) {
            sendError(exchange, 404, "Redeem code not found.");
            return;
        }

        // Revoke using the manager
        boolean deleted = plugin.getRedeemManager().revokeCode(codeValue);

        if (deleted) {
            sendSuccess(exchange, 200, "Redeem code revoked successfully.", null);
        } else {
            sendError(exchange, 500, "Failed to revoke redeem code from the database.");
        }
    }
}
