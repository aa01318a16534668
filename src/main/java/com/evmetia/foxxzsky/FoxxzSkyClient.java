package com.evmetia.foxxzsky;

import com.mojang.blaze3d.platform.InputConstants;
import com.evmetia.foxxzsky.storage.StorageHub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side entry point for FoxxzSky.
 */
public class FoxxzSkyClient implements ClientModInitializer {

	/** Keybinding category shown in the Controls screen. */
	private static final KeyMapping.Category CATEGORY =
		KeyMapping.Category.register(Identifier.fromNamespaceAndPath("0foxxzsky", "general"));

	private static KeyMapping viewStashKey;
	private static KeyMapping quickWarpsKey;
	private static KeyMapping settingsKey;
	private static KeyMapping expandHoldingItemHudKey;
	private static KeyMapping showArmorHeldKey;

	/**
	 * A user-authored keybind that runs a command when pressed. Each entry owns its own
	 * {@link KeyMapping}.
	 *
	 * @param doubleTapEnabled when true, the bind must be pressed twice within
	 *                         {@link #DOUBLE_TAP_WINDOW_TICKS} to execute.
	 */
	record CustomKeybindEntry(String id, String command, KeyMapping keyBinding, boolean doubleTapEnabled) {
	}

	/**
	 * Insertion order is kept, so binds are listed and saved in the order they were created.
	 */
	private static final Map<String, CustomKeybindEntry> customKeybinds = new LinkedHashMap<>();

	/** How many client ticks a first double-tap press keeps the window open (12 ticks at 20 ticks/sec = 0.6s). */
	private static final int DOUBLE_TAP_WINDOW_TICKS = 12;
	/** Double-tap keybinds currently waiting on their second press, by id, to the ticks elapsed since the first press. */
	private static final Map<String, Integer> doubleTapPendingTicks = new LinkedHashMap<>();

	/** How many client ticks the action-bar hint stays on screen after a double-tap prompt (30 ticks at 20 ticks/sec = 1.5s). */
	private static final int ACTION_BAR_DISPLAY_TICKS = 30;
	/** Ticks remaining before the current double-tap hint disappears. */
	private static int actionBarTicksRemaining = 0;
	/** The hint currently on screen; null until the first double-tap prompt shows. */
	private static Component actionBarMessage = null;

	/** True from the tick a mention is detected until its notification sound plays. */
	private static boolean pendingMentionSound = false;

	/** Start time (epoch seconds) displayed as the Discord RPC elapsed counter; reset on server join. */
	private static long discordSessionStartEpochSeconds;
	/** Detail/state text last sent to Discord, used to skip redundant updates. */
	private static String discordLastSentDetails;
	private static String discordLastSentState;
	/** Counts client ticks up to the next Discord activity refresh attempt. */
	private static int discordRpcRefreshTicks = 0;

	/** Matches the logon line "You are playing on profile: Grapefruit (Co-op)". Capture group: Grapefruit. */
	private static final Pattern DISCORD_PROFILE_PATTERN = Pattern.compile("You are playing on profile: ([^(]+?)\\s*(?:\\(|$)");
	/** Strips Minecraft legacy color codes so sidebar text can be matched without formatting interference. */
	private static final Pattern DISCORD_COLOR_CODE_PATTERN = Pattern.compile("§.");
	/** Matches the sidebar's date/server code line, e.g. "26/06/26 m66K". Capture group: the ID. */
	private static final Pattern DISCORD_SERVER_ID_LINE_PATTERN = Pattern.compile("^\\d{2}/\\d{2}/\\d{2}\\s+(\\S+)$");

	/** Cached (ownUsername, pattern) pair from {@link #mentionPatternFor} — rebuilt only when the username changes. */
	private static String cachedMentionPatternName;
	private static Pattern cachedMentionPattern;

	/** Returns the cached mention pattern for {@code ownName}, compiling it only when the name changes. */
	private static Pattern mentionPatternFor(String ownName) {
		if (cachedMentionPattern == null || !ownName.equals(cachedMentionPatternName)) {
			// Pattern.quote keeps characters in the name literal. The word boundaries stop "fox"
			// from matching inside "foxes", and matching ignores case.
			cachedMentionPattern = Pattern.compile("(?i)\\b(" + Pattern.quote(ownName) + ")\\b");
			cachedMentionPatternName = ownName;
		}
		return cachedMentionPattern;
	}

	// Sacrifice message formats:
	// "SACRIFICE! You turned 1 book into 40 Enchanted Book!"
	private static final Pattern SACRIFICE_PATTERN =
		Pattern.compile("SACRIFICE! (You|[^!]+?) turned (.+?) into (\\d+) (.+?)!", Pattern.CASE_INSENSITIVE);
	// "BONUS LOOT! You also received 5x Wood from your sacrifice!"
	// Variant: "BONUS LOOT! They also received Bank Fragment from their sacrifice!"
	private static final Pattern SACRIFICE_BONUS_PATTERN =
		Pattern.compile("BONUS LOOT! (?:You|They) also received (?:(\\d+)x )?(.+?) from (?:your|their) sacrifice!", Pattern.CASE_INSENSITIVE);

