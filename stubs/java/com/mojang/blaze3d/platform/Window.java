package com.mojang.blaze3d.platform;

/** Stand-in for the game's window: a size in pixels and a GUI scale, no real window behind it. */
public class Window {

    private int screenWidth, screenHeight;
    private final double guiScale;

    public Window(int screenWidth, int screenHeight, double guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = guiScale;
    }

    public void setSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public long handle() { return 1L; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(screenWidth / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(screenHeight / guiScale); }
}
