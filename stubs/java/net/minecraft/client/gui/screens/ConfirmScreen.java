/*
 * Asks a yes/no question: the two buttons answer true and false, and closing the screen answers
 * false, all through one callback.
 */
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's yes/no question: the answer goes to the callback, Escape answers no. */
public class ConfirmScreen extends Screen {

    private final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    public Component getMessage() { return message; }

    @Override
    protected void init() {
        addRenderableWidget(new Button(width / 2 - 155, height / 6 + 96, 150, 20, Component.literal("Yes"), () -> callback.accept(true)));
        addRenderableWidget(new Button(width / 2 + 5, height / 6 + 96, 150, 20, Component.literal("No"), () -> callback.accept(false)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, message.getString(), (width - font.width(message.getString())) / 2, 70, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        callback.accept(false);
    }
}
