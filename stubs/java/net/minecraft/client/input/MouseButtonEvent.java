package net.minecraft.client.input;

/** Stand-in for the game's mouse button event: the pointer in GUI units and the button. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {}
