package com.evmetia.foxxzsky;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/**
 * Wraps one of the mod's own sounds so the sound filter passes over it; it plays exactly as the
 * wrapped sound would.
 */
public final class UnfilterableSoundInstance implements SoundInstance {
    private final SoundInstance delegate;

    public UnfilterableSoundInstance(SoundInstance delegate) {
        this.delegate = delegate;
    }

    @Override
    public Identifier getIdentifier() {
        return delegate.getIdentifier();
    }

    @Override
    public float getVolume() {
        return delegate.getVolume();
    }

    @Override
    public float getPitch() {
        return delegate.getPitch();
    }
}
