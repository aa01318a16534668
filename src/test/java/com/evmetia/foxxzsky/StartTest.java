/*
 * Tests the mod across restarts, with CONFIG as the settings file each start reads. nextStart
 * gives the lines printed by another start that runs the given steps. @Order fixes the sequence
 * because later tests read or damage the file the earlier ones left.
 */
package com.evmetia.foxxzsky;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The first join, the update notice, and the settings file from one start to the next. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends PlayerSession {
    @Test
    @Order(1)
    void setupScreenOnTheFirstJoinAndTheUpdateNoticeOnlyOnceTheModVersionChanged() throws Exception {
        run("join Steve");
        assertInstanceOf(SetupScreen.class, client.screen);
        // After the setup screen is closed, leaving and joining again shows no screen, so it
        // appears only on a first join.
        run("key key.keyboard.escape", "leave", "join Steve");
        assertNull(client.screen);

        // The last start was of an older version.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("\"lastSeenModVersion\": \"1.0.0\"", "\"lastSeenModVersion\": \"0.9.0\""));
        List<String> out = nextStart("join Steve", "screen", "key key.keyboard.escape", "leave", "join Steve");

        // Lines ending in "closed" are dropped, and of the rest exactly one is the update notice.
        // So the second join of that start shows nothing, and no setup screen appears.
        assertEquals(List.of("[screen] UpdateNoticeScreen"), out.stream().filter(l -> l.startsWith("[screen] ") && !l.endsWith("closed")).toList());
        assertTrue(out.stream().anyMatch(l -> l.contains("v0.9.0") && l.contains("v1.0.0")), String.join("\n", out));
    }

    @Test
    @Order(2)
    void settingsSavedByOneStartAreReadByTheNext() throws Exception {
        // These are set in this start and checked in the next: a TPS HUD line, the quick warp
        // "warp da" shown as Dark Auction, and no Profile ID chat line.
        ModConfig.setTpsHudEnabled(true);
        ModConfig.setHideProfileIdMessageEnabled(true);
        ModConfig.setCustomWarpCommands(List.of("warp da"));

        List<String> out = nextStart("join Steve", "hud", "chat Profile ID: 1234", "key key.foxxzsky.quickwarps", "tick", "screen");

        assertTrue(out.stream().anyMatch(l -> l.endsWith(" 20.0 TPS")), String.join("\n", out));
        assertTrue(out.stream().anyMatch(l -> l.endsWith(" Dark Auction")), String.join("\n", out));
        assertFalse(out.stream().anyMatch(l -> l.contains("Profile ID")), String.join("\n", out));
    }

    @Test
    @Order(3)
    void aDamagedFileGivesTheDefaultsWithoutAnErrorReachingThePlayer() throws Exception {
        String saved = Files.readString(CONFIG);
        // Two damaged files: the saved text cut in half, and bytes starting with 0xFF, which is
        // never valid in UTF-8.
        for (byte[] damaged : List.of(saved.substring(0, saved.length() / 2).getBytes(UTF_8), new byte[] {(byte) 0xFF, 0, '{'})) {
            Files.write(CONFIG, damaged);

            List<String> out = nextStart("join Steve", "key key.keyboard.escape", "hud", "chat Profile ID: 1234");

            // Each damaged file must give the defaults: the setup screen again, the Profile ID
            // line shown, no TPS HUD, and no exception text in the output.
            assertTrue(out.contains("[screen] SetupScreen"), String.join("\n", out));
            assertTrue(out.contains("[chat] Profile ID: 1234"), String.join("\n", out));
            assertFalse(out.stream().anyMatch(l -> l.endsWith(" TPS") || l.contains("Exception")), String.join("\n", out));
        }
    }
}
