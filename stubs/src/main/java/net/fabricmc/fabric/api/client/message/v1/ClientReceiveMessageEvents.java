/* Stand-in for Fabric API's received-message events: ALLOW_GAME may drop a game message, MODIFY_GAME may replace it. */
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

/**
 * Holds only these two events; Fabric API's class also has chat-message and cancelled-message
 * events.
 */
public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<AllowGame> ALLOW_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (AllowGame l : listeners) {
            if (!l.allowReceiveGameMessage(message, overlay)) return false;
        }
        return true;
    });

    public static final Event<ModifyGame> MODIFY_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (ModifyGame l : listeners) message = l.modifyReceivedGameMessage(message, overlay);
        return message;
    });

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }
}
