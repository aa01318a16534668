/*
 * A settings panel for chat mention highlighting, drawn centred below the mod logo. init lays out
 * four option buttons and a Back button from fixed constants. Each option click writes a new value
 * to ModConfig and then rebuilds that button's label by reading the value back. Toggling mentions
 * also re-runs updateDependentState, which greys out the bold, volume and sound buttons while
 * mentions are off. extractRenderState paints the backdrop, logo, bordered panel and title before
 * super draws the buttons on top.
 */
package com.evmetia.foxxzsky;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

public class MentionSettingsScreen extends Screen {

    /**
     * Layout sizes in GUI pixels; init derives every position from these, so changing one shifts
     * everything below it.
     */
    private static final int PANEL_W = 230;
    private static final int ROW_H = 20;
    private static final int GAP = 5;
    private static final int INSET = 11;
    private static final int CONTENT_GAP = 6;
    private static final int CLOSE_BTN_H = 20;
    private static final int CLOSE_BTN_W = 66;
    private static final int TITLE_H = 20;

    /**
     * ARGB colours with alpha in the top byte, so the background and border are partly
     * see-through.
     */
    private static final int COL_BG = 0xCC161616;
    private static final int COL_BORDER = 0xD9282828;
    private static final int COL_DIVIDER = 0xFF3D3D3D;

    private static final String TT_ENABLED =
        "Highlights chat messages that mention your name.";
    private static final String TT_BOLD =
        "Makes your name bold within the highlighted message.";
    private static final String TT_VOLUME =
        "Volume of the mention sound.";
    private static final String TT_SOUND =
        "Which sound plays on a mention.";

    /**
     * Recomputed on every init, so the layout follows a new screen size.
     */
    private int panelX, panelY, panelH, logoY;
    private int contentLeft, contentRight;

    private StyledButton enabledToggleButton;
    private StyledButton boldToggleButton;
    private StyledButton volumeButton;
    private StyledButton soundButton;

    public MentionSettingsScreen() {
        super(Component.literal("FoxxzSky Mentions"));
    }

    @Override
    protected void init() {
        // Four button rows separated by GAP.
        int contentH = 4 * ROW_H + 3 * GAP;
        panelH = TITLE_H + CONTENT_GAP + contentH + INSET + CLOSE_BTN_H + INSET;
        panelX = (width - PANEL_W) / 2;
        int totalH = ModLogo.HEIGHT + ModLogo.GAP + panelH;
        // Logo, gap and panel are centred as one block. For a height of 270: totalH = 47 + 10 +
        // 163 = 220, so panelY = (270 - 220) / 2 + 57 = 82 and logoY = 82 - 10 - 47 = 25.
        panelY = (height - totalH) / 2 + ModLogo.HEIGHT + ModLogo.GAP;
        logoY = panelY - ModLogo.GAP - ModLogo.HEIGHT;

        contentLeft = panelX + INSET;
        contentRight = panelX + PANEL_W - INSET;
        // 230 - 2*11 = 208 pixels wide for each option button.
        int contentW = contentRight - contentLeft;
        int y = panelY + TITLE_H + CONTENT_GAP;

        enabledToggleButton = new StyledButton(contentLeft, y, contentW, ROW_H, enabledToggleText(), this::doToggleEnabled);
        enabledToggleButton.setTooltip(Tooltip.create(Component.literal(TT_ENABLED)));
        addRenderableWidget(enabledToggleButton);
        y += ROW_H + GAP;

        boldToggleButton = new StyledButton(contentLeft, y, contentW, ROW_H, boldToggleText(), this::doToggleBold);
        boldToggleButton.setTooltip(Tooltip.create(Component.literal(TT_BOLD)));
        addRenderableWidget(boldToggleButton);
        y += ROW_H + GAP;

        volumeButton = new StyledButton(contentLeft, y, contentW, ROW_H, volumeText(), this::doCycleVolume);
        volumeButton.setTooltip(Tooltip.create(Component.literal(TT_VOLUME)));
        addRenderableWidget(volumeButton);
        y += ROW_H + GAP;

        soundButton = new StyledButton(contentLeft, y, contentW, ROW_H, soundText(), this::doCycleSound);
        soundButton.setTooltip(Tooltip.create(Component.literal(TT_SOUND)));
        addRenderableWidget(soundButton);
        // Called only after all four buttons exist, since it sets the active flag on three of
        // them.
        updateDependentState();

        // Back is centred at (230 - 66) / 2 = 82 pixels from the panel's left and sits one inset
        // above the bottom edge.
        addRenderableWidget(new StyledButton(
            panelX + (PANEL_W - CLOSE_BTN_W) / 2, panelY + panelH - INSET - CLOSE_BTN_H, CLOSE_BTN_W, CLOSE_BTN_H, Component.literal("Back"), this::onClose));
    }

