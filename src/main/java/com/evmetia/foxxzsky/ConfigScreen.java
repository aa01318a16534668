/*
 * Builds and draws a settings screen with three parts: a top bar holding a logo, a title and a
 * short-lived notice; an optional scrolling sidebar of categories grouped under headers; and a
 * content area showing either rows of option widgets or a self-managed panel. init computes every
 * rectangle from the screen size, builds the categories, the close button and the sidebar buttons,
 * and then selects a category, which swaps the content widgets. Each frame, extractRenderState
 * lays out the sidebar and the rows again from their smoothed scroll offsets, sets which widgets
 * are visible and active, and draws labels and headers before the widgets. While a dropdown list
 * is open it takes over mouse input until its close callback clears it. Settings are read and
 * written through static ModConfig calls held inside the row lambdas.
 */
package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Subclasses can use the protected hooks to change the title text, drop the sidebar, fix the panel
 * height, narrow the content or pick a different starting category. The second constructor lets
 * them skip marking the settings as opened.
 */
public class ConfigScreen extends Screen {

	/**
	 * Minimum gap between the panel and each screen edge. The panel width is capped at width - 2 *
	 * MARGIN, and without a fixed height the panel is height - 2 * MARGIN tall.
	 */
	private static final int MARGIN = 24;

	/**
	 * Height of the top bar. The sidebar and the content start below it, and a one-pixel divider
	 * is drawn at this offset.
	 */
	static final int TOP_BAR_H = 26;
	private static final int SIDEBAR_W = 150;

	/**
	 * Sidebar spacing. A header takes GROUP_HEADER_H + GROUP_HEADER_GAP_BELOW (15 px) before its
	 * first button, each button takes CAT_ROW_H + CAT_GAP (20 px), and GROUP_GAP is added before
	 * every header except the first.
	 */
	private static final int GROUP_HEADER_H = 11;
	private static final int GROUP_GAP = 6;
	private static final int GROUP_HEADER_GAP_BELOW = 4;
	private static final int CAT_ROW_H = 18;
	private static final int CAT_GAP = 2;

	/**
	 * Content spacing. Each row advances ROW_STEP (22 px). A row that starts a group first adds
	 * ROW_GROUP_TITLE_H + ROW_GROUP_TITLE_GAP (17 px), plus ROW_GROUP_EXTRA_GAP (8 px) unless it
	 * is the very first row.
	 */
	private static final int ROW_H = 18;
	private static final int ROW_GAP = 4;
	private static final int ROW_STEP = ROW_H + ROW_GAP;
	private static final int ROW_GROUP_EXTRA_GAP = 8;
	private static final int ROW_GROUP_TITLE_H = GROUP_HEADER_H;
	private static final int ROW_GROUP_TITLE_GAP = 6;

	/**
	 * Padding between the content area and the panel edges or the sidebar divider on every side.
	 * It is also the natural y of the first sidebar item.
	 */
	static final int CONTENT_INSET = 14;
	private static final int CONTENT_MAX_W = 340;

	/**
	 * Width handed to ModLogo.draw. The title text starts LOGO_TITLE_GAP pixels past it.
	 */
	private static final int LOGO_W = 70;
	private static final int LOGO_TITLE_GAP = 6;

	private static final int CLOSE_W = 18;
	private static final int CLOSE_MARGIN = 6;
	/**
	 * Pixels scrolled per unit of wheel movement. A top bar notice lasts 7.5 seconds.
	 */
	private static final int SCROLL_STEP = 24;
	private static final long TOP_BAR_NOTICE_DURATION_MS = 7500L;

	/**
	 * Colours are ARGB ints with alpha in the top byte, so 0xE6 backgrounds are mostly opaque and
	 * 0x40FFFFFF is a faint white overlay.
	 */
	private static final int COL_BG = 0xE6101010;
	private static final int COL_SIDEBAR_BG = 0xCC161616;
	private static final int COL_BORDER = 0xD9282828;
	private static final int COL_DIVIDER = 0xFF3D3D3D;

	private static final int COL_GROUP_LABEL = 0xFF666666;
	private static final int COL_ROW_LABEL = 0xFFCCCCCC;
	private static final int COL_ROW_LABEL_DISABLED = 0xFF666666;
	private static final int COL_SELECTED_OVERLAY = 0x40FFFFFF;
	private static final int COL_ROW_GROUP_TITLE = 0xFF808080;
	private static final int COL_ROW_GROUP_DIVIDER = 0xFF2A2A2A;

	private static final int COL_WARNING = 0xFFFFAA55;
	private static final int WARNING_ICON_GAP = 4;
	/**
	 * Drawn after a row's label when that row has a warning tooltip. Its width is measured each
	 * frame to size the hover box.
	 */
	private static final Component WARNING_ICON =
		Component.literal("\u26A0")
			.withStyle(s -> s.withColor(COL_WARNING));

	/**
	 * Rebuilt by buildCategories on every init. It is protected, so subclasses can fill it with
	 * their own list.
	 */
	protected final List<ConfigCategory> categories = new ArrayList<>();
	/**
	 * -1 until the first selection. It is kept across re-init, so a resize stays on the current
	 * category.
	 */
	private int selectedIndex = -1;

	/**
	 * Layout rectangles, all recomputed in init. Right and bottom values are exclusive edges and
	 * are used directly as fill and scissor bounds.
	 */
	private int panelX, panelY, panelW, panelH;
	private int sidebarLeft, sidebarTop, sidebarRight, sidebarBottom;
	private int contentLeft, contentTop, contentRight, contentBottom;
	private int logoCenterX, logoY;
	private int titleTextX, titleTextY;
	/**
	 * Null when no notice is showing. renderTopBarNotice clears it on the first frame after the
	 * expiry time.
	 */
	private Component topBarNotice;
	private long topBarNoticeExpiresAtMs;

	/**
	 * Parallel lists with one entry per category, in category order. Natural y is measured from
	 * sidebarTop before scrolling; layoutSidebar sets each button's real y every frame.
	 */
	private final List<StyledButton> sidebarButtons = new ArrayList<>();
	private final List<Integer> sidebarButtonNaturalY = new ArrayList<>();
	private final List<GroupHeader> groupHeaders = new ArrayList<>();
	/**
	 * Total natural height of headers and buttons, including the top inset. It sets the sidebar's
	 * scroll limit and decides whether the version footer fits. sidebarScrollOffset is the rounded
	 * current value of sidebarScroll and also positions the headers.
	 */
	private int sidebarContentHeight;
	private int sidebarScrollOffset;
	private final SmoothScroll sidebarScroll = new SmoothScroll();

	/**
	 * currentRows and currentRowWidgets are parallel: entry i of currentRowWidgets holds the
	 * widgets created for row i. currentWidgets holds every widget added for the selected
	 * category, whether from rows or a panel, so all of them can be removed on the next selection.
	 */
	private List<ConfigRow> currentRows = List.of();
	private final List<AbstractWidget> currentWidgets = new ArrayList<>();
	private final List<List<AbstractWidget>> currentRowWidgets = new ArrayList<>();
	/**
	 * Non-null only while a panel category is selected. Then currentRows is empty, and rendering
	 * and input go to the panel first.
	 */
	private ConfigPanel currentPanel;
	private int contentScrollOffset;
	private final SmoothScroll contentScroll = new SmoothScroll();
	/**
	 * Non-null while a dropdown list is open. openDropdown sets it, and the close callback passed
	 * to the dropdown clears it.
	 */
	private OptionDropdown activeDropdown;

	/**
	 * A sidebar group title with its unscrolled y offset from sidebarTop.
	 */
	private record GroupHeader(String title, int naturalY) {}

	/**
	 * Uses the default title and asks ModConfig to record that settings have been opened.
	 */
	public ConfigScreen() {
		this(Component.literal("FoxxzSky Settings"), true);
	}

	/**
	 * Passing false for stampOpenedOnConstruct leaves that ModConfig flag untouched.
	 */
	protected ConfigScreen(Component title, boolean stampOpenedOnConstruct) {
		super(title);
		if (stampOpenedOnConstruct) ModConfig.setHasOpenedSettingsOnce();
	}