	/** Recognizes a leading rank tag, e.g. "[MVP++] Grapefruit". Capture group 2 is the bare name. */
	private static final Pattern RANK_PREFIX_PATTERN =
		Pattern.compile("^\\[(MVP\\+\\+|MVP\\+|MVP|VIP\\+|VIP)\\]\\s*(.+)$");

	// Rare drop formats:
	// "RARE DROP! Enderman Pet (+200% ✯ Magic Find)"
	// Variant: "RARE DROP! Shard of the Shredded" (no Magic Find)
	private static final Pattern RARE_DROP_WITH_BONUS_PATTERN =
		Pattern.compile("RARE DROP! (.+?) \\(([^)]+)\\)");
	/**
	 * The capture rejects any "(", so a line with a bracketed bonus can only match the pattern
	 * above. A trailing "!" is left out of the name.
	 */
	private static final Pattern RARE_DROP_PLAIN_PATTERN =
		Pattern.compile("RARE DROP! ([^(]+?)!?$");

	// Pet drop:
	// "PET DROP! Wither Dragon"
	private static final Pattern PET_DROP_PATTERN =
		Pattern.compile("PET DROP! ([^!]+)");

	@Override
	public void onInitializeClient() {
		// The config is loaded first because the key setup and every handler below read it.
		ModConfig.load();

		ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
			if (ModConfig.isDiscordRpcEnabled()) {
				DiscordRpcClient.ensureStarted();
				discordSessionStartEpochSeconds = System.currentTimeMillis() / 1000L;
				DiscordRpcClient.updateActivity("In the Main Menu", null, discordSessionStartEpochSeconds);
			}
		});

		viewStashKey = new KeyMapping(
			"key.foxxzsky.viewstash",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_RIGHT_ALT,
			CATEGORY
		);

		quickWarpsKey = new KeyMapping(
			"key.foxxzsky.quickwarps",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_Y,
			CATEGORY
		);

		settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.foxxzsky.settings",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_PERIOD,
			CATEGORY
		));

		expandHoldingItemHudKey = new KeyMapping(
			"key.foxxzsky.expandholdingitemhud",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_LEFT_ALT,
			CATEGORY
		);

		showArmorHeldKey = new KeyMapping(
			"key.foxxzsky.showarmorheld",
			InputConstants.Type.KEYSYM,
			InputConstants.UNKNOWN.getValue(),
			CATEGORY
		);

		// Apply the saved key bindings, then restore the custom keybinds.
		ModConfig.applyKeyBindings(getKeyBindings());
		// Custom binds are loaded after the fixed bindings are applied, and their loader rebuilds
		// the key lookup at the end.
		loadCustomKeybinds();

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// The while loop drains every queued click, so quick repeated presses each send a
			// command.
			while (viewStashKey.consumeClick()) {
				sendCommand(client, "viewstash material");
			}

			while (quickWarpsKey.consumeClick()) {
				if (client.player != null) {
					client.execute(() -> client.setScreen(new QuickWarpScreen()));
				}
			}

			while (settingsKey.consumeClick()) {
				if (client.player != null) {
					client.execute(() -> client.setScreen(new ConfigScreen()));
				}
			}

			// Each custom keybind owns its own KeyMapping, so each is handled independently.
			for (CustomKeybindEntry entry : customKeybinds.values()) {
				while (entry.keyBinding().consumeClick()) {
					handleCustomKeybindPress(client, entry);
				}
			}

			advanceDoubleTapWindows();
			if (actionBarTicksRemaining > 0) {
				actionBarTicksRemaining--;
			}

			// Play the mention sound from the tick handler rather than inline with the message.
			if (pendingMentionSound && client.player != null) {
				client.getSoundManager().play(
					SimpleSoundInstance.forUI(resolveMentionSound(ModConfig.getMentionSoundIndex()), 1.0f, ModConfig.getMentionVolume())
				);
				pendingMentionSound = false;
			}

			// Discord Rich Presence refresh throttle: only re-evaluate text/send an update every
			// discordRpcUpdateIntervalSeconds seconds.
			if (ModConfig.isDiscordRpcEnabled() && client.player != null) {
				// The interval is converted from seconds at 20 ticks per second, so 15 seconds is
				// 300 ticks. If the interval is zero or below, a refresh is attempted every tick.
				int intervalTicks = ModConfig.getDiscordRpcUpdateIntervalSeconds() * 20;
				discordRpcRefreshTicks++;
				if (discordRpcRefreshTicks >= intervalTicks) {
					discordRpcRefreshTicks = 0;
					refreshDiscordActivity(client);
				}
			}
		});

		// Each addLast adds its element after the ones already registered, so this order sets the
		// drawing order.
		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("foxxzsky", "double_tap_hint"),
			FoxxzSkyClient::renderActionBarMessage
		);

		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("foxxzsky", "debug_renderers"),
			DebugRenderers::renderPlayerCullingDebug
		);

		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("foxxzsky", "inventory_hud"),
			InventoryHudOverlay::render
		);

		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("foxxzsky", "holding_item_hud"),
			HoldingItemHudOverlay::render
		);

		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("foxxzsky", "kill_combo_hud"),
			KillComboHudOverlay::render
		);

		TpsTracker.init();
		PingTracker.init();

		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("foxxzsky", "stats_hud"),
			StatsHudOverlay::render
		);

		StorageHub.INSTANCE.init();

		ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
			// Overlay messages are never filtered here. Returning false from any check below drops
			// the chat line.
			if (overlay) return true;

			String plainText = message.getString();

			if (ModConfig.isHideStashMessagesEnabled()
					&& plainText.contains("didn't fit in your inventory")
					&& plainText.contains("stash")) {
				return false;
			}

			if (plainText.contains("You are playing on profile:")) {
				// Discord RPC reads the profile name here. Done before hideProfileMessage cancels
				// the line; otherwise enabling "Hide Profile Message" would blank the name.
				if (ModConfig.isDiscordRpcEnabled()) {
					Matcher profileMatcher = DISCORD_PROFILE_PATTERN.matcher(plainText);
					if (profileMatcher.find()) {
						// Color codes are removed from the captured name, so "§aGrapefruit"
						// becomes "Grapefruit".
						discordProfileName = DISCORD_COLOR_CODE_PATTERN
							.matcher(profileMatcher.group(1).trim())
							.replaceAll("");
						// This refreshes at once rather than waiting for the next interval, so the
						// name shows as soon as the line arrives.
						refreshDiscordActivity(Minecraft.getInstance());
					}
				}
				if (ModConfig.isHideProfileMessageEnabled()) {
					return false;
				}
			}
			if (ModConfig.isHideProfileIdMessageEnabled()
					&& plainText.contains("Profile ID:")) {
				return false;
			}
			if (ModConfig.isHideEquipmentMessageEnabled()
					&& plainText.contains("already have something equipped")) {
				return false;
			}
			if (ModConfig.isKillComboHudEnabled()) {
				// A true result from the tracker hides the line, so the tracker decides whether
				// combo messages are shown.
				return !KillComboTracker.onChatMessage(plainText);
			}
			return true;
		});

		ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
			if (overlay) return message;
			if (!ModConfig.isMentionsEnabled()) return message;

			Minecraft client = Minecraft.getInstance();
			if (client.player == null) return message;

			String ownName = client.player.getGameProfile().name();
			String plainText = message.getString();

			// Chat format is "Sender: message" — only highlight/notify if someone else
			// (not you) actually mentioned your name in the message body.
			int colonIdx = plainText.indexOf(": ");
			// Lines without ": " are never treated as mentions.
			if (colonIdx < 0) return message;

			String senderPart = plainText.substring(0, colonIdx);
			String contentPart = plainText.substring(colonIdx + 2);

			Pattern namePattern = mentionPatternFor(ownName);
			// Ignore messages you sent yourself.
			if (namePattern.matcher(senderPart).find()) return message;
			if (!namePattern.matcher(contentPart).find()) return message;

			// Defer sound playback to the tick handler (see pendingMentionSound above).
			pendingMentionSound = true;

			// Highlight only the username token itself; bold is configurable.
			Style nameStyle = Style.EMPTY
				.withColor(TextColor.fromRgb(ModConfig.ACCENT_COLOR))
				.withBold(ModConfig.isMentionBoldName());

			return highlightNameInText(message, namePattern, nameStyle);
		});

		// Better Sacrifice Messages — reformat sacrifice and bonus loot messages.
		ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
			if (overlay) return message;
			if (!ModConfig.isBetterSacrificeMessagesEnabled()) return message;

			String plainText = message.getString();

			Matcher sacrifice = SACRIFICE_PATTERN.matcher(plainText);
			// A sacrifice line returns here, so it is never also reformatted as bonus loot.
			if (sacrifice.find()) {
				String actor = sacrifice.group(1);
				MutableComponent result = Component.literal("✦ ")
					.withStyle(ChatFormatting.LIGHT_PURPLE);
				if (!actor.equals("You")) {
					NameWithRankColor named = stripRank(actor);
					result = result.append(Component.literal("[" + named.name() + "] ")
						.withStyle(named.color()));
				}
				result = result
					.append(Component.literal(sacrifice.group(2))
						.withStyle(ChatFormatting.WHITE))
					.append(Component.literal(" ➜ ")
						.withStyle(ChatFormatting.GRAY))
					.append(Component.literal(sacrifice.group(3) + " " + sacrifice.group(4))
						.withStyle(ChatFormatting.LIGHT_PURPLE));
				return result;
			}

			Matcher bonus = SACRIFICE_BONUS_PATTERN.matcher(plainText);
			if (bonus.find()) {
				// Group 1 is null when the line has no count, so "Bank Fragment" is shown without
				// "x".
				String quantityPrefix = bonus.group(1) != null ? bonus.group(1) + "x " : "";
				return Component.literal("✦ Bonus: ")
					.withStyle(ChatFormatting.GOLD)
					.append(Component.literal(quantityPrefix + bonus.group(2))
						.withStyle(ChatFormatting.GREEN));
			}

			return message;
		});

		// Better Rare Drop Messages — upgrade chat formatting only. No title/sound/screen/HUD side-effects.
		ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
			if (overlay) return message;
			if (!ModConfig.isBetterRareDropMessagesEnabled()) return message;

			String plainText = message.getString();

			Matcher rareDropWithBonus = RARE_DROP_WITH_BONUS_PATTERN.matcher(plainText);
			if (rareDropWithBonus.find()) {
				String itemName = rareDropWithBonus.group(1);
				Optional<TextColor> itemColor = findColorForText(message, itemName);
				// This strips the previous drop's trailing blank before returning the new one, so
				// two drops in a row are separated by one blank line, not two.
				stripPreviousTrailingBlank();
				return withBlankLines(Component.literal("★ ")
					.withStyle(ChatFormatting.GOLD)
					.append(Component.literal(itemName).withStyle(s -> itemColor.map(s::withColor).orElse(s.withColor(ChatFormatting.LIGHT_PURPLE))))
					.append(Component.literal(" (" + rareDropWithBonus.group(2) + ")")
						.withStyle(ChatFormatting.AQUA)));
			}

			Matcher rareDropPlain = RARE_DROP_PLAIN_PATTERN.matcher(plainText);
			if (rareDropPlain.find()) {
				String itemName = rareDropPlain.group(1).trim();
				Optional<TextColor> itemColor = findColorForText(message, itemName);
				stripPreviousTrailingBlank();
				return withBlankLines(Component.literal("★ ")
					.withStyle(ChatFormatting.GOLD)
					.append(Component.literal(itemName).withStyle(s -> itemColor.map(s::withColor).orElse(s.withColor(ChatFormatting.LIGHT_PURPLE)))));
			}

			Matcher petDrop = PET_DROP_PATTERN.matcher(plainText);
			if (petDrop.find()) {
				String petName = petDrop.group(1).trim();
				Optional<TextColor> color = findColorForText(message, petName);
				MutableComponent body = Component.literal("★ ")
					.withStyle(ChatFormatting.GOLD)
					.append(Component.literal(petName).withStyle(s -> color.map(s::withColor).orElse(s.withColor(ChatFormatting.LIGHT_PURPLE))))
					.append(Component.literal(" Pet").withStyle(ChatFormatting.GRAY));

				// The rarity is non-null only when a color was found and known, so color.get()
				// below always has a value.
				String rarity = color.map(FoxxzSkyClient::rarityNameForColor).orElse(null);
				if (rarity != null) {
					TextColor rarityColor = color.get();
					body = body.append(Component.literal(" (").withStyle(ChatFormatting.GRAY))
						.append(Component.literal(rarity).withStyle(s -> s.withColor(rarityColor)))
						.append(Component.literal(")").withStyle(ChatFormatting.GRAY));
				}

				stripPreviousTrailingBlank();
				return withBlankLines(body);
			}

			return message;
		});

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			KillComboTracker.resetOnJoin();

			if (ModConfig.isDiscordRpcEnabled()) {
				DiscordRpcClient.ensureStarted();
				discordSessionStartEpochSeconds = System.currentTimeMillis() / 1000L;
				// Clearing the last-sent text makes the next refresh always send, even when the
				// text matches the previous session.
				discordProfileName = null; // force a fresh read from this session's logon message
				discordLastSentDetails = null;
				discordLastSentState = null;
				discordRpcRefreshTicks = 0;
				refreshDiscordActivity(client);
			}

			// The setup screen takes the place of the update notice until settings have been
			// opened once.
			if (!ModConfig.hasOpenedSettingsOnce()) {
				client.execute(() -> client.setScreen(new SetupScreen()));
			} else {
				String lastSeen = ModConfig.getLastSeenModVersion();
				String current = getCurrentModVersion();

				// With no version on record, the current one is stored without showing a notice.
				// After that, any difference from the stored version opens the notice on join.
				if (lastSeen == null) {
					ModConfig.setLastSeenModVersion(current);
				} else if (!lastSeen.equals(current)) {
					client.execute(() -> client.setScreen(new UpdateNoticeScreen()));
				}
			}
		});

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			// The server's pack offer belongs to the session that made it.
			ResourcePackManager.lastPack = null;
			if (ModConfig.isDiscordRpcEnabled()) {
				discordProfileName = null;
				discordLastSentDetails = null;
				discordLastSentState = null;
				// Resetting the start time makes the main-menu elapsed counter start from the
				// disconnect.
				discordSessionStartEpochSeconds = System.currentTimeMillis() / 1000L;
				DiscordRpcClient.updateActivity("In the Main Menu", null, discordSessionStartEpochSeconds);
			}
		});
	}

	static String getCurrentModVersion() {
		return FabricLoader.getInstance()
			.getModContainer("foxxzsky")
			.map(container -> container.getMetadata().getVersion().getFriendlyString())
			.orElse("unknown");
	}

	/** Picks the SoundEvent matching the configured mention notification sound index. */
	static SoundEvent resolveMentionSound(int index) {
		return switch (index) {
			case 1 -> SoundEvents.AMETHYST_BLOCK_BREAK;
			case 2 -> SoundEvents.EXPERIENCE_ORB_PICKUP;
			// Index 0 and any unknown index both fall back to the pling sound.
			default -> SoundEvents.NOTE_BLOCK_PLING.value();
		};
	}

	/**
	 * Walks the parsed component tree (its actual {@link Style}s) rather than the message's
	 * raw string, so it picks up the color actually used for the item name. Returns an empty
	 * Optional if no styled run contains {@code needle}.
	 */
	private static Optional<TextColor> findColorForText(Component message, String needle) {
		// visit stops at the first run that yields a present Optional. A run that contains the
		// needle but has no color yields empty, so the search moves on to later runs. A needle
		// split across two runs is never found.
		return message.visit((style, text) ->
			text.contains(needle) ? Optional.ofNullable(style.getColor()) : Optional.<TextColor>empty(),
			Style.EMPTY);
	}

	/** RGB 1 — visually indistinguishable from black, but not 0, so it can't collide with a real style color. */
	private static final TextColor TRAILING_BLANK_MARKER = TextColor.fromRgb(0x000001);

	/**
	 * Returns {@code body} wrapped with one blank line above and a blank line below, the
	 * trailing one tagged with a marker color so {@link #stripPreviousTrailingBlank()} can
	 * later find and remove it.
	 */
	private static MutableComponent withBlankLines(MutableComponent body) {
		return Component.literal("\n")
			.append(body)
			.append(Component.literal("\n")
				.withStyle(style -> style.withColor(TRAILING_BLANK_MARKER)));
	}

	/**
	 * Removes the trailing blank line added by {@link #withBlankLines} from the most recent
	 * chat message, so consecutive drops don't stack two blank lines. Walks from newest to
	 * oldest, skipping blank messages, and stops at the first non-blank message that doesn't
	 * carry the marker without touching it.
	 *
	 * Replaces the message in the history list in place.
	 */
	private static void stripPreviousTrailingBlank() {
		ChatComponentAccess chat = (ChatComponentAccess) Minecraft.getInstance().gui.getChat();
		List<GuiMessage> allMessages = chat.foxxzsky$getAllMessages();

		int allMessagesCount = allMessages.size();
		// Only the marker, and only as the root's last sibling, counts as a trailing blank. Blank
		// messages are passed over, so a drop followed only by empty lines still loses its
		// trailing blank.
		for (int index = 0; index < allMessagesCount; index++) {
			GuiMessage candidate = allMessages.get(index);
			Component content = candidate.content();
			var siblings = content.getSiblings();
			Component lastSibling = siblings.isEmpty() ? null : siblings.get(siblings.size() - 1);
			TextColor color = lastSibling == null ? null : lastSibling.getStyle().getColor();

			// The colors are compared by RGB value, not by identity. 0x000001 matches only the
			// marker, never a pure-black color.
			if (color != null && color.getValue() == TRAILING_BLANK_MARKER.getValue()) {
				// The rebuild keeps the root's own contents and style and every sibling except the
				// last. That drops only the marker "\n", and the leading "\n" and the body remain.
				MutableComponent trimmed = MutableComponent.create(content.getContents()).setStyle(content.getStyle());
				for (int i = 0; i < siblings.size() - 1; i++) {
					trimmed.append(siblings.get(i));
				}
				// The replacement copies every field of the old message, including the millisecond
				// timestamp set below. Leaving any of them out would change how the old line is
				// stamped or attributed.
				GuiMessage replacement = new GuiMessage(
					candidate.addedTime(), trimmed, candidate.signature(), candidate.source(), candidate.tag()
				);
				((TimestampedGuiMessage) replacement).foxxzsky$setAddedTimeMs(
					((TimestampedGuiMessage) candidate).foxxzsky$getAddedTimeMs()
				);
				allMessages.set(index, replacement);
				// The history list is edited directly, so the wrapped lines on screen must be
				// rebuilt or the old blank line would still be drawn.
				chat.foxxzsky$refreshTrimmedMessages();
				return;
			}

			// A non-blank message without the marker ends the search, so only a drop that is not
			// separated by real chat is trimmed.
			if (!content.getString().isBlank()) {
				return;
			}
		}
	}

	/** Maps rarity colors back to their rarity name, for pet drops. */
	private static String rarityNameForColor(TextColor color) {
		// Colors not listed give null, and the pet line then has no rarity suffix.
		return switch (color.getValue()) {
			case 0xFFFFFF -> "Common";       // §f
			case 0x55FF55 -> "Uncommon";     // §a
			case 0x5555FF -> "Rare";         // §9
			case 0xAA00AA -> "Epic";         // §5
			case 0xFFAA00 -> "Legendary";    // §6
			case 0x55FFFF -> "Divine";       // §b
			case 0xFF55FF -> "Mythic";       // §d
			case 0xFF5555 -> "Special";      // §c
			default -> null;
		};
	}

	private record NameWithRankColor(String name, ChatFormatting color) {
	}

	/**
	 * Strips a leading [RANK] tag from {@code actor} and picks the name's color from that tag;
	 * names without a tag are gray.
	 */
	private static NameWithRankColor stripRank(String actor) {
		Matcher m = RANK_PREFIX_PATTERN.matcher(actor);
		if (!m.matches()) return new NameWithRankColor(actor, ChatFormatting.GRAY);

		// The regex admits only these five tags, so the default case is reached only if the
		// pattern gains another alternative.
		ChatFormatting color = switch (m.group(1)) {
			case "MVP++" -> ChatFormatting.GOLD;
			case "MVP", "MVP+" -> ChatFormatting.AQUA;
			case "VIP", "VIP+" -> ChatFormatting.GREEN;
			default -> ChatFormatting.GRAY;
		};
		return new NameWithRankColor(m.group(2), color);
	}

	/**
	 * Returns {@code input} with every occurrence of {@code pattern}'s match inside its
	 * literal (leaf) text content wrapped in a rebuilt {@link MutableComponent} styled with
	 * {@code nameStyle}, preserving the surrounding text's original style. Matching per leaf
	 * segment (rather than re-parsing {@code getString()} as a whole, which is styling-
	 * unaware) is what lets this find names regardless of what color/format each segment
	 * already carries.
	 */
	private static MutableComponent highlightNameInText(Component input, Pattern pattern, Style nameStyle) {
		if (input.getContents() instanceof PlainTextContents.LiteralContents literal) {
			String str = literal.text();
			Matcher m = pattern.matcher(str);

			if (m.find()) {
				// The name segments use nameStyle while the other segments keep the input's style.
				// Siblings are appended after the split text, so the original order is kept.
				MutableComponent rebuilt = Component.literal("").setStyle(input.getStyle());
				int lastEnd = 0;
				do {
					// This skips empty gaps when one match starts right where the previous one
					// ended, or at index 0.
					if (m.start() > lastEnd) {
						rebuilt.append(Component.literal(str.substring(lastEnd, m.start())).setStyle(input.getStyle()));
					}
					rebuilt.append(Component.literal(m.group()).setStyle(nameStyle));
					lastEnd = m.end();
				} while (m.find());
				if (lastEnd < str.length()) {
					rebuilt.append(Component.literal(str.substring(lastEnd)).setStyle(input.getStyle()));
				}
				for (Component sibling : input.getSiblings()) {
					rebuilt.append(highlightNameInText(sibling, pattern, nameStyle));
				}
				return rebuilt;
			}
		}

		// Non-literal contents, such as translatable text, are copied unchanged and are not
		// searched. Only their siblings are.
		MutableComponent result = MutableComponent.create(input.getContents()).setStyle(input.getStyle());
		for (Component sibling : input.getSiblings()) {
			result.append(highlightNameInText(sibling, pattern, nameStyle));
		}
		return result;
	}

	/** Exposes the mod's fixed keybindings. */
	static List<KeyMapping> getKeyBindings() {
		return List.of(viewStashKey, quickWarpsKey, settingsKey, expandHoldingItemHudKey, showArmorHeldKey);
	}

	/** Exposes the settings keybind so the rest of the mod can use the user's configured key. */
	static KeyMapping getSettingsKeyBinding() {
		return settingsKey;
	}

	/** Exposes the expand-holding-item-HUD keybind. */
	static KeyMapping getExpandHoldingItemHudKeyBinding() {
		return expandHoldingItemHudKey;
	}

	/** True while the expand-holding-item-HUD keybind is held down. */
	static boolean isHoldingItemHudExpanded() {
		return expandHoldingItemHudKey.isDown();
	}

	/** True while the show-armor-held keybind is held down. */
	public static boolean isShowArmorHeld() {
		return showArmorHeldKey.isDown();
	}

	// --- Custom keybinds ---

	/** Exposes the user's current custom keybind entries. */
	static List<CustomKeybindEntry> getCustomKeybindEntries() {
		// This returns a copy, so callers can iterate while binds are added or removed.
		return new ArrayList<>(customKeybinds.values());
	}

	static CustomKeybindEntry addCustomKeybind(String command) {
		// The random UUID is both the map key and part of the translation key, which keeps each
		// custom binding's key distinct.
		String id = UUID.randomUUID().toString();
		KeyMapping keyBinding = new KeyMapping(
			"key.foxxzsky.custom." + id,
			InputConstants.Type.KEYSYM,
			InputConstants.UNKNOWN.getValue(),
			CATEGORY
		);
		CustomKeybindEntry entry = new CustomKeybindEntry(id, command, keyBinding, false);
		customKeybinds.put(id, entry);
		// The key lookup is rebuilt so the new mapping can receive presses.
		KeyMapping.resetMapping();
		persistCustomKeybinds();
		return entry;
	}

	static void removeCustomKeybind(String id) {
		customKeybinds.remove(id);
		// This also drops a pending double-tap window, so a removed id leaves nothing behind in
		// the tick loop.
		doubleTapPendingTicks.remove(id);
		KeyMapping.resetMapping();
		persistCustomKeybinds();
	}

	/** Toggles whether {@code id} requires a double-tap to execute, replacing its {@link CustomKeybindEntry} in place. */
	static void setCustomKeybindDoubleTap(String id, boolean doubleTapEnabled) {
		CustomKeybindEntry existing = customKeybinds.get(id);
		if (existing == null) {
			return;
		}
		// Records are immutable, so the entry is replaced. The same KeyMapping is reused so the
		// bound key is kept, and any pending window is cancelled.
		customKeybinds.put(id, new CustomKeybindEntry(existing.id(), existing.command(), existing.keyBinding(), doubleTapEnabled));
		doubleTapPendingTicks.remove(id);
		persistCustomKeybinds();
	}

	/**
	 * Snapshots the current in-memory set of custom keybinds back into {@link ModConfig}
	 * so it survives restarts. Must be called after any change.
	 */
	static void persistCustomKeybinds() {
		List<ModConfig.CustomKeybindData> data = new ArrayList<>();
		for (CustomKeybindEntry entry : customKeybinds.values()) {
			ModConfig.CustomKeybindData d = new ModConfig.CustomKeybindData();
			d.id = entry.id();
			d.command = entry.command();
			// The saved string is what InputConstants.getKey reads back on load.
			d.keyTranslationKey = entry.keyBinding().saveString();
			d.doubleTapEnabled = entry.doubleTapEnabled();
			data.add(d);
		}
		ModConfig.setCustomKeybinds(data);
	}

	/** Restores custom keybinds from {@link ModConfig} on startup. */
	private static void loadCustomKeybinds() {
		// The map is cleared first, so a repeated load does not keep entries that are no longer in
		// the config.
		customKeybinds.clear();
		for (ModConfig.CustomKeybindData d : ModConfig.getCustomKeybinds()) {
			KeyMapping keyBinding = new KeyMapping(
				"key.foxxzsky.custom." + d.id,
				InputConstants.Type.KEYSYM,
				InputConstants.UNKNOWN.getValue(),
				CATEGORY
			);
			// A null saved key leaves the bind unbound.
			if (d.keyTranslationKey != null) {
				keyBinding.setKey(InputConstants.getKey(d.keyTranslationKey));
			}
			customKeybinds.put(d.id, new CustomKeybindEntry(d.id, d.command, keyBinding, d.doubleTapEnabled));
		}
		KeyMapping.resetMapping();
	}

	/**
	 * Entry point for a custom keybind's press. Binds without double-tap execute immediately;
	 * double-tap binds only execute on their second press within {@link #DOUBLE_TAP_WINDOW_TICKS},
	 * tracked per tick by {@link #advanceDoubleTapWindows()}.
	 */
	private static void handleCustomKeybindPress(Minecraft client, CustomKeybindEntry entry) {
		if (!entry.doubleTapEnabled()) {
			sendCommand(client, entry.command());
			return;
		}

		// remove returns non-null only while this bind's window is still open, and it closes the
		// window as it executes.
		if (doubleTapPendingTicks.remove(entry.id()) != null) {
			// Second press inside the open window — execute. A press after the window
			// expired falls through below and simply opens a fresh one.
			sendCommand(client, entry.command());
			return;
		}

		// Zero opens the window. The put happens before the hint is shown, so the window opens
		// even when there is no player and no hint appears.
		doubleTapPendingTicks.put(entry.id(), 0);
		showDoubleTapHint(client, entry.command());
	}

	/**
	 * Builds the hint shown after the first press of a double-tap keybind: dark-gray frame
	 * glyphs, the accent color for the body text, and gray for the command itself.
	 */
	private static void showDoubleTapHint(Minecraft client, String command) {
		// Without a player there is no hint and no click sound, but the double-tap window set by
		// the caller stays open.
		if (client.player == null) {
			return;
		}

		TextColor accent = TextColor.fromRgb(ModConfig.ACCENT_COLOR);

		actionBarMessage = Component.literal("« ")
			.withStyle(ChatFormatting.DARK_GRAY)
			.append(Component.literal("Press again to execute. ")
				.withStyle(s -> s.withColor(accent)))
			.append(Component.literal("(/" + command + ") ")
				.withStyle(ChatFormatting.GRAY))
			.append(Component.literal("»")
				.withStyle(ChatFormatting.DARK_GRAY));
		actionBarTicksRemaining = ACTION_BAR_DISPLAY_TICKS;
		client.getSoundManager().play(
			SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, 1.0f)
		);
	}

	private static void renderActionBarMessage(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
		// The message is null until the first prompt, which is why it is checked along with the
		// countdown.
		if (actionBarTicksRemaining <= 0 || actionBarMessage == null) {
			return;
		}

		// Hidden while a screen is open.
		if (Minecraft.getInstance().screen != null) {
			return;
		}

		Minecraft client = Minecraft.getInstance();

		int x = context.guiWidth() / 2;
		int y = context.guiHeight() - 86;

		context.centeredText(client.font, actionBarMessage, x, y, 0xFFFFFFFF);
	}

	/**
	 * A press and this advance run in the same tick, so a first press at tick T is stored as 1 by
	 * the end of T and removed at the end of T+11. A second press is therefore accepted on any
	 * tick from T+1 through T+11, because presses are handled before this advance.
	 */
	private static void advanceDoubleTapWindows() {
		if (doubleTapPendingTicks.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, Integer>> it = doubleTapPendingTicks.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> e = it.next();
			int ticks = e.getValue() + 1;
			if (ticks >= DOUBLE_TAP_WINDOW_TICKS) {
				it.remove();
			} else {
				e.setValue(ticks);
			}
		}
	}

	private static void sendCommand(Minecraft client, String command) {
		// Without a player or connection, the command is silently dropped.
		if (client.player != null && client.getConnection() != null) {
			client.getConnection().sendCommand(command);
		}
	}

	/**
	 * Reads the sidebar, reconstructing each line from the sidebar objective's scores and
	 * team prefix/suffix, with legacy color codes stripped.
	 */
	private static List<String> readSidebarLines(Minecraft client) {
		if (client.level == null) {
			return List.of();
		}

		Scoreboard scoreboard = client.level.getScoreboard();
		Objective sidebar = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
		if (sidebar == null) {
			return List.of();
		}

		List<PlayerScoreEntry> entries = new ArrayList<>(scoreboard.listPlayerScores(sidebar));
		// Hidden scores are removed before sorting, so they never become lines.
		entries.removeIf(PlayerScoreEntry::isHidden);
		// Sidebar rows by descending score, ties broken by owner name
		entries.sort(Comparator
			.comparingInt(PlayerScoreEntry::value).reversed()
			.thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER));

		List<String> lines = new ArrayList<>(entries.size());
		for (PlayerScoreEntry entry : entries) {
			PlayerTeam team = scoreboard.getPlayersTeam(entry.owner());
			Component decorated = PlayerTeam.formatNameForTeam(team, entry.ownerName());
			// Legacy codes are removed here because team prefixes and suffixes can carry them
			// inside plain strings.
			lines.add(DISCORD_COLOR_CODE_PATTERN.matcher(decorated.getString()).replaceAll(""));
		}

		DebugRenderers.dumpSidebarLinesIfEnabled(lines);
		return lines;
	}

	/** Returns the trimmed remainder after {@code label} on the first sidebar line containing it, or null. */
	private static String sidebarLabelValue(List<String> lines, String label) {
		for (String line : lines) {
			int index = line.indexOf(label);
			if (index >= 0) {
				// Only the first line containing the label is used, so "Purse: 1,234" yields
				// "1,234".
				return line.substring(index + label.length()).trim();
			}
		}
		return null;
	}

	/** Icon codepoint that marks the sidebar's location line. */
	private static final int DISCORD_LOCATION_ICON_CODEPOINT = 0xE067;

	/** The location line is the one carrying the location icon. Returns the trimmed text with the icon stripped, or null. */
	private static String sidebarLocation(List<String> lines) {
		for (String line : lines) {
			// This compares code points, and every copy of the icon is removed, not just the
			// first.
			if (line.codePoints().noneMatch(cp -> cp == DISCORD_LOCATION_ICON_CODEPOINT)) {
				continue;
			}
			StringBuilder withoutIcon = new StringBuilder();
			line.codePoints()
				.filter(cp -> cp != DISCORD_LOCATION_ICON_CODEPOINT)
				.forEach(withoutIcon::appendCodePoint);
			return withoutIcon.toString().trim();
		}
		return null;
	}

	/** The date/server-code line carries the server ID (e.g. "m66K", "Cw7al"). */
	private static String sidebarServerId(List<String> lines) {
		for (String line : lines) {
			// The trimmed line must consist of exactly a date and one code, so "26/06/26 m66K"
			// yields "m66K".
			Matcher matcher = DISCORD_SERVER_ID_LINE_PATTERN.matcher(line.trim());
			if (matcher.matches()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	// Set from the profile chat message; cleared on join and disconnect.
	private static String discordProfileName;

	/**
	 * Resolves a configured Discord RPC line type to its sidebar/session text:
	 * 0 purse, 1 profile name, 2 location, 3 server ID, 4 bits.
	 */
	private static String resolveDiscordRpcLineValue(int lineType, List<String> sidebarLines) {
		return switch (lineType) {
			case 2 -> sidebarLocation(sidebarLines);
			case 0 -> sidebarLabelValue(sidebarLines, "Purse:");
			case 4 -> sidebarLabelValue(sidebarLines, "Bits:");
			case 3 -> sidebarServerId(sidebarLines);
			case 1 -> discordProfileName;
			default -> null;
		};
	}

	/**
	 * Builds "Label: Value" for a configured line choice, or null when the line is
	 * disabled (the last label) or unavailable right now — callers treat null
	 * as "blank this line".
	 */
	private static String formatDiscordRpcLine(int lineType, List<String> sidebarLines) {
		// The last label means "disabled". With N labels, only types 0 to N-2 produce text, and
		// negative values are also treated as disabled.
		if (lineType < 0 || lineType >= ModConfig.DISCORD_RPC_LINE_OFF_INDEX) {
			return null;
		}
		String value = resolveDiscordRpcLineValue(lineType, sidebarLines);
		if (value == null) {
			return null;
		}
		return ModConfig.DISCORD_RPC_LINE_LABELS[lineType] + ": " + value;
	}

	/**
	 * Recomputes both Rich Presence text lines from the sidebar and the configured
	 * {@link ModConfig} line choices and pushes the result to Discord, skipping the update
	 * entirely when neither line's text changed since the last send.
	 */
	private static void refreshDiscordActivity(Minecraft client) {
		if (!ModConfig.isDiscordRpcEnabled()) {
			return;
		}

		List<String> sidebarLines = readSidebarLines(client);

		String details = formatDiscordRpcLine(ModConfig.getDiscordRpcLine1(), sidebarLines);
		String state = formatDiscordRpcLine(ModConfig.getDiscordRpcLine2(), sidebarLines);

		// The first line can be unavailable (e.g. sidebar not yet populated) — fall back
		// to a placeholder detail.
		if (details == null) {
			// Only the first line gets a placeholder. The second line may be sent as null.
			details = "Loading...";
		}

		// Objects.equals treats two nulls as equal, so a second line that stays blank does not
		// trigger a resend.
		if (Objects.equals(details, discordLastSentDetails) && Objects.equals(state, discordLastSentState)) {
			return;
		}

		discordLastSentDetails = details;
		discordLastSentState = state;
		DiscordRpcClient.updateActivity(details, state, discordSessionStartEpochSeconds);
	}
}
