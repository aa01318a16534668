/*
 * Tests the mod's keys by feeding key, tick, click and type events to a PlayerSession client and
 * checking the commands sent, what is drawn and the saved config. The tests run in their Order
 * numbers because the saved config carries over; the last one reads the shortcut list that earlier
 * ones leave behind. Before each test the session leaves if joined, joins again and closes its
 * screens. Some tests also run a new start through nextStart to check what is kept.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

/** The mod's keys: key binds, shortcuts, view stash and quick warps. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeysTest extends PlayerSession {
    @BeforeEach
    void joinedAgain() {
        // Screens are closed before the leave and again after the join, so each test starts with
        // none open.
        closeScreens();
        if (client.player != null) run("leave");
        run("join Steve");
        closeScreens();
    }

    @Test
    @Order(1)
    void viewStashKeySendsViewstashMaterialOnlyWithAConnection() {
        // Pressed while disconnected, the key sends nothing, even after a later join.
        run("leave", "key key.foxxzsky.viewstash", "tick", "join Steve", "tick");
        assertFalse(sent().contains("viewstash material"));

        // Right alt is the default view stash key, as the reset below confirms.
        run("key key.keyboard.right.alt", "tick");

        assertEquals(1, Collections.frequency(sent(), "viewstash material"));
    }

    @Test
    @Order(2)
    void aKeyReboundInTheKeybindsCategoryIsSavedAppliedAtTheNextStartAndResets() throws Exception {
        openCategory("Keybinds");
        clickRightOf("View Stash");
        // Clicking the key button makes it wait for the next key.
        assertTrue(isDrawn("> Press a key <"));
        run("key key.keyboard.v");
        assertTrue(isDrawn("V"));
        // After the rebind V sends once and right alt no longer sends, so the count stays 1.
        run("key key.keyboard.escape", "key key.keyboard.v", "tick", "key key.keyboard.right.alt", "tick");

        assertEquals(1, Collections.frequency(sent(), "viewstash material"));
        assertEquals("key.keyboard.v", saved().getAsJsonObject("keyBindings").get("key.foxxzsky.viewstash").getAsString());
        // The new start, using the saved file, runs the command from V.
        assertTrue(nextStart("join Steve", "key key.keyboard.v", "tick").contains("[command] /viewstash material"));

        openCategory("Keybinds");
        // The row's reset arrow brings back right alt, which then sends the second command.
        clickOnRow("View Stash", "\u21BA");
        run("key key.keyboard.escape", "key key.keyboard.right.alt", "tick");

        assertEquals(2, Collections.frequency(sent(), "viewstash material"));
        assertEquals("key.keyboard.right.alt", saved().getAsJsonObject("keyBindings").get("key.foxxzsky.viewstash").getAsString());
    }

    @Test
    @Order(3)
    void aShortcutSendsItsCommandOnItsKeyOrOnADoubleTapAndIsKeptAcrossAStart() throws Exception {
        openCategory("Shortcuts");
        // Adding with the field empty shows an error and adds nothing.
        clickText("+");
        assertTrue(isDrawn("Please enter a command."));
        assertTrue(isDrawn("No shortcuts yet"));
        clickText("Command (e.g. hub)...");
        // The command reaches sent() as "warp hub", without the slash.
        run("type /warp hub");
        clickText("+");
        assertTrue(isDrawn("/warp hub"));
        assertFalse(isDrawn("Please enter a command."));
        // The new row waits for a key, so J binds to it.
        run("key key.keyboard.j");
        assertTrue(isDrawn("J"));
        run("key key.keyboard.escape", "key key.keyboard.j", "tick");
        assertEquals(1, Collections.frequency(sent(), "warp hub"));

        openCategory("Shortcuts");
        Drawn doubleTap = text("2x");
        // Clicks 6 units into the 2x column on the /warp hub row to turn double tap on.
        run("click " + (doubleTap.x() + 6) + " " + (text("/warp hub").y() + 2));
        assertTrue(isDrawn("\u00a7l\u2714"));
        run("key key.keyboard.escape", "key key.keyboard.j", "tick");
        // With double tap on, a single press only shows the prompt.
        assertTrue(run("hud").stream().anyMatch(l -> l.endsWith("Press again to execute. (/warp hub) \u00bb")));
        // A second press with 10 ticks between sends; in the next trace, with 11 ticks between,
        // nothing is sent.
        run("tick 10", "key key.keyboard.j", "tick");
        assertEquals(2, Collections.frequency(sent(), "warp hub"));
        run("key key.keyboard.j", "tick", "tick 11", "key key.keyboard.j", "tick");
        assertEquals(2, Collections.frequency(sent(), "warp hub"));

        // Double tap survives the new start: two presses one tick apart send once.
        List<String> out = nextStart("join Steve", "key key.keyboard.j", "tick", "key key.keyboard.j", "tick");
        assertEquals(1, Collections.frequency(out, "[command] /warp hub"), String.join("\n", out));

        openCategory("Shortcuts");
        // The row's remove button deletes the shortcut.
        clickOnRow("/warp hub", "\u274C");
        assertTrue(isDrawn("No shortcuts yet"));
        run("key key.keyboard.escape", "key key.keyboard.j", "tick");
        assertEquals(2, Collections.frequency(sent(), "warp hub"));
        assertTrue(saved().getAsJsonArray("customKeybinds").isEmpty());
    }

    @Test
    @Order(4)
    void quickWarpsListsTheFixedAndCustomWarpsAndAClickOrNumberKeySendsOne() {
        // The second custom entry is not a known warp.
        ModConfig.setCustomWarpCommands(List.of("warp da", "no such warp"));
        run("key key.foxxzsky.quickwarps", "tick");
        assertInstanceOf(QuickWarpScreen.class, client.screen);
        for (String warp : List.of("Skyblock Hub", "Island", "Garden", "Extra Warps", "Dark Auction")) assertTrue(isDrawn(warp), warp);

        clickText("Island");
        assertNull(client.screen);
        // Number key 4 picks the entry that sends warp da; both the click and the key close the
        // screen.
        run("key key.foxxzsky.quickwarps", "tick", "key key.keyboard.4");
        assertNull(client.screen);

        // Clicking Island sent is, and no such warp was never sent.
        assertEquals(List.of("is", "warp da"), sent());
    }

    @Test
    @Order(5)
    void theWarpEditScreenFillsReplacesReordersRemovesAndResetsTheCustomWarps() {
        ModConfig.resetCustomWarpCommands();
        run("key key.foxxzsky.quickwarps", "tick");
        clickText("Edit");
        clickText("Add Warp");
        assertInstanceOf(WarpPickerScreen.class, client.screen);
        clickText("Dark Auction");
        assertInstanceOf(QuickWarpEditScreen.class, client.screen);
        clickText("Add Warp");
        // A warp already chosen is left out of the picker.
        assertFalse(isDrawn("Dark Auction"));
        clickText("Search...");
        run("type forge");
        clickText("The Forge");
        assertEquals(List.of("warp da", "warp forge"), ModConfig.getCustomWarpCommands());

        // Clicking a listed warp and then another warp replaces it in the same position.
        clickText("The Forge");
        clickText("Museum");
        assertEquals(List.of("warp da", "warp museum"), ModConfig.getCustomWarpCommands());
        // The down arrow moves Dark Auction below Museum.
        clickOnRow("Dark Auction", "\u25BC");
        assertEquals(List.of("warp museum", "warp da"), ModConfig.getCustomWarpCommands());
        clickOnRow("Museum", "\u2715");
        assertEquals(List.of("warp da"), ModConfig.getCustomWarpCommands());
        clickText("Reset");
        assertEquals(List.of(), ModConfig.getCustomWarpCommands());
        run("key key.keyboard.escape");
        assertInstanceOf(QuickWarpScreen.class, client.screen);
        // With no custom warps the Extra Warps heading is not drawn.
        assertFalse(isDrawn("Extra Warps"));
    }

    @Test
    @Order(6)
    void aShortcutOfOnlyASlashIsRefusedLikeAnEmptyOne() throws Exception {
        // Counts the saved shortcuts first, so the check holds whatever earlier tests left.
        int shortcuts = saved().getAsJsonArray("customKeybinds").size();
        openCategory("Shortcuts");
        clickText("Command (e.g. hub)...");
        run("type /");
        clickText("+");
        // A lone slash counts as empty: the error shows and the saved list does not grow.
        assertTrue(isDrawn("Please enter a command."));
        assertEquals(shortcuts, saved().getAsJsonArray("customKeybinds").size());
    }
}
