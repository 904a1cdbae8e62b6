/*
 * Answers PlaceholderAPI requests for %jalvivia_<key>%. Player keys come from the OfflinePlayer or
 * from plugin lookups by UUID, and server keys are passed to PlaceholderParser with no code. Code
 * keys take the code name after a fixed prefix, fetch the record through the database manager on
 * each request and format it, returning "N/A" when the code is not found. Unmatched keys return
 * null, which PlaceholderAPI treats as an unknown placeholder.
 */
package com.jalvivia.bukkit.placeholder;

import com.jalvivia.bukkit.BukkitJalviVia;
import com.jalvivia.common.model.RedeemCode;
import com.jalvivia.common.placeholder.PlaceholderParser;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * Registers the "jalvivia" placeholders with PlaceholderAPI. Code-specific keys take the code
 * name as a suffix, such as code_max_uses_VIP.
 */
public class BukkitPlaceholderExpansion extends PlaceholderExpansion {
    private final BukkitJalviVia plugin;

    public BukkitPlaceholderExpansion(BukkitJalviVia plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "jalvivia";
    }

    @Override
    @NotNull
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    @NotNull
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        // True keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // A null player yields an empty string for every key, including the code keys, which do
        // not otherwise use the player.
        if (player == null) {
            return "";
        }

        // Fixed keys match regardless of case, but the code prefixes below use startsWith and are
        // case-sensitive; for example, "CODE_max_uses_VIP" matches nothing and returns null.
        if (params.equalsIgnoreCase("player_name")) {
            return player.getName() != null ? player.getName() : "";
        }
        if (params.equalsIgnoreCase("player_uuid")) {
            return player.getUniqueId().toString();
        }
        if (params.equalsIgnoreCase("player_ip")) {
            return plugin.getPlayerIp(player.getUniqueId());
        }
        if (params.equalsIgnoreCase("player_ping")) {
            return String.valueOf(plugin.getPlayerPing(player.getUniqueId()));
        }
        if (params.equalsIgnoreCase("server_time")) {
            // A one-token template is parsed with a null code because only server values are
            // needed.
            return PlaceholderParser.parse("%server_time%", plugin, player.getUniqueId(), null);
        }
        if (params.equalsIgnoreCase("server_date")) {
            return PlaceholderParser.parse("%server_date%", plugin, player.getUniqueId(), null);
        }
        if (params.equalsIgnoreCase("server_name")) {
            return PlaceholderParser.parse("%server_name%", plugin, player.getUniqueId(), null);
        }
        if (params.startsWith("code_remaining_uses_")) {
            // Everything after the prefix is the code, with its case kept; for example,
            // code_remaining_uses_VIP looks up "VIP".
            String codeValue = params.substring("code_remaining_uses_".length());
            RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeValue);
            if (code == null) {
                return "N/A";
            }
            int max = code.getMaxGlobalUses();
            // A maximum of zero or less is shown as "Unlimited"; otherwise, for example, a maximum
            // of 50 with 12 uses gives "38".
            return max > 0 ? String.valueOf(max - code.getCurrentGlobalUses()) : "Unlimited";
        }
        if (params.startsWith("code_max_uses_")) {
            String codeValue = params.substring("code_max_uses_".length());
            RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeValue);
            if (code == null) {
                return "N/A";
            }
            int max = code.getMaxGlobalUses();
            return max > 0 ? String.valueOf(max) : "Unlimited";
        }
        if (params.startsWith("code_expiry_date_")) {
            String codeValue = params.substring("code_expiry_date_".length());
            RedeemCode code = plugin.getDatabaseManager().getRedeemCode(codeValue);
            if (code == null) {
                return "N/A";
            }
            // Formatting goes through PlaceholderParser, so the date here matches
            // %code_expiry_date% in chat messages.
            return PlaceholderParser.parse("%code_expiry_date%", plugin, player.getUniqueId(), code);
        }

        return null;
    }
}
