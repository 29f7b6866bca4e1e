package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;

/** Stand-in for the game's widget base: a rectangle in GUI units that can hold focus and draw itself. */
public abstract class AbstractWidget implements GuiEventListener {

    private int x, y, width, height;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height) {
        setRectangle(x, y, width, height);
    }

    public void setRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getRight() { return x + width; }
    public int getBottom() { return y + height; }

    /**
     * Any point inside the rectangle counts here; the game's widget also requires it to be active
     * and visible.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < getRight() && mouseY >= y && mouseY < getBottom();
    }

    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
}
