/* Stand-in for the game's sound manager: nothing is heard; each sound played is printed and kept. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** What was played, as "id volume pitch". */
    public final List<String> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        String line = sound.getIdentifier() + " " + sound.getVolume() + " " + sound.getPitch();
        played.add(line);
        System.out.println("[sound] " + line);
    }
}
