/* Stand-in for the game's plain sound instance. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only the id, volume and pitch; the game's sound instance also carries a sound source and a
 * position.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(Identifier id, float volume, float pitch) {
        this.id = id;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), volume, pitch);
    }

    @Override public Identifier getIdentifier() { return id; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
}
