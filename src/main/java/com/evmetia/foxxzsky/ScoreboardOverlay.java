package com.evmetia.foxxzsky;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

/**
 * Custom sidebar scoreboard HUD element styled like {@link StatsHudOverlay} —
 * same rounded translucent panel, with a header band for the title and a fixed
 * footer line.
 */
public final class ScoreboardOverlay {
	private ScoreboardOverlay() {}

	/**
	 * Order used both for picking which 15 entries show up (when there are more) and for how
	 * they're displayed — greatest score first, ties broken by name.
	 */
	private static final Comparator<PlayerScoreEntry> SCORE_DISPLAY_ORDER =
			Comparator.comparing(PlayerScoreEntry::value).reversed()
					.thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

	/** Max lines displayed, header excluded. */
	private static final int MAX_ENTRIES = 15;

	/**
	 * Horizontal padding on each side. Box width is content width plus twice this.
	 */
	private static final int PAD_H = 4;
	/** Vertical padding around the title band and below the footer. */
	private static final int PAD_V = 4;
	/**
	 * Gap between the header band and the first entry.
	 */
	private static final int TITLE_GAP = 5;
	/**
	 * Gap between the last entry and the footer.
	 */
	private static final int FOOTER_GAP = 5;
	/**
	 * Distance from the panel's right edge to the screen's right edge.
	 */
	private static final int RIGHT_MARGIN = 3;
	/**
	 * Extra opacity stacked on {@link ModConfig#getScoreboardOpacity()} for the
	 * header band. Currently {@code 0}, so the header gets the same opacity as
	 * the body.
	 */
	private static final float HEADER_OPACITY_BUMP = 0.00f;
	/** Background opacity used while an in-game screen is open. */
	private static final float SCREEN_OPEN_BACKGROUND_OPACITY = 0.01f;

	/**
	 * Always rendered in the footer, regardless of what the server sends.
	 */
	private static final Component FOOTER_LINE =
			Component.literal("www.hypixel.net").withStyle(ChatFormatting.YELLOW);

	/** Matches sidebar rows containing a date such as {@code 10/19/25}; those rows are hidden. */
	private static final Pattern DATE_ID_LINE_PATTERN = Pattern.compile("\\d{1,2}/\\d{1,2}/\\d{2,4}");

	/**
	 * Holds only the styled name. Score values are never drawn.
	 */
	private record DisplayEntry(Component name) {}

	/** Resets the fade so the next frame starts at its target opacity. */
	static void resetOnJoin() {
		fadeInitialized = false;
	}

	public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
		if (!ModConfig.isScoreboardRedesignEnabled()) return;

		final Minecraft client = Minecraft.getInstance();
		if (client.level == null || client.player == null) return;

		// Null when neither a team-colour nor a sidebar objective is displayed. Nothing is drawn
		// then.
		final Objective objective = resolveSidebarObjective(client);
		if (objective == null) return;

		final Font font = client.font;

		// -------- prepare content --------

		final List<DisplayEntry> entries = buildEntries(objective);
		final Component title = objective.getDisplayName();

		// Footer and date rows are removed before de-duplication and blank trimming. Blanks left
		// around them still get trimmed and collapsed.
		entries.removeIf(ScoreboardOverlay::isFooterLine);
		entries.removeIf(entry -> DATE_ID_LINE_PATTERN.matcher(stripFormatCodes(entry.name())).find());

		// Collapse entries sharing the same "Label:" prefix into one, keeping only the
		// first occurrence. Only entries that contain a ':' are considered.
		Set<String> seenLabels = new HashSet<>();
		Iterator<DisplayEntry> labelIt = entries.iterator();
		while (labelIt.hasNext()) {
			final String stripped = stripFormatCodes(labelIt.next().name());
			final int colonIndex = stripped.indexOf(':');
			if (colonIndex <= 0) continue; // no colon at all, or ":" is the first char — not a "Label: ..." row
			// Labels are trimmed and lowercased, so "Purse:" and "purse :" count as the same.
			final String label = stripped.substring(0, colonIndex).trim().toLowerCase(Locale.ROOT);
			if (label.isEmpty()) continue;
			if (!seenLabels.add(label)) {
				labelIt.remove();
			}
		}

		// Strip leading/trailing blank entries, then collapse any interior run of
		// two or more consecutive blanks down to one.
		while (!entries.isEmpty() && isVisiblyBlank(entries.get(entries.size() - 1).name())) {
			entries.remove(entries.size() - 1);
		}
		while (!entries.isEmpty() && isVisiblyBlank(entries.get(0).name())) {
			entries.remove(0);
		}
		// Walks backwards so a removal never shifts unchecked entries. Three blanks in a row
		// become one.
		for (int i = entries.size() - 1; i > 0; i--) {
			if (isVisiblyBlank(entries.get(i).name()) && isVisiblyBlank(entries.get(i - 1).name())) {
				entries.remove(i);
			}
		}

