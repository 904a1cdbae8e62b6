/*
 * Drives RedeemManager.redeemCode through each RedemptionResult on SQLite storage. The first test
 * checks that lookup, expiry and permission are checked before the limits, and that rewards run
 * only on success with their prefixes routing them; the second checks that a failed redemption log
 * runs no rewards and leaves the use count alone.
 */
package com.jalvivia.common.manager;

import static com.jalvivia.common.manager.RedemptionResult.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvivia.common.TestPlugin;
import com.jalvivia.common.database.DatabaseManager;
import com.jalvivia.common.model.RedeemCode;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedeemManagerTest {
    @TempDir
    File dir;

    @Test
    void redeemGivesEachResultAndRunsRewardsOnSuccess() throws Exception {
        TestPlugin plugin = new TestPlugin(dir, "SQLITE");
        RedeemManager manager = plugin.getRedeemManager();
        DatabaseManager database = plugin.getDatabaseManager();
        UUID steve = plugin.player("Steve");
        // Arguments are code, max global uses 2, max per player 1, duration 3600 seconds,
        // permission and rewards.
        manager.generateCode("VIP", 2, 1, 3600, "vip.claim", List.of("[CONSOLE] give %player_name% diamond",
                "[PLAYER] spawn", "[PROXY] alert %redeem_code%", "say hi %player_name%"));
        // Saved straight to the database with an expiry one second in the past.
        database.saveRedeemCode(new RedeemCode("OLD", 0, 0, 0, System.currentTimeMillis() - 1000, "", List.of()));

        assertEquals(CODE_NOT_FOUND, manager.redeemCode(steve, "NOPE"));
        assertEquals(CODE_EXPIRED, manager.redeemCode(steve, "OLD"));
        // Steve holds no permissions yet, so VIP is refused before any limit is checked.
        assertEquals(NO_PERMISSION, manager.redeemCode(steve, "VIP"));
        plugin.permissions.add("vip.claim");
        assertEquals(SUCCESS, manager.redeemCode(steve, "VIP"));
        // [CONSOLE], [PLAYER] and [PROXY] pick the runner, a line with no prefix runs as the
        // console, and placeholders are filled first.
        assertEquals(List.of("console: give Steve diamond", "Steve: spawn", "proxy: alert VIP", "console: say hi Steve"), plugin.ran);
        assertEquals(PLAYER_LIMIT_REACHED, manager.redeemCode(steve, "VIP"));
        assertEquals(SUCCESS, manager.redeemCode(plugin.player("Alex"), "VIP"));
        // Steve and Alex used both global uses, so Bob is refused, while Steve's count stays 1.
        assertEquals(GLOBAL_LIMIT_REACHED, manager.redeemCode(plugin.player("Bob"), "VIP"));
        assertEquals(2, database.getRedeemCode("VIP").getCurrentGlobalUses());
        assertEquals(1, database.getPlayerRedemptionCount(steve, "VIP"));
    }

    @Test
    void failedLogIsDatabaseErrorWithoutRewards() throws Exception {
        TestPlugin plugin = new TestPlugin(dir, "SQLITE");
        // With both limits 0 and an empty permission nothing refuses the code before the
        // redemption is logged.
        plugin.getRedeemManager().generateCode("VIP", 0, 0, 0, "", List.of("say hi"));
        // A second connection to the data folder's database.db drops the redemption table, so
        // logging the redemption fails.
        try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "database.db"))) {
            other.createStatement().executeUpdate("DROP TABLE jalvivia_redemptions");
        }

        assertEquals(DATABASE_ERROR, plugin.getRedeemManager().redeemCode(plugin.player("Steve"), "VIP"));
        assertEquals(List.of(), plugin.ran);
        assertEquals(0, plugin.getDatabaseManager().getRedeemCode("VIP").getCurrentGlobalUses());
    }
}
