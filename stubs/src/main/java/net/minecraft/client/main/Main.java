/*
 * Stand-in for the game's launcher. It does the host's part and no more: creates the client, runs
 * each mod's client entrypoint from its fabric.mod.json, fires CLIENT_STARTED, then takes one event
 * per line from standard input:
 *   join [name] | leave | tick [n] | wait <seconds> | chat <text> | sidebar <line>|<line>...
 *   | key <mapping or key name> | hold <key> | release <key> | screen | click <x> <y> [button]
 *   | scroll <x> <y> <amount> | drag <x1> <y1> <x2> <y2> | type <text> | hud | render
 *   | item <slot> <item id> [count] [name|lore|...] | open <rows> <title> | pack <file> [sha1]
 *   | sound <id> [volume] [pitch] | player <name> <x> <y> <z> [glowing] | block <x> <y> <z>
 *   | mine <ticks> | quit
 * Chat text, sidebar lines and item names may carry legacy colour codes (the section sign and a
 * code). What the mod does outward is printed as it happens.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.sun.net.httpserver.HttpServer;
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
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;

public final class Main {
    private static int mouseX = -1;
    private static int mouseY = -1;
    private static int containerId;
    /** The packs offered so far, by the path the server serves each at; the server starts with the first offer. */
    private static final Map<String, Path> servedPacks = new ConcurrentHashMap<>();
    private static HttpServer packServer;

    private Main() {}

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) System.setProperty("gameDir", args[i + 1]);
        }
        // The game makes its directory when it is missing.
        Files.createDirectories(StandInLoader.get().getGameDir());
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
        // The game's bootstrap fills the built-in registries before any mod starts.
        MethodHandles.lookup().ensureInitialized(SoundEvents.class);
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
            case "wait" -> {
                // Time passes with no input: the game ticks twenty times a second.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
                while (System.currentTimeMillis() < end) {
                    client.tick();
                    pause(50);
                }
            }
            case "chat" -> receiveGameMessage(legacyText(arg));
            case "sidebar" -> showSidebar(client, arg.split("\\|"));
            case "key" -> pressKey(client, arg);
            case "screen" -> shown = drawScreen(client);
            case "click" -> {
                int[] at = numbers(arg);
                moveMouse(client, at[0], at[1]);
                if (client.screen != null) {
                    MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, at.length > 2 ? at[2] : 0);
                    client.screen.mouseClicked(click, false);
                    if (client.screen != null) client.screen.mouseReleased(click);
                }
            }
            case "scroll" -> {
                String[] at = arg.split(" ");
                moveMouse(client, Integer.parseInt(at[0]), Integer.parseInt(at[1]));
                if (client.screen != null) client.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(at[2]));
                settle(client);
            }
            case "drag" -> drag(client, numbers(arg));
            case "hold" -> holdKey(client, arg);
            case "release" -> KeyMapping.set(keyNamed(arg), false);
            case "item" -> setItem(client, arg.split(" ", 4));
            case "open" -> openContainer(client, Integer.parseInt(arg.split(" ", 2)[0]), legacyText(arg.split(" ", 2)[1]));
            case "pack" -> offerPack(client, arg.split(" "));
            case "sound" -> {
                // The game knows every sound it plays: the stand-in's registry learns each one here.
                String[] sound = arg.split(" ");
                Identifier id = Identifier.parse(sound[0]);
                if (BuiltInRegistries.SOUND_EVENT.getValue(id) == null) BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id));
                client.getSoundManager().play(new SimpleSoundInstance(id,
                    sound.length > 1 ? Float.parseFloat(sound[1]) : 1.0f, sound.length > 2 ? Float.parseFloat(sound[2]) : 1.0f));
            }
            case "player" -> placePlayer(client, arg.split(" "));
            case "block" -> {
                int[] at = numbers(arg);
                client.level.addBlock(at[0], at[1], at[2]);
            }
            case "mine" -> {
                client.gameMode.startDestroyBlock(0, 64, 0);
                for (int i = 1; i < Integer.parseInt(arg); i++) {
                    client.tick();
                    client.gameMode.continueDestroyBlock(0, 64, 0);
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
            case "render" -> {
                // The game draws frames all the time: what the mod starts on one frame has run by the next.
                drawLevel(client);
                pause(100);
                shown = drawLevel(client);
            }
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

    /** The named mapping's key, or a key named directly. */
    private static InputConstants.Key keyNamed(String name) {
        return KeyMapping.all().stream().filter(m -> m.getName().equals(name))
            .map(KeyMapping::getKey).findFirst().orElseGet(() -> InputConstants.getKey(name));
    }

    /** A press and release of a key, to the open screen or else to the mappings. */
    private static void pressKey(Minecraft client, String name) {
        if (holdKey(client, name)) KeyMapping.set(keyNamed(name), false);
    }

    /**
     * A key pressed and kept down: to the open screen (true if none was open), or else to the
     * mappings, and the game's chat key (T) opens the chat screen.
     */
    private static boolean holdKey(Minecraft client, String name) {
        InputConstants.Key key = keyNamed(name);
        Screen screen = client.screen;
        if (screen != null) {
            if (key.getType() == InputConstants.Type.MOUSE) {
                MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, key.getValue());
                screen.mouseClicked(click, false);
                screen.mouseReleased(click);
            } else {
                screen.keyPressed(new KeyEvent(key.getValue(), 0, 0));
            }
            return false;
        }
        KeyMapping.set(key, true);
        KeyMapping.click(key);
        if (key.getName().equals("key.keyboard.t") && client.level != null) client.setScreen(new ChatScreen(""));
        return true;
    }

    private static int[] numbers(String arg) {
        return Arrays.stream(arg.split(" ")).mapToInt(Integer::parseInt).toArray();
    }

    /** The pointer moves, and the game draws a frame before the next input reaches the screen. */
    private static void moveMouse(Minecraft client, int x, int y) {
        mouseX = x;
        mouseY = y;
        if (client.screen != null) drawScreen(client);
    }

    /** Frames over a third of a second, so what eases towards a target (smooth scrolling) gets there. */
    private static void settle(Minecraft client) {
        for (int i = 0; i < 6; i++) {
            pause(50);
            if (client.screen != null) drawScreen(client);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The left button pressed at (x1, y1), moved to (x2, y2) in four steps with a frame after each, and released there. */
    private static void drag(Minecraft client, int[] at) {
        moveMouse(client, at[0], at[1]);
        if (client.screen == null) return;
        client.screen.mouseClicked(new MouseButtonEvent(at[0], at[1], 0), false);
        double dx = (at[2] - at[0]) / 4.0, dy = (at[3] - at[1]) / 4.0;
        for (int step = 1; step <= 4 && client.screen != null; step++) {
            mouseX = (int) Math.round(at[0] + dx * step);
            mouseY = (int) Math.round(at[1] + dy * step);
            client.screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, 0), dx, dy);
            if (client.screen != null) drawScreen(client);
        }
        if (client.screen != null) client.screen.mouseReleased(new MouseButtonEvent(mouseX, mouseY, 0));
    }

    /**
     * The server sets a slot: of the open container's menu while one is open, else of the player's
     * inventory (0-8 the hotbar, 0 held). The rest names the item, with lore lines after bars.
     */
    private static void setItem(Minecraft client, String[] args) {
        int inventorySlot = Integer.parseInt(args[0]);
        String rest = args.length > 2 ? args[2] + (args.length > 3 ? " " + args[3] : "") : "";
        int count = 1;
        if (rest.matches("\\d+( .*)?")) {
            count = Integer.parseInt(rest.split(" ", 2)[0]);
            rest = rest.contains(" ") ? rest.split(" ", 2)[1] : "";
        }
        ItemStack stack = new ItemStack(Items.byId(Identifier.parse(args[1])), count);
        if (!rest.isEmpty()) {
            List<Component> lines = Arrays.stream(rest.split("\\|")).map(Main::legacyText).toList();
            stack.set(DataComponents.CUSTOM_NAME, lines.get(0));
            if (lines.size() > 1) stack.set(DataComponents.LORE, lines.subList(1, lines.size()));
        }
        var menu = client.player.containerMenu;
        int slot = menu != client.player.inventoryMenu ? inventorySlot
            : menu.slots.stream().filter(s -> s.getContainerSlot() == inventorySlot).findFirst().orElseThrow().index;
        client.getConnection().handleContainerSetSlot(new ClientboundContainerSetSlotPacket(menu.containerId, slot, stack));
    }

    /** The server opens a chest container with this many rows and this title, then sends its (empty) slots. */
    private static void openContainer(Minecraft client, int rows, Component title) {
        ChestMenu menu = new ChestMenu(++containerId, client.player.getInventory(), new SimpleContainer(rows * 9), rows);
        client.setScreen(new ContainerScreen(menu, client.player.getInventory(), title));
        client.player.containerMenu = menu;
        client.getConnection().handleContainerContent(new ClientboundContainerSetContentPacket(menu.containerId, Collections.nCopies(rows * 9, ItemStack.EMPTY)));
    }

    /**
     * The server offers a resource pack: a local file it serves over HTTP on this machine, with the
     * hash given or else the file's own SHA-1 (a missing file is answered with 404).
     */
    private static void offerPack(Minecraft client, String[] args) {
        try {
            if (packServer == null) {
                packServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                packServer.createContext("/", exchange -> {
                    Path file = servedPacks.get(exchange.getRequestURI().getPath());
                    byte[] body = file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                    exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                    try (OutputStream out = exchange.getResponseBody()) {
                        if (body != null) out.write(body);
                    }
                });
                packServer.start();
            }
            Path file = Path.of(args[0]).toAbsolutePath();
            UUID id = UUID.nameUUIDFromBytes(file.toString().getBytes(StandardCharsets.UTF_8));
            servedPacks.put("/" + id + ".zip", file);
            String hash = args.length > 1 ? args[1] : Files.isRegularFile(file) ? sha1(Files.readAllBytes(file)) : "";
            String url = "http://127.0.0.1:" + packServer.getAddress().getPort() + "/" + id + ".zip";
            client.getConnection().handleResourcePackPush(new ClientboundResourcePackPushPacket(id, url, hash));
            System.out.println("[packs] " + String.join(", ", client.getResourcePackRepository().getSelectedIds()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another player in the level at this place (an earlier one of that name moves there), glowing if asked. */
    private static void placePlayer(Minecraft client, String[] args) {
        AbstractClientPlayer player = client.level.players().stream().filter(p -> p.getScoreboardName().equals(args[0])).findFirst()
            .orElseGet(() -> {
                AbstractClientPlayer added = new AbstractClientPlayer(client.level,
                    new GameProfile(UUID.nameUUIDFromBytes(args[0].getBytes(StandardCharsets.UTF_8)), args[0]));
                client.level.addPlayer(added);
                return added;
            });
        player.setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        player.setGlowingTag(args.length > 4 && args[4].equals("glowing"));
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
