/*
 * Lets a ScreenOverlay take over a container screen. When an overlay is set, the panel is
 * recentred on the overlay's first bounds and each slot draw is bracketed by overlay hooks. The
 * labels can be hidden, hit tests and mouse events go to the overlay, and slots are moved to
 * overlay positions at the start of each frame. The overlay is looked up through getScreenOverlay
 * on every call. Once the overlay is removed, the hooks fall back to vanilla behaviour and the
 * saved slot coordinates are restored on the next frame.
 */
package com.evmetia.foxxzsky.mixin;

import com.evmetia.foxxzsky.storage.Bounds;
import com.evmetia.foxxzsky.storage.RepositionableSlot;
import com.evmetia.foxxzsky.storage.ScreenOverlay;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractContainerScreen.class, priority = 100)
public abstract class ContainerScreenCustomGuiMixin<T extends AbstractContainerMenu>
        extends ScreenCustomGuiMixin {

    @Shadow
    @Final
    protected T menu;

    @Shadow
    protected int leftPos;

    @Shadow
    protected int topPos;

    @Shadow
    @Final
    protected int imageWidth;

    @Shadow
    @Final
    protected int imageHeight;

    /**
     * Mixin classes are not instantiated; this constructor only satisfies the compiler for the
     * abstract superclass.
     */
    protected ContainerScreenCustomGuiMixin() {
        throw new RuntimeException();
    }

    @Override
    public void setScreenOverlay(@Nullable ScreenOverlay gui) {
        super.setScreenOverlay(gui);
        // Recentring right away means a change of overlay moves the panel without waiting for the
        // next init.
        foxxzsky$recenter();
    }

    /**
     * Only the first Bounds is used. With no overlay or an empty bounds list, the vanilla image
     * size is used. For example, a 400-wide screen and a 176-wide panel give leftPos (400 − 176) /
     * 2 = 112.
     */
    @Unique
    private void foxxzsky$recenter() {
        ScreenOverlay override = this.getScreenOverlay();
        Bounds bounds = override == null || override.getBounds().isEmpty()
                ? null
                : override.getBounds().get(0);
        int width = bounds != null ? bounds.getWidth() : this.imageWidth;
        int height = bounds != null ? bounds.getHeight() : this.imageHeight;
        // The right-hand width and height are the full screen size, not the panel size. Integer
        // division drops the half pixel when the difference is odd.
        this.leftPos = (this.width - width) / 2;
        this.topPos = (this.height - height) / 2;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void foxxzsky$onInit(CallbackInfo ci) {
        // Runs after vanilla init has set leftPos and topPos, so the recentred values replace them
        // before the overlay's own init runs.
        this.foxxzsky$recenter();
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            override.onInit();
        }
    }

    /**
     * The overlay can change drawing state just before each vanilla slot draw and undo it in the
     * TAIL hook.
     */
    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void foxxzsky$beforeSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            override.beforeSlotRender(graphics, slot);
        }
    }

    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void foxxzsky$afterSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            override.afterSlotRender(graphics, slot);
        }
    }

    /**
     * Cancelling skips the vanilla title and inventory labels whenever the overlay asks for no
     * foreground.
     */
    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$suppressLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null && !override.shouldDrawForeground()) {
            ci.cancel();
        }
    }

    @Inject(method = "hasClickedOutside", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$isClickOutside(double mouseX, double mouseY, int left, int top,
                                         CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            // The overlay alone decides whether a click is outside; the vanilla left and top
            // arguments are ignored.
            cir.setReturnValue(override.isClickOutsideBounds(mouseX, mouseY));
        }
    }

    @Inject(method = "isHovering(IIIIDD)Z", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$isPointWithinBounds(int x, int y, int width, int height, double pointX, double pointY,
                                           CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            // x and y are relative to the panel, so leftPos and topPos are added to turn them into
            // screen coordinates before the overlay tests the pointer.
            cir.setReturnValue(override.isPointWithinBounds(x + this.leftPos, y + this.topPos, width, height, pointX, pointY));
        }
    }

    @Inject(method = "isHovering(Lnet/minecraft/world/inventory/Slot;DD)Z", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$isPointOverSlot(Slot slot, double pointX, double pointY,
                                       CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            // The panel origin is passed so that the overlay can place the slot's own coordinates
            // on screen.
            cir.setReturnValue(override.isPointOverSlot(slot, this.leftPos, this.topPos, pointX, pointY));
        }
    }

    /**
     * True while slot coordinates are saved and replaced by overlay positions. It keeps later
     * frames from saving already-moved positions as originals.
     */
    @Unique private boolean foxxzsky$slotsCaptured = false;

    @Inject(method = "extractContents", at = @At("HEAD"))
    private void foxxzsky$moveSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null) {
            for (Slot slot : menu.slots) {
                // Originals are saved only on the first frame with an overlay; saving on a later
                // frame would record positions that moveSlot has already changed.
                if (!foxxzsky$slotsCaptured) ((RepositionableSlot) slot).rememberOriginalCoords();
                override.moveSlot(slot);
            }
            foxxzsky$slotsCaptured = true;
        } else if (foxxzsky$slotsCaptured) {
            for (Slot slot : menu.slots) {
                ((RepositionableSlot) slot).restoreOriginalCoords();
            }
            foxxzsky$slotsCaptured = false;
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$overrideMouseClicked(MouseButtonEvent click, boolean doubled,
                                            CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        // If the overlay handles the click it returns true, which cancels the vanilla handling; if
        // it returns false, vanilla runs. The drag, release and scroll hooks below follow the same
        // rule.
        if (override != null && override.mouseClick(click, doubled)) cir.setReturnValue(true);
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$overrideMouseDragged(MouseButtonEvent click, double offsetX, double offsetY,
                                            CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null && override.mouseDragged(click, offsetX, offsetY)) cir.setReturnValue(true);
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$overrideMouseReleased(MouseButtonEvent click, CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null && override.mouseReleased(click)) cir.setReturnValue(true);
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void foxxzsky$overrideMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY,
                                             CallbackInfoReturnable<Boolean> cir) {
        ScreenOverlay override = this.getScreenOverlay();
        if (override != null && override.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
            cir.setReturnValue(true);
    }
}
