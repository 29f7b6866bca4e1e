package dev.dalvitor.dragit.drag;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;

/**
 * thin wrappers over the gui, input and window calls the drag code uses, kept in one place so the
 * call sites elsewhere stay independent of those signatures.
 */
public final class GuiCompat {

    private GuiCompat() {}

    /**
     * Raw GLFW codes: left button, Escape, Enter, keypad Enter, Space and A.
     */
    public static final int MOUSE_LEFT = 0;

    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_KP_ENTER = 335;
    public static final int KEY_SPACE = 32;
    public static final int KEY_A = 65;

    /** whether the action is a press (1), not a repeat or release. */
    public static boolean isPress(int action) {
        // GLFW reports release as 0, press as 1 and repeat as 2.
        return action == GLFW.GLFW_PRESS;
    }

    /** whether the modifier bitfield has ctrl held. */
    public static boolean hasControl(int mods) {
        return (mods & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    /** whether the modifier bitfield has shift held. */
    public static boolean hasShift(int mods) {
        return (mods & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    /** whether the left mouse button is physically held right now. */
    public static boolean leftButtonHeld() {
        // Polls the live button state, not the event queue, so a release missed by the screen
        // still shows here.
        return GLFW.glfwGetMouseButton(handle(Minecraft.getInstance().getWindow()), MOUSE_LEFT) == GLFW.GLFW_PRESS;
    }

    /** the current top-level screen. */
    public static Screen screen(Minecraft minecraft) {
        return minecraft.gui.screen();
    }

    /** whether an overlay is shown on top of the screen. */
    public static boolean overlayShown(Minecraft minecraft) {
        return minecraft.gui.overlay() != null;
    }

    /** swap the top-level screen. */
    public static void setScreen(Minecraft minecraft, Screen screen) {
        minecraft.gui.setScreen(screen);
    }

    /** the raw GLFW window handle, for lwjgl glfw queries. */
    public static long handle(Window window) {
        return window.handle();
    }

    /** press the left button at (x, y), as one event. */
    public static void click(Screen screen, double x, double y) {
        // Modifiers 0, so the screen sees neither shift nor ctrl on this click.
        screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(MOUSE_LEFT, 0)), false);
    }

    /** release the left button at (x, y) (see {@link #click}). */
    public static void release(Screen screen, double x, double y) {
        screen.mouseReleased(new MouseButtonEvent(x, y, new MouseButtonInfo(MOUSE_LEFT, 0)));
    }

    /** save the gui matrix before a card transform. */
    public static void push(GuiGraphicsExtractor context) {
        context.pose().pushMatrix();
    }

    /** restore it (see {@link #push}). */
    public static void pop(GuiGraphicsExtractor context) {
        context.pose().popMatrix();
    }

    /** shift the gui origin. */
    public static void translate(GuiGraphicsExtractor context, float x, float y) {
        context.pose().translate(x, y);
    }

    /** scale the gui transform. */
    public static void scale(GuiGraphicsExtractor context, float x, float y) {
        context.pose().scale(x, y);
    }

    /** hook for lifting the following draws above earlier ones; does nothing. */
    public static void raise(GuiGraphicsExtractor context) {
    }

    /** a 1px rectangle outline drawn with four fills. */
    public static void outline(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        // The top and bottom rows span the full width, and the sides skip the corner pixels. No
        // pixel is filled twice, so translucent outlines keep an even alpha.
        context.fill(x, y, x + width, y + 1, color);
        context.fill(x, y + height - 1, x + width, y + height, color);
        context.fill(x, y + 1, x + 1, y + height - 1, color);
        context.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** draw text without a shadow. */
    public static void text(GuiGraphicsExtractor context,
                            Font font, String text, int x, int y, int color) {
        context.text(font, text, x, y, color, false);
    }

    /**
     * render one pack entry's content at (x, y), with the pointer placed far away so it draws
     * unhovered.
     */
    public static void drawEntry(GuiGraphicsExtractor context,
                                 TransferableSelectionList.PackEntry entry,
                                 int index, int x, int y, int width, int height, float partialTick) {
        push(context);
        // Moves the entry's own content origin to (x, y), since the entry draws at its current
        // position in the list.
        translate(context, x - entry.getContentX(), y - entry.getContentY());
        entry.extractContent(context, -1000, -1000, false, partialTick);
        pop(context);
    }
}
