@file:JvmName("HasScreenOverlayKt")

package com.evmetia.foxxzsky.storage

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen

/**
 * Throws ClassCastException for a screen not implementing HasScreenOverlay.
 */
var <T : AbstractContainerScreen<*>> T.customGui
    get() = (this as HasScreenOverlay).screenOverlay
    set(v) {
        (this as HasScreenOverlay).screenOverlay = v
    }
