/*
 * Shows a welcome screen on top of ConfigScreen, with SetupPanel as its single category. When the
 * screen is removed, it calls ModConfig to mark settings as opened and to store the current mod
 * version.
 */
package com.evmetia.foxxzsky;

import net.minecraft.network.chat.Component;

/** First-run setup screen showing {@link SetupPanel} as its only category. */
public class SetupScreen extends ConfigScreen {

    public SetupScreen() {
        super(Component.literal("Welcome to FoxxzSky"), false);
    }

    @Override
    protected String topBarText() {
        return "- Welcome";
    }

    @Override
    protected void buildCategories() {
        categories.clear();
        categories.add(ConfigCategory.panel("First Setup", "First Setup", "✦", 0xFFFFC065, SetupPanel::new));
    }

    @Override
    protected void onCategorySelected(int index) {
    }

    @Override
    protected int initialCategoryIndex() {
        return 0;
    }

    @Override
    public void removed() {
        super.removed();
        ModConfig.setHasOpenedSettingsOnce();
        ModConfig.setLastSeenModVersion(FoxxzSkyClient.getCurrentModVersion());
    }
}
