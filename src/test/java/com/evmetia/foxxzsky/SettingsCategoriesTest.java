/*
 * For each listed category, changes every control right of the sidebar in the way its kind needs
 * and checks that the saved file changed at that control's key. Controls are paired with keys by
 * their order among the screen's children, so each key list must follow that order exactly and,
 * except for General, have one key per control. setup turns on what the controls depend on, and
 * activate makes a control usable when setup alone does not. Each test starts joined with no
 * screen open.
 */
package com.evmetia.foxxzsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.IntConsumer;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.components.AbstractWidget;

/** The controls of the settings categories: each changes its setting, and the file holds it. */
class SettingsCategoriesTest extends PlayerSession {
    /**
     * A sidebar category, what it needs switched on so its controls can be used, how a control not
     * in use yet is put to use (an offset row needs a display at its anchor), and the saved key
     * each of its controls changes, top to bottom (null: a button that opens a position editor).
     */
    private record Category(String title, Runnable setup, IntConsumer activate, String... keys) {}

    /**
     * The eight inset controls all save under this one key.
     */
    private static final String INSETS = "statsHudInsets";

    @BeforeEach
    void joined() {
        inGame();
    }

    @Test
    void everyControlOfTheseCategoriesChangesItsSettingAndTheFileHoldsIt() throws Exception {
        List<Category> categories = List.of(
            new Category("Chat Tweaks", () -> ModConfig.setChatAnimationEnabled(true), null,
                "chatAnimationEnabled", "chatAnimationFast", "mentionsEnabled", "mentionBoldName", "mentionVolumeLevel",
                "mentionSoundIndex", "hideStashMessagesEnabled", "hideProfileMessageEnabled", "hideProfileIdMessageEnabled",
                "hideEquipmentMessageEnabled", "betterSacrificeMessagesEnabled", "betterRareDropMessagesEnabled"),
            new Category("HUD Elements", () -> {
                ModConfig.setInventoryHudEnabled(true);
                ModConfig.setHoldingItemHudEnabled(true);
                ModConfig.setKillComboHudEnabled(true);
            }, null,
                "inventoryHudEnabled", "inventoryHudBounceEnabled", "inventoryHudAnchorIndex", "inventoryHudSizePercent", "inventoryHudOpacity", null,
                "holdingItemHudEnabled", "holdingItemHudAnchorIndex", "holdingItemHudSizePercent", "holdingItemHudOpacity", null,
                "killComboHudBackgroundRounded", "killComboHudEnabled", "killComboHudAnchorIndex", "killComboHudSizePercent", "killComboHudOpacity", null),
            new Category("Statistic Displays", () -> {
                ModConfig.setTpsHudEnabled(true);
                ModConfig.setFpsHudEnabled(true);
                ModConfig.setMemoryHudEnabled(true);
                ModConfig.setPingHudEnabled(true);
                ModConfig.setTimeHudEnabled(true);
            }, control -> ModConfig.setTpsHudAnchorIndex(control - 12),
                "tpsHudAnchorIndex", "tpsHudEnabled", "fpsHudAnchorIndex", "fpsShowFrametimeEnabled", "memoryHudAnchorIndex",
                "memoryShowMaxEnabled", "pingHudAnchorIndex", "pingHudEnabled", "timeHudAnchorIndex", "time12HourEnabled",
                "statsHudBackgroundOpacity", "statsHudBackgroundRounded", INSETS, INSETS, INSETS, INSETS, INSETS, INSETS, INSETS, INSETS),
            new Category("Storage Overlay", () -> { }, null, "storageOverlayEnabled", "storageOverlayColumns", "storageOverlayShowScrollbar"),
            new Category("General", () -> { }, null, "discordRpcEnabled", "discordRpcUpdateIntervalSeconds", "discordRpcLine1", "discordRpcLine2"));

        // For Statistic Displays, activate gets the control's index and sets the TPS anchor to
        // index minus 12, so inset control 14 gets anchor 2 and has a display there.
        for (Category category : categories) {
            // Setup runs before the category opens, so it opens with those settings already on.
            category.setup().run();
            closeScreens();
            openCategory(category.title());
            // Keeps widgets right of the sidebar (x greater than 175) and drops those labelled
            // "x"; their order is the key order.
            List<AbstractWidget> controls = client.screen.children().stream()
                .map(c -> (AbstractWidget) c).filter(w -> w.getX() > 175 && !w.getMessage().getString().equals("x")).toList();
            for (int i = 0; i < category.keys().length; i++) {
                String key = category.keys()[i], where = category.title() + " #" + i + " " + key;
                AbstractWidget control = controls.get(i);
                // A null key marks a position-editor button; it is skipped but still takes its
                // place in the list.
                if (key == null) continue;
                drawn();
                while (!control.visible) wheel(290, 130, -1);
                if (!control.active && category.activate() != null) category.activate().accept(i);
                drawn();
                // The file before the change, compared after each kind of click.
                JsonObject before = saved();

                if (control instanceof StyledSlider) {
                    // Sliders are clicked one pixel inside their right end and 5 pixels below
                    // their top.
                    run("click " + (control.getX() + control.getWidth() - 1) + " " + (control.getY() + 5));
                } else if (key.endsWith("AnchorIndex") || key.startsWith("discordRpcLine")) {
                    clickMiddle(control);
                    // Anchors and rich presence lines open a dropdown, and another option is
                    // picked from it.
                    pickNextOption(control.getMessage().getString());
                } else {
                    clickMiddle(control);
                    JsonObject changed = saved();
                    // Clicked round until it is back, so a switch that others depend on stays on.
                    for (int n = 0; n < 3 && !saved().equals(before); n++) clickMiddle(control);
                    assertEquals(before, saved(), where);
                    assertNotEquals(before.get(key), changed.get(key), where);
                    continue;
                }
                assertNotEquals(before.get(key), saved().get(key), where);
            }
            // Except for General, a control added without a key in the list fails here.
            if (!category.title().equals("General")) assertEquals(category.keys().length, controls.size(), category.title());
        }
    }

    @Test
    void aCategoryOpensAtItsFirstRowWhereverTheOneBeforeWasScrolled() {
        openCategory("HUD Elements");
        wheel(290, 130, -15);
        openCategory("Chat Tweaks");
        // "Smooth Chat" is drawn only if the new category opens at its top, not at HUD Elements'
        // scroll.
        assertTrue(isDrawn("Smooth Chat"));
    }

    private static void clickMiddle(AbstractWidget control) {
        drawn();
        run("click " + (control.getX() + control.getWidth() / 2) + " " + (control.getY() + 5));
    }

    /** In the open dropdown, drawn last, picks the option after the current one (or before the last). */
    private static void pickNextOption(String current) {
        List<Drawn> texts = drawn().stream().filter(d -> d.kind().equals("text")).toList();
        // The last drawn copy of the current value is in the open dropdown; the text after it is
        // picked, or the one before when it is drawn last.
        int at = texts.stream().map(Drawn::text).toList().lastIndexOf(current);
        click(texts.get(at + 1 < texts.size() ? at + 1 : at - 1));
    }
}
