package net.minecraft.client.gui;

/** Stand-in for the game's font: every glyph 6 units wide, lines 9 units tall. */
public class Font {

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
