/*
 * Each fill and text is kept as its pose-transformed box, clipped to the top scissor; the shadow
 * argument is ignored, where the game would draw a shadow copy.
 */
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for the game's GUI draw list: applies the pose and the scissor, and keeps what one frame
 * drew (fills with their colours, texts with their positions) instead of rendering it.
 */
public class GuiGraphicsExtractor {

    public record Fill(int x0, int y0, int x1, int y1, int color) {}
    public record Text(String text, int x, int y, int color) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    private int[] box(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        int[] r = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
        int[] clip = scissors.peek();
        if (clip != null) r = new int[]{Math.max(r[0], clip[0]), Math.max(r[1], clip[1]), Math.min(r[2], clip[2]), Math.min(r[3], clip[3])};
        return r;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        int[] r = box(x0, y0, x1, y1);
        if ((color >>> 24) != 0 && r[2] > r[0] && r[3] > r[1]) fills.add(new Fill(r[0], r[1], r[2], r[3], color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        int[] r = box(x, y, x + font.width(text), y + font.lineHeight);
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        if ((color >>> 24) != 0 && r[2] > r[0] && r[3] > r[1]) texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissors.push(box(x0, y0, x1, y1));
    }

    public void disableScissor() {
        scissors.pop();
    }
}
