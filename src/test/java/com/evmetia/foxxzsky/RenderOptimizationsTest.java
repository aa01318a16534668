/*
 * Checks the render optimisations against the lines the "render" event prints for each player,
 * which list the parts drawn: the body with its render type, any outline, skin layers, armor, head
 * and name tag. Each test changes a setting through the Optimizations category with set and, in
 * most cases, switches it back before it ends, because every test shares one session and the
 * players spawned once in the static block. Distances count from the camera, which two tests move
 * and then reset to the origin. One further test checks the timing of held attacks from printed
 * break lines.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.Vec3;

/**
 * Steve is the local player at the camera; Alex is 5 blocks away, Bob 30 (beyond the layer
 * distance, 12) and Finn 60 (beyond the name tag distance, 48).
 */
class RenderOptimizationsTest extends PlayerSession {
    /**
     * The labels a toggle can show; toggleOf uses them to tell the toggle apart from other text on
     * its row.
     */
    private static final List<String> TOGGLE_STATES = List.of("ON", "OFF", "OTHERS", "ALL");
    /**
     * What a player draws when nothing is hidden, before armor, head and name tag.
     */
    private static final String BODY = "body entity_cutout, " + SKIN;

    static {
        run("join Steve", "key key.keyboard.escape");
        // Along x from Steve at the origin: Alex at 5, Bob at 30 and Finn at 60 blocks.
        run("player Alex 5 0 0", "player Bob 30 0 0", "player Finn 60 0 0");
    }

    @Test
    void hideArmorLeavesOtherPlayersArmorUndrawnNearAndFar() throws Exception {
        set("Hide Armor", "OTHERS");
        // OTHERS hides armor on the near player as well as the far one.
        assertEquals(BODY + ", head, name tag Alex", drawnAs("Alex"));
        assertEquals(BODY + ", head, name tag Bob", drawnAs("Bob"));

        set("Hide Armor", "OFF");
        assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
        assertEquals(BODY + ", armor, head, name tag Bob", drawnAs("Bob"));
    }

    @Test
    void ownArmorHidesOnlyOnAllAndTheHeldShowArmorKeyBringsEveryArmorBack() throws Exception {
        set("Hide Armor", "OTHERS");
        // The finally block turns Hide Armor off, so a failing assertion does not leave armor
        // hidden for later tests.
        try {
            // OTHERS spares the local player's armor.
            assertEquals(BODY + ", armor, head, name tag Steve", drawnAs("Steve"));
            set("Hide Armor", "ALL");
            assertEquals(BODY + ", head, name tag Steve", drawnAs("Steve"));

            // Clicking the control next to Show Armor (Hold) and then pressing H binds H; escape
            // then closes the settings.
            run("key key.foxxzsky.settings", "tick");
            click(text("Keybinds"));
            clickRightOf("Show Armor (Hold)");
            run("key key.keyboard.h", "key key.keyboard.escape");
            // H held down, then let go.
            run("hold key.keyboard.h");
            // While H is held, armor is drawn for Steve and for others despite ALL.
            assertEquals(BODY + ", armor, head, name tag Steve", drawnAs("Steve"));
            assertEquals(BODY + ", armor, head, name tag Bob", drawnAs("Bob"));
            run("release key.keyboard.h");
            // Once H is released, Bob's armor is hidden again.
            assertEquals(BODY + ", head, name tag Bob", drawnAs("Bob"));
        } finally {
            set("Hide Armor", "OFF");
        }
    }

    @Test
    void hideSkullsLeavesWornHeadsUndrawnNearAndFar() throws Exception {
        set("Hide Skulls", "ON");
        assertEquals(BODY + ", armor, name tag Alex", drawnAs("Alex"));
        assertEquals(BODY + ", armor, name tag Bob", drawnAs("Bob"));

        set("Hide Skulls", "OFF");
        assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
        assertEquals(BODY + ", armor, head, name tag Bob", drawnAs("Bob"));
    }

    @Test
    void layerCullingHidesOnlyTheSkinPartsOfPlayersBeyondTheLayerDistance() throws Exception {
        set("Layer Distance", "ON");
        assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
        // Bob, at 30 past the layer distance of 12, loses only his skin layers; armor, head and
        // name tag stay.
        assertEquals("body entity_cutout, armor, head, name tag Bob", drawnAs("Bob"));

        set("Layer Distance", "OFF");
        assertEquals(BODY + ", armor, head, name tag Bob", drawnAs("Bob"));
    }

    @Test
    void layerCullingSparesTheLocalPlayerFarFromTheCamera() throws Exception {
        set("Layer Distance", "ON");
        // With the camera at x=30, Bob is 0 away, Alex 25 and Steve 30, so Alex loses his layers,
        // while Steve keeps his as the local player.
        client.gameRenderer.getMainCamera().setPosition(new Vec3(30, 0, 0));
        try {
            assertEquals(BODY + ", armor, head, name tag Bob", drawnAs("Bob"));
            assertEquals(BODY + ", armor, head, name tag Steve", drawnAs("Steve"));
            assertEquals("body entity_cutout, armor, head, name tag Alex", drawnAs("Alex"));
        } finally {
            client.gameRenderer.getMainCamera().setPosition(Vec3.ZERO);
            set("Layer Distance", "OFF");
        }
    }

