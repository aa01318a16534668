/*
 * Drives two child JVMs per test, one started from DiscordIpcStandIn and one from the game's main
 * class, which share a fresh XDG_RUNTIME_DIR so the game reaches the Discord child's IPC socket.
 * Tests write events to the game's standard input with Child.send and read each process's merged
 * output with Child.await, asserting on every "[discord] activity" line the Discord child prints.
 * The Discord child has to print its listening line before the game is started. A missing update
 * is shown by a chat round trip through the game, a short wait, and then draining the Discord
 * child's queue.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The mod finds Discord only through the environment, so the start runs as a child process with
 * XDG_RUNTIME_DIR on a folder of its own, where the Discord IPC stand-in listens.
 */
class DiscordPresenceTest {
    /**
     * Group 1 is the details text and group 2 the state text, which is quoted or none; group 3 is
     * the start time in seconds. matches() requires the whole line to fit.
     */
    private static final Pattern ACTIVITY = Pattern.compile("\\[discord] activity details=(.*) state=(.*) start=(\\d+)");
    /**
     * Written before the area name in the sidebar line; the first test expects that line to come
     * out as Location: Hub.
     */
    private static final String LOCATION_ICON = "\uE067";

    private Child discord;
    private Child game;

    /**
     * The game is destroyed before the Discord child. Either may be null when start failed part
     * way.
     */
    @AfterEach
    void stop() {
        if (game != null) game.process.destroy();
        if (discord != null) discord.process.destroy();
    }

    @Test
    void presenceShowsTheMainMenuThenPurseAndTheChosenLineAfterAJoin() throws Exception {
        // Taken in seconds, the unit of the start group, so the check below brackets the reported
        // start between the test's beginning and now.
        long before = System.currentTimeMillis() / 1000L;
        start(null);
        Matcher menu = assertActivity("\"In the Main Menu\"", "none");
        long start = Long.parseLong(menu.group(3));
        assertTrue(start >= before && start <= System.currentTimeMillis() / 1000L, menu.group());

        game.send("join Steve");
        assertActivity("\"Loading...\"", "none");
        // The expected texts have the § formatting codes removed, and the purse and location fill
        // the two lines when no saved config chooses others.
        game.send("sidebar §7Purse: §61,234|" + LOCATION_ICON + " §bHub",
            "chat §aYou are playing on profile: §eGrapefruit §7(Co-op)");
        assertActivity("\"Purse: 1,234\"", "\"Location: Hub\"");

        game.send("leave");
        assertActivity("\"In the Main Menu\"", "none");
    }

    @Test
    void withPresenceTurnedOffNothingMoreIsSent() throws Exception {
        start(null);
        // The first activity is the main menu. It is only consumed here, so later checks start
        // past it.
        activity();
        game.send("join Steve");
        activity();

        // The tick lets the settings screen open before the click.
        game.send("key key.keyboard.escape", "key key.foxxzsky.settings", "tick");
        // The control right of the Enabled label turns presence off.
        clickRightOf("Enabled");
        // With presence on, a purse, a profile, a full interval, a leave and a join would each
        // cause an update.
        game.send("sidebar Purse: 1,234", "chat You are playing on profile: Grapefruit", "tick 300", "leave", "join Steve");
        assertNothingSent();
    }

    @Test
    void lineOneWaitsAsLoadingAndTheIntervalResendsOnlyWhatChanged() throws Exception {
        Path gameDir = Files.createTempDirectory("foxxzsky-game");
        Files.createDirectories(gameDir.resolve("config"));
        // Saved choices: first line Profile, second line Server ID.
        Files.writeString(gameDir.resolve("config/foxxzsky.json"),
            "{\"lastSeenModVersion\": \"1.0.0\", \"discordRpcLine1\": 1, \"discordRpcLine2\": 3}");
        // The prepared directory is passed so the game reads the saved line choices.
        start(gameDir);
        activity();
        game.send("join Steve");
        assertActivity("\"Loading...\"", "none");

        // After 299 ticks the interval has not elapsed, so the new server ID is held back.
        game.send("sidebar 26/06/26 m66K|Purse: 5", "tick 299");
        assertNothingSent();
        // The 300th tick sends it; line one stays Loading... until a profile is known.
        game.send("tick");
        assertActivity("\"Loading...\"", "\"Server ID: m66K\"");

        // A profile change is sent at once, without waiting for the interval.
        game.send("chat §aYou are playing on profile: §eGrapefruit §7(Co-op)");
        assertActivity("\"Profile: Grapefruit\"", "\"Server ID: m66K\"");
        // A full interval with nothing changed sends nothing.
        game.send("tick 300");
        assertNothingSent();
    }

