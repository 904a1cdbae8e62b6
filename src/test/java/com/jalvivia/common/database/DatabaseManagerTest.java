/*
 * Checks that DatabaseManager keeps codes and redemptions across a close and init on both SQLite
 * and MySQL. A code is saved, a redemption logged, the store reopened, and then the stored fields,
 * per-player counts and deletion are checked.
 */
package com.jalvivia.common.database;

import static org.junit.jupiter.api.Assertions.*;

import com.jalvivia.common.TestPlugin;
import com.jalvivia.common.model.RedeemCode;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DatabaseManagerTest {
    @TempDir
    File dir;

    @ParameterizedTest
    @ValueSource(strings = {"SQLITE", "MYSQL"})
    void storesCodesAndRedemptionsAcrossReopening(String storage) throws Exception {
        TestPlugin plugin = new TestPlugin(dir, storage);
        DatabaseManager database = plugin.getDatabaseManager();
        UUID steve = plugin.player("Steve");
        // The numbers are max global uses 5, current uses 0, max per player 2, then the expiry in
        // milliseconds; a command holding "; " checks that the command list survives storage
        // intact.
        RedeemCode code = new RedeemCode("VIP", 5, 0, 2, 1893456000000L, "vip.claim", List.of("say a; b", "give %player_name% x"));

        assertTrue(database.saveRedeemCode(code));
        assertFalse(database.saveRedeemCode(code));
        // Logging Steve's redemption raises VIP's current uses from 0 to 1, seen after reopening;
        // a code that does not exist cannot be logged.
        assertTrue(database.logRedemption(steve, "Steve", "VIP"));
        assertFalse(database.logRedemption(steve, "Steve", "NOPE"));
        database.close();
        database.init();

        RedeemCode stored = database.getRedeemCode("VIP");
        assertEquals(List.of(5, 1, 2, 1893456000000L, "vip.claim", code.getCommands()), List.of(stored.getMaxGlobalUses(),
                stored.getCurrentGlobalUses(), stored.getMaxUsesPerPlayer(), stored.getExpiryTime(), stored.getPermission(), stored.getCommands()));
        assertEquals(1, database.getPlayerRedemptionCount(steve, "VIP"));
        assertEquals(0, database.getPlayerRedemptionCount(steve, "NOPE"));
        assertTrue(database.deleteRedeemCode("VIP"));
        // A second delete finds no row.
        assertFalse(database.deleteRedeemCode("VIP"));
        assertNull(database.getRedeemCode("VIP"));
        database.close();
    }
}
