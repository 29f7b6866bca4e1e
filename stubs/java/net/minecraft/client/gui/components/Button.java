package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's button: a labelled rectangle that runs its action when clicked. */
public class Button extends AbstractWidget {

    private final Component message;
    private final Runnable onPress;

    public Button(int x, int y, int width, int height, Component message, Runnable onPress) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    public Component getMessage() { return message; }

    /**
     * Any mouse button presses it here; the game's button takes the left button only and plays a
     * click sound.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) return false;
        onPress.run();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), isMouseOver(mouseX, mouseY) ? 0xFF8080A0 : 0xFF606060);
        graphics.text(Minecraft.getInstance().font, message.getString(), getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF, true);
    }
}
