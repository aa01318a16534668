package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Tracks the player's kill combo state from chat messages.
 *
 * Recognised lines:
 *   "+N Kill Combo [+X bonus]"
 *   "Your Kill Combo has expired! You reached a N Kill Combo!"
 *
 * Bonus amounts that follow a combo header are summed per bonus key.
 */
final class KillComboTracker {

    private KillComboTracker() {}

    /**
     * find() lets the header sit anywhere in the line. Group 2 captures whatever follows "Kill
     * Combo " as bonus text.
     */
    private static final Pattern KILL_COMBO_PATTERN = Pattern.compile(
            "\\+(\\d+) Kill Combo(?: (.+))?");
    private static final Pattern KILL_COMBO_EXPIRED_PATTERN = Pattern.compile(
            "Your Kill Combo has expired! You reached a (\\d+) Kill Combo!");
    /**
     * Used with matches(), so the whole bonus text must start with "+digits". For example, "+5%
     * Magic Find" gives amount 5 and key "% Magic Find".
     */
    private static final Pattern BONUS_AMOUNT_PATTERN = Pattern.compile(
            "\\+(\\d+)(%?)(.*)");

    private static int currentCombo;
    private static boolean active;
    // Keyed by the optional percent sign plus the rest of the bonus text.
    // Several combo lines may add to the same key.
    private static final Map<String, Integer> bonusTotals = new LinkedHashMap<>();

    // Volume and pitch of the combo sounds; the pitch rises with the combo count up to PITCH_MAX.
    private static final float SOUND_VOLUME = 0.35f;
    private static final float PITCH_BASE = 0.9f;
    private static final float PITCH_PER_COMBO = 0.009f;
    private static final float PITCH_MAX = 1.35f;
    // Fixed pitches at the 75 and 100 combo milestones.
    private static final float PITCH_75_PLUS = 1.5f;
    private static final float PITCH_100_PLUS = 1.65f;

    static boolean onChatMessage(String plainText) {
        Matcher expired = KILL_COMBO_EXPIRED_PATTERN.matcher(plainText);
        // Returns true when either pattern consumed the line, false when the line is not
        // combo-related.
        if (expired.find()) {
            onExpired();
            return true;
        }

        Matcher combo = KILL_COMBO_PATTERN.matcher(plainText);
        if (combo.find()) {
            // A count outside int range makes parseInt throw NumberFormatException out of this
            // method.
            int count = Integer.parseInt(combo.group(1));
            // A lower count means a new combo; drop the old bonuses before
            // this line's bonus is recorded below.
            if (count < currentCombo) bonusTotals.clear();
            currentCombo = count;
            active = true;

            // An optional bonus follows the combo count on the same line.
            String bonusText = combo.group(2);
            if (bonusText != null) recordBonus(bonusText.trim());
            return true;
        }

        return false;
    }

    private static void recordBonus(String bonusText) {
        Matcher m = BONUS_AMOUNT_PATTERN.matcher(bonusText);
        // Bonus text of any other shape is ignored, and no sound plays for it.
        if (!m.matches()) return;
        int amount = Integer.parseInt(m.group(1));
        String key = m.group(2) + m.group(3);
        bonusTotals.merge(key, amount, Integer::sum);
        // The sound plays only when a bonus is recorded, not on a bare combo line.
        playSound(SoundEvents.BEACON_POWER_SELECT, currentCombo);
    }

    private static void onExpired() {
        // Captured before the reset so the expiry sound's pitch reflects the combo that was
        // reached.
        int reached = currentCombo;
        currentCombo = 0;
        active = false;
        bonusTotals.clear();
        playSound(SoundEvents.BEACON_DEACTIVATE, reached);
    }

    /**
     * Combo 20 gives 0.9 + 0.18 = 1.08. The 1.35 cap is reached at combo 50, and from 75 the pitch
     * jumps to the fixed milestone values.
     */
    private static float pitchForCombo(int combo) {
        if (combo >= 100) return PITCH_100_PLUS;
        if (combo >= 75) return PITCH_75_PLUS;
        return Math.min(PITCH_BASE + combo * PITCH_PER_COMBO, PITCH_MAX);
    }

    private static void playSound(SoundEvent sound, int combo) {
        float pitch = pitchForCombo(combo);
        Minecraft.getInstance().getSoundManager()
                .play(new UnfilterableSoundInstance(
                        SimpleSoundInstance.forUI(sound, pitch, SOUND_VOLUME)));
    }

    /** Clears all combo state. */
    static void resetOnJoin() {
        currentCombo = 0;
        active = false;
        bonusTotals.clear();
    }

    static boolean isActive() {
        return active;
    }

    static int getCurrentCombo() {
        return currentCombo;
    }

    record BonusEntry(String rawKey, int amount) {}

    // Returns a snapshot of accumulated combo bonuses (empty once expired).
    static List<BonusEntry> getBonuses() {
        // A fresh list, so callers cannot change the totals. Order follows the first time each key
        // was recorded.
        List<BonusEntry> entries = new ArrayList<>(bonusTotals.size());
        for (Map.Entry<String, Integer> entry : bonusTotals.entrySet()) {
            entries.add(new BonusEntry(entry.getKey(), entry.getValue()));
        }
        return entries;
    }
}
