package com.evmetia.foxxzsky;

import com.mojang.authlib.properties.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * HUD tracers drawn from the crosshair to every armor stand wearing a pest head,
 * shown only while a vacuum is held. Targets that are off screen or behind the
 * camera get a line pointing toward the screen edge in their direction instead.
 */
final class PestTracerRenderer {
    /** RGB per tracer, cycled in entity-id order. */
    private static final int[] PALETTE = {
            0xFF5555, // red
            0xFF55FF, // light purple
            0x5555FF, // blue
    };

    /**
     * Alpha byte placed above the 24-bit palette RGB. With 0xFF, every tracer is fully opaque.
     */
    private static final int ALPHA = 0xFF;

    /** Half-width of the drawn line in GUI pixels. */
    private static final int THICKNESS = 1;

    /**
     * Crosshair sprite size in GUI pixels. With guiW 427: (427 - 15) / 2 + 7.5 = 213.5, which
     * rounds to 214 as origin x.
     */
    private static final int CROSSHAIR_SIZE = 15;

    /** Tracer anchor as a fraction of the armor stand's height. */
    private static final double ANCHOR_HEIGHT_FRACTION = 0.9;

    /**
     * Clip w at or below this puts the point on or behind the camera plane. Dividing by it would
     * mirror or blow up the position, so such targets get the edge indicator.
     */
    private static final float BEHIND_CAMERA_EPS = 0.01f;

    /**
     * Inset from every screen edge at which edge indicators stop.
     */
    private static final int EDGE_MARGIN_PX = 14;

    /**
     * Longest edge indicator in GUI pixels. This applies even when the inset edge lies farther
     * away.
     */
    private static final float MAX_OFFSCREEN_INDICATOR_LENGTH_PX = 450f;

    /** Upper bound on pixels stepped per line. */
    private static final int MAX_STEPS = 1500;

    private PestTracerRenderer() {}

    static void register() {
        // Added first, so tracers are drawn before, and therefore under, the other HUD elements.
        HudElementRegistry.addFirst(
                Identifier.fromNamespaceAndPath("foxxzsky", "pest_tracer"),
                PestTracerRenderer::render);
    }