	/**
	 * Runs on first open and again on every resize. Example width with the sidebar shown: the
	 * desired width is 151 + 28 + 340 = 519. On a 400 px wide screen it becomes min(519, max(150,
	 * 352)) = 352, and panelX = max(24, 24) = 24.
	 */
	@Override
	protected void init() {
		// Categories are rebuilt first because the sidebar and the initial selection below both
		// index into the list.
		buildCategories();

		final boolean sidebar = showSidebar();
		final int contentMaxWidth = contentMaxWidth();

		final int desiredPanelW = (sidebar ? SIDEBAR_W + 1 : 0) + CONTENT_INSET * 2 + contentMaxWidth;
		// The max keeps at least the sidebar's width on a very narrow screen. The min never
		// exceeds the desired width, so on wide screens the panel stays at its natural size and is
		// centred.
		panelW = Math.min(desiredPanelW, Math.max(sidebar ? SIDEBAR_W : 0, this.width - MARGIN * 2));

		// Without a fixed height, the panel fills the screen height minus both margins and sits at
		// MARGIN. With a fixed height, the panel is centred vertically but never placed above
		// MARGIN.
		Integer fixedHeight = fixedPanelHeight();
		panelH = fixedHeight != null ? fixedHeight : this.height - MARGIN * 2;
		panelX = Math.max(MARGIN, (this.width - panelW) / 2);
		panelY = fixedHeight != null ? Math.max(MARGIN, (this.height - panelH) / 2) : MARGIN;

		// The sidebar always spans from below the top bar to the panel bottom. These bounds also
		// decide whether a sidebar button or header is shown.
		sidebarTop = panelY + TOP_BAR_H;
		sidebarBottom = panelY + panelH;
		if (sidebar) {
			sidebarLeft = panelX;
			sidebarRight = panelX + SIDEBAR_W;
			contentLeft = sidebarRight + 1 + CONTENT_INSET;
		} else {
			sidebarLeft = panelX;
			sidebarRight = panelX;
			contentLeft = panelX + CONTENT_INSET;
		}
		contentTop = sidebarTop + CONTENT_INSET;
		// Takes the smaller of the inset panel edge and contentMaxWidth past contentLeft. At the
		// full desired width both equal panelX + 505.
		contentRight = Math.min(panelX + panelW - CONTENT_INSET, contentLeft + contentMaxWidth);
		contentBottom = panelY + panelH - CONTENT_INSET;

		int topBarLeft = panelX + 10;
		logoCenterX = topBarLeft + LOGO_W / 2;
		int logoH = 15;
		// (26 - 15) / 2 + 1 = 6, so the 15 px logo starts 6 px below panelY.
		logoY = panelY + (TOP_BAR_H - logoH) / 2 + 1;
		titleTextX = topBarLeft + LOGO_W + LOGO_TITLE_GAP;
		// Centres the font's line height in the top bar, shifted 2 px down.
		titleTextY = panelY + (TOP_BAR_H - this.font.lineHeight) / 2 + 2;

		// The close button sits CLOSE_MARGIN px from the panel's right edge and 4 px below its
		// top. It is not added to currentWidgets, so switching categories never removes it.
		addRenderableWidget(new StyledButton(
			panelX + panelW - CLOSE_W - CLOSE_MARGIN,
			panelY + 4,
			CLOSE_W,
			CAT_ROW_H,
			Component.literal("x"),
			this::onClose
		));

		// Sidebar buttons are created at sidebarTop; layoutSidebar moves them into place each
		// frame.
		if (sidebar) buildSidebar();

		// A selectedIndex that is still in range, such as one kept from before a resize, takes
		// priority. Otherwise the subclass hook picks the starting category.
		int initial = (selectedIndex >= 0 && selectedIndex < categories.size()) ? selectedIndex : initialCategoryIndex();
		selectCategory(initial);
	}

	/**
	 * Static, so it outlives screen instances. Reopening returns to the category last chosen in
	 * any instance that keeps the default onCategorySelected.
	 */
	private static int lastCategoryIndex = 0;
	private static final int CHAT_TWEAKS_ACCENT = 0xFFFFB300;
	private static final int GENERAL_ACCENT = 0xFF90A4AE;

	/**
	 * Hook called on every selection. The default stores the index for the next screen instance.
	 */
	protected void onCategorySelected(int index) { lastCategoryIndex = index; }

	/**
	 * Falls back to 0 when the remembered index is out of range, for example when this instance
	 * has fewer categories.
	 */
	protected int initialCategoryIndex() {
		return (lastCategoryIndex >= 0 && lastCategoryIndex < categories.size()) ? lastCategoryIndex : 0;
	}

	/**
	 * Drawn to the right of the logo. Its width also sets where the notice area starts.
	 */
	protected String topBarText() { return "- Settings"; }

	protected boolean showSidebar() { return true; }

	/**
	 * A non-null value replaces the full-height panel with a centred panel of that height.
	 */
	protected Integer fixedPanelHeight() { return null; }

	protected int contentMaxWidth() { return CONTENT_MAX_W; }

	/**
	 * Replaces any current notice and restarts its timer. Panels and the resource pack save button
	 * receive this method as a callback.
	 */
	private void showTopBarNotice(Component text) {
		topBarNotice = text;
		topBarNoticeExpiresAtMs = System.currentTimeMillis() + TOP_BAR_NOTICE_DURATION_MS;
	}

	/**
	 * Draws the notice centred between 16 px past the end of the title text and 8 px left of the
	 * close button. Expiry is checked against wall-clock time each frame, so the notice disappears
	 * on the first frame after 7500 ms.
	 */
	private void renderTopBarNotice(GuiGraphicsExtractor ctx) {
		if (topBarNotice == null) return;
		if (System.currentTimeMillis() >= topBarNoticeExpiresAtMs) {
			topBarNotice = null;
			return;
		}
		int areaLeft = titleTextX + this.font.width(topBarText()) + 16;
		int areaRight = panelX + panelW - CLOSE_W - CLOSE_MARGIN - 8;
		ctx.centeredText(this.font, topBarNotice, (areaLeft + areaRight) / 2, titleTextY, 0xFFFFFFFF);
	}

	/**
	 * The order here is the sidebar order and defines the category index used everywhere else. A
	 * new header starts whenever the group string changes, so each group must be listed
	 * contiguously or its title appears twice.
	 */
	protected void buildCategories() {
		categories.clear();
		// Row categories get a fixed list of row groups built now. Panel categories get a
		// constructor reference that is called on each selection.
		categories.add(ConfigCategory.rows("Mod Settings", "General", "\uD83D\uDD27", GENERAL_ACCENT, generalRowGroups()));
		categories.add(ConfigCategory.panel("Mod Settings", "Keybinds",       "\u2699", CategoryAccents.KEYBINDS, KeybindsPanel::new));
		categories.add(ConfigCategory.rows("Mod Settings", "Optimizations",   "\uD83D\uDC65", CategoryAccents.OPTIMIZATIONS, optimizationsRowGroups()));

		categories.add(ConfigCategory.rows("Overlays", "HUD Elements",   "\u2630", 0xFF6ECB63, hudElementsRowGroups()));
		// The storage category is added only when this ModConfig check returns false, which shifts
		// every later category's index by one.
		if (!ModConfig.isFirmamentInstalled()) {
			categories.add(ConfigCategory.rows("Overlays", "Storage Overlay", "\uD83D\uDCBC", CategoryAccents.STORAGE_OVERLAY, storageOverlayRowGroups()));
		}
		categories.add(ConfigCategory.rows("Overlays", "Statistic Displays", "\u26A1", CategoryAccents.STATISTIC_DISPLAYS, statsHudRowGroups()));

		categories.add(ConfigCategory.panel("Features", "Sound Tweaks",    "\uD83D\uDD07", 0xFF9370DB, SoundFilterPanel::new));
		categories.add(ConfigCategory.rows("Features", "Chat Tweaks",      "\uD83D\uDCAC", CHAT_TWEAKS_ACCENT, chatTweaksRowGroups()));
		categories.add(ConfigCategory.panel("Features", "Shortcuts",       "\u27A4", CategoryAccents.SHORTCUTS, CustomKeybindsPanel::new));
		categories.add(ConfigCategory.panel("Features", "Player Glow",   "\u2620", CategoryAccents.PLAYER_GLOW, GlowPanel::new));
	}

	/**
	 * Shorthand for a translatable component. The two-argument overload passes one format
	 * argument.
	 */
	private static Component tr(String key) {
		return Component.translatable(key);
	}

	private static Component tr(String key, Object arg) {
		return Component.translatable(key, arg);
	}

	/**
	 * The master toggle gates the other three rows through their activity predicate. With mentions
	 * off, those rows are greyed and inactive but keep their stored values.
	 */
	private ConfigCategory.RowGroup mentionsRowGroup() {
		ConfigRow mentions = ConfigRow.toggle(
			Component.literal("Mentions"),
			tr("config.foxxzsky.mentions.mentions.tooltip"),
			ModConfig::isMentionsEnabled,
			() -> ModConfig.setMentionsEnabled(!ModConfig.isMentionsEnabled())
		);
		ConfigRow bold = ConfigRow.toggle(
			tr("config.foxxzsky.mentions.bold_name"),
			tr("config.foxxzsky.mentions.bold_name.tooltip"),
			ModConfig::isMentionBoldName,
			() -> ModConfig.setMentionBoldName(!ModConfig.isMentionBoldName()),
			ModConfig::isMentionsEnabled
		);
		// The shown value is the label at the current stored index. A click passes the current
		// index plus one to the ModConfig setter and then plays a preview of the new setting.
		ConfigRow volume = ConfigRow.cycle(
			tr("config.foxxzsky.mentions.sound_volume"),
			tr("config.foxxzsky.mentions.sound_volume.tooltip"),
			literalOptions(ModConfig.MENTION_VOLUME_LABELS),
			this.font,
			() -> Component.literal(ModConfig.MENTION_VOLUME_LABELS[ModConfig.getMentionVolumeLevel()]),
			() -> {
				ModConfig.setMentionVolumeLevel(ModConfig.getMentionVolumeLevel() + 1);
				playMentionPreviewSound();
			},
			ModConfig::isMentionsEnabled
		);
		ConfigRow sound = ConfigRow.cycle(
			tr("config.foxxzsky.mentions.sound"),
			tr("config.foxxzsky.mentions.sound.tooltip"),
			literalOptions(ModConfig.MENTION_SOUND_LABELS),
			this.font,
			() -> Component.literal(ModConfig.MENTION_SOUND_LABELS[ModConfig.getMentionSoundIndex()]),
			() -> {
				ModConfig.setMentionSoundIndex(ModConfig.getMentionSoundIndex() + 1);
				playMentionPreviewSound();
			},
			ModConfig::isMentionsEnabled
		);
		// A titled group. flatten later attaches the title to its first row only.
		return ConfigCategory.RowGroup.titled(
			Component.literal("Mentions"), mentions, bold, volume, sound
		);
	}

	/**
	 * Wraps each label in a literal component in array order, so option i matches stored index i.
	 */
	private static List<Component> literalOptions(String[] labels) {
		List<Component> options = new ArrayList<>();
		for (String label : labels) options.add(Component.literal(label));
		return options;
	}

