/*
 * Stand-in for the client's connection: commands sent are printed; container packets update the open
 * menu; the server's resource pack is selected on top of the player's packs (nothing is downloaded).
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> playerInfo = new HashMap<>();
    /** Every command sent, without the slash. */
    public final List<String> sentCommands = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The game sends the command to the server as a packet; this stub only records it in
     * sentCommands and prints it, so nothing leaves the client.
     */
    public void sendCommand(String command) {
        sentCommands.add(command);
        System.out.println("[command] /" + command);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfo.get(id);
    }

    public void addPlayerInfo(UUID id, int latency) {
        playerInfo.put(id, new PlayerInfo(latency));
    }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (packet.getContainerId() == menu.containerId) menu.getSlot(packet.getSlot()).set(packet.getItem());
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (packet.containerId() != menu.containerId) return;
        for (int i = 0; i < packet.items().size() && i < menu.slots.size(); i++) menu.getSlot(i).set(packet.items().get(i));
    }

    public void handleResourcePackPush(ClientboundResourcePackPushPacket packet) {
        minecraft.getResourcePackRepository().addPack("server/" + packet.id(), PackRepository.Position.TOP);
    }
}
