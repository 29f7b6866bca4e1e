package net.minecraft.server.packs.repository;

/** Stand-in for the game's pack placement settings. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {}
