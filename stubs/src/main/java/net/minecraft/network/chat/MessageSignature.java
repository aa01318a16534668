/* Stand-in for a signed chat message's signature. */
package net.minecraft.network.chat;

public record MessageSignature() {
}
