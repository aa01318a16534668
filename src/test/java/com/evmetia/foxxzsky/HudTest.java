/*
 * Tests HUD features by driving a client session from PlayerSession and reading what one frame of
 * the gui extracts into a GuiGraphicsExtractor. Each test turns its features on through ModConfig
 * and off again at its end. Position editors are opened from the HUD Elements settings and moved
 * with a drag and the arrow keys. Their results are checked as offset fractions, which the test
 * turns into units by scaling by 427 across and 240 down, both in ModConfig and in the saved file.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

/** The HUD elements: kill combo, inventory, held item tooltip and statistics, and their position editors. */
class HudTest extends PlayerSession {
    @BeforeEach
    void joined() {
        inGame();
    }

    /** The HUD line drawn with this text, or null. */
    private static Drawn hud(String text) {
        // Exact text match, taking the first in draw order.
        return hudDrawn().stream().filter(d -> d.text().equals(text)).findFirst().orElse(null);
    }

    private static List<Drawn> hudDrawn() {
        // A fresh extractor per call renders the current state, so each call reflects the latest
        // config and screen.
        GuiGraphicsExtractor graphics = GuiGraphicsExtractor.forWindow();
        client.gui.extractRenderState(graphics, DeltaTracker.ONE);
        return graphics.drawn;
    }

    @Test
    void killComboLinesAreTrackedAndHiddenTheirBonusesSummedOnTheHudUntilTheComboExpires() {
        ModConfig.setKillComboHudEnabled(true);
        // Each combo line is kept out of chat.
        for (String line : List.of("+5 Kill Combo +3% \u272F Magic Find", "+10 Kill Combo +3% \u272F Magic Find", "+15 Kill Combo +10 coins per kill")) {
            assertFalse(shown(line), line);
        }
        // The HUD sums the bonuses: the two +3% Magic Find lines give +6%, and the 15 combo line
        // brings the streak line and the coin bonus.
        for (String line : List.of("15+ Killstreak", "\u2B50 +6% Magic Find", "\uD83D\uDCB0 +10 Coins on Kill")) assertNotNull(hud(line), line);

        // The expiry message is also hidden, and it removes the streak line.
        assertFalse(shown("Your Kill Combo has expired! You reached a 15 Kill Combo!"));
        assertTrue(hudDrawn().stream().noneMatch(d -> d.text().endsWith("Killstreak")));
        ModConfig.setKillComboHudEnabled(false);
    }

    @Test
    void theKillComboPositionEditorSavesWhereItWasDraggedAndNudged() throws Exception {
        ModConfig.setKillComboHudEnabled(true);
        // Starting at zero makes the expected fractions equal to the moved distance alone.
        ModConfig.setKillComboHudOffset(0f, 0f);
        openCategory("HUD Elements");
        // Scrolls 15 notches at that point, after which the last drawn Edit is clicked.
        wheel(290, 130, -15);
        click(lastText("Edit"));
        assertInstanceOf(KillComboHudPositionScreen.class, client.screen);
        Drawn at = text("30+ Killstreak");

        // Drags 40 right and 20 down from a point 2 units inside the preview.
        drag(at.x() + 2, at.y() + 2, 40, 20);
        // Each arrow nudges 1 unit: 40 + 2 = 42 across and 20 - 1 = 19 down.
        run("key key.keyboard.right", "key key.keyboard.right", "key key.keyboard.up");
        assertEquals(at.x() + 42, text("30+ Killstreak").x());
        run("key key.keyboard.escape");

        // Stored as fractions: 42/427 across and 19/240 down.
        assertEquals(42f / 427, ModConfig.getKillComboHudOffsetXFraction(), 1e-6);
        assertEquals(19f / 240, ModConfig.getKillComboHudOffsetYFraction(), 1e-6);
        // Only the x fraction is checked in the saved file.
        assertEquals(42f / 427, saved().get("killComboHudOffsetXFraction").getAsFloat(), 1e-6);
        ModConfig.setKillComboHudEnabled(false);
    }

