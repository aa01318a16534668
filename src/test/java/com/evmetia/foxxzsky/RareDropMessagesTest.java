/*
 * Checks how rare and pet drop chat messages are rewritten: formatting codes removed, a star added
 * before the item, the pet's rarity added, and blank lines placed around each drop. Each test
 * notes the chat length after a welcome line and compares only the lines added after it.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.multiplayer.chat.GuiMessage;

class RareDropMessagesTest extends ModSession {
    @Test
    void dropsInARowAreSeparatedByOneBlankLineAndAPetDropShowsItsRarity() {
        run("join", "key key.keyboard.escape", "chat §7Guide: welcome");
        // This index leaves the welcome line and anything older out of the comparison.
        int from = client.gui.getChat().lines().size();

        run("chat §6§lRARE DROP! §9Enchanted Book",
            "chat §6§lRARE DROP! §5Summoning Eye §b(+150% ✯ Magic Find)",
            "chat §6§lPET DROP! §5Ender Dragon");

        assertEquals(List.of("", "★ Enchanted Book", "", "★ Summoning Eye (+150% ✯ Magic Find)", "",
            "★ Ender Dragon Pet (Epic)", ""), chatSince(from));
    }

    @Test
    void onlyBlankLinesBetweenDropsLoseTheEarlierTrailingBlankNotOtherChat() {
        run("join", "key key.keyboard.escape", "chat §7Guide: welcome");
        int from = client.gui.getChat().lines().size();

        // "chat " with nothing after it is a blank message from the server.
        run("chat §6§lRARE DROP! §9Enchanted Book", "chat ", "chat §6§lRARE DROP! §9Enchanted Book",
            "chat §7Guide: hello", "chat §6§lRARE DROP! §9Enchanted Book");

        // Between the first two drops three blanks would meet (the first drop's trailing one, the
        // server's and the next drop's leading one), and two remain; with "Guide: hello" in
        // between, both blanks around it stay.
        assertEquals(List.of("", "★ Enchanted Book", "", "", "★ Enchanted Book", "", "Guide: hello",
            "", "★ Enchanted Book", ""), chatSince(from));
    }

    /** The chat's display lines from index {@code from} on, oldest first. */
    private static List<String> chatSince(int from) {
        List<GuiMessage.Line> lines = client.gui.getChat().lines();
        // Only the plain text of each line is kept, so colours do not affect the comparison.
        return lines.subList(from, lines.size()).stream().map(l -> l.content().text()).toList();
    }
}
