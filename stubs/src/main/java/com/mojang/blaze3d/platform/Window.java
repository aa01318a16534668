/* Stand-in for the game window: its title and GUI-scaled size. */
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private final int guiScale;
    private String title = "";

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public void setTitle(String title) {
        this.title = title;
        System.out.println("[window] " + title);
    }

    public String getTitle() { return title; }
    /**
     * Truncates, unlike the game, which rounds a fractional scaled size up.
     */
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}
