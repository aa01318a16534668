package com.evmetia.foxxzsky;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

/**
 * A ModSession with the rest of what a player does and sees: the mouse wheel and drags, the
 * settings sidebar, the chat as shown, the settings file, and the game started again.
 */
abstract class PlayerSession extends ModSession {
    static final Path CONFIG = GAME_DIR.resolve("config/foxxzsky.json");
    /** What the level draws of a player's skin parts while all are shown. */
    static final String SKIN = "skin hat jacket left_sleeve right_sleeve left_pants right_pants";

    /** Joined as Steve, with no screen open. */
    static void inGame() {
        if (client.player == null) run("join Steve");
        closeScreens();
    }

    /** The commands the server received on this connection. */
    static List<String> sent() {
        return client.getConnection().sentCommands;
    }

    /** The chat's display lines, oldest first. */
    static List<GuiMessage.Line> chat() {
        return client.gui.getChat().lines();
    }

    /** The newest chat message as shown. */
    static Component lastChat() {
        List<GuiMessage.Line> lines = chat();
        return lines.get(lines.size() - 1).parent().content();
    }

    /** A game message from the server; true when it reached the chat. */
    static boolean shown(String line) {
        int before = chat().size();
        run("chat " + line);
        return chat().size() > before;
    }

    /** The settings file as saved. */
    static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
    }

    /** Escape until no screen is open. */
    static void closeScreens() {
        for (int i = 0; i < 5 && client.screen != null; i++) run("key key.keyboard.escape");
    }

    /** The last drawn text equal to {@code text} (what is drawn last is on top). */
    static Drawn lastText(String text) {
        List<Drawn> all = drawn().stream().filter(d -> d.text().equals(text)).toList();
        if (all.isEmpty()) throw new AssertionError("not drawn: " + text);
        return all.get(all.size() - 1);
    }

    static boolean isDrawn(String text) {
        return drawn().stream().anyMatch(d -> d.text().equals(text));
    }

    static void click(Drawn at) {
        run("click " + (at.x() + 2) + " " + (at.y() + 2));
    }

    static void clickText(String text) {
        click(text(text));
    }

    /** Clicks the first text drawn as {@code glyph} on the row of {@code label}. */
    static void clickOnRow(String label, String glyph) {
        Drawn row = text(label);
        click(drawn().stream().filter(d -> d.text().equals(glyph) && Math.abs(d.y() - row.y()) <= 5).findFirst()
            .orElseThrow(() -> new AssertionError("no " + glyph + " on the row of " + label)));
    }

    /** Turns the mouse wheel over (x, y) by {@code notches} (negative is down) and lets the smooth scroll settle. */
    static void wheel(int x, int y, double notches) {
        drawn();
        client.screen.mouseScrolled(x, y, 0, notches);
        for (int i = 0; i < 6; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            drawn();
        }
    }

    /** Presses the left button at (x, y), drags it by (dx, dy) and releases it. */
    static void drag(int x, int y, int dx, int dy) {
        drawn();
        client.screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        MouseButtonEvent to = new MouseButtonEvent(x + dx, y + dy, 0);
        client.screen.mouseDragged(to, dx, dy);
        client.screen.mouseReleased(to);
        client.runTasks();
    }

    /** Opens the settings (if not open) and the sidebar category {@code title}, scrolling the sidebar to it. */
    static void openCategory(String title) {
        if (!(client.screen instanceof ConfigScreen)) run("key key.foxxzsky.settings", "tick");
        for (int notches : new int[] {0, -5, 10}) {
            if (notches != 0) wheel(100, 150, notches);
            Drawn button = drawn().stream().filter(d -> d.text().equals(title) && d.x() < 175).findFirst().orElse(null);
            if (button != null) {
                click(button);
                return;
            }
        }
        throw new AssertionError("no category " + title);
    }

    /** Starts the game again, in a JVM of its own on the same game directory, with these event lines; returns what it prints. */
    static List<String> nextStart(String... lines) throws Exception {
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
            .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                "--gameDir", GAME_DIR.toString())
            .redirectError(GAME_DIR.resolve("next-start.log").toFile())
            .start();
        try (Writer in = new OutputStreamWriter(game.getOutputStream(), UTF_8)) {
            for (String line : lines) in.write(line + "\n");
            in.write("quit\n");
        }
        List<String> out = new String(game.getInputStream().readAllBytes(), UTF_8).lines().toList();
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, game.exitValue(), String.join("\n", out));
        return out;
    }
}
