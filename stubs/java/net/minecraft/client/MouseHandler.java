/*
 * Hands presses and releases to the screen in GUI units; unlike the game, never as double-clicks,
 * and it sends no moves or drags.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's mouse handler: keeps the pointer in window pixels and hands buttons to the screen. */
public class MouseHandler {

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    public void onMove(long window, double x, double y) {
        if (window != minecraft.getWindow().handle()) return;
        xpos = x;
        ypos = y;
    }

    public void onButton(long window, MouseButtonInfo buttonInfo, int action) {
        Screen screen = minecraft.gui.screen();
        if (window != minecraft.getWindow().handle() || screen == null) return;
        Window win = minecraft.getWindow();
        MouseButtonEvent event = new MouseButtonEvent(xpos * win.getGuiScaledWidth() / win.getScreenWidth(),
            ypos * win.getGuiScaledHeight() / win.getScreenHeight(), buttonInfo);
        if (action == GLFW.GLFW_PRESS) screen.mouseClicked(event, false);
        else if (action == GLFW.GLFW_RELEASE) screen.mouseReleased(event);
    }
}
