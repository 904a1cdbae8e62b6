package com.jalvivia.common.placeholder;

import com.jalvivia.common.JalviViaPlugin;
import com.jalvivia.common.model.RedeemCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Fills the player, server and code placeholders of reward commands and messages.
 */
public final class PlaceholderParser {

    private PlaceholderParser() {
    }

    /**
     * Replaces the player and server placeholders and, when code is not null, the code ones.
     */
    public static String parse(String text, JalviViaPlugin plugin, UUID playerUuid, RedeemCode code) {
        Date now = new Date();
        String result = text
                .replace("%player_name%", String.valueOf(plugin.getPlayerName(playerUuid)))
                .replace("%player_uuid%", String.valueOf(playerUuid))
                .replace("%player_ip%", String.valueOf(plugin.getPlayerIp(playerUuid)))
                .replace("%player_ping%", String.valueOf(plugin.getPlayerPing(playerUuid)))
                .replace("%server_time%", new SimpleDateFormat("HH:mm:ss").format(now))
                .replace("%server_date%", new SimpleDateFormat("yyyy-MM-dd").format(now))
                .replace("%server_name%", plugin.getConfigString("server-name", "Server"));

        if (code != null) {
            int max = code.getMaxGlobalUses();
            // A maximum of 0 or below means unlimited, as in the PlaceholderAPI expansion.
            result = result
                    .replace("%redeem_code%", code.getCode())
                    .replace("%code_max_uses%", max > 0 ? String.valueOf(max) : "Unlimited")
                    .replace("%code_remaining_uses%", max > 0 ? String.valueOf(max - code.getCurrentGlobalUses()) : "Unlimited")
                    .replace("%code_expiry_date%", code.getExpiryTime() == -1
                            ? "Never" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(code.getExpiryTime())));
        }
        return result;
    }
}
