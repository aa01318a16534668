/*
 * Stand-in for the game client: holds the window, the resource pack order, the open screen, the
 * player, level and connection after a join, and runs queued tasks and tick listeners. No game runs
 * here; what the mod does outward (screens opened, commands sent, sounds, chat lines) is printed as
 * it happens.
 */
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance;

    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private final PackRepository resourcePackRepository = new PackRepository();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private volatile boolean running = true;
    private ClientPacketListener connection;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
            instance.window.setTitle("Minecraft");
            instance.resourcePackRepository.setSelected(instance.options.resourcePacks);
        }
        return instance;
    }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public ClientPacketListener getConnection() { return connection; }
    public boolean isRunning() { return running; }
    public int getFps() { return 60; }

    /** Only the game's own glow (the entity's glowing flag); no teams or spectator outlines here. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            System.out.println("[screen] " + next.getClass().getSimpleName());
        } else {
            System.out.println("[screen] closed");
        }
    }

    /** One client tick: the level's game time, the open screen's tick, the end-of-tick listeners, then queued tasks. */
    public void tick() {
        if (level != null) level.setGameTime(level.getGameTime() + 1);
        if (screen != null) screen.tick();
        gui.getChat().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        runTasks();
    }

    /** Joins a world as the named player: a level, a connection and a player appear. */
    public void joinWorld(String name) {
        level = new ClientLevel();
        connection = new ClientPacketListener(this);
        player = new LocalPlayer(level, connection, new com.mojang.authlib.GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        gameMode = new MultiPlayerGameMode(this, connection);
        level.addPlayer(player);
        connection.addPlayerInfo(player.getUUID(), 0);
    }

    /** Leaves the world: screen, player, level and connection go. */
    public void leaveWorld() {
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        connection = null;
    }

    public void stop() {
        running = false;
    }
}
