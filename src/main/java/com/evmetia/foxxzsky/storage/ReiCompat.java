package com.evmetia.foxxzsky.storage;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Hides REI's item-list overlay and restores it afterwards.
 * <p>
 * REI's runtime is looked up reflectively, so this works with or without REI
 * present. The lookup is deferred until the first {@link #hide()} call.
 */
public final class ReiCompat {
    private static final String REI_MOD_ID = "roughlyenoughitems";
    /**
     * Checked once at class load, since the set of loaded mods does not change while running.
     */
    private static final boolean REI_INSTALLED = FabricLoader.getInstance().isModLoaded(REI_MOD_ID);

    private static boolean reflectionAttempted = false;
    private static Object runtimeInstance;
    private static Method isOverlayVisibleMethod;
    private static Method toggleOverlayVisibleMethod;
    private static boolean hiddenByUs = false;

    private ReiCompat() {}

    private static void ensureReflection() {
        if (reflectionAttempted || !REI_INSTALLED) return;
        // Set before the attempt, so a failed lookup is never retried and REI stays unhidden for
        // the session.
        reflectionAttempted = true;

        try {
            Class<?> runtimeClass = Class.forName("me.shedaniel.rei.api.client.REIRuntime");
            Method getInstance = runtimeClass.getMethod("getInstance");
            runtimeInstance = getInstance.invoke(null);
            isOverlayVisibleMethod = runtimeClass.getMethod("isOverlayVisible");
            toggleOverlayVisibleMethod = runtimeClass.getMethod("toggleOverlayVisible");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // REI runtime not usable - REI just isn't hidden.
            runtimeInstance = null;
        }
    }

    private static boolean ready() {
        return runtimeInstance != null;
    }

    private static boolean isOverlayVisible() {
        try {
            return (boolean) isOverlayVisibleMethod.invoke(runtimeInstance);
        } catch (ReflectiveOperationException e) {
            // A failed call reads as hidden, so hide() then leaves the list alone.
            return false;
        }
    }

    private static void toggleOverlayVisible() {
        try {
            toggleOverlayVisibleMethod.invoke(runtimeInstance);
        } catch (ReflectiveOperationException ignored) {}
    }

    /** Hides REI's item list if it's currently visible. No-op if REI isn't installed. */
    public static void hide() {
        // Nothing REI-related is touched unless REI is actually present.
        if (!REI_INSTALLED) return;
        ensureReflection();
        if (!ready()) return;

        if (isOverlayVisible()) {
            toggleOverlayVisible();
            // Set only when this class did the hiding, so restore() never shows a list the user
            // hid.
            hiddenByUs = true;
        }
    }

    /** Restores the REI list only if {@link #hide()} is what hid it. */
    public static void restore() {
        if (!hiddenByUs) return;
        // Cleared before the checks, so each hide gets at most one restore even if the runtime is
        // unusable.
        hiddenByUs = false;
        if (!ready()) return;

        // Rechecked because the user may have shown the list again in between; toggling then would
        // hide it.
        if (!isOverlayVisible()) {
            toggleOverlayVisible();
        }
    }
}
