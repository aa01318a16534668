/*
 * Tests the storage overlay on chest screens the server opens. It covers which page titles are
 * cached and written to config/foxxzsky_storage.json, which screens get a StorageOverlay and when,
 * and how a click on a cached page sends a command while a click on the open page stays a slot
 * click. It also checks how the wheel scrolls the pages. The static block saves page index 0
 * before any test runs. Nothing here clears the cache between tests, so the overlay-enabled test
 * compares against whatever was cached before it.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.evmetia.foxxzsky.storage.CachedPageInventory;
import com.evmetia.foxxzsky.storage.HasScreenOverlay;
import com.evmetia.foxxzsky.storage.StorageCache;
import com.evmetia.foxxzsky.storage.StorageCacheStore;
import com.evmetia.foxxzsky.storage.StorageOverlay;
import com.evmetia.foxxzsky.storage.StoragePageRef;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class StorageOverlayTest extends ModSession {
    static {
        // A cache file from an earlier session, holding ender chest page 1 (index 0).
        run("join", "key key.keyboard.escape");
        StoragePageRef first = new StoragePageRef(0);
        StorageCacheStore.INSTANCE.save(new StorageCache(
            new TreeMap<>(Map.of(first, new StorageCache.StorageInventory(first, new CachedPageInventory(page("ender_pearl", 1))))),
            new TreeMap<>()));
    }

    @Test
    void aPageUpdateIsCachedSavedAndReadBack() throws Exception {
        // The title "(2/9)" is stored as page index 1, one less than the page number shown.
        open("Ender Chest (2/9)", "diamond 9");

        JsonObject pages = JsonParser.parseString(Files.readString(GAME_DIR.resolve("config/foxxzsky_storage.json")))
            .getAsJsonObject().getAsJsonObject("pages");
        assertEquals("Ender Chest (2/9)", pages.getAsJsonObject("1").get("customName").getAsString());
        assertTrue(pages.has("0"), "the loaded page is kept");
        StorageCache.StorageInventory page = StorageCacheStore.INSTANCE.load().getStorageInventories().get(new StoragePageRef(1));
        assertEquals(3, page.getInventory().getRows());
        ItemStack first = page.getInventory().getStacks().get(0);
        assertEquals(Items.DIAMOND, first.getItem());
        assertEquals(9, first.getCount());
        assertTrue(page.getInventory().getStacks().get(1).isEmpty());
    }

    @Test
    void theOverlayShowsCachedPagesAndAClickOnOneOpensIt() {
        ModConfig.setStorageOverlayColumns(2);
        // Caches a backpack page first, so the overlay has this page to show beside the ender
        // chest pages already cached.
        open("Jumbo Backpack (Slot #3)", "stone 1");
        ContainerScreen screen = open("Ender Chest (2/9)", "diamond 1");
        assertInstanceOf(StorageOverlay.class, ((HasScreenOverlay) screen).getScreenOverlay());
        text("Jumbo Backpack (Slot #3)");
        text("Ender Chest (2/9)");

        // Clicks on cached pages send commands: the Slot #3 backpack gives "backpack 3", and page
        // index 0 gives "enderchest 1", its shown number.
        clickItem("1 Stone");
        clickItem("1 Ender Pearl");
        // The open page's own slots are real ones: a click on them goes to the server as a slot click.
        clickItem("1 Diamond");
        // Only two commands, in click order, since the diamond click was a slot click.
        assertEquals(List.of("backpack 3", "enderchest 1"), client.getConnection().sentCommands);
    }

    @Test
    void onlyTheStorageScreensGetTheOverlayAndOnlyWhileItIsEnabled() {
        // The cached page keys before this test, used to show that nothing below adds one.
        var cached = StorageCacheStore.INSTANCE.load().getStorageInventories().keySet();
        ModConfig.setStorageOverlayEnabled(false);
        ContainerScreen disabled = open("Ender Chest (3/9)", "diamond 1");
        ModConfig.setStorageOverlayEnabled(true);
        ContainerScreen chest = open("Chest", "diamond 1");
        ContainerScreen menu = open("Storage", "ender_chest 1");

        assertNull(((HasScreenOverlay) disabled).getScreenOverlay());
        assertNull(((HasScreenOverlay) chest).getScreenOverlay());
        assertInstanceOf(StorageOverlay.class, ((HasScreenOverlay) menu).getScreenOverlay());
        // Neither the page seen while disabled nor the other screens are cached.
        assertEquals(cached, StorageCacheStore.INSTANCE.load().getStorageInventories().keySet());

        // Leaving the storage screens takes the overlay away.
        run("key key.keyboard.escape", "tick");
        assertNull(((HasScreenOverlay) menu).getScreenOverlay());
    }

    @Test
    void theWheelScrollsPagesBelowTheViewIntoIt() {
        ModConfig.setStorageOverlayColumns(2);
        // Caches five backpack pages, slots 10 to 14, each holding as many gold ingots as its slot
        // number, so "14 Gold Ingot" marks the last one.
        for (int slot = 10; slot <= 14; slot++) open("Small Backpack (Slot #" + slot + ")", "gold_ingot " + slot);
        open("Small Backpack (Slot #10)", "gold_ingot 10");
        // Reopens slot 10, and with two columns the slot 14 page is not in view.
        assertFalse(isDrawn("14 Gold Ingot"));

        // A negative vertical amount scrolls down and brings that page in, and the same amount
        // back hides it again.
        client.screen.mouseScrolled(200, 60, 0, -10);
        assertTrue(isDrawn("14 Gold Ingot"));
        client.screen.mouseScrolled(200, 60, 0, 10);
        assertFalse(isDrawn("14 Gold Ingot"));
    }

    /**
     * Checks the items drawn in a fresh frame for one labelled with its count and name, as in "14
     * Gold Ingot".
     */
    private static boolean isDrawn(String item) {
        return drawn().stream().anyMatch(d -> d.kind().equals("item") && d.text().equals(item));
    }

    /** The server opens a three-row chest screen with this title, then puts the item and count in its first slot. */
    private static ContainerScreen open(String title, String itemAndCount) {
        run("open 3 " + title, "item 0 " + itemAndCount);
        // The cast fails if the opened screen is not a ContainerScreen.
        return (ContainerScreen) client.screen;
    }

    /** Three rows: the item in the first slot, the rest empty. */
    private static List<ItemStack> page(String item, int count) {
        // 27 slots make three rows of nine, and the item name gets the minecraft namespace.
        List<ItemStack> stacks = new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY));
        stacks.set(0, new ItemStack(Items.byId(Identifier.withDefaultNamespace(item)), count));
        return stacks;
    }

    private static void clickItem(String item) {
        // Clicks 2 pixels inside the item's drawn corner so the click lands on its slot. A missing
        // item fails the test with its name.
        GuiGraphicsExtractor.Drawn at = drawn().stream().filter(d -> d.kind().equals("item") && d.text().equals(item))
            .findFirst().orElseThrow(() -> new AssertionError("not drawn: " + item));
        run("click " + (at.x() + 2) + " " + (at.y() + 2));
    }
}
