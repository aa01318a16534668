package com.evmetia.foxxzsky;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

/**
 * Starts the mod on the stand-in as the start does (entrypoint from fabric.mod.json,
 * onInitializeClient, CLIENT_STARTED), in a game directory of its own; each test class runs in a
 * JVM of its own.
 */
abstract class ModSession {
    static final Path GAME_DIR;
    static final Minecraft client;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("foxxzsky-game");
            System.setProperty("gameDir", GAME_DIR.toString());
            client = Main.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs event lines as the start reads them; returns what they print. */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(Main.handle(line));
        return out;
    }

    /** What the open screen draws this frame. */
    static List<GuiGraphicsExtractor.Drawn> drawn() {
        GuiGraphicsExtractor graphics = GuiGraphicsExtractor.forWindow();
        client.screen.extractRenderStateWithTooltipAndSubtitles(graphics, -1, -1, 0.0f);
        return graphics.drawn;
    }

    static GuiGraphicsExtractor.Drawn text(String text) {
        return drawn().stream().filter(d -> d.text().equals(text)).findFirst()
            .orElseThrow(() -> new AssertionError("not drawn: " + text));
    }

    /** Clicks the control drawn on the same row as {@code label}, right of it. */
    static void clickRightOf(String label) {
        GuiGraphicsExtractor.Drawn at = text(label);
        GuiGraphicsExtractor.Drawn control = drawn().stream()
            .filter(d -> d.kind().equals("text") && Math.abs(d.y() - at.y()) <= 2 && d.x() > at.x() + 6 * label.length())
            .findFirst().orElseThrow(() -> new AssertionError("no control right of " + label));
        run("click " + (control.x() + 2) + " " + (control.y() + 2));
    }
}
