/*
 * JUnit tests that each platform's subclass inherits. Each test passes a script of lines to
 * HostRun.run with the subclass's platform name and a fresh directory, then checks the output with
 * assertPrinted. Each expected line is prefixed with who received it, such as [Steve] or
 * [console].
 */
package com.jalvivia;

import static com.jalvivia.HostRun.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that every host offers alike, run on the stand-in host that a subclass names.
 */
public abstract class HostJobs {
    /**
     * JUnit injects a new temporary directory for each test, so the runs do not share files.
     */
    @TempDir
    protected Path dir;
    private final String platform;

    protected HostJobs(String platform) {
        this.platform = platform;
    }

    protected String run(String... lines) throws Exception {
        return HostRun.run(platform, dir, lines);
    }

    @Test
    void adminRevokesCodes() throws Exception {
        // Revoking twice checks that the second attempt reports failure, and the final redeem
        // checks that the revoked code is now treated as invalid.
        assertPrinted(run("console uniredeemadmin generate VIP 0 1 0 none say hi", "console uniredeemadmin revoke VIP",
                        "console uniredeemadmin revoke VIP", "Steve redeem VIP"),
                "[console] [JalviVia] Code VIP has been revoked.", "[console] [JalviVia] Failed to revoke code. Does it exist?",
                "[Steve] [JalviVia] The redeem code you entered is invalid.");
    }

    @Test
    void adminsReload() throws Exception {
        // The same reload message is expected from a player command and from the console admin
        // command.
        assertPrinted(run("perm Steve jalvivia.admin", "Steve redeem reload", "console uniredeemadmin reload"),
                "[Steve] [JalviVia] Plugin configuration and database connection reloaded successfully!",
                "[console] [JalviVia] Plugin configuration and database connection reloaded successfully!");
    }

    @Test
    void redeemHelpUsageAndConsole() throws Exception {
        assertPrinted(run("Steve redeem help", "Steve redeem", "console redeem VIP"),
                "[Steve] === JalviVia Player Help ===\n[Steve] /redeem <code> - Claim a redeem code.\n",
                "[Steve] [JalviVia] Usage: /redeem <code>", "[console] [JalviVia] Only players can run this command!");
    }
}