		// Title and footer widths are included so neither overflows the box.
		int contentWidth = Math.max(font.width(title), font.width(FOOTER_LINE));
		for (DisplayEntry entry : entries) {
			contentWidth = Math.max(contentWidth, font.width(entry.name()));
		}

		final int lineHeight = font.lineHeight;
		final int headerBandHeight = PAD_V + lineHeight + PAD_V;
		final int entriesHeight = entries.size() * lineHeight;
		final int boxWidth = contentWidth + PAD_H * 2;
		// -------- vertical placement --------
		// The entries band is anchored slightly below the screen's vertical middle;
		// the header and footer are laid out around it.
		final int entriesBottom = ctx.guiHeight() / 2 + entriesHeight / 3;
		final int entriesTop = entriesBottom - entriesHeight;

		final int right = ctx.guiWidth() - RIGHT_MARGIN;
		final int left = right - boxWidth;
		final int top = entriesTop - TITLE_GAP - headerBandHeight;
		final int footerY = entriesBottom + FOOTER_GAP;
		final int bottom = footerY + font.lineHeight + PAD_V;
		// -------- expanded-tooltip overlap fade --------
		// Fade the panel out while the expanded held-item tooltip overlaps it.
		boolean expandFadeTarget = false;
		if (FoxxzSkyClient.isHoldingItemHudExpanded()) {
			// tooltipBounds is read as {left, top, right, bottom}. Null leaves the fade target at full
			// opacity.
			int[] tooltipBounds = HoldingItemHudOverlay.expandedBounds(ctx);
			if (tooltipBounds != null) {
				expandFadeTarget = boxesOverlap(left, top, right, bottom, tooltipBounds[0], tooltipBounds[1], tooltipBounds[2], tooltipBounds[3]);
			}
		}
		// EXPAND_FADE_OPACITY is 0, so overlap fades the whole panel, text included, to invisible.
		float fadeOpacity = animatedFadeOpacity(expandFadeTarget ? EXPAND_FADE_OPACITY : 1f);
		// -------- screen-open background --------
		boolean screenOpen = client.gui.screen() != null && client.gui.screen().isInGameUi();
		// With a screen open, the fixed opacity replaces the configured one. The fade still
		// multiplies in.
		float bodyOpacity = (screenOpen ? SCREEN_OPEN_BACKGROUND_OPACITY : ModConfig.getScoreboardOpacity()) * fadeOpacity;
		float bandOpacity = (screenOpen
				? SCREEN_OPEN_BACKGROUND_OPACITY
				: Math.min(1f, ModConfig.getScoreboardOpacity() + HEADER_OPACITY_BUMP)) * fadeOpacity;
		// Opacity 0.5 gives alpha 128, so the colour becomes 0x80101010.
		int bodyColor = (Math.round(255f * bodyOpacity) & 0xFF) << 24 | StatsHudOverlay.COL_BACKGROUND_RGB;
		int bandColor = (Math.round(255f * bandOpacity) & 0xFF) << 24 | StatsHudOverlay.COL_BACKGROUND_RGB;
		// Text alpha follows only the fade, so text stays opaque over a translucent background.
		int textColor = (Math.round(255f * fadeOpacity) & 0xFF) << 24 | 0xFFFFFF;

		// -------- body panel --------
		StatsHudOverlay.fillRoundedBox(ctx, left, top, right, bottom, bodyColor);
		// -------- header panel (top band) --------
		StatsHudOverlay.fillRoundedBox(ctx, left, top, right, top + headerBandHeight, bandColor);

		// -------- header — sidebar title ----------
		final int centerX = left + boxWidth / 2;
		final int textLeft = left + PAD_H;
		drawCentered(ctx, font, title, centerX, top + PAD_V + 1, textColor);

		// -------- body — up to MAX_ENTRIES lines --------
		int y = entriesTop;
		for (DisplayEntry entry : entries) {
			ctx.text(font, entry.name(), textLeft, y, textColor, true);
			y += lineHeight;
		}

		drawCentered(ctx, font, FOOTER_LINE, centerX, footerY, textColor);

