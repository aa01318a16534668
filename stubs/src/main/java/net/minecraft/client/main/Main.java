/*
 * Stand-in for the game's launcher. It does the host's part and no more: creates the client, runs
 * each mod's client entrypoint from its fabric.mod.json, fires CLIENT_STARTED, then takes one event
 * per line from standard input:
 *   join [name] | leave | tick [n] | chat <text> | sidebar <line>|<line>...
 *   | key <mapping or key name> | screen | click <x> <y> [button] | type <text> | hud | render | quit
 * Chat text and sidebar lines may carry legacy colour codes (the section sign and a code). What the
 * mod does outward is printed as it happens.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;

public final class Main {
    private static int mouseX = -1;
    private static int mouseY = -1;

    private Main() {}

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) System.setProperty("gameDir", args[i + 1]);
        }
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (Minecraft.getInstance().isRunning() && (line = in.readLine()) != null) {
            try {
                handle(line);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        Minecraft.getInstance().stop();
        System.exit(0);
    }

    /** Creates the client, runs every client entrypoint, and fires CLIENT_STARTED. */
    public static Minecraft start() throws ReflectiveOperationException {
        Minecraft client = Minecraft.getInstance();
        for (StandInLoader.Mod mod : StandInLoader.get().mods()) {
            for (String entrypoint : mod.clientEntrypoints()) {
                ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        client.runTasks();
        return client;
    }

    /** Runs one event line and returns what it prints (the lines a screen or the HUD draws), if anything. */
    public static List<String> handle(String line) {
        Minecraft client = Minecraft.getInstance();
        String[] parts = line.trim().split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        List<String> shown = List.of();
        switch (parts[0]) {
            case "" -> { }
            case "join" -> {
                client.joinWorld(arg.isEmpty() ? "Player" : arg);
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
            }
            case "leave" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
                client.leaveWorld();
            }
            case "tick" -> {
                int n = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                for (int i = 0; i < n; i++) client.tick();
            }
            case "chat" -> receiveGameMessage(legacyText(arg));
            case "sidebar" -> showSidebar(client, arg.split("\\|"));
            case "key" -> pressKey(client, arg);
            case "screen" -> shown = drawScreen(client);
            case "click" -> {
                String[] xy = arg.split(" ");
                mouseX = Integer.parseInt(xy[0]);
                mouseY = Integer.parseInt(xy[1]);
                int button = xy.length > 2 ? Integer.parseInt(xy[2]) : 0;
                if (client.screen != null) {
                    MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, button);
                    client.screen.mouseClicked(click, false);
                    if (client.screen != null) client.screen.mouseReleased(click);
                }
            }
            case "type" -> arg.codePoints().forEach(cp -> {
                if (client.screen != null) client.screen.charTyped(new CharacterEvent(cp, 0));
            });
            case "hud" -> {
                GuiGraphicsExtractor graphics = GuiGraphicsExtractor.forWindow();
                client.gui.extractRenderState(graphics, DeltaTracker.ONE);
                shown = graphics.lines();
            }
            case "render" -> shown = drawLevel(client);
            case "quit" -> client.stop();
            default -> System.out.println("unknown event: " + parts[0]);
        }
        client.runTasks();
        shown.forEach(System.out::println);
        return shown;
    }

    /** A game message from the server: the mod's filters may drop it, its modifiers may replace it, then it goes to chat. */
    public static void receiveGameMessage(Component message) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) return;
        Component shown = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, false);
        Minecraft.getInstance().gui.getChat().addMessage(shown);
    }

    /** The server's sidebar: a new objective whose lines, top to bottom, get descending scores. */
    private static void showSidebar(Minecraft client, String[] lines) {
        Scoreboard scoreboard = client.level.getScoreboard();
        Objective sidebar = new Objective(String.join("|", lines));
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
        for (int i = 0; i < lines.length; i++) scoreboard.setScore(sidebar, new PlayerScoreEntry(lines[i], lines.length - i, null, false));
    }

    /** Text with legacy colour codes as a component: each coloured run is a sibling with that style. */
    public static Component legacyText(String text) {
        MutableComponent root = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatFormatting format = c == '\u00a7' && i + 1 < text.length() ? byCode(text.charAt(i + 1)) : null;
            if (format == null) {
                run.append(c);
                continue;
            }
            if (run.length() > 0) root.append(Component.literal(run.toString()).setStyle(style));
            run.setLength(0);
            style = format.getColor() != null ? Style.EMPTY.withColor(format) : style.applyFormat(format);
            i++;
        }
        if (run.length() > 0) root.append(Component.literal(run.toString()).setStyle(style));
        return root;
    }

    private static ChatFormatting byCode(char code) {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.getChar() == Character.toLowerCase(code)) return f;
        }
        return null;
    }

    /** A press and release of the named mapping's key (or a key named directly), to the open screen or else to the mappings. */
    private static void pressKey(Minecraft client, String name) {
        InputConstants.Key key = KeyMapping.all().stream().filter(m -> m.getName().equals(name))
            .map(KeyMapping::getKey).findFirst().orElseGet(() -> InputConstants.getKey(name));
        Screen screen = client.screen;
        if (screen != null) {
            if (key.getType() == InputConstants.Type.MOUSE) {
                MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, key.getValue());
                screen.mouseClicked(click, false);
                screen.mouseReleased(click);
            } else {
                screen.keyPressed(new KeyEvent(key.getValue(), 0, 0));
            }
            return;
        }
        KeyMapping.set(key, true);
        KeyMapping.click(key);
        KeyMapping.set(key, false);
    }

    /** What each player of the level is asked to be drawn as, one line each; a player not drawn at all has none. */
    private static List<String> drawLevel(Minecraft client) {
        if (client.level == null) return List.of("(no level)");
        AvatarRenderer renderer = new AvatarRenderer();
        Vec3 cam = client.gameRenderer.getMainCamera().position();
        List<String> lines = new ArrayList<>();
        for (AbstractClientPlayer player : client.level.players()) {
            if (!renderer.shouldRender(player, new Frustum(), cam.x(), cam.y(), cam.z())) continue;
            AvatarRenderState state = renderer.createRenderState();
            renderer.extractRenderState(player, state, 1.0f);
            SubmitNodeCollector collector = new SubmitNodeCollector();
            renderer.submit(state, new PoseStack(), collector);
            lines.add(player.getScoreboardName() + ": " + String.join(", ", collector.submitted));
        }
        return lines;
    }

    private static List<String> drawScreen(Minecraft client) {
        if (client.screen == null) return List.of("(no screen)");
        GuiGraphicsExtractor graphics = GuiGraphicsExtractor.forWindow();
        client.screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, 0.0f);
        return graphics.lines();
    }
}
