/*
 * Checks the sound filters through the sound manager's played list, whose entries read as sound
 * id, volume and pitch. The first test plays a chat mention and a kill combo under a scaled
 * filter, a zero filter and a removed filter. The second drags a filter's volume slider on the
 * Sound Tweaks page and checks the stored volume and its label.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

class SoundFilterTest extends PlayerSession {
    private static final String MENTION_SOUND = "minecraft:entity.experience_orb.pickup";

    @Test
    void aFilteredSoundPlaysAtTheFilterVolumeAMutedOneNotAtAllAndTheComboSoundAsItIs() {
        run("join Steve", "key key.keyboard.escape");
        ModConfig.addSoundFilter(MENTION_SOUND);
        ModConfig.setSoundFilterVolume(MENTION_SOUND, 0.5f);
        ModConfig.addSoundFilter("minecraft:block.beacon.power_select");
        ModConfig.setKillComboHudEnabled(true);

        // The list is cleared before each step, so each assertion sees only that step's sounds.
        List<String> played = client.getSoundManager().played;
        played.clear();
        // A chat line naming the joined player, Steve, for which the test expects the mention
        // sound.
        run("chat §7Alex: hi Steve", "tick");
        // The expected volume is the mention volume times the filter's 0.5, and the pitch stays
        // 1.0.
        assertEquals(List.of(MENTION_SOUND + " " + ModConfig.getMentionVolume() * 0.5f + " 1.0"), played);

        ModConfig.setSoundFilterVolume(MENTION_SOUND, 0.0f);
        played.clear();
        run("chat §7Alex: hi Steve", "tick", "chat §6+20 Kill Combo §b+5% Magic Find");
        // At filter volume 0 the mention plays not at all. The combo sound plays at 0.35 with
        // pitch 0.9 + 20 × 0.009, about 1.08 for a +20 combo.
        assertEquals(List.of("minecraft:block.beacon.power_select 0.35 " + (0.9f + 20 * 0.009f)), played);

        ModConfig.removeSoundFilter(MENTION_SOUND);
        played.clear();
        run("chat §7Alex: hi Steve", "tick");
        assertEquals(List.of(MENTION_SOUND + " " + ModConfig.getMentionVolume() + " 1.0"), played);
    }

    @Test
    void aVolumeSliderDraggedWithFramesBetweenStoresTheVolumeItIsReleasedAt() throws InterruptedException {
        // ModConfig is static, so filters the other test added are cleared first.
        ModConfig.getSoundFilters().forEach(f -> ModConfig.removeSoundFilter(f.soundId()));
        ModConfig.addSoundFilter("minecraft:block.note_block.pling");
        run("join", "key key.keyboard.escape", "key key.foxxzsky.settings", "tick");
        openCategory("Sound Tweaks");

        // The slider's label is centred on it, so its middle is half way along the slider's range.
        GuiGraphicsExtractor.Drawn label = text("0%");
        // Assumes 6 pixels per character, so the label "0%" gives label.x() + 6.
        int middle = label.x() + 6 * label.text().length() / 2;
        // Presses 30 pixels left of the middle, drags to the middle with a frame drawn between
        // each event, then releases there.
        client.screen.mouseClicked(new MouseButtonEvent(middle - 30, label.y(), 0), false);
        drawn();
        client.screen.mouseDragged(new MouseButtonEvent(middle, label.y(), 0), 30, 0);
        drawn();
        client.screen.mouseReleased(new MouseButtonEvent(middle, label.y(), 0));

        assertEquals(0.5f, ModConfig.getSoundFilterVolume("minecraft:block.note_block.pling"));
        text("50%");
        // Once released, the slider follows the stored volume again.
        ModConfig.setSoundFilterVolume("minecraft:block.note_block.pling", 0.25f);
        text("25%");
    }
}
