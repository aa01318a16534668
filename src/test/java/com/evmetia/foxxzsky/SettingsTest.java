/*
 * Drives one settings round trip: the settings key opens ConfigScreen with Discord RPC on, and a
 * click right of the "Enabled" label turns it off. The test then expects false in
 * config/foxxzsky.json, after ModConfig.load(), and as the drawn "OFF".
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SettingsTest extends ModSession {
    @Test
    void settingsKeyOpensSettingsAndAClickedToggleIsSavedAndReadBack() throws Exception {
        run("join", "key key.keyboard.escape", "key key.foxxzsky.settings", "tick");
        assertInstanceOf(ConfigScreen.class, client.screen);
        assertTrue(ModConfig.isDiscordRpcEnabled());

        clickRightOf("Enabled");

        assertFalse(ModConfig.isDiscordRpcEnabled());
        String saved = Files.readString(GAME_DIR.resolve("config/foxxzsky.json"));
        assertTrue(saved.contains("\"discordRpcEnabled\": false"), saved);
        // Reloads the settings so the next check sees the value read back, not only the one the
        // click set.
        ModConfig.load();
        assertFalse(ModConfig.isDiscordRpcEnabled());
        assertEquals("OFF", text("OFF").text());
    }
}
