package org.lwjgl.glfw;

/**
 * Stand-in for GLFW, the native window and input library: its constants, and the mouse button
 * state that a stand-in mouse sets with {@link #setMouseButton}.
 */
public final class GLFW {

    private GLFW() {}

    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_MOD_SHIFT = 1, GLFW_MOD_CONTROL = 2;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_KEY_SPACE = 32, GLFW_KEY_A = 65, GLFW_KEY_ESCAPE = 256, GLFW_KEY_ENTER = 257,
        GLFW_KEY_BACKSPACE = 259, GLFW_KEY_KP_ENTER = 335;

    private static final boolean[] held = new boolean[8];

    public static int glfwGetMouseButton(long window, int button) {
        return held[button] ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** Not GLFW's: what the physical button does, for the stand-in mouse. */
    public static void setMouseButton(int button, boolean down) {
        held[button] = down;
    }
}
