package com.evmetia.foxxzsky;

/**
 * Maps a 9-point anchor pick and an anchor position to the top-left corner
 * an anchored element's bounding box should be drawn at.
 */
final class HudAnchor {

    private HudAnchor() {}

    /**
     * Top-left corner of a box whose anchor point sits at
     * {@code (anchorX, anchorY)}; {@code anchorIndex} picks which point of the
     * box (corner, edge center or center) that is.
     */
    static int[] topLeft(int anchorIndex, int anchorX, int anchorY, int w, int h) {
        return new int[] { left(anchorIndex, anchorX, w), top(anchorIndex, anchorY, h) };
    }

    static int left(int anchorIndex, int anchorX, int w) {
        // Indices: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 top-centre, 5
        // bottom-centre, 6 left-centre, 7 right-centre, 8 centre. Any other value acts like 0.
        boolean right   = anchorIndex == 1 || anchorIndex == 3 || anchorIndex == 7;
        boolean centerX = anchorIndex == 4 || anchorIndex == 5 || anchorIndex == 8;
        // For example, index 3 at (100, 50) with a 40×20 box gives (60, 30). w / 2 truncates odd
        // widths.
        return centerX ? anchorX - w / 2 : right ? anchorX - w : anchorX;
    }

    static int top(int anchorIndex, int anchorY, int h) {
        boolean bottom  = anchorIndex == 2 || anchorIndex == 3 || anchorIndex == 5;
        boolean centerY = anchorIndex == 6 || anchorIndex == 7 || anchorIndex == 8;
        return centerY ? anchorY - h / 2 : bottom ? anchorY - h : anchorY;
    }
}