    @Test
    void inventoryAndTooltipHudsAreDrawnOnlyWhileEnabledWithNoScreenOpen() {
        // Slot 9 holds 16 ender pearls for the inventory HUD, and slot 0 holds the sword for the
        // tooltip.
        run("item 9 ender_pearl 16", SWORD);
        ModConfig.setInventoryHudEnabled(false);
        ModConfig.setHoldingItemHudEnabled(false);
        assertTrue(hud("16 Ender Pearl") == null && tooltipLines().isEmpty());

        ModConfig.setInventoryHudEnabled(true);
        ModConfig.setHoldingItemHudEnabled(true);
        assertNotNull(hud("16 Ender Pearl"));
        // Without the alt key the tooltip shows the name and the last lore line; holding alt adds
        // the middle line.
        assertEquals(List.of("Aspect of the End", "LEGENDARY SWORD"), tooltipLines());
        run("hold key.keyboard.left.alt");
        assertEquals(List.of("Aspect of the End", "Damage: +100", "LEGENDARY SWORD"), tooltipLines());
        run("release key.keyboard.left.alt");

        // An open settings screen hides both HUDs.
        run("key key.foxxzsky.settings", "tick");
        assertTrue(hud("16 Ender Pearl") == null && tooltipLines().isEmpty());
        closeScreens();
        // Air in the held slot drops the tooltip, while the inventory HUD still shows slot 9.
        run("item 0 air");
        assertTrue(tooltipLines().isEmpty());
        assertNotNull(hud("16 Ender Pearl"));
        ModConfig.setInventoryHudEnabled(false);
        ModConfig.setHoldingItemHudEnabled(false);
    }

    /** The server puts a held item with a name and two lore lines in the hotbar's first slot. */
    private static final String SWORD = "item 0 diamond_sword Aspect of the End|Damage: +100|LEGENDARY SWORD";

    private static List<String> tooltipLines() {
        // Keeps only text draws of the three sword lines, in draw order, so the order is checked
        // too.
        return hudDrawn().stream().filter(d -> d.kind().equals("text")).map(Drawn::text)
            .filter(t -> t.equals("Aspect of the End") || t.equals("Damage: +100") || t.equals("LEGENDARY SWORD")).toList();
    }

    @Test
    void theInventoryAndTooltipPositionEditorsSaveWhereTheirPreviewWasDraggedAndNudged() throws Exception {
        ModConfig.setInventoryHudEnabled(true);
        ModConfig.setHoldingItemHudEnabled(true);
        run(SWORD);
        // For each editor: the wheel notches before its Edit is clicked, what to drag, the offset
        // getters, and the saved key of the x fraction.
        record Editor(int wheelNotches, String preview, Supplier<Float> x, Supplier<Float> y, String savedX) {}
        for (Editor editor : List.of(
                new Editor(-1, "sprite", ModConfig::getInventoryHudOffsetXFraction, ModConfig::getInventoryHudOffsetYFraction, "inventoryHudOffsetXFraction"),
                new Editor(-6, "Aspect of the End", ModConfig::getHoldingItemHudOffsetXFraction, ModConfig::getHoldingItemHudOffsetYFraction, "holdingItemHudOffsetXFraction"))) {
            // Offsets before the move, in units, so the expectations hold whatever an earlier run
            // left.
            float x0 = editor.x().get() * 427, y0 = editor.y().get() * 240;
            openCategory("HUD Elements");
            wheel(290, 130, editor.wheelNotches());
            click(lastText("Edit"));
            // The inventory preview is found by its background texture, taking the last one drawn;
            // the tooltip preview is found by its name text.
            Drawn at = editor.preview().equals("sprite")
                ? drawn().stream().filter(d -> d.text().equals("foxxzsky:textures/gui/inventory_hud_bg.png")).reduce((a, b) -> b).orElseThrow()
                : lastText(editor.preview());

            // A drag of -30,-20, then one left and two downs: -31 across and -20 + 2 = -18 down.
            drag(at.x() + 2, at.y() + 2, -30, -20);
            run("key key.keyboard.left", "key key.keyboard.down", "key key.keyboard.down", "key key.keyboard.escape");

            assertEquals(x0 - 31, editor.x().get() * 427, 0.01, editor.savedX());
            assertEquals(y0 - 18, editor.y().get() * 240, 0.01, editor.savedX());
            // The saved x matches the live config.
            assertEquals(editor.x().get(), saved().get(editor.savedX()).getAsFloat(), 1e-6);
            closeScreens();
        }
        ModConfig.setInventoryHudEnabled(false);
        ModConfig.setHoldingItemHudEnabled(false);
    }

