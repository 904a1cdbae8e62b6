/*
 * Checks that PlaceholderParser fills player, server and code placeholders from the plugin. Player
 * values come from TestPlugin's fixed IP and ping, the server name from config, and code values
 * from the RedeemCode given.
 */
package com.jalvivia.common.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvivia.common.TestPlugin;
import com.jalvivia.common.model.RedeemCode;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderParserTest {
    @TempDir
    File dir;

    @Test
    void fillsPlayerServerAndCodePlaceholders() throws Exception {
        TestPlugin plugin = new TestPlugin(dir, "SQLITE");
        plugin.config.put("server-name", "Lobby");
        UUID steve = plugin.player("Steve");
        String text = "%player_name% %player_uuid% %player_ip% %player_ping% %server_name% %redeem_code% %code_max_uses% "
                + "%code_remaining_uses% %code_expiry_date%";

        // Remaining uses are max minus current, 10 − 4 = 6, and an expiry of -1 shows Never.
        assertEquals("Steve " + steve + " 127.0.0.1 20 Lobby VIP 10 6 Never",
                PlaceholderParser.parse(text, plugin, steve, new RedeemCode("VIP", 10, 4, 1, -1, "", List.of())));
        // A max of 0 shows Unlimited for both max and remaining uses; a real expiry prints as date
        // and time.
        assertTrue(PlaceholderParser.parse(text, plugin, steve, new RedeemCode("FREE", 0, 3, 1, 1893456000000L, "", List.of()))
                .matches(".* FREE Unlimited Unlimited \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // With no code given, %redeem_code% stays as typed.
        assertTrue(PlaceholderParser.parse("%server_date% %server_time% %redeem_code%", plugin, steve, null)
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d %redeem_code%"));
    }
}
