/*
 * Checks the mod's chat handling from a joined session: each test changes ModConfig, feeds chat
 * lines, ticks or keys through run, and inspects the last chat line, the played sounds or the
 * listed drawn text. ModConfig's settings are static and outlive a test, so some tests set options
 * back before they end.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/** What the mod does to chat lines: hiding, mentions, sacrifice lines. */
class ChatTest extends PlayerSession {
    private static final TextColor ACCENT = TextColor.fromRgb(0xFFC065);

    @BeforeEach
    void joined() {
        inGame();
    }

    /** The style of the shown run of text that is exactly {@code text}, if any. */
    private static Optional<Style> styleOf(Component shown, String text) {
        // visit stops at the first non-empty result, so this yields the style of the first run
        // equal to text, or empty if none is.
        return shown.visit((style, run) -> run.equals(text) ? Optional.of(style) : Optional.empty(), Style.EMPTY);
    }

    @Test
    void eachHiddenKindIsDroppedOnlyWhileItsOptionIsOn() {
        List<Consumer<Boolean>> options = List.of(ModConfig::setHideStashMessagesEnabled, ModConfig::setHideProfileMessageEnabled,
            ModConfig::setHideProfileIdMessageEnabled, ModConfig::setHideEquipmentMessageEnabled);
        List<String> lines = List.of("2 items didn't fit in your inventory and were added to your item stash!",
            "You are playing on profile: Grapefruit", "Profile ID: 1b2c3d", "You already have something equipped in that slot!");
        // on = -1 runs the case with every option off; each later pass turns exactly option on on
        // and the rest off.
        for (int on = -1; on < options.size(); on++) {
            for (int i = 0; i < options.size(); i++) options.get(i).accept(i == on);
            // options and lines pair by index, so a line must be missing only while its own option
            // is on.
            for (int i = 0; i < lines.size(); i++) assertEquals(i != on, shown(lines.get(i)), on + ": " + lines.get(i));
            // A player's chat that merely mentions a stash is never hidden.
            assertTrue(shown("Bob: my stash is full"));
        }
        options.forEach(o -> o.accept(false));
    }

    @Test
    void aMentionByAnotherPlayerIsHighlightedAndPlaysTheChosenSoundOnTheNextTick() {
        ModConfig.setMentionBoldName(true);
        List<String> sounds = client.getSoundManager().played;
        int before = sounds.size();

        // The section signs colour the sender; the check below sees only the plain text.
        run("chat \u00a77Bob\u00a7f: is steve online?");
        assertEquals("Bob: is steve online?", lastChat().getString());
        assertEquals(Optional.of(true), styleOf(lastChat(), "steve").map(s -> ACCENT.equals(s.getColor()) && s.isBold()));
        assertFalse(styleOf(lastChat(), ": is ").orElseThrow().isBold());
        // The sound is not played when the line arrives, only on the next tick.
        assertEquals(before, sounds.size());
        run("tick");
        assertEquals(List.of("minecraft:entity.experience_orb.pickup 1.0 1.0"), sounds.subList(before, sounds.size()));

        ModConfig.setMentionBoldName(false);
        run("chat Bob: Steve, come here");
        assertFalse(styleOf(lastChat(), "Steve").orElseThrow().isBold());

        // Neither the player's own message nor a line without a sender and colon counts as a
        // mention.
        for (String untouched : List.of("[MVP+] Steve: hi Steve", "Bob invited Steve to the party")) {
            // The first tick here plays the sound queued by the unbolded mention just before.
            run("tick", "chat " + untouched);
            assertTrue(styleOf(lastChat(), "Steve").isEmpty(), untouched);
        }
        run("tick");
        // Two mentions in all, each played on the tick after it; the untouched lines added none.
        assertEquals(before + 2, sounds.size());
    }

    @Test
    void aMentionIsTheWholeNameInAnyCaseByAnyoneButThePlayer() {
        // The sender's name contains the player's but is another player, and the mention is
        // matched whatever its case.
        run("chat Steven: hi STEVE");
        assertEquals(ACCENT, styleOf(lastChat(), "STEVE").orElseThrow().getColor());
        // Steves is not the whole name, so nothing is highlighted and the text is unchanged.
        run("chat Bob: the Steves are here");
        assertEquals("Bob: the Steves are here", lastChat().getString());
        assertTrue(styleOf(lastChat(), "Steve").isEmpty());
    }

    @Test
    void sacrificeAndBonusLootLinesAreRewrittenWhileTheOptionIsOn() {
        ModConfig.setBetterSacrificeMessagesEnabled(true);
        run("chat SACRIFICE! You turned 1 Book into 40 Enchanted Book!");
        assertEquals("\u2726 1 Book \u279C 40 Enchanted Book", lastChat().getString());
        run("chat SACRIFICE! [MVP++] Grapefruit turned Enchanted Book into 5 Experience Bottle!");
        // The rank is dropped and the sender's name is bracketed in the rewritten line.
        assertEquals("\u2726 [Grapefruit] Enchanted Book \u279C 5 Experience Bottle", lastChat().getString());
        // In these lines the ranked sender's name is gold and the unranked Bob's gray.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), styleOf(lastChat(), "[Grapefruit] ").orElseThrow().getColor());
        run("chat SACRIFICE! Bob turned Book into 2 Paper!");
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GRAY), styleOf(lastChat(), "[Bob] ").orElseThrow().getColor());
        run("chat BONUS LOOT! You also received 5x Wood from your sacrifice!");
        assertEquals("\u2726 Bonus: 5x Wood", lastChat().getString());
        run("chat BONUS LOOT! They also received Bank Fragment from their sacrifice!");
        assertEquals("\u2726 Bonus: Bank Fragment", lastChat().getString());

        ModConfig.setBetterSacrificeMessagesEnabled(false);
        run("chat SACRIFICE! You turned 1 Book into 40 Enchanted Book!");
        assertEquals("SACRIFICE! You turned 1 Book into 40 Enchanted Book!", lastChat().getString());
        // Left on when the test ends.
        ModConfig.setBetterSacrificeMessagesEnabled(true);
    }

    @Test
    void smoothChatFadesANewLineInAndSlidesTheInputUpOnlyWhileOn() throws InterruptedException {
        ModConfig.setChatAnimationEnabled(true);
        run("chat Fresh line");
        // While the line is still fading in, the listing has no entry for it at its settled place.
        assertFalse(run("hud").contains("text 4,200 Fresh line"), "a new line starts transparent");
        run("key key.keyboard.t");
        // The input starts at y 229 to 239, below its resting y of 228.
        assertTrue(run("screen").stream().anyMatch(l -> l.matches("text 4,2(29|3\\d) > ")), "the input starts below its place");
        // Waiting the configured duration plus a 20 ms margin lets the slide finish.
        Thread.sleep(ModConfig.getChatInputAnimationDurationMs() + 20);
        assertTrue(run("screen").contains("text 4,228 > "));
        run("key key.keyboard.escape");
        // By now the fade-in has finished as well.
        assertTrue(run("hud").contains("text 4,200 Fresh line"));

        ModConfig.setChatAnimationEnabled(false);
        run("chat Plain line");
        // With the option off, the line and the input show at their places at once.
        assertTrue(run("hud").contains("text 4,200 Plain line"));
        run("key key.keyboard.t");
        assertTrue(run("screen").contains("text 4,228 > "));
        run("key key.keyboard.escape");
    }
}
