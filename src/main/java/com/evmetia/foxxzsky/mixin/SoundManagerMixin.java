package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.ModConfig;
import com.evmetia.foxxzsky.UnfilterableSoundInstance;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The sound filter: a sound whose id is filtered plays at its volume times the filter's volume,
 * and a muted one not at all.
 */
@Mixin(SoundManager.class)
public abstract class SoundManagerMixin {

    @Shadow
    public abstract void play(SoundInstance sound);

    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$applySoundFilter(final SoundInstance sound, final CallbackInfo ci) {
        // The mod's own sounds, and a sound this filter has already scaled, pass untouched.
        if (sound instanceof UnfilterableSoundInstance)
            return;
        Float volume = ModConfig.getSoundFilterVolume(sound.getIdentifier().toString());
        if (volume == null)
            return;

        ci.cancel();
        // A filter at 0 drops the sound; any other plays it once more, scaled and wrapped so this
        // check passes it.
        if (volume > 0.0f)
            play(new UnfilterableSoundInstance(sound, volume));
    }
}