    /** Starts the Discord stand-in, then the start beside it, in a game directory of its own unless one is given. */
    private void start(Path gameDir) throws IOException, InterruptedException {
        // A new runtime folder per start keeps each test's socket apart.
        Path runtimeDir = Files.createTempDirectory("foxxzsky-xdg");
        String cp = System.getProperty("java.class.path");
        // Both children get the test's classpath, so they load the test's classes.
        discord = new Child(runtimeDir, List.of("-cp", cp, "standin.discord.DiscordIpcStandIn"));
        // Waits until the socket is listening, so the game's first connect finds it.
        discord.await("[discord] listening on ");
        if (gameDir == null) gameDir = Files.createTempDirectory("foxxzsky-game");
        // Copies the first -javaagent argument of the test JVM onto the game child. orElseThrow
        // fails the test when the test JVM has none.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
            .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        game = new Child(runtimeDir, List.of(agent, "-cp", cp, "net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
    }

    private Matcher activity() throws InterruptedException {
        // await skips any earlier lines, such as other [discord] output.
        Matcher m = ACTIVITY.matcher(discord.await("[discord] activity "));
        assertTrue(m.matches(), m.toString());
        return m;
    }

    private Matcher assertActivity(String details, String state) throws InterruptedException {
        Matcher m = activity();
        // Joining both fields into one string shows both in a single failure message.
        assertEquals(details + " " + state, m.group(1) + " " + m.group(2));
        return m;
    }

    /** Waits until the start has run every line sent so far, then a moment more for the stand-in. */
    private void assertNothingSent() throws InterruptedException {
        // The game handles its input in order, so once "[chat] sync" is read, every earlier line
        // sent has been handled.
        game.send("chat sync");
        game.await("[chat] sync");
        // Gives the Discord child time to print anything those lines caused.
        Thread.sleep(500);
        List<String> more = new ArrayList<>();
        // drainTo empties the queue, so these lines are gone for later awaits too; lines that are
        // not activity lines are then ignored.
        discord.lines.drainTo(more);
        more.removeIf(l -> !l.startsWith("[discord] activity"));
        assertEquals(List.of(), more);
    }

    /** Clicks the control drawn right of {@code label} on the open screen, from what "screen" prints. */
    private void clickRightOf(String label) throws InterruptedException {
        // The "[chat] drawn" echo comes after the screen dump and marks its end.
        game.send("screen", "chat drawn");
        List<int[]> texts = new ArrayList<>();
        int[] at = null;
        Pattern drawn = Pattern.compile("text (\\d+),(\\d+) (.*)");
        // await("") takes every line, since each starts with the empty prefix. A missing end
        // marker fails after 30 seconds.
        for (String line = game.await(""); !line.equals("[chat] drawn"); line = game.await("")) {
            Matcher m = drawn.matcher(line);
            if (!m.matches()) continue;
            int[] xy = {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            // Only the first line with the exact label becomes the anchor; any repeat of the label
            // counts as a candidate.
            if (at == null && m.group(3).equals(label)) at = xy;
            else texts.add(xy);
        }
        assertNotNull(at, "not drawn: " + label);
        for (int[] xy : texts) {
            // Same row within 2 units, starting past the label's end at an estimated 6 units per
            // character: for "Enabled" at 100,50 a candidate needs x above 142 and y from 48 to
            // 52. The first such text in print order is clicked 2 units inside its corner.
            if (Math.abs(xy[1] - at[1]) <= 2 && xy[0] > at[0] + 6 * label.length()) {
                game.send("click " + (xy[0] + 2) + " " + (xy[1] + 2));
                return;
            }
        }
        throw new AssertionError("no control right of " + label);
    }

    /** A JVM of the test's classpath with XDG_RUNTIME_DIR set; what it prints is read line by line. */
    private static final class Child {
        final Process process;
        /**
         * Filled by the reader thread without bound; await removes lines as it reads them.
         */
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        private final Writer in;

        Child(Path runtimeDir, List<String> args) throws IOException {
            List<String> command = new ArrayList<>();
            // Runs the same java binary as the test JVM.
            command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
            command.addAll(args);
            // Standard error joins the same queue, so error output also passes through await.
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            builder.environment().put("XDG_RUNTIME_DIR", runtimeDir.toString());
            process = builder.start();
            in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    // Ends when the child closes its output.
                    for (String line; (line = out.readLine()) != null; ) lines.add(line);
                } catch (IOException ignored) {
                    // The process is gone.
                }
            });
            // A daemon thread, so a reader blocked on a live child does not keep the test JVM
            // running.
            reader.setDaemon(true);
            reader.start();
        }

        void send(String... events) {
            try {
                // One line per event, with a single flush after the batch.
                for (String event : events) in.write(event + "\n");
                in.flush();
            } catch (IOException e) {
                // Wrapped unchecked so callers need not declare IOException.
                throw new IllegalStateException(e);
            }
        }

        /** The next line starting with {@code prefix}; lines before it are passed over. */
        String await(String prefix) throws InterruptedException {
            while (true) {
                // The 30 seconds apply to each line, so a stream of unrelated lines keeps the wait
                // going.
                String line = lines.poll(30, TimeUnit.SECONDS);
                if (line == null) throw new AssertionError("nothing printed starting with " + prefix);
                // Lines that do not match are consumed and lost.
                if (line.startsWith(prefix)) return line;
            }
        }
    }
}
