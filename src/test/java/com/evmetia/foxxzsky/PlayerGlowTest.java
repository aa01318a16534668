/*
 * Checks the Player Glow panel end to end: names are added through its text field, and the
 * per-player lines printed by the "render" event show whether an outline is drawn and in which
 * colour. The helpers drive the screen only through event lines and find controls by where their
 * text is drawn, so each step needs the settings open on this panel. Both tests share one session
 * joined once as Steve, and each uses its own players.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;

class PlayerGlowTest extends PlayerSession {
    static {
        // Runs once for the whole class, so marks, colours and spawned players carry over between
        // the tests.
        run("join Steve", "key key.keyboard.escape");
    }

    @Test
    void aNameMarkedOnThePanelGlowsInItsColourUntilRemoved() throws Exception {
        // Only Alex gets marked, so Bob's line is the unmarked baseline to compare with.
        run("player Alex 5 0 0", "player Bob 40 0 0");
        openGlowPanel();
        mark("Alex");

        // A name marked with no colour set is outlined in FFC065.
        assertEquals("Alex: body entity_cutout, outline FFC065, " + SKIN + ", armor, head, name tag Alex", drawnAs("Alex"));
        assertEquals("Bob: body entity_cutout, " + SKIN + ", armor, head, name tag Bob", drawnAs("Bob"));

        // The marked list draws the name in lower case, so the row is found by "alex" although
        // "Alex" was typed.
        setColour("alex", "00FF00");
        assertEquals("Alex: body entity_cutout, outline 00FF00, " + SKIN + ", armor, head, name tag Alex", drawnAs("Alex"));

        // The cross glyph on the row removes the mark, and the outline goes with it.
        click(onRowOf("alex", "\u274C"));
        assertEquals("Alex: body entity_cutout, " + SKIN + ", armor, head, name tag Alex", drawnAs("Alex"));
    }

    @Test
    void marksIgnoreCaseTheGamesOwnGlowStaysForOthersAndBlackStillGlows() throws Exception {
        // Dana has the game's own glowing flag, which draws a white outline without any mark.
        run("player Carl 5 0 0", "player Dana 5 0 0 glowing");
        openGlowPanel();
        // Typed in lower case, yet it still matches the player Carl.
        mark("carl");
        assertEquals("Carl: body entity_cutout, outline FFC065, " + SKIN + ", armor, head, name tag Carl", drawnAs("Carl"));
        assertEquals("Dana: body entity_cutout, outline FFFFFF, " + SKIN + ", armor, head, name tag Dana", drawnAs("Dana"));

        // Black still gives an outline; it is not treated as no colour.
        setColour("carl", "000000");
        assertEquals("Carl: body entity_cutout, outline 000000, " + SKIN + ", armor, head, name tag Carl", drawnAs("Carl"));

        // A mark overrides the game's white outline with the mark colour.
        mark("Dana");
        assertEquals("Dana: body entity_cutout, outline FFC065, " + SKIN + ", armor, head, name tag Dana", drawnAs("Dana"));
    }

    /** The line the level draws for this player. */
    private static String drawnAs(String name) {
        // orElseThrow fails the test when the player is not drawn at all.
        return run("render").stream().filter(l -> l.startsWith(name + ": ")).findFirst().orElseThrow();
    }

    /** Opens the settings on the Player Glow panel, at the bottom of the scrolled sidebar. */
    private static void openGlowPanel() {
        // Closing any open screen makes openCategory open the settings anew instead of reusing the
        // screen as it was left.
        if (client.screen != null) run("key key.keyboard.escape");
        openCategory("Player Glow");
    }

    private static void mark(String name) {
        // The field is found by its placeholder; the name is typed into it and the plus button
        // adds it.
        clickOn("Player name...");
        run("type " + name);
        clickOn("+");
    }

    /** Types a colour into the hex field of a marked name's row; the panel applies it as it draws. */
    private static void setColour(String markedName, String hex) {
        GuiGraphicsExtractor.Drawn field = onRowOf(markedName, "#");
        click(field);
        // Presses backspace once per character after the first, so six times for "#FFC065".
        for (int i = 1; i < field.text().length(); i++) run("key key.keyboard.backspace");
        run("type " + hex);
        // Without this frame the typed colour is not applied before the next render.
        drawn();
    }

    /** The text starting with {@code prefix} drawn on the row of the list showing {@code markedName}. */
    private static GuiGraphicsExtractor.Drawn onRowOf(String markedName, String prefix) {
        GuiGraphicsExtractor.Drawn at = text(markedName);
        // Same row here means exactly equal y, which is stricter than the 2-pixel tolerance of
        // clickRightOf.
        return drawn().stream().filter(d -> d.y() == at.y() && d.x() > at.x() && d.text().startsWith(prefix))
            .findFirst().orElseThrow(() -> new AssertionError("nothing starting " + prefix + " on the row of " + markedName));
    }

    private static void clickOn(String label) {
        click(text(label));
    }
}
