package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

/** Stand-in for the game client: the window, the mouse, the font and the screen holder, nothing more. */
public class Minecraft {

    private static Minecraft instance;

    private final Window window;
    public final MouseHandler mouseHandler;
    public final Font font = new Font();
    public final Gui gui;

    public Minecraft(int screenWidth, int screenHeight, double guiScale) {
        instance = this;
        window = new Window(screenWidth, screenHeight, guiScale);
        mouseHandler = new MouseHandler(this);
        gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The window changed size: the screen lays itself out again. */
    public void resizeDisplay(int screenWidth, int screenHeight) {
        window.setSize(screenWidth, screenHeight);
        if (gui.screen() != null) gui.screen().init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
