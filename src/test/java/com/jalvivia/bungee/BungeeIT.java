/*
 * Integration tests that run the bungee host through HostJobs, typing command lines as the console
 * or as named players and checking the lines the host prints, each tagged with the receiving
 * sender in brackets.
 */
package com.jalvivia.bungee;

import static com.jalvivia.HostRun.assertPrinted;

import com.jalvivia.HostJobs;

import org.junit.jupiter.api.Test;

class BungeeIT extends HostJobs {
    BungeeIT() {
        super("bungee");
    }

    @Test
    void adminGeneratesCodesAndProxyRefusesOthers() throws Exception {
        // The second line is typed by player Steve, who lacks the admin permission, so only the
        // console's generation succeeds.
        assertPrinted(run("console uniredeemadmin generate VIP 2 1 3600 none alert hi", "Steve uniredeemadmin generate X 1 1 0 none alert hi"),
                "[console] [JalviVia] Code VIP generated successfully! Expiry: ",
                "[Steve] You do not have permission to execute this command!");
    }

    @Test
    void playerRedeemsUntilTheGlobalLimit() throws Exception {
        // A global limit of 1 lets Steve's redeem take the only use, so Alex's is refused; the
        // reward's %player_name% becomes Steve, and the expiry argument 0 shows as Never.
        assertPrinted(run("console uniredeemadmin generate VIP 1 1 0 none [CONSOLE] alert %player_name% got VIP",
                        "Steve redeem VIP", "Alex redeem VIP"),
                "[console] [Alert] Steve got VIP\n[Steve] [Alert] Steve got VIP\n"
                        + "[Steve] You redeemed the code VIP, Steve!\n[Steve] It expires: Never\n",
                "[Alex] [JalviVia] This redeem code has reached its maximum global uses limit.");
    }
}