		// -------- screen-open overlay --------
		// Drawn last, as a single translucent overlay across the whole box.
		if (screenOpen) {
			StatsHudOverlay.fillRoundedBox(ctx, left, top, right, bottom, 0xC8101010);
		}
	}

	private static void drawCentered(GuiGraphicsExtractor ctx, Font font, Component text, int centerX, int y, int color) {
		// Integer division. Odd widths sit half a pixel left of centre.
		ctx.text(font, text, centerX - font.width(text) / 2, y, color, true);
	}

	private static boolean boxesOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
		// Comparisons are strict, so boxes that only share an edge do not overlap.
		return ax1 < bx2 && ax2 > bx1 && ay1 < by2 && ay2 > by1;
	}

	private static final int EXPAND_FADE_TRANSITION_MS = 150;
	private static final float EXPAND_FADE_OPACITY = 0.0f;
	/**
	 * Fade state persists across frames. Only animatedFadeOpacity and resetOnJoin change it.
	 */
	private static float displayedFadeOpacity = 1f;
	private static float fadeFromOpacity = 1f;
	private static float fadeTargetOpacity = 1f;
	private static long fadeTransitionStartMs = 0L;
	private static boolean fadeInitialized = false;
	private static final float FADE_EPSILON = 0.001f;

	/** Linearly fades toward {@code targetOpacity} over {@link #EXPAND_FADE_TRANSITION_MS}. */
	private static float animatedFadeOpacity(float targetOpacity) {
		// The first call snaps to the target, so the panel does not fade in on join.
		if (!fadeInitialized) {
			displayedFadeOpacity = targetOpacity;
			fadeFromOpacity = targetOpacity;
			fadeTargetOpacity = targetOpacity;
			fadeInitialized = true;
			return displayedFadeOpacity;
		}
		// A new target restarts from the displayed value. Reversing at 0.6 mid-fade goes 0.6 to 1
		// over a full 150 ms.
		if (Math.abs(targetOpacity - fadeTargetOpacity) > FADE_EPSILON) {
			fadeFromOpacity = displayedFadeOpacity;
			fadeTargetOpacity = targetOpacity;
			fadeTransitionStartMs = System.currentTimeMillis();
		}
		if (Math.abs(fadeTargetOpacity - fadeFromOpacity) <= FADE_EPSILON) {
			displayedFadeOpacity = fadeTargetOpacity;
			return displayedFadeOpacity;
		}
		long elapsed = System.currentTimeMillis() - fadeTransitionStartMs;
		if (elapsed >= EXPAND_FADE_TRANSITION_MS) {
			displayedFadeOpacity = fadeTargetOpacity;
		} else {
			// 75 ms elapsed gives t = 0.5, halfway between from and target.
			float t = elapsed / (float) EXPAND_FADE_TRANSITION_MS;
			displayedFadeOpacity = fadeFromOpacity + (fadeTargetOpacity - fadeFromOpacity) * t;
		}
		return displayedFadeOpacity;
	}

	/** Matches the 2-char legacy {@code §X} color/format codes sometimes embedded in a raw string. */
	private static final Pattern LEGACY_FORMAT_CODE_PATTERN = Pattern.compile("§.");

	/** Flattens the component to plain text and removes legacy {@code §} format codes. */
	private static String stripFormatCodes(Component text) {
		// Each § is removed with the character after it. A lone trailing § stays.
		return LEGACY_FORMAT_CODE_PATTERN.matcher(text.getString()).replaceAll("");
	}

	/** {@link #FOOTER_LINE} gets rendered separately below the list, so strip it from the entries to avoid showing it twice. */
	private static boolean isFooterLine(DisplayEntry entry) {
		// Any row whose text contains the footer's domain, in any case, counts as the footer.
		return stripFormatCodes(entry.name()).toLowerCase(Locale.ROOT).contains("hypixel.net");
	}

	/** True for an entry with no visible text at all, including lines made only of format codes. */
	private static boolean isVisiblyBlank(Component text) {
		return stripFormatCodes(text).isBlank();
	}

	/** The player's team-colour sidebar objective if one is shown, otherwise the regular sidebar objective. */
	private static Objective resolveSidebarObjective(Minecraft client) {
		Scoreboard scoreboard = client.level.getScoreboard();
		PlayerTeam playerTeam = scoreboard.getPlayersTeam(client.player.getScoreboardName());
		if (playerTeam != null) {
			Optional<TeamColor> teamColor = playerTeam.getColor();
			if (teamColor.isPresent()) {
				// The sidebar slot tied to the team's colour.
				Objective teamObjective = scoreboard.getDisplayObjective(teamColor.get().displaySlot());
				if (teamObjective != null) return teamObjective;
			}
		}

		return scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
	}

	/**
	 * Visible scores in display order, each name wrapped with its team's
	 * prefix/suffix and kept as a {@link Component}.
	 */
	private static List<DisplayEntry> buildEntries(Objective objective) {
		Scoreboard scoreboard = objective.getScoreboard();
		// Hidden scores are dropped before the limit, so they never use up one of the 15 slots.
		List<PlayerScoreEntry> rawScores = scoreboard.listPlayerScores(objective).stream()
				.filter(score -> !score.isHidden())
				.sorted(SCORE_DISPLAY_ORDER)
				.toList();

		List<DisplayEntry> entries = new ArrayList<>();
		// The limit comes after sorting, so the 15 highest scores are kept.
		rawScores.stream().limit(MAX_ENTRIES).forEach(score -> {
			PlayerTeam team = scoreboard.getPlayersTeam(score.owner());
			// ownerName is shown, while owner is used for ordering and the team lookup.
			MutableComponent name = PlayerTeam.formatNameForTeam(team, score.ownerName());
			entries.add(new DisplayEntry(name));
		});

		return entries;
	}
}
