/*
 * Lets a container screen carry an optional ScreenOverlay through the customGui property.
 */
package com.evmetia.foxxzsky.storage

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen

interface HasScreenOverlay {
    var screenOverlay: ScreenOverlay?
}

/**
 * The screen must implement HasScreenOverlay, or both the getter and setter throw
 * ClassCastException.
 */
var <T : AbstractContainerScreen<*>> T.customGui
    get() = (this as HasScreenOverlay).screenOverlay
    set(v) {
        (this as HasScreenOverlay).screenOverlay = v
    }
