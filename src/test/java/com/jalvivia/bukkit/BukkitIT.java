package com.jalvivia.bukkit;

import static com.jalvivia.HostRun.assertPrinted;

import com.jalvivia.HostJobs;
import com.jalvivia.HostRun;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BukkitIT extends HostJobs {
    BukkitIT() {
        super("bukkit");
    }

    @Test
    void adminGeneratesCodes() throws Exception {
        // The repeated VIP line hits the duplicate check, "two" fails the number parse, a line
        // ending after the limits gets the usage text, and Steve, not the console, is refused.
        assertPrinted(run("console uniredeemadmin generate VIP 2 1 3600 none say hi",
                        "console uniredeemadmin generate VIP 2 1 3600 none say hi",
                        "console uniredeemadmin generate X two 1 0 none say hi",
                        "console uniredeemadmin generate X 1 1",
                        "Steve uniredeemadmin generate Y 1 1 0 none say hi"),
                "[console] [JalviVia] Code VIP generated successfully! Expiry: ",
                "[console] [JalviVia] That code already exists in the database!",
                "[console] [JalviVia] Error: maxGlobalUses, maxUsesPerPlayer, and durationSeconds must be numbers.",
                "[console] [JalviVia] Usage: /uniredeemadmin generate <code>",
                "[Steve] [JalviVia] You do not have permission");
    }

    @Test
    void playerRedeemsOnceWithRewards() throws Exception {
        // Rewards split at "; ": [CONSOLE] runs as the console with %player_name% filled, [PLAYER]
        // as Steve, and the host prints "ran:" since no plugin owns them. One joined string fixes
        // the order, rewards before the success lines; duration 0 shows Never, and the per-player
        // limit of 1 refuses the second try.
        assertPrinted(run("console uniredeemadmin generate VIP 5 1 0 none [CONSOLE] give %player_name% diamond; [PLAYER] say thanks",
                        "Steve redeem VIP", "Steve redeem VIP"),
                "[console] ran: give Steve diamond\n[Steve] ran: say thanks\n"
                        + "[Steve] You redeemed the code VIP, Steve!\n[Steve] It expires: Never\n"
                        + "[Steve] [JalviVia] You have already redeemed this code the maximum number of times allowed.");
    }

    @Test
    void placeholderApiShowsCodeState() throws Exception {
        // After Steve's one redeem, 50 allowed uses leave 49, and the unknown code NOPE expands to
        // N/A.
        assertPrinted(run("console uniredeemadmin generate VIP 50 1 0 none say hi", "Steve redeem VIP",
                        "papi Steve %jalvivia_code_remaining_uses_VIP%/%jalvivia_code_max_uses_VIP%/%jalvivia_code_expiry_date_VIP%/"
                                + "%jalvivia_player_name%/%jalvivia_code_max_uses_NOPE%"),
                "[papi] 49/50/Never/Steve/N/A");
    }

    @Test
    void restApiAnswersWhenEnabled() throws Exception {
        int port;
        // Binding port 0 picks a port free at that moment, released again for the plugin's server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(dir.resolve("plugins/JalviVia"));
        // The config is written before the host starts so the plugin finds the API enabled on that
        // port.
        Files.writeString(dir.resolve("plugins/JalviVia/config.yml"), "api:\n  enabled: true\n  port: " + port + "\n");
        HostRun host = new HostRun("bukkit", dir);
        // Waiting for "generated" ensures the code exists before the HTTP request.
        host.type("generated", "console uniredeemadmin generate VIP 3 1 0 none say hi");
        String status = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/status/VIP")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        host.stop();
        assertPrinted(status, "\"success\":true", "\"remainingGlobalUses\":3");
    }
}
