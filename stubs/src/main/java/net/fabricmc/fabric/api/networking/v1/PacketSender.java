/* Stand-in for Fabric API's packet sender handed to the join event; the mod sends nothing through it. */
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
