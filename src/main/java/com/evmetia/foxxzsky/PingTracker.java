package com.evmetia.foxxzsky;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public final class PingTracker {
    /**
     * Takes the first number followed by "ms", with any case and optional spaces. For example,
     * "Ping: 42 ms" gives 42.
     */
    private static final Pattern PING_PATTERN = Pattern.compile("(\\d+)\\s*ms", Pattern.CASE_INSENSITIVE);
    private static final long RESPONSE_TIMEOUT_MS = 5000L;
    /**
     * One second at 20 ticks per second between scheduling a ping and sending it.
     */
    private static final int SEND_DELAY_TICKS = 20;
    // Re-measure once a minute while in a level.
    private static final int REFRESH_INTERVAL_TICKS = 20 * 60;

    /**
     * -1 means no captured /ping value.
     */
    private static volatile int overridePing = -1;
    // The live latency captured at the same moment overridePing was; resolve() drops the
    // override as soon as the live reading differs from it.
    private static volatile int baselineLiveLatency = -1;
    /**
     * These fields are volatile because both the tick handler and the chat event read and write
     * them.
     */
    private static volatile boolean awaitingResponse = false;
    private static volatile long awaitingSinceMs = 0;
    private static volatile int pendingSendDelayTicks = -1;
    private static int refreshCountdownTicks = REFRESH_INTERVAL_TICKS;
    private static ClientLevel lastLevel = null;

    private PingTracker() {
    }

    public static void init() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> scheduleSend());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Joining or switching level schedules a fresh ping and restarts the refresh
            // countdown. Leaving to a null level schedules nothing.
            if (client.level != lastLevel) {
                lastLevel = client.level;
                if (client.level != null) {
                    scheduleSend();
                    refreshCountdownTicks = REFRESH_INTERVAL_TICKS;
                }
            }

            // The counter fires once when it reaches 0, stays at 0 until rescheduled, and uses -1
            // for idle.
            if (pendingSendDelayTicks > 0 && --pendingSendDelayTicks == 0) {
                sendPingCommand(client);
            }

            // Every 1200 ticks this schedules another send, which goes out SEND_DELAY_TICKS later.
            if (client.level != null && --refreshCountdownTicks <= 0) {
                refreshCountdownTicks = REFRESH_INTERVAL_TICKS;
                scheduleSend();
            }

            // Without this reset, a lost reply would block all later sends, since sendPingCommand
            // skips while awaiting.
            if (awaitingResponse && System.currentTimeMillis() - awaitingSinceMs > RESPONSE_TIMEOUT_MS) {
                awaitingResponse = false;
            }
        });

        // While a /ping response is pending, a matching game message is captured and
        // hidden from chat; everything else passes through unchanged.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Action-bar messages are never captured. Returning false from ALLOW_GAME hides the
            // message from chat.
            if (overlay || !awaitingResponse) return true;
            return !tryCapture(message);
        });
    }

    private static void scheduleSend() {
        pendingSendDelayTicks = SEND_DELAY_TICKS;
    }

    private static void sendPingCommand(Minecraft client) {
        // Only one request is in flight at a time. If the player or connection is missing, the
        // scheduled send is dropped until the next schedule.
        if (client.player == null || client.getConnection() == null || awaitingResponse) return;
        awaitingResponse = true;
        awaitingSinceMs = System.currentTimeMillis();
        client.getConnection().sendCommand("ping");
    }

    private static boolean tryCapture(Component message) {
        // Checked again here because a late message can arrive before the tick handler clears the
        // flag.
        if (System.currentTimeMillis() - awaitingSinceMs > RESPONSE_TIMEOUT_MS) {
            awaitingResponse = false;
            return false;
        }
        Matcher matcher = PING_PATTERN.matcher(message.getString());
        // A non-matching message is shown as usual, and the tracker keeps waiting.
        if (!matcher.find()) return false;
        try {
            overridePing = Integer.parseInt(matcher.group(1));
            awaitingResponse = false;
            // Baseline that resolve() compares the live latency against.
            baselineLiveLatency = currentLiveLatency();
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private static int currentLiveLatency() {
        Minecraft client = Minecraft.getInstance();
        // Returns -1 when there is no connection, player or tab-list entry.
        if (client.getConnection() == null || client.player == null) return -1;
        PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
        return info != null ? info.getLatency() : -1;
    }

    /**
     * Returns the ping to display: the captured {@code /ping} value while the live latency
     * still equals the reading taken when it was captured, otherwise the live latency.
     * Once the live reading changes, the captured value is discarded.
     */
    public static int resolve(int liveLatency) {
        // No captured value, so the live reading is used directly.
        if (overridePing < 0) return liveLatency;
        // Any change in the live latency, including a switch to or from -1, permanently discards
        // the captured value.
        if (liveLatency != baselineLiveLatency) {
            overridePing = -1;
            return liveLatency;
        }
        return overridePing;
    }
}
