package net.minecraft.client.input;

/** Stand-in for the game's key event: GLFW key code, scan code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {}
