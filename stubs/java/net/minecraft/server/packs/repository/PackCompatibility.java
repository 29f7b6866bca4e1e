package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's pack compatibility: made for an older or newer game, or for this one. */
public enum PackCompatibility {
    TOO_OLD("old"), TOO_NEW("new"), COMPATIBLE("compatible");

    private final String key;

    PackCompatibility(String key) {
        this.key = key;
    }

    public boolean isCompatible() { return this == COMPATIBLE; }

    /** The question asked before an incompatible pack is enabled. */
    public Component getConfirmation() { return Component.translatable("pack.incompatible.confirm." + key); }
}
