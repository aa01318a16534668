/*
 * Shows the update notice as a one-category config screen with no sidebar, a narrow content column
 * and a height fitted to the notice text. Removing the screen stores the running version as the
 * last one seen.
 */
package com.evmetia.foxxzsky;

import net.minecraft.network.chat.Component;

public class UpdateNoticeScreen extends ConfigScreen {

    private static final int COMPACT_CONTENT_W = 220;

    public UpdateNoticeScreen() {
        super(Component.literal("FoxxzSky Updated"), false);
    }

    @Override
    protected String topBarText() {
        return "- Updated";
    }

    @Override
    protected boolean showSidebar() {
        return false;
    }

    @Override
    protected int contentMaxWidth() {
        return COMPACT_CONTENT_W;
    }

    @Override
    protected Integer fixedPanelHeight() {
        // header + panel content + footer
        return TOP_BAR_H + CONTENT_INSET
            + UpdateNoticePanel.measureContentHeight(font, COMPACT_CONTENT_W)
            + CONTENT_INSET;
    }

    @Override
    protected void buildCategories() {
        categories.clear();
        categories.add(ConfigCategory.panel(
            "Update", "Update", "✦", 0xFFFFC065,
            UpdateNoticePanel::new
        ));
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
        // Runs after super.removed; from then on getLastSeenModVersion returns the running
        // version.
        ModConfig.setLastSeenModVersion(FoxxzSkyClient.getCurrentModVersion());
    }
}