    @Test
    void nametagDistanceLeavesNameTagsBeyondItUndrawn() throws Exception {
        set("Nametag Distance", "OFF");
        assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
        assertEquals(BODY + ", armor, head, name tag Finn", drawnAs("Finn"));

        set("Nametag Distance", "ON");
        assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
        // Finn, at 60 past 48, loses only his name tag.
        assertEquals(BODY + ", armor, head", drawnAs("Finn"));

        // With Player Distance on, other players' name tags go as far as they are drawn; Steve's does not.
        set("Distance Percentage", "ON");
        // With the camera at 60, Alex is 55 away and keeps his tag under Distance Percentage,
        // while Steve, at 60, loses his.
        client.gameRenderer.getMainCamera().setPosition(new Vec3(60, 0, 0));
        try {
            assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
            assertEquals(BODY + ", armor, head", drawnAs("Steve"));
        } finally {
            client.gameRenderer.getMainCamera().setPosition(Vec3.ZERO);
            set("Distance Percentage", "OFF");
        }
    }

    @Test
    void nametagsFartherAboveOrBelowThanTheVerticalDistanceAreNotDrawn() {
        // Carl and Dana are 30 blocks above and below the camera, Erin 20 above; only Erin keeps a
        // tag, so the vertical limit lies between 20 and 30.
        run("player Carl 0 30 0", "player Dana 0 -30 0", "player Erin 0 20 0");
        assertEquals(BODY + ", armor, head", drawnAs("Carl"));
        assertEquals(BODY + ", armor, head", drawnAs("Dana"));
        assertEquals(BODY + ", armor, head, name tag Erin", drawnAs("Erin"));
    }

    @Test
    void playerCullingDrawsPlayersHiddenBehindBlocksWithoutTheirBodyUnlessTheyGlow() {
        // The two blocks at z=2 stand between the camera and Gina and Hank at z=5; Hank also has
        // the game's glowing flag.
        run("player Gina 0 0 5", "player Hank 1 0 5 glowing", "block -1 0 2", "block 0 0 2");
        set("Player Culling", "ON");
        try {
            // Hidden behind the blocks, Gina draws without her body but keeps armor, head and name
            // tag.
            assertEquals("armor, head, name tag Gina", drawnAs("Gina"));
            // Hank glows, so he is drawn in full with his outline despite the blocks.
            assertEquals("body entity_cutout, outline FFFFFF, " + SKIN + ", armor, head, name tag Hank", drawnAs("Hank"));
            assertEquals(BODY + ", armor, head, name tag Alex", drawnAs("Alex"));
        } finally {
            set("Player Culling", "OFF");
        }
        // With culling off, Gina's body is drawn again.
        assertEquals(BODY + ", armor, head, name tag Gina", drawnAs("Gina"));
    }

    @Test
    void heldAttackBreaksABlockEveryFourthTick() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Break events are printed to standard output, so it is captured here and restored in the
        // finally block.
        System.setOut(new PrintStream(printed, true));
        try {
            run("mine 10");
        } finally {
            System.setOut(out);
        }
        // Takes N from each "[break] ... after N ticks held" line; holding for 10 ticks breaks at
        // 0, 4 and 8, every fourth tick counting from the first.
        assertEquals(List.of(0, 4, 8), printed.toString().lines().filter(l -> l.startsWith("[break] "))
            .map(l -> Integer.parseInt(l.replaceAll(".* after (\\d+) ticks held", "$1"))).toList());
    }

    /** What the level draws of this player. */
    private static String drawnAs(String name) {
        // Drops the "Name: " prefix, 2 characters more than the name ("Alex: " is 6), so
        // expectations list only the parts.
        return run("render").stream().filter(l -> l.startsWith(name + ": ")).findFirst().orElseThrow().substring(name.length() + 2);
    }

    /** Clicks the toggle on a row of the Optimizations category until it reads {@code state}. */
    private static void set(String label, String state) {
        if (client.screen != null) run("key key.keyboard.escape");
        run("key key.foxxzsky.settings", "tick");
        click(text("Optimizations"));
        // Every row but Player Culling's, Player Distance's and Layer Culling's sits at the bottom of the category.
        if (!List.of("Player Culling", "Distance Percentage", "Layer Distance").contains(label)) wheel(250, 150, -10);
        // A toggle with four states reaches any of them in at most three clicks; the assertion
        // fails if the state never comes up.
        for (int i = 0; i < 3 && !toggleOf(label).text().equals(state); i++) click(toggleOf(label));
        assertEquals(state, toggleOf(label).text());
        run("key key.keyboard.escape");
    }

    private static GuiGraphicsExtractor.Drawn toggleOf(String label) {
        // The label and the toggle are both looked up in one frame's draws, so their positions are
        // from the same frame.
        List<GuiGraphicsExtractor.Drawn> all = drawn();
        return all.stream().filter(at -> at.text().equals(label))
            .flatMap(at -> all.stream().filter(d -> Math.abs(d.y() - at.y()) <= 2 && TOGGLE_STATES.contains(d.text())))
            .findFirst().orElseThrow(() -> new AssertionError("no toggle on the row " + label));
    }
}