	/**
	 * Plays the selected mention sound as a UI sound with pitch 1.0 and the configured volume. It
	 * runs after the setter, so the preview uses the value just chosen.
	 */
	private void playMentionPreviewSound() {
		net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
			net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
				FoxxzSkyClient.resolveMentionSound(ModConfig.getMentionSoundIndex()), 1.0f, ModConfig.getMentionVolume()
			)
		);
	}

	/**
	 * HUD groups in display order.
	 */
	private List<ConfigCategory.RowGroup> hudElementsRowGroups() {
		return List.of(inventoryHudGroup(), tooltipHudGroup(), killComboHudGroup());
	}

	/**
	 * Every sub-row is gated on the main toggle. The group lists the rows in a different order
	 * from construction: anchor comes before size and opacity.
	 */
	private ConfigCategory.RowGroup inventoryHudGroup() {
		ConfigRow toggle = ConfigRow.toggle(
			Component.literal("Inventory HUD"),
			tr("config.foxxzsky.inventory_hud.inventory_hud.tooltip"),
			ModConfig::isInventoryHudEnabled,
			() -> ModConfig.setInventoryHudEnabled(!ModConfig.isInventoryHudEnabled())
		);
		ConfigRow bounce = ConfigRow.toggle(
			tr("config.foxxzsky.inventory_hud.bounce_animation"),
			tr("config.foxxzsky.inventory_hud.bounce_animation.tooltip"),
			ModConfig::isInventoryHudBounceEnabled,
			() -> ModConfig.setInventoryHudBounceEnabled(!ModConfig.isInventoryHudBounceEnabled()),
			ModConfig::isInventoryHudEnabled
		);
		// Opacity is stored as a 0..1 float but edited as a 0..100 percent in steps of 5. A stored
		// 0.35 shows as 35, and moving to 40 stores 0.4f.
		ConfigRow opacity = ConfigRow.slider(
			tr("config.foxxzsky.common.hud_opacity"),
			tr("config.foxxzsky.inventory_hud.hud_opacity.tooltip"),
			0, 100, 5,
			v -> Component.literal(v + "%"),
			() -> Math.round(ModConfig.getInventoryHudOpacity() * 100f),
			v -> ModConfig.setInventoryHudOpacity(v / 100f),
			ModConfig::isInventoryHudEnabled
		);
		// Size is stored directly as an integer percent between 50 and 150.
		ConfigRow size = ConfigRow.slider(
			tr("config.foxxzsky.common.hud_size"),
			tr("config.foxxzsky.inventory_hud.hud_size.tooltip"),
			50, 150, 5,
			v -> Component.literal(v + "%"),
			ModConfig::getInventoryHudSizePercent,
			ModConfig::setInventoryHudSizePercent,
			ModConfig::isInventoryHudEnabled
		);
		// The dropdown receives this::openDropdown, so choosing an anchor opens the shared list
		// overlay instead of cycling in place.
		ConfigRow anchor = ConfigRow.dropdown(
			tr("config.foxxzsky.inventory_hud.anchor"),
			tr("config.foxxzsky.inventory_hud.anchor.tooltip"),
			anchorOptions(),
			ModConfig::getInventoryHudAnchorIndex,
			ModConfig::setInventoryHudAnchorIndex,
			this::openDropdown,
			ModConfig::isInventoryHudEnabled
		);
		// Button row with no tooltip. Clicking it replaces this screen with the position editor.
		ConfigRow edit = ConfigRow.button(
			tr("config.foxxzsky.common.hud_position"),
			null,
			tr("config.foxxzsky.common.edit"),
			() -> minecraft.setScreen(new HudPositionScreen()),
			ModConfig::isInventoryHudEnabled,
			this.font
		);
		return ConfigCategory.RowGroup.titled(
			Component.literal("Inventory HUD"), toggle, bounce, anchor, size, opacity, edit
		);
	}

	/**
	 * Same structure as the inventory group without the bounce row, bound to the holding-item
	 * settings.
	 */
	private ConfigCategory.RowGroup tooltipHudGroup() {
		ConfigRow toggle = ConfigRow.toggle(
			Component.literal("Tooltip HUD"),
			tr("config.foxxzsky.tooltip_hud.tooltip_hud.tooltip"),
			ModConfig::isHoldingItemHudEnabled,
			() -> ModConfig.setHoldingItemHudEnabled(!ModConfig.isHoldingItemHudEnabled())
		);
		ConfigRow opacity = ConfigRow.slider(
			tr("config.foxxzsky.common.hud_opacity"),
			tr("config.foxxzsky.tooltip_hud.hud_opacity.tooltip"),
			0, 100, 5,
			v -> Component.literal(v + "%"),
			() -> Math.round(ModConfig.getHoldingItemHudOpacity() * 100f),
			v -> ModConfig.setHoldingItemHudOpacity(v / 100f),
			ModConfig::isHoldingItemHudEnabled
		);
		ConfigRow size = ConfigRow.slider(
			tr("config.foxxzsky.common.hud_size"),
			tr("config.foxxzsky.tooltip_hud.hud_size.tooltip"),
			50, 150, 5,
			v -> Component.literal(v + "%"),
			ModConfig::getHoldingItemHudSizePercent,
			ModConfig::setHoldingItemHudSizePercent,
			ModConfig::isHoldingItemHudEnabled
		);
		ConfigRow anchor = ConfigRow.dropdown(
			tr("config.foxxzsky.tooltip_hud.anchor"),
			tr("config.foxxzsky.tooltip_hud.anchor.tooltip"),
			anchorOptions(),
			ModConfig::getHoldingItemHudAnchorIndex,
			ModConfig::setHoldingItemHudAnchorIndex,
			this::openDropdown,
			ModConfig::isHoldingItemHudEnabled
		);
		ConfigRow edit = ConfigRow.button(
			tr("config.foxxzsky.common.hud_position"),
			null,
			tr("config.foxxzsky.common.edit"),
			() -> minecraft.setScreen(new HoldingItemHudPositionScreen()),
			ModConfig::isHoldingItemHudEnabled,
			this.font
		);
		return ConfigCategory.RowGroup.titled(
			Component.literal("Tooltip HUD"), toggle, anchor, size, opacity, edit
		);
	}

	/**
	 * Same structure as the tooltip group, except that its enable toggle is merged with a
	 * background control into the group's first row.
	 */
	private ConfigCategory.RowGroup killComboHudGroup() {
		ConfigRow toggle = ConfigRow.toggle(
			Component.literal("Killstreak HUD"),
			tr("config.foxxzsky.kill_combo_hud.kill_combo_hud.tooltip"),
			ModConfig::isKillComboHudEnabled,
			() -> ModConfig.setKillComboHudEnabled(!ModConfig.isKillComboHudEnabled())
		);
		ConfigRow opacity = ConfigRow.slider(
			tr("config.foxxzsky.common.hud_opacity"),
			tr("config.foxxzsky.kill_combo_hud.hud_opacity.tooltip"),
			0, 100, 5,
			v -> Component.literal(v + "%"),
			() -> Math.round(ModConfig.getKillComboHudOpacity() * 100f),
			v -> ModConfig.setKillComboHudOpacity(v / 100f),
			ModConfig::isKillComboHudEnabled
		);
		ConfigRow size = ConfigRow.slider(
			tr("config.foxxzsky.common.hud_size"),
			tr("config.foxxzsky.kill_combo_hud.hud_size.tooltip"),
			50, 150, 5,
			v -> Component.literal(v + "%"),
			ModConfig::getKillComboHudSizePercent,
			ModConfig::setKillComboHudSizePercent,
			ModConfig::isKillComboHudEnabled
		);
		ConfigRow anchor = ConfigRow.dropdown(
			tr("config.foxxzsky.kill_combo_hud.anchor"),
			tr("config.foxxzsky.kill_combo_hud.anchor.tooltip"),
			anchorOptions(),
			ModConfig::getKillComboHudAnchorIndex,
			ModConfig::setKillComboHudAnchorIndex,
			this::openDropdown,
			ModConfig::isKillComboHudEnabled
		);
		ConfigRow edit = ConfigRow.button(
			tr("config.foxxzsky.common.hud_position"),
			null,
			tr("config.foxxzsky.common.edit"),
			() -> minecraft.setScreen(new KillComboHudPositionScreen()),
			ModConfig::isKillComboHudEnabled,
			this.font
		);
		// Three-state background control. The state and the cycle step come from the static
		// killCombo helpers below.
		ConfigRow background = ConfigRow.triToggle(
			tr("config.foxxzsky.kill_combo_hud.background"),
			tr("config.foxxzsky.kill_combo_hud.background.tooltip"),
			ConfigScreen::killComboBackgroundState,
			ConfigScreen::cycleKillComboBackgroundState,
			"SIMPLE", "ROUND", this.font
		);
		// A merged row can carry two widgets. renderContentRows gives the second widget its own
		// refresher and activity predicate.
		ConfigRow toggleRow = ConfigRow.merge(
			Component.literal("Killstreak HUD"), background, toggle
		);
		return ConfigCategory.RowGroup.titled(
			Component.literal("Killstreak HUD"), toggleRow, anchor, size, opacity, edit
		);
	}

	/**
	 * The installed-mod flag is read once when the rows are built. While it is true, the toggle
	 * reads as off, its click does nothing, the other two rows stay inactive, and a different
	 * tooltip is shown.
	 */
	private List<ConfigCategory.RowGroup> storageOverlayRowGroups() {
		boolean firmament = ModConfig.isFirmamentInstalled();
		ConfigRow toggle = ConfigRow.toggle(
			Component.literal("Storage Overlay"),
			firmament ? tr("config.foxxzsky.storage_overlay.storage_overlay.tooltip_firmament")
				: tr("config.foxxzsky.storage_overlay.storage_overlay.tooltip"),
			() -> !firmament && ModConfig.getStorageOverlayEnabled(),
			() -> { if (!firmament) ModConfig.setStorageOverlayEnabled(!ModConfig.getStorageOverlayEnabled()); }
		);
		// Column count from 2 to 4 in steps of 1, shown as a plain number.
		ConfigRow columns = ConfigRow.slider(
			tr("config.foxxzsky.storage_overlay.columns"),
			tr("config.foxxzsky.storage_overlay.columns.tooltip"),
			2, 4, 1,
			v -> Component.literal(String.valueOf(v)),
			ModConfig::getStorageOverlayColumns,
			ModConfig::setStorageOverlayColumns,
			() -> !firmament && ModConfig.getStorageOverlayEnabled()
		);
		ConfigRow scrollbar = ConfigRow.toggle(
			tr("config.foxxzsky.storage_overlay.scrollbar"),
			tr("config.foxxzsky.storage_overlay.scrollbar.tooltip"),
			ModConfig::getStorageOverlayShowScrollbar,
			() -> ModConfig.setStorageOverlayShowScrollbar(!ModConfig.getStorageOverlayShowScrollbar()),
			() -> !firmament && ModConfig.getStorageOverlayEnabled()
		);
		return List.of(
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.common.group.general"), toggle),
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.common.group.layout"), columns, scrollbar)
		);
	}

	/**
	 * Icon prefix for each anchor index, paired by position with ModConfig.ANCHOR_LABELS.
	 */
	private static final String[] ANCHOR_ICONS = {"\u2196", "\u2197", "\u2199", "\u2198", "\u2191", "\u2193", "\u2190", "\u2192", "\u25CF"};

	/**
	 * Builds one option per anchor label with its icon prefix, so option index equals stored
	 * anchor index.
	 */
	private static List<Component> anchorOptions() {
		List<Component> options = new ArrayList<>();
		for (int i = 0; i < ModConfig.ANCHOR_LABELS.length; i++)
			options.add(Component.literal(ANCHOR_ICONS[i] + " " + ModConfig.ANCHOR_LABELS[i]));
		return options;
	}

	/**
	 * Stat displays offer one fewer anchor than the HUD elements. The last entry of ANCHOR_LABELS
	 * is left out of their dropdowns and offset sliders.
	 */
	private static final int STATS_ANCHOR_COUNT = ModConfig.ANCHOR_LABELS.length - 1;

	private static List<Component> statsAnchorOptions() {
		List<Component> options = new ArrayList<>();
		for (int i = 0; i < STATS_ANCHOR_COUNT; i++)
			options.add(Component.literal(ANCHOR_ICONS[i] + " " + ModConfig.ANCHOR_LABELS[i]));
		return options;
	}

	/**
	 * Each stat gets one merged row: a position dropdown, gated on that stat being enabled, plus
	 * an enable control. FPS, memory and time use three-state controls that fold a display option
	 * into the enable state.
	 */
	private List<ConfigCategory.RowGroup> statsHudRowGroups() {
		List<Component> anchorOptions = statsAnchorOptions();

		ConfigRow background = ConfigRow.triToggle(
			tr("config.foxxzsky.stats_display.background"),
			tr("config.foxxzsky.stats_display.background.tooltip"),
			ConfigScreen::backgroundState,
			ConfigScreen::cycleBackgroundState,
			"SIMPLE", "ROUND", this.font
		);
		// The background opacity slider is active only while the background is on, meaning state 1
		// or 2.
		ConfigRow backgroundOpacity = ConfigRow.slider(
			tr("config.foxxzsky.stats_display.background_opacity"),
			tr("config.foxxzsky.stats_display.background_opacity.tooltip"),
			0, 100, 5,
			v -> Component.literal(v + "%"),
			() -> Math.round(ModConfig.getStatsHudBackgroundOpacity() * 100f),
			v -> ModConfig.setStatsHudBackgroundOpacity(v / 100f),
			ModConfig::isStatsHudBackgroundEnabled
		);
		ConfigRow backgroundRow = ConfigRow.merge(
			tr("config.foxxzsky.stats_display.background"), backgroundOpacity, background
		);

		// One tooltip shared by all five position dropdowns.
		Component positionTooltip = tr("config.foxxzsky.stats_display.position.tooltip");
		ConfigRow tpsPosition = ConfigRow.dropdown(
			Component.literal("TPS"), positionTooltip, anchorOptions,
			ModConfig::getTpsHudAnchorIndex, ModConfig::setTpsHudAnchorIndex, this::openDropdown,
			ModConfig::isTpsHudEnabled
		);
		ConfigRow tpsToggle = ConfigRow.toggle(
			tr("config.foxxzsky.stats_display.enabled"), tr("config.foxxzsky.stats_display.tps.tooltip"),
			ModConfig::isTpsHudEnabled,
			() -> ModConfig.setTpsHudEnabled(!ModConfig.isTpsHudEnabled())
		);
		ConfigRow tpsRow = ConfigRow.merge(Component.literal("TPS"), tpsPosition, tpsToggle);

		ConfigRow fpsPosition = ConfigRow.dropdown(
			Component.literal("FPS"), positionTooltip, anchorOptions,
			ModConfig::getFpsHudAnchorIndex, ModConfig::setFpsHudAnchorIndex, this::openDropdown,
			ModConfig::isFpsHudEnabled
		);
		// The three-argument form of triToggle passes no label strings, unlike the background and
		// time controls.
		ConfigRow fpsToggle = ConfigRow.triToggle(
			tr("config.foxxzsky.stats_display.enabled"), tr("config.foxxzsky.stats_display.fps.tooltip"),
			ConfigScreen::fpsState, ConfigScreen::cycleFpsState
		);
		ConfigRow fpsRow = ConfigRow.merge(Component.literal("FPS"), fpsPosition, fpsToggle);

		ConfigRow memoryPosition = ConfigRow.dropdown(
			Component.literal("Memory"), positionTooltip, anchorOptions,
			ModConfig::getMemoryHudAnchorIndex, ModConfig::setMemoryHudAnchorIndex, this::openDropdown,
			ModConfig::isMemoryHudEnabled
		);
		ConfigRow memoryToggle = ConfigRow.triToggle(
			tr("config.foxxzsky.stats_display.enabled"), tr("config.foxxzsky.stats_display.memory.tooltip"),
			ConfigScreen::memoryState, ConfigScreen::cycleMemoryState
		);
		ConfigRow memoryRow = ConfigRow.merge(Component.literal("Memory"), memoryPosition, memoryToggle);

		ConfigRow pingPosition = ConfigRow.dropdown(
			Component.literal("Ping"), positionTooltip, anchorOptions,
			ModConfig::getPingHudAnchorIndex, ModConfig::setPingHudAnchorIndex, this::openDropdown,
			ModConfig::isPingHudEnabled
		);
		ConfigRow pingToggle = ConfigRow.toggle(
			tr("config.foxxzsky.stats_display.enabled"), tr("config.foxxzsky.stats_display.ping.tooltip"),
			ModConfig::isPingHudEnabled,
			() -> ModConfig.setPingHudEnabled(!ModConfig.isPingHudEnabled())
		);
		ConfigRow pingRow = ConfigRow.merge(Component.literal("Ping"), pingPosition, pingToggle);

		ConfigRow timePosition = ConfigRow.dropdown(
			Component.literal("Time"), positionTooltip, anchorOptions,
			ModConfig::getTimeHudAnchorIndex, ModConfig::setTimeHudAnchorIndex, this::openDropdown,
			ModConfig::isTimeHudEnabled
		);
		ConfigRow timeToggle = ConfigRow.triToggle(
			tr("config.foxxzsky.stats_display.enabled"), tr("config.foxxzsky.stats_display.time.tooltip"),
			ConfigScreen::timeState, ConfigScreen::cycleTimeState, "24HR", "12HR", this.font
		);
		ConfigRow timeRow = ConfigRow.merge(Component.literal("Time"), timePosition, timeToggle);

		// One inset slider per stats anchor, from 2 to 40 px. anchorIndex copies i into a final
		// local so each lambda keeps its own index. Each slider is active only while some enabled
		// stat sits at that anchor.
		ConfigRow[] offsetRows = new ConfigRow[STATS_ANCHOR_COUNT];
		for (int i = 0; i < STATS_ANCHOR_COUNT; i++) {
			final int anchorIndex = i;
			Component offsetLabel = Component.literal(
				ANCHOR_ICONS[i] + " " + ModConfig.ANCHOR_LABELS[i] + " Offset");
			offsetRows[i] = ConfigRow.slider(
				offsetLabel, tr("config.foxxzsky.stats_display.inset.tooltip"), 2, 40, 1,
				v -> Component.literal(v + "px"),
				() -> ModConfig.getStatsHudInset(anchorIndex),
				v -> ModConfig.setStatsHudInset(anchorIndex, v),
				() -> anchorInUse(anchorIndex)
			);
		}

		// Three titled groups: the per-stat rows, the background row, and the offset sliders.
		return List.of(
			ConfigCategory.RowGroup.titled(
				tr("config.foxxzsky.common.group.general"), tpsRow, fpsRow, memoryRow, pingRow, timeRow
			),
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.common.group.background"), backgroundRow),
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.common.group.offset"), offsetRows)
		);
	}

	/**
	 * Checks the five stat displays in turn. A display counts only if it is both enabled and set
	 * to this anchor, so a disabled TPS display at anchor 2 does not activate offset slider 2.
	 */
	private static boolean anchorInUse(int anchorIndex) {
		return (ModConfig.isTpsHudEnabled() && ModConfig.getTpsHudAnchorIndex() == anchorIndex)
			|| (ModConfig.isFpsHudEnabled() && ModConfig.getFpsHudAnchorIndex() == anchorIndex)
			|| (ModConfig.isMemoryHudEnabled() && ModConfig.getMemoryHudAnchorIndex() == anchorIndex)
			|| (ModConfig.isPingHudEnabled() && ModConfig.getPingHudAnchorIndex() == anchorIndex)
			|| (ModConfig.isTimeHudEnabled() && ModConfig.getTimeHudAnchorIndex() == anchorIndex);
	}

	/**
	 * Encodes two booleans as one state: 0 when disabled (the rounded flag is ignored), 1 when
	 * enabled and square, 2 when enabled and rounded.
	 */
	private static int backgroundState() {
		return !ModConfig.isStatsHudBackgroundEnabled() ? 0 : ModConfig.isStatsHudBackgroundRounded() ? 2 : 1;
	}

	/**
	 * Advances 0 → 1 → 2 → 0. Both leaving state 0 and returning to it clear the rounded flag, so
	 * state 1 never keeps a stale rounded value.
	 */
	private static void cycleBackgroundState() {
		switch (backgroundState()) {
			case 0 -> { ModConfig.setStatsHudBackgroundEnabled(true); ModConfig.setStatsHudBackgroundRounded(false); }
			case 1 -> ModConfig.setStatsHudBackgroundRounded(true);
			default -> { ModConfig.setStatsHudBackgroundEnabled(false); ModConfig.setStatsHudBackgroundRounded(false); }
		}
	}

	/**
	 * Same 0/1/2 encoding for hide armor, with the hide-own flag as the second setting.
	 */
	private static int hideArmorState() {
		return !ModConfig.isHideArmorEnabled() ? 0 : ModConfig.isHideOwnEnabled() ? 2 : 1;
	}

	/**
	 * Same cycle: enabling clears hide-own, state 1 sets it, and the last step clears both.
	 */
	private static void cycleHideArmorState() {
		switch (hideArmorState()) {
			case 0 -> { ModConfig.setHideArmorEnabled(true); ModConfig.setHideOwnEnabled(false); }
			case 1 -> ModConfig.setHideOwnEnabled(true);
			default -> { ModConfig.setHideArmorEnabled(false); ModConfig.setHideOwnEnabled(false); }
		}
	}

	/**
	 * Same encoding for the killstreak HUD background enable and rounded flags.
	 */
	private static int killComboBackgroundState() {
		return !ModConfig.isKillComboHudBackgroundEnabled() ? 0
			: ModConfig.isKillComboHudBackgroundRounded() ? 2 : 1;
	}

	/**
	 * Same 0 → 1 → 2 → 0 cycle over the killstreak background flags.
	 */
	private static void cycleKillComboBackgroundState() {
		switch (killComboBackgroundState()) {
			case 0 -> { ModConfig.setKillComboHudBackgroundEnabled(true); ModConfig.setKillComboHudBackgroundRounded(false); }
			case 1 -> ModConfig.setKillComboHudBackgroundRounded(true);
			default -> { ModConfig.setKillComboHudBackgroundEnabled(false); ModConfig.setKillComboHudBackgroundRounded(false); }
		}
	}

	/**
	 * State 2 means FPS is shown together with frametime. Cycling on from 2 turns the display off
	 * and clears frametime.
	 */
	private static int fpsState() {
		return !ModConfig.isFpsHudEnabled() ? 0 : ModConfig.isFpsShowFrametimeEnabled() ? 2 : 1;
	}

	private static void cycleFpsState() {
		switch (fpsState()) {
			case 0 -> { ModConfig.setFpsHudEnabled(true); ModConfig.setFpsShowFrametimeEnabled(false); }
			case 1 -> ModConfig.setFpsShowFrametimeEnabled(true);
			default -> { ModConfig.setFpsHudEnabled(false); ModConfig.setFpsShowFrametimeEnabled(false); }
		}
	}

	/**
	 * State 2 means the memory display also shows the maximum.
	 */
	private static int memoryState() {
		return !ModConfig.isMemoryHudEnabled() ? 0 : ModConfig.isMemoryShowMaxEnabled() ? 2 : 1;
	}

	private static void cycleMemoryState() {
		switch (memoryState()) {
			case 0 -> { ModConfig.setMemoryHudEnabled(true); ModConfig.setMemoryShowMaxEnabled(false); }
			case 1 -> ModConfig.setMemoryShowMaxEnabled(true);
			default -> { ModConfig.setMemoryHudEnabled(false); ModConfig.setMemoryShowMaxEnabled(false); }
		}
	}

	/**
	 * State 2 means the 12-hour clock. State 1 is the enabled display with the 12-hour flag
	 * cleared.
	 */
	private static int timeState() {
		return !ModConfig.isTimeHudEnabled() ? 0 : ModConfig.isTime12HourEnabled() ? 2 : 1;
	}

	private static void cycleTimeState() {
		switch (timeState()) {
			case 0 -> { ModConfig.setTimeHudEnabled(true); ModConfig.setTime12HourEnabled(false); }
			case 1 -> ModConfig.setTime12HourEnabled(true);
			default -> { ModConfig.setTimeHudEnabled(false); ModConfig.setTime12HourEnabled(false); }
		}
	}

	/**
	 * Player culling carries a warning shown through the icon next to its label. Each slider is
	 * merged with its toggle and gated on it.
	 */
	private List<ConfigCategory.RowGroup> optimizationsRowGroups() {
		ConfigRow playerCulling = ConfigRow.toggle(
			tr("config.foxxzsky.optimizations.player_culling"),
			tr("config.foxxzsky.optimizations.player_culling.tooltip"),
			ModConfig::isPlayerCullingEnabled,
			() -> ModConfig.setPlayerCullingEnabled(!ModConfig.isPlayerCullingEnabled())
		).warning(tr("config.foxxzsky.optimizations.player_culling.experimental"));
		ConfigRow renderDistanceToggle = ConfigRow.toggle(
			tr("config.foxxzsky.optimizations.player_distance"),
			tr("config.foxxzsky.optimizations.player_distance.tooltip"),
			ModConfig::isRenderDistanceEnabled,
			() -> ModConfig.setRenderDistanceEnabled(!ModConfig.isRenderDistanceEnabled())
		);
		// Percent from 50 to 100 in steps of 5, stored as an integer.
		ConfigRow renderDistancePercent = ConfigRow.slider(
			tr("config.foxxzsky.optimizations.player_distance_percent"),
			tr("config.foxxzsky.optimizations.player_distance_percent.tooltip"),
			50, 100, 5,
			v -> Component.literal(v + "%"),
			ModConfig::getRenderDistancePercent,
			ModConfig::setRenderDistancePercent,
			ModConfig::isRenderDistanceEnabled
		);
		ConfigRow renderDistanceRow = ConfigRow.merge(
			tr("config.foxxzsky.optimizations.player_distance_percent"), renderDistancePercent, renderDistanceToggle
		);
		ConfigRow layerCullingToggle = ConfigRow.toggle(
			tr("config.foxxzsky.optimizations.layer_culling"),
			tr("config.foxxzsky.optimizations.layer_culling.tooltip"),
			ModConfig::isLayerCullingEnabled,
			() -> ModConfig.setLayerCullingEnabled(!ModConfig.isLayerCullingEnabled())
		);
		ConfigRow layerCullingDistance = ConfigRow.slider(
			tr("config.foxxzsky.optimizations.layer_distance"),
			tr("config.foxxzsky.optimizations.layer_distance.tooltip"),
			8, 32, 1,
			v -> Component.literal(v + "m"),
			ModConfig::getLayerCullingDistance,
			ModConfig::setLayerCullingDistance,
			ModConfig::isLayerCullingEnabled
		);
		ConfigRow layerCullingRow = ConfigRow.merge(
			tr("config.foxxzsky.optimizations.layer_distance"), layerCullingDistance, layerCullingToggle
		);
		// Three-state control over the hide-armor flags, labelled with the two strings passed
		// here.
		ConfigRow hideArmor = ConfigRow.triToggle(
			tr("config.foxxzsky.optimizations.hide_armor"),
			tr("config.foxxzsky.optimizations.hide_armor.tooltip"),
			ConfigScreen::hideArmorState, ConfigScreen::cycleHideArmorState,
			"OTHERS", "ALL", this.font
		);
		ConfigRow hideSkulls = ConfigRow.toggle(
			tr("config.foxxzsky.optimizations.hide_skulls"),
			tr("config.foxxzsky.optimizations.hide_skulls.tooltip"),
			ModConfig::isHideSkullsEnabled,
			() -> ModConfig.setHideSkullsEnabled(!ModConfig.isHideSkullsEnabled())
		);

		ConfigRow nametagToggle = ConfigRow.toggle(
			tr("config.foxxzsky.optimizations.nametag_distance"),
			tr("config.foxxzsky.optimizations.nametag_distance.tooltip"),
			ModConfig::isNametagOptimizationsEnabled,
			() -> ModConfig.setNametagOptimizationsEnabled(!ModConfig.isNametagOptimizationsEnabled())
		);
		// Ranges from 16 to 96 m in steps of 8. While render distance is enabled, its tooltip
		// gains the override note, which renderContentRows rebuilds each frame.
		ConfigRow nametagDistance = ConfigRow.slider(
			tr("config.foxxzsky.optimizations.nametag_distance_value"),
			tr("config.foxxzsky.optimizations.nametag_distance_value.tooltip"),
			16, 96, 8,
			v -> Component.literal(v + "m"),
			ModConfig::getNametagDistance,
			ModConfig::setNametagDistance,
			ModConfig::isNametagOptimizationsEnabled
		).tooltipOverride(
			tr("config.foxxzsky.optimizations.nametag_distance_value.tooltip_override"),
			ModConfig::isRenderDistanceEnabled
		);
		// Ranges from 24 to 64 m in steps of 8, gated on the same toggle as the horizontal
		// distance.
		ConfigRow nametagVerticalDistance = ConfigRow.slider(
			tr("config.foxxzsky.optimizations.nametag_vertical_distance_value"),
			tr("config.foxxzsky.optimizations.nametag_vertical_distance_value.tooltip"),
			24, 64, 8,
			v -> Component.literal(v + "m"),
			ModConfig::getNametagVerticalDistance,
			ModConfig::setNametagVerticalDistance,
			ModConfig::isNametagOptimizationsEnabled
		);

		return List.of(
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.optimizations.player_culling"), playerCulling),
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.optimizations.player_distance"), renderDistanceRow),
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.optimizations.layer_culling"), layerCullingRow),
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.optimizations.hide_armor"), hideArmor, hideSkulls),
			ConfigCategory.RowGroup.titled(
				tr("config.foxxzsky.optimizations.nametag_distance"), nametagToggle, nametagDistance, nametagVerticalDistance
			)
		);
	}

	/**
	 * Animation rows first, then the mentions group, then the message filters.
	 */
	private List<ConfigCategory.RowGroup> chatTweaksRowGroups() {
		ConfigRow smoothChat = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.smooth_chat"),
			tr("config.foxxzsky.chat_tweaks.smooth_chat.tooltip"),
			ModConfig::isChatAnimationEnabled,
			() -> ModConfig.setChatAnimationEnabled(!ModConfig.isChatAnimationEnabled())
		);
		// This cycle form flips between fast and normal. Its text is produced by
		// animationSpeedText whenever the row refreshes.
		ConfigRow animationSpeed = ConfigRow.cycle(
			tr("config.foxxzsky.chat_tweaks.animation_speed"),
			tr("config.foxxzsky.chat_tweaks.animation_speed.tooltip"),
			() -> animationSpeedText(),
			() -> ModConfig.setChatAnimationFast(!ModConfig.isChatAnimationFast()),
			ModConfig::isChatAnimationEnabled
		);
		ConfigRow hideStash = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.hide_stash"),
			tr("config.foxxzsky.chat_tweaks.hide_stash.tooltip"),
			ModConfig::isHideStashMessagesEnabled,
			() -> ModConfig.setHideStashMessagesEnabled(!ModConfig.isHideStashMessagesEnabled())
		);
		ConfigRow hideProfile = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.hide_profile"),
			tr("config.foxxzsky.chat_tweaks.hide_profile.tooltip"),
			ModConfig::isHideProfileMessageEnabled,
			() -> ModConfig.setHideProfileMessageEnabled(!ModConfig.isHideProfileMessageEnabled())
		);
		ConfigRow hideProfileId = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.hide_profile_id"),
			tr("config.foxxzsky.chat_tweaks.hide_profile_id.tooltip"),
			ModConfig::isHideProfileIdMessageEnabled,
			() -> ModConfig.setHideProfileIdMessageEnabled(!ModConfig.isHideProfileIdMessageEnabled())
		);
		ConfigRow hideEquipment = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.hide_equipment"),
			tr("config.foxxzsky.chat_tweaks.hide_equipment.tooltip"),
			ModConfig::isHideEquipmentMessageEnabled,
			() -> ModConfig.setHideEquipmentMessageEnabled(!ModConfig.isHideEquipmentMessageEnabled())
		);
		ConfigRow betterSacrifice = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.better_sacrifice"),
			tr("config.foxxzsky.chat_tweaks.better_sacrifice.tooltip"),
			ModConfig::isBetterSacrificeMessagesEnabled,
			() -> ModConfig.setBetterSacrificeMessagesEnabled(!ModConfig.isBetterSacrificeMessagesEnabled())
		);
		ConfigRow betterRareDrop = ConfigRow.toggle(
			tr("config.foxxzsky.chat_tweaks.better_rare_drop"),
			tr("config.foxxzsky.chat_tweaks.better_rare_drop.tooltip"),
			ModConfig::isBetterRareDropMessagesEnabled,
			() -> ModConfig.setBetterRareDropMessagesEnabled(!ModConfig.isBetterRareDropMessagesEnabled())
		);

		// The mentions group is built fresh here, so its rows exist only inside this category.
		return List.of(
			ConfigCategory.RowGroup.titled(tr("config.foxxzsky.chat_tweaks.group_animations"), smoothChat, animationSpeed),
			mentionsRowGroup(),
			ConfigCategory.RowGroup.titled(
				tr("config.foxxzsky.chat_tweaks.group_general"),
				hideStash, hideProfile, hideProfileId, hideEquipment, betterSacrifice, betterRareDrop
			)
		);
	}

	/**
	 * Colours the FAST/NORMAL text with the chat accent passed through ColorUtil.tintWithWhite at
	 * 0.6.
	 */
	private static Component animationSpeedText() {
		return Component.literal(ModConfig.isChatAnimationFast() ? "FAST" : "NORMAL")
			.withStyle(s -> s.withColor(ColorUtil.tintWithWhite(CHAT_TWEAKS_ACCENT, 0.6f)));
	}

	/**
	 * One literal per line label, so option i matches stored value i.
	 */
	private static List<Component> discordRpcLineOptions() {
		List<Component> options = new ArrayList<>();
		for (String label : ModConfig.DISCORD_RPC_LINE_LABELS)
			options.add(Component.literal(label));
		return options;
	}

	/**
	 * Every row below the enable toggle is gated on it. The two line dropdowns share one options
	 * list.
	 */
	private List<ConfigCategory.RowGroup> discordRpcRowGroups() {
		ConfigRow enabled = ConfigRow.toggle(
			tr("config.foxxzsky.discord_rpc.enabled"),
			tr("config.foxxzsky.discord_rpc.enabled.tooltip"),
			ModConfig::isDiscordRpcEnabled,
			() -> ModConfig.setDiscordRpcEnabled(!ModConfig.isDiscordRpcEnabled())
		);
		ConfigRow updateRate = ConfigRow.slider(
			tr("config.foxxzsky.discord_rpc.update_rate"),
			tr("config.foxxzsky.discord_rpc.update_rate.tooltip"),
			5, 60, 5,
			v -> Component.literal(v + "s"),
			ModConfig::getDiscordRpcUpdateIntervalSeconds,
			ModConfig::setDiscordRpcUpdateIntervalSeconds,
			ModConfig::isDiscordRpcEnabled
		);
		List<Component> lineOptions = discordRpcLineOptions();
		ConfigRow line1 = ConfigRow.dropdown(
			tr("config.foxxzsky.discord_rpc.line1"),
			tr("config.foxxzsky.discord_rpc.line1.tooltip"),
			lineOptions,
			ModConfig::getDiscordRpcLine1,
			ModConfig::setDiscordRpcLine1,
			this::openDropdown,
			ModConfig::isDiscordRpcEnabled
		);
		ConfigRow line2 = ConfigRow.dropdown(
			tr("config.foxxzsky.discord_rpc.line2"),
			tr("config.foxxzsky.discord_rpc.line2.tooltip"),
			lineOptions,
			ModConfig::getDiscordRpcLine2,
			ModConfig::setDiscordRpcLine2,
			this::openDropdown,
			ModConfig::isDiscordRpcEnabled
		);
		// A single titled group; generalRowGroups places it ahead of the resource pack group.
		return List.of(ConfigCategory.RowGroup.titled(
			Component.literal("Discord RPC"), enabled, updateRate, line1, line2
		));
	}

	/**
	 * The General category's row groups, concatenated in display order.
	 */
	private List<ConfigCategory.RowGroup> generalRowGroups() {
		List<ConfigCategory.RowGroup> groups = new ArrayList<>();
		groups.addAll(discordRpcRowGroups());
		groups.addAll(resourcePacksRowGroups());
		return groups;
	}

	private List<ConfigCategory.RowGroup> resourcePacksRowGroups() {
		ConfigRow lowPriority = ConfigRow.toggle(
			tr("config.foxxzsky.resource_packs.low_priority"),
			tr("config.foxxzsky.resource_packs.low_priority.tooltip"),
			ModConfig::isServerPackLowPriorityEnabled,
			() -> ModConfig.setServerPackLowPriorityEnabled(!ModConfig.isServerPackLowPriorityEnabled())
		);
		// ResourcePackManager.saveLastServerPack receives showTopBarNotice as its callback for
		// messages to the top bar.
		ConfigRow save = ConfigRow.button(
			tr("config.foxxzsky.resource_packs.save"),
			tr("config.foxxzsky.resource_packs.save.tooltip"),
			tr("config.foxxzsky.resource_packs.save.button"),
			() -> ResourcePackManager.saveLastServerPack(this::showTopBarNotice),
			this.font
		);
		return List.of(ConfigCategory.RowGroup.titled(
			Component.literal("Resource Packs"), lowPriority, save
		));
	}

	/**
	 * Walks the categories in order, adds a header whenever the group string changes, and records
	 * each button's natural y. With all ten categories: the first header is at 14, buttons at 29,
	 * 49 and 69, the second header at 89 + 6 = 95, and the total height is 14 + 3·15 + 2·6 + 10·20
	 * = 271.
	 */
	private void buildSidebar() {
		// Clearing first keeps the three lists in step when init runs again.
		sidebarButtons.clear();
		sidebarButtonNaturalY.clear();
		groupHeaders.clear();

		int y = CONTENT_INSET;
		String lastGroup = null;
		for (int i = 0; i < categories.size(); i++) {
			ConfigCategory cat = categories.get(i);
			// equals(null) is false, so the first category always opens a header. Only later
			// headers get GROUP_GAP above them.
			if (!cat.group.equals(lastGroup)) {
				if (lastGroup != null) y += GROUP_GAP;
				groupHeaders.add(new GroupHeader(cat.group, y));
				y += GROUP_HEADER_H + GROUP_HEADER_GAP_BELOW;
				lastGroup = cat.group;
			}

			int index = i;
			// The button starts at sidebarTop and is inset 8 px on each side. The title and icon
			// colours OR in full alpha before tinting, because accents may lack an alpha byte.
			StyledButton button = new StyledButton(
				sidebarLeft + 8, sidebarTop, SIDEBAR_W - 8 * 2, CAT_ROW_H,
				Component.literal(cat.title).withStyle(s -> s.withColor(ColorUtil.tintWithWhite(0xFF000000 | cat.accent, 0.35f))),
				() -> onCategoryClicked(index)
			);
			button.setIcon(
				Component.literal(cat.icon).withStyle(s -> s.withColor(ColorUtil.tintWithWhite(0xFF000000 | cat.accent, 0.9f))),
				StyledButton.Align.LEFT
			);
			// The raw accent, without forced alpha, goes to the hover colour.
			button.setHoverAccentColor(cat.accent);
			button.setBackgroundOpacity(0.2F);
			addRenderableWidget(button);
			sidebarButtons.add(button);
			sidebarButtonNaturalY.add(y);
			y += CAT_ROW_H + CAT_GAP;
		}
		sidebarContentHeight = y;
	}

	/**
	 * Runs every frame: updates the scroll limit, advances the smooth scroll one tick, then
	 * positions the buttons. A button is shown and clickable only when it fits entirely inside the
	 * sidebar. With a 174 px sidebar at offset 0, the button at natural y 150 ends at 168 and
	 * shows, while the one at 191 is hidden.
	 */
	private void layoutSidebar() {
		int visibleH = sidebarBottom - sidebarTop;
		int maxScroll = Math.max(0, sidebarContentHeight - visibleH);
		sidebarScroll.setMax(maxScroll);
		sidebarScroll.tick();
		sidebarScrollOffset = Math.round(sidebarScroll.getCurrent());
		for (int i = 0; i < sidebarButtons.size(); i++) {
			StyledButton button = sidebarButtons.get(i);
			int y = sidebarTop + sidebarButtonNaturalY.get(i) - sidebarScrollOffset;
			boolean within = y >= sidebarTop && y + CAT_ROW_H <= sidebarBottom;
			button.visible = within;
			button.active = within;
			// Only visible buttons are moved; hidden ones keep their last y and are neither drawn
			// nor active.
			if (within) button.setY(y);
		}
	}

	/**
	 * Sidebar button callback; it simply routes to selectCategory.
	 */
	private void onCategoryClicked(int index) {
		selectCategory(index);
	}

	/**
	 * Tears down the previous selection before building the next. The old panel gets onRemoved,
	 * the scroll snaps to the top without animation, and every widget added for the old category
	 * is removed. Panel categories register their own widgets through a callback; row categories
	 * create widgets row by row.
	 */
	private void selectCategory(int index) {
		if (currentPanel != null) { currentPanel.onRemoved(); currentPanel = null; }
		selectedIndex = index;
		onCategorySelected(index);
		contentScrollOffset = 0;
		contentScroll.snapTo(0);
		ConfigCategory cat = categories.get(index);

		for (AbstractWidget widget : currentWidgets) removeWidget(widget);
		currentWidgets.clear();
		currentRowWidgets.clear();

		if (cat.isPanel()) {
			currentRows = List.of();
			// Calls the panel supplier again, so a panel constructed by reference starts as a new
			// instance after switching away and back.
			currentPanel = cat.panel.get();
			// The callback adds each widget to the screen and records it in currentWidgets, so the
			// next selectCategory removes it along with the rest.
			currentPanel.init(font, contentLeft, contentTop, contentRight - contentLeft, contentBottom - contentTop, addedWidget -> {
				addRenderableWidget(addedWidget);
				currentWidgets.add(addedWidget);
			});
			currentPanel.setNoticeConsumer(this::showTopBarNotice);
			return;
		}

		// createWidgets receives contentRight, contentTop, the row height and the accent.
		// renderContentRows sets the real y each frame.
		currentRows = flatten(cat.rows);
		for (ConfigRow row : currentRows) {
			List<AbstractWidget> widgets = row.createWidgets(contentRight, contentTop, ROW_H, cat.accent);
			for (AbstractWidget widget : widgets) {
				// Only StyledButton and StyledSlider get a vertical clip to the content area;
				// other widget types depend on the visibility toggling in renderContentRows.
				if (widget instanceof StyledButton styledButton) styledButton.setVerticalClip(contentTop, contentBottom);
				else if (widget instanceof StyledSlider styledSlider) styledSlider.setVerticalClip(contentTop, contentBottom);
				addRenderableWidget(widget);
				currentWidgets.add(widget);
			}
			currentRowWidgets.add(widgets);
		}
	}

	/**
	 * Produces one list of rows in group order. Each group's first row gets the group title and
	 * every other row gets null. The title is written into the row objects themselves, so
	 * renderContentRows and computeContentNaturalHeight detect group starts from groupTitle alone.
	 * An empty group adds nothing, not even its title.
	 */
	private static List<ConfigRow> flatten(List<ConfigCategory.RowGroup> groups) {
		List<ConfigRow> flat = new ArrayList<>();
		for (ConfigCategory.RowGroup group : groups) {
			boolean first = true;
			for (ConfigRow row : group.rows()) {
				row.groupTitle = first ? group.title() : null;
				flat.add(row);
				first = false;
			}
		}
		return flat;
	}

	/**
	 * Must mirror the y advance in renderContentRows exactly, or the scroll limit will not match
	 * what is drawn. For chat tweaks (groups of 2, 4 and 6 rows) the total is 17 + 44, then 8 + 17
	 * + 88, then 8 + 17 + 132, giving 331.
	 */
	private int computeContentNaturalHeight() {
		int y = 0;
		boolean first = true;
		for (ConfigRow row : currentRows) {
			if (row.groupTitle != null) {
				if (!first) y += ROW_GROUP_EXTRA_GAP;
				y += ROW_GROUP_TITLE_H + ROW_GROUP_TITLE_GAP;
			}
			y += ROW_STEP;
			first = false;
		}
		return y;
	}

	/**
	 * Each frame this recomputes the scroll limit, ticks the smooth scroll, and refreshes widget
	 * state from config. It then lays rows out downward from contentTop minus the offset and draws
	 * labels, group titles and warning icons under a scissor matching the content area. The
	 * widgets themselves are drawn later by super.extractRenderState; here only their y,
	 * visibility and activity are set.
	 */
	private void renderContentRows(GuiGraphicsExtractor ctx, int mouseX, int mouseY) {
		// Does nothing before any category has been selected.
		if (selectedIndex < 0) return;
		ConfigCategory cat = categories.get(selectedIndex);

		int visibleH = contentBottom - contentTop;
		// For example, 331 px of rows in a 200 px content area allow scrolling down to 131.
		int maxScroll = Math.max(0, computeContentNaturalHeight() - visibleH);
		contentScroll.setMax(maxScroll);
		contentScroll.tick();
		contentScrollOffset = Math.round(contentScroll.getCurrent());

		ctx.enableScissor(contentLeft, contentTop, contentRight, contentBottom);
		int y = contentTop - contentScrollOffset;
		// Turns false after the very first row, whether or not that row is on screen. That matches
		// the first flag in computeContentNaturalHeight.
		boolean firstRow = true;
		for (int i = 0; i < currentRows.size(); i++) {
			ConfigRow row = currentRows.get(i);
			List<AbstractWidget> widgets = currentRowWidgets.get(i);

			// Index 0 is treated as the primary widget. A merged row may add a second widget at
			// index 1, with its own refresher and predicate.
			AbstractWidget primaryWidget = widgets.get(0);
			// Refreshers update widgets from current config values each frame, so changes made
			// through another row show without rebuilding.
			if (row.refresher != null) {
				row.refresher.refresh(primaryWidget, cat.accent);
			}
			if (widgets.size() > 1 && row.secondRefresher != null) {
				row.secondRefresher.refresh(widgets.get(1), cat.accent);
			}
			// While an override note exists, the tooltip is rebuilt every frame, so the note
			// appears or disappears as soon as its condition changes. The note is appended on a
			// new line after the base tooltip.
			if (row.tooltipOverrideNote != null) {
				boolean showOverride = row.tooltipOverrideCondition.getAsBoolean();
				Component fullTooltip = showOverride
					? Component.empty().append(row.tooltip).append("\n").append(row.tooltipOverrideNote)
					: row.tooltip;
				primaryWidget.setTooltip(Tooltip.create(fullTooltip));
			}

			if (row.groupTitle != null) {
				if (!firstRow) y += ROW_GROUP_EXTRA_GAP;
				// The title and its one-pixel divider are drawn only when they overlap the content
				// area; the scissor trims any partial overlap.
				if (y + ROW_GROUP_TITLE_H > contentTop && y < contentBottom) {
					ctx.text(font, row.groupTitle, contentLeft, y, COL_ROW_GROUP_TITLE);
					ctx.fill(contentLeft, y + ROW_GROUP_TITLE_H - 1, contentRight, y + ROW_GROUP_TITLE_H, COL_ROW_GROUP_DIVIDER);
				}
				y += ROW_GROUP_TITLE_H + ROW_GROUP_TITLE_GAP;
			}

			// A missing predicate means always active. The label greys out if either half of the
			// row is inactive, while each widget's activity follows only its own predicate.
			boolean primaryActive = row.activePredicate == null || row.activePredicate.getAsBoolean();
			boolean secondActive = row.secondActivePredicate == null || row.secondActivePredicate.getAsBoolean();
			boolean predicateActive = primaryActive && secondActive;
			// Rows that only partly overlap the content area stay visible and active, unlike
			// sidebar buttons, which must fit entirely. The scissor and the widgets' vertical clip
			// trim what is drawn.
			boolean rowOverlaps = y + ROW_H > contentTop && y < contentBottom;
			primaryWidget.visible = rowOverlaps;
			primaryWidget.active = rowOverlaps && primaryActive;
			if (widgets.size() > 1) {
				AbstractWidget secondWidget = widgets.get(1);
				secondWidget.visible = rowOverlaps;
				secondWidget.active = rowOverlaps && secondActive;
				if (rowOverlaps) secondWidget.setY(y);
			}

			if (rowOverlaps) {
				primaryWidget.setY(y);
				// The label sits 5 px down inside the 18 px row.
				int labelY = y + 5;
				ctx.text(font, row.label, contentLeft, labelY, predicateActive ? COL_ROW_LABEL : COL_ROW_LABEL_DISABLED);
				if (row.warningTooltip != null) {
					// The icon goes WARNING_ICON_GAP px after the label text. The hover box covers
					// the icon's width and the full row height, and the tooltip is queued for the
					// next frame.
					int iconX = contentLeft + font.width(row.label) + WARNING_ICON_GAP;
					int iconW = font.width(WARNING_ICON);
					ctx.text(font, WARNING_ICON, iconX, labelY, 0xFFFFFFFF);
					if (mouseX >= iconX && mouseX < iconX + iconW && mouseY >= y && mouseY < y + ROW_H) {
						ctx.setTooltipForNextFrame(row.warningTooltip, mouseX, mouseY);
					}
				}
			}
			// y advances for every row, including rows off screen, so positions stay consistent
			// with computeContentNaturalHeight.
			y += ROW_STEP;
			firstRow = false;
		}
		ctx.disableScissor();
	}

	/**
	 * Draws back to front: full-screen dim, panel background and border, top bar divider, logo,
	 * title and notice, then the sidebar, then the content, then the widgets through super, and
	 * finally any open dropdown. Sidebar and row layout run inside this pass, so positions are
	 * current before the widgets are drawn.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
		// Dims the whole screen behind the panel.
		ctx.fill(0, 0, this.width, this.height, 0xC0101010);

		ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_BG);

		// Four one-pixel edges (top, bottom, left, right), then the divider under the top bar.
		ctx.fill(panelX, panelY, panelX + panelW, panelY + 1, COL_BORDER);
		ctx.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, COL_BORDER);
		ctx.fill(panelX, panelY, panelX + 1, panelY + panelH, COL_BORDER);
		ctx.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, COL_BORDER);
		ctx.fill(panelX, panelY + TOP_BAR_H, panelX + panelW, panelY + TOP_BAR_H + 1, COL_DIVIDER);

		ModLogo.draw(ctx, logoCenterX, logoY, LOGO_W);
		ctx.text(this.font, topBarText(), titleTextX, titleTextY, COL_GROUP_LABEL);
		renderTopBarNotice(ctx);

		if (showSidebar()) {
			ctx.fill(sidebarLeft, sidebarTop, sidebarRight, sidebarBottom, COL_SIDEBAR_BG);
			ctx.fill(sidebarRight, sidebarTop, sidebarRight + 1, sidebarBottom, COL_DIVIDER);

			// Must run before the selection highlight, because it sets this frame's y and
			// visibility for the selected button.
			layoutSidebar();
			if (selectedIndex >= 0) {
				StyledButton selectedButton = sidebarButtons.get(selectedIndex);
				if (selectedButton.visible) {
					// The highlight covers the button plus one pixel above and below, with a 2 px
					// accent strip at the left. It is skipped while the selected button is
					// scrolled out of view.
					int accent = 0xFF000000 | categories.get(selectedIndex).accent;
					ctx.fill(
						sidebarLeft + 2,
						selectedButton.getY() - 1,
						sidebarRight - 2,
						selectedButton.getY() + CAT_ROW_H + 1,
						COL_SELECTED_OVERLAY
					);
					ctx.fill(
						sidebarLeft + 2,
						selectedButton.getY() - 1,
						sidebarLeft + 4,
						selectedButton.getY() + CAT_ROW_H + 1,
						accent
					);
				}
			}
			// Headers use the same scroll offset and fit rule as buttons: they are drawn only when
			// entirely inside the sidebar.
			for (GroupHeader header : groupHeaders) {
				int y = sidebarTop + header.naturalY() - sidebarScrollOffset;
				if (y < sidebarTop || y + GROUP_HEADER_H > sidebarBottom) continue;
				ctx.text(this.font, header.title(), sidebarLeft + 8, y, COL_ROW_GROUP_TITLE);
				ctx.fill(sidebarLeft + 8, y + GROUP_HEADER_H - 1, sidebarRight - 8, y + GROUP_HEADER_H, COL_ROW_GROUP_DIVIDER);
			}

			// The version footer is drawn only when every sidebar item plus a header height and
			// gap (17 px) fits without scrolling. For 271 px of items, the sidebar must be at
			// least 288 px tall.
			int footerReserved = GROUP_HEADER_H + GROUP_GAP;
			if (sidebarContentHeight + footerReserved <= sidebarBottom - sidebarTop) {
				String versionLabel = "v" + FoxxzSkyClient.getCurrentModVersion();
				ctx.centeredText(
					this.font, versionLabel,
					(sidebarLeft + sidebarRight) / 2,
					panelY + panelH - this.font.lineHeight - 6,
					COL_GROUP_LABEL
				);
			}
		}

		// A panel renders itself; otherwise the row layout runs.
		if (currentPanel != null) {
			currentPanel.render(ctx, mouseX, mouseY, delta);
		} else {
			renderContentRows(ctx, mouseX, mouseY);
		}

		// While a dropdown is open, widgets are drawn with the mouse at (-1, -1), so nothing
		// beneath shows hover. The dropdown is drawn last so it covers them.
		if (activeDropdown != null) {
			super.extractRenderState(ctx, -1, -1, delta);
			activeDropdown.render(ctx, mouseX, mouseY);
		} else {
			super.extractRenderState(ctx, mouseX, mouseY, delta);
		}
	}

	/**
	 * An open dropdown consumes every click, inside or outside it. Otherwise the panel gets the
	 * click first, then the screen's widgets.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
		if (activeDropdown != null) {
			activeDropdown.mouseClicked(click.x(), click.y());
			return true;
		}
		if (currentPanel != null && currentPanel.mouseClicked(click, doubleClick)) return true;
		return super.mouseClicked(click, doubleClick);
	}

	/**
	 * Drags are swallowed while a dropdown is open, so widgets below receive none.
	 */
	@Override
	public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
		if (activeDropdown != null) return true;
		if (currentPanel != null && currentPanel.mouseDragged(click, deltaX, deltaY)) return true;
		return super.mouseDragged(click, deltaX, deltaY);
	}

	/**
	 * Releases are swallowed the same way while a dropdown is open.
	 */
	@Override
	public boolean mouseReleased(MouseButtonEvent click) {
		if (activeDropdown != null) return true;
		if (currentPanel != null && currentPanel.mouseReleased(click)) return true;
		return super.mouseReleased(click);
	}

	/**
	 * Priority order: an open dropdown (which swallows the scroll), the panel, the sidebar
	 * rectangle, then the content rectangle. A positive wheel amount scrolls up: one notch calls
	 * scrollBy(-24).
	 */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (activeDropdown != null) return true;
		if (currentPanel != null && currentPanel.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
		if (mouseX >= sidebarLeft && mouseX < sidebarRight && mouseY >= sidebarTop && mouseY < sidebarBottom) {
			sidebarScroll.scrollBy((float) (-verticalAmount * SCROLL_STEP));
			return true;
		}
		if (mouseX >= contentLeft && mouseX < contentRight && mouseY >= contentTop && mouseY < contentBottom) {
			contentScroll.scrollBy((float) (-verticalAmount * SCROLL_STEP));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	/**
	 * Unlike mouse input, a key the dropdown does not handle still reaches the panel and then the
	 * screen.
	 */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (activeDropdown != null && activeDropdown.keyPressed(event.key())) return true;
		if (currentPanel != null && currentPanel.keyPressed(event)) return true;
		return super.keyPressed(event);
	}

	/**
	 * Dropdown rows receive this method as this::openDropdown. currentIndex marks the selected
	 * option and onSelect receives the chosen index. A second call replaces any list already open.
	 */
	private void openDropdown(
		StyledButton button, List<Component> options,
		int currentIndex, IntConsumer onSelect, int accent
	) {
		// Used by every dropdown row. The list opens over the button's current
		// position, and the close callback clears activeDropdown so input goes back to the screen.
		activeDropdown = new OptionDropdown(
			font, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
			this.width, this.height, options, currentIndex, onSelect, accent,
			() -> activeDropdown = null
		);
	}

	/**
	 * Runs when the screen is replaced or closed. It gives an active panel the same onRemoved
	 * teardown that selectCategory performs on a switch.
	 */
	@Override
	public void removed() {
		if (currentPanel != null) { currentPanel.onRemoved(); currentPanel = null; }
	}

	/**
	 * Sets no screen, returning straight to gameplay rather than to any earlier screen. The close
	 * button calls this too.
	 */
	@Override
	public void onClose() {
		this.minecraft.setScreen(null);
	}

	/**
	 * Returning false keeps the game running while the settings are open.
	 */
	@Override
	public boolean isPauseScreen() { return false; }
}
