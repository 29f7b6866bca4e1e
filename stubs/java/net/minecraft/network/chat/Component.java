package net.minecraft.network.chat;

/** Stand-in for the game's text component: a literal text, or a translation key shown as it is (no language files here). */
public final class Component {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) { return new Component(text); }
    public static Component translatable(String key) { return new Component(key); }

    public String getString() { return text; }

    @Override public String toString() { return text; }
}
