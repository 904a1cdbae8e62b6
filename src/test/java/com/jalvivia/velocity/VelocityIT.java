package com.jalvivia.velocity;

import static com.jalvivia.HostRun.assertPrinted;

import com.jalvivia.HostJobs;
import com.jalvivia.HostRun;

import org.junit.jupiter.api.Test;

class VelocityIT extends HostJobs {
    VelocityIT() {
        super("velocity");
    }

    @Test
    void adminGeneratesCodesAndRefusesOthers() throws Exception {
        assertPrinted(run("console uniredeemadmin generate VIP 2 1 3600 none say hi", "Steve uniredeemadmin generate X 1 1 0 none say hi"),
                "[console] [JalviVia] Code VIP generated successfully! Expiry: ",
                "[Steve] [JalviVia] You do not have permission to claim this code.");
    }

    @Test
    void playerRedeemsWithConsoleAndProxyRewards() throws Exception {
        // The [PROXY] reward also shows as the console's "ran:" line here.
        assertPrinted(run("console uniredeemadmin generate VIP 0 1 0 none [CONSOLE] give %player_name% gold; [PROXY] send %player_name% hub",
                        "Steve redeem VIP"),
                "[console] ran: give Steve gold", "[console] ran: send Steve hub",
                "[Steve] You redeemed the code VIP, Steve!", "[Steve] It expires: Never");
    }

    @Test
    void expiredCodeIsRefused() throws Exception {
        HostRun host = new HostRun("velocity", dir);
        // Waiting for "generated" makes the 1100 ms sleep start after the code exists, so its
        // one-second duration has passed when Steve redeems.
        host.type("generated", "console uniredeemadmin generate OLD 0 1 1 none say hi");
        Thread.sleep(1100);
        assertPrinted(host.stop("Steve redeem OLD"), "[Steve] [JalviVia] This redeem code has expired.");
    }
}