    private void doToggleEnabled() {
        // The label is rebuilt from config afterwards, so it shows the stored value rather than a
        // value tracked locally.
        ModConfig.setMentionsEnabled(!ModConfig.isMentionsEnabled());
        enabledToggleButton.setMessage(enabledToggleText());
        updateDependentState();
    }

    // Bold/volume/sound only take effect while mentions are enabled.
    private void updateDependentState() {
        boolean on = ModConfig.isMentionsEnabled();
        boldToggleButton.active = on;
        volumeButton.active = on;
        soundButton.active = on;
    }

    private void doToggleBold() {
        ModConfig.setMentionBoldName(!ModConfig.isMentionBoldName());
        boldToggleButton.setMessage(boldToggleText());
    }

    private void doCycleVolume() {
        // The incremented level is passed to ModConfig, and the label then indexes
        // MENTION_VOLUME_LABELS with whatever level ModConfig returns.
        ModConfig.setMentionVolumeLevel(ModConfig.getMentionVolumeLevel() + 1);
        volumeButton.setMessage(volumeText());
        playPreviewSound();
    }

    private void doCycleSound() {
        ModConfig.setMentionSoundIndex(ModConfig.getMentionSoundIndex() + 1);
        soundButton.setMessage(soundText());
        playPreviewSound();
    }

    private void playPreviewSound() {
        // Plays the chosen sound at pitch 1 and the configured volume, so each click previews the
        // new setting.
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(FoxxzSkyClient.resolveMentionSound(ModConfig.getMentionSoundIndex()), 1f, ModConfig.getMentionVolume()));
    }

    private Component enabledToggleText() {
        boolean on = ModConfig.isMentionsEnabled();
        int accent = ColorUtil.tintWithWhite(0xFFFFC065, 0.5f);
        // Enabled shows a filled star and a lighter accent; disabled shows a hollow star in grey
        // 0xFF666666.
        return Component.literal((on ? "✦ " : "✧ ") + "Mentions: " + (on ? "ON" : "OFF"))
            .withStyle(s -> s.withColor(on ? accent : 0xFF666666));
    }

    private Component boldToggleText() {
        boolean on = ModConfig.isMentionBoldName();
        int accent = ColorUtil.tintWithWhite(0xFFFFC065, 0.5f);
        return Component.literal((on ? "✦ " : "✧ ") + "Bold Name: " + (on ? "ON" : "OFF"))
            .withStyle(s -> s.withColor(on ? accent : 0xFF666666));
    }

    private Component volumeText() {
        String label = ModConfig.MENTION_VOLUME_LABELS[ModConfig.getMentionVolumeLevel()];
        return Component.literal("Sound Volume: " + label);
    }

    private Component soundText() {
        String label = ModConfig.MENTION_SOUND_LABELS[ModConfig.getMentionSoundIndex()];
        return Component.literal("Sound: " + label);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen first; each later fill paints over earlier ones.
        ctx.fill(0, 0, width, height, 0xC0101010);
        int accent = 0xFFFFC065;

        ModLogo.draw(ctx, panelX + PANEL_W / 2, logoY);

        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_BG);
        // Four one-pixel strips trace the panel's top, bottom, left and right edges.
        ctx.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, COL_BORDER);
        ctx.fill(panelX, panelY + panelH - 1, panelX + PANEL_W, panelY + panelH, COL_BORDER);
        ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
        ctx.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + panelH, COL_BORDER);

        // The §l formatting code makes the title bold.
        ctx.centeredText(font, "§lMENTIONS", panelX + PANEL_W / 2, panelY + 8, ColorUtil.tintWithWhite(accent, 0.9f));
        ctx.fill(panelX + INSET, panelY + TITLE_H, panelX + PANEL_W - INSET, panelY + TITLE_H + 1, COL_DIVIDER);
        // Runs last so the buttons draw on top of the panel.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Opens a fresh SettingsScreen; the Back button also routes here.
        minecraft.setScreen(new SettingsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }
}
