package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Stand-in for the game's input listener: what a screen hands its events to. */
public interface GuiEventListener {

    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }
    default boolean mouseReleased(MouseButtonEvent event) { return false; }
    default boolean keyPressed(KeyEvent event) { return false; }
    default boolean charTyped(char character) { return false; }
    default void setFocused(boolean focused) {}
    default boolean isFocused() { return false; }
}