    private static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!ModConfig.isPestTracersEnabled()) return;

        final Minecraft client = Minecraft.getInstance();
        final ClientLevel level = client.level;
        final LocalPlayer player = client.player;
        if (level == null || player == null) return;

        // Only shown while a vacuum is actually in hand.
        if (!isHoldingVacuum(player)) return;

        final Camera camera = client.gameRenderer.mainCamera();
        final Vec3 camPos = camera.position();
        final Matrix4f viewRotProj = camera.getViewRotationProjectionMatrix(new Matrix4f());
        final int guiW = ctx.guiWidth();
        final int guiH = ctx.guiHeight();
        // Tracers start at the centre of the crosshair sprite.
        final int originX = Math.round((guiW - CROSSHAIR_SIZE) / 2f + CROSSHAIR_SIZE / 2f);
        final int originY = Math.round((guiH - CROSSHAIR_SIZE) / 2f + CROSSHAIR_SIZE / 2f);

        final List<ArmorStand> targets = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof ArmorStand armorStand && isTracerTarget(armorStand)) {
                targets.add(armorStand);
            }
        }
        if (targets.isEmpty()) return;

        // Stable order so each target keeps its palette colour between frames.
        targets.sort(Comparator.comparingInt(Entity::getId));

        for (int i = 0; i < targets.size(); i++) {
            final ArmorStand armorStand = targets.get(i);
            // Colour comes from the index in the sorted list. Four targets get red, light purple,
            // blue, red.
            int color = ALPHA << 24 | PALETTE[i % PALETTE.length];
            Vec3 target = armorStand.position().add(0.0, armorStand.getBbHeight() * ANCHOR_HEIGHT_FRACTION, 0.0);
            // The matrix holds only rotation and projection, so the camera position is subtracted
            // first.
            Vec3 relative = target.subtract(camPos);
            Vector4f clip = new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1f);
            viewRotProj.transform(clip);

            if (clip.w() > BEHIND_CAMERA_EPS) {
                float ndcX = clip.x() / clip.w();
                float ndcY = clip.y() / clip.w();
                // Only points inside the NDC square [-1, 1] are on screen. Others fall through to
                // the edge indicator.
                if (Math.abs(ndcX) <= 1f && Math.abs(ndcY) <= 1f) {
                    int screenX = Math.round((ndcX * 0.5f + 0.5f) * guiW);
                    // NDC y points up and GUI y points down, so y is flipped. For example, ndcY
                    // 0.5 gives guiH * 0.25.
                    int screenY = Math.round((1f - (ndcY * 0.5f + 0.5f)) * guiH);
                    drawScreenLine(ctx, originX, originY, screenX, screenY, color);
                    continue;
                }
            }

            // Off screen or behind the camera: point toward the screen edge instead.
            float dirX = clip.x();
            // Undivided clip x/y are used. Dividing by a negative w would mirror the direction for
            // targets behind the camera.
            float dirY = -clip.y();
            // A zero direction, with the target exactly on the view axis, draws nothing.
            if (dirX != 0f || dirY != 0f) {
                int[] edge = clampToScreenEdge(dirX, dirY, originX, originY, guiW, guiH);
                drawScreenLine(ctx, originX, originY, edge[0], edge[1], color);
            }
        }
    }

    /**
     * Walks from the centre along the given direction until it reaches the inset
     * screen edge, capped at {@link #MAX_OFFSCREEN_INDICATOR_LENGTH_PX}.
     */
    private static int[] clampToScreenEdge(float dirX, float dirY, int centerX, int centerY, int guiWidth,
            int guiHeight) {
        float minX = EDGE_MARGIN_PX;
        float maxX = guiWidth - EDGE_MARGIN_PX;
        float minY = EDGE_MARGIN_PX;
        float maxY = guiHeight - EDGE_MARGIN_PX;

        // Each t is the ray distance to the inset edge on one axis. A zero component leaves it at
        // MAX_VALUE, so that axis never limits.
        float tX = Float.MAX_VALUE;
        if (dirX > 0f) {
            tX = (maxX - centerX) / dirX;
        } else if (dirX < 0f) {
            tX = (minX - centerX) / dirX;
        }
        float tY = Float.MAX_VALUE;
        if (dirY > 0f) {
            tY = (maxY - centerY) / dirY;
        } else if (dirY < 0f) {
            tY = (minY - centerY) / dirY;
        }

        // The nearer edge wins. Centre (214, 120), width 427, dir (1, 0): tX = 413 - 214 = 199, so
        // the endpoint is (413, 120).
        float t = Math.min(tX, tY);
        float dirLength = (float) Math.sqrt((double) dirX * dirX + (double) dirY * dirY);
        if (dirLength > 0f) {
            // Dividing the pixel cap by the direction length converts it to t units. The endpoint
            // is then at most 450 px from the centre.
            t = Math.min(t, MAX_OFFSCREEN_INDICATOR_LENGTH_PX / dirLength);
        }
        return new int[]{Math.round(centerX + dirX * t), Math.round(centerY + dirY * t)};
    }

    /** Draws a line as a run of small fills, stepping along the longer axis. */
    private static void drawScreenLine(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // A zero-length line would otherwise divide by zero below.
        if (dx == 0 && dy == 0) return;

        // Stepping the longer axis gives one fill per pixel and no gaps. The divisor in each
        // branch is never zero here.
        if (Math.abs(dx) >= Math.abs(dy)) {
            int xStart = Math.min(x1, x2);
            // The step cap counts from the smaller coordinate. A capped line keeps that end, which
            // is not always the crosshair end.
            int xEnd = Math.min(xStart + MAX_STEPS, Math.max(x1, x2));
            for (int x = xStart; x <= xEnd; x++) {
                int y = y1 + Math.round((float) dy * (x - x1) / dx);
                // Spans y - THICKNESS through y + THICKNESS, so it is 3 px tall with THICKNESS 1.
                ctx.fill(x, y - THICKNESS, x + 1, y + THICKNESS + 1, color);
            }
        } else {
            int yStart = Math.min(y1, y2);
            int yEnd = Math.min(yStart + MAX_STEPS, Math.max(y1, y2));
            for (int y = yStart; y <= yEnd; y++) {
                int x = x1 + Math.round((float) dx * (y - y1) / dy);
                ctx.fill(x - THICKNESS, y, x + THICKNESS + 1, y + 1, color);
            }
        }
    }

    private static boolean isTracerTarget(ArmorStand entity) {
        if (!entity.hasItemInSlot(EquipmentSlot.HEAD)) return false;
        String texture = getHeadTexture(entity.getItemBySlot(EquipmentSlot.HEAD));
        // A head counts only if it is a pest head and is not on the exclusion list.
        return PestHeadTextures.PEST_HEADS.contains(texture)
                && !PestHeadTextures.TRACER_EXCLUDED_HEADS.contains(texture);
    }

    /** The skull's "textures" property value, or an empty string if it has none. */
    private static String getHeadTexture(ItemStack stack) {
        if (!stack.is(Items.PLAYER_HEAD)) return "";
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile == null) return "";
        // Only the first non-null "textures" value is used.
        return profile.partialProfile().properties().get("textures").stream()
                .filter(Objects::nonNull)
                .map(Property::value)
                .findFirst()
                .orElse("");
    }

    private static boolean isHoldingVacuum(LocalPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            // Either hand qualifies, and any item whose name contains "vacuum" in any case
            // matches. Locale.ROOT keeps lowercasing independent of the user's locale.
            if (!stack.isEmpty() && stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains("vacuum")) {
                return true;
            }
        }
        return false;
    }
}
