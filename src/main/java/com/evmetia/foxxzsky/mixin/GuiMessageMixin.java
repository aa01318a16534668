/*
 * Stamps each chat message object with the wall-clock time at which it was constructed, and
 * exposes that time through TimestampedGuiMessage for the chat fade-in to read.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.TimestampedGuiMessage;

import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiMessage.class)
public abstract class GuiMessageMixin implements TimestampedGuiMessage {

    @Unique
    private long foxxzsky$addedTimeMs;

    @Override
    public long foxxzsky$getAddedTimeMs() { return foxxzsky$addedTimeMs; }

    /**
     * Writing 0 makes the fade-in treat the message as having no timestamp and draw it at full
     * alpha.
     */
    @Override
    public void foxxzsky$setAddedTimeMs(final long ms) { foxxzsky$addedTimeMs = ms; }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void foxxzsky$stampAddedTime(final CallbackInfo ci) {
        // Stamped when the constructor finishes, so the fade-in measures its age from creation.
        foxxzsky$addedTimeMs = System.currentTimeMillis();
    }
}
