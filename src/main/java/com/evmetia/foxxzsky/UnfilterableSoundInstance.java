package com.evmetia.foxxzsky;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/**
 * Wraps one of the mod's own sounds so the sound filter passes over it; it plays exactly as the
 * wrapped sound would. The filter also wraps a filtered sound in one, at its volume times the
 * filter's, so it is not filtered twice.
 */
public final class UnfilterableSoundInstance implements SoundInstance {
    private final SoundInstance delegate;
    private final float volumeScale;

    public UnfilterableSoundInstance(SoundInstance delegate) {
        this(delegate, 1.0f);
    }

    public UnfilterableSoundInstance(SoundInstance delegate, float volumeScale) {
        this.delegate = delegate;
        this.volumeScale = volumeScale;
    }

    @Override
    public Identifier getIdentifier() {
        return delegate.getIdentifier();
    }

    @Override
    public float getVolume() {
        return delegate.getVolume() * volumeScale;
    }

    @Override
    public float getPitch() {
        return delegate.getPitch();
    }
}
