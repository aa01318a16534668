/* Stand-in for the server's resource pack push: the pack's id, download address and SHA-1 hash. */
package net.minecraft.network.protocol.common;

import java.util.UUID;

public record ClientboundResourcePackPushPacket(UUID id, String url, String hash) {
}
