package com.evmetia.foxxzsky.storage

/**
 * customGui casts container screens to this, so they must implement it.
 */
interface HasScreenOverlay {
    var screenOverlay: ScreenOverlay?
}