    @Test
    void statsAreDrawnAtTheirAnchorsAndThePingReplyIsHiddenAndShown() {
        // Rejoining restarts the ping count: no ping through 19 ticks, and one on the 20th.
        run("leave", "join Steve", "tick 19");
        assertFalse(sent().contains("ping"));
        run("tick");
        assertEquals(List.of("ping"), sent());
        // The reply to ping is kept out of chat.
        assertFalse(shown("Ping: 87 ms"));

        ModConfig.setTpsHudEnabled(true);
        // The assertions below place index 4 at top centre, 1 at top right and 2 at bottom left.
        ModConfig.setTpsHudAnchorIndex(4);
        ModConfig.setPingHudEnabled(true);
        ModConfig.setPingHudAnchorIndex(1);
        ModConfig.setFpsHudEnabled(true);
        ModConfig.setFpsHudAnchorIndex(1);
        ModConfig.setTimeHudEnabled(true);
        ModConfig.setTimeHudAnchorIndex(2);
        Drawn tps = hudDrawn().stream().filter(d -> d.text().endsWith(" TPS")).findFirst().orElseThrow(), fps = hud("60 FPS"), ping = hud("87ms");
        // Text width is taken as 6 per character with a 6 unit margin: TPS is centred at (427 -
        // width) / 2 with y 6.
        assertEquals(List.of((427 - 6 * tps.text().length()) / 2, 6), List.of(tps.x(), tps.y()));
        // "60 FPS" is 36 wide, so x = 427 - 6 - 36 = 385.
        assertEquals(List.of(427 - 6 - 36, 6), List.of(fps.x(), fps.y()));
        // Ping shares the top right anchor and stacks below FPS: a 9 unit line plus a 5 unit gap
        // gives y 20, and x = 427 - 6 - 24 = 397.
        assertEquals(List.of(427 - 6 - 24, 6 + 9 + 5), List.of(ping.x(), ping.y()));
        // The time goes at bottom left, with y = 240 - 6 - 9 = 225 and text of two digits, a colon
        // and two digits.
        assertTrue(hudDrawn().stream().anyMatch(d -> d.x() == 6 && d.y() == 240 - 6 - 9 && d.text().matches("\\d\\d:\\d\\d")));
        ModConfig.setTpsHudEnabled(false);
        ModConfig.setPingHudEnabled(false);
        ModConfig.setFpsHudEnabled(false);
        ModConfig.setTimeHudEnabled(false);
    }

    @Test
    void anAnchorListFittingNeitherBelowNorAboveItsButtonStaysOnScreen() {
        ModConfig.setFpsHudEnabled(true);
        openCategory("Statistic Displays");
        // Opens the FPS anchor list from its Top Right button.
        clickOnRow("FPS", "\u2197 Top Right");
        Drawn first = lastText("\u2196 Top Left");
        // The first option must not go above the top of the screen.
        assertTrue(first.y() >= 0, first.toString());
        click(first);
        // Choosing the first option sets index 0.
        assertEquals(0, ModConfig.getFpsHudAnchorIndex());
        ModConfig.setFpsHudEnabled(false);
    }
}
