/*
 * Drives a scripted session: pack lines declare packs until the first other command builds the
 * repository and opens the pack screen, and each later command becomes a mouse, key, text, frame,
 * resize or print event. Script positions are GUI units, scaled to window pixels for the mouse
 * handler.
 */
package standin.game;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSelectionConfig;

import org.lwjgl.glfw.GLFW;

/**
 * The stand-in game's part of a session: declares packs, opens the pack screen on them, and feeds it
 * mouse, key and frame events the way the game does, printing what the screen shows. Positions are
 * in GUI units; the mouse handler gets window pixels.
 */
public final class Session {

    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER,
        "kp_enter", GLFW.GLFW_KEY_KP_ENTER, "space", GLFW.GLFW_KEY_SPACE, "backspace", GLFW.GLFW_KEY_BACKSPACE);

    private final PrintStream out;
    private final Minecraft minecraft = new Minecraft(1280, 720, 2);
    private final List<Pack> packs = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private PackRepository repository;
    private GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
    private double x, y;

    public Session(PrintStream out) {
        this.out = out;
        GLFW.setMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
    }

    public Minecraft minecraft() { return minecraft; }
    public PackRepository repository() { return repository; }
    public GuiGraphicsExtractor frame() { return frame; }

    /** Runs each line; a line that can't be read is reported with its number and skipped. */
    public void run(List<String> lines) throws InterruptedException {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                if (!run(line.split("\\s+"))) out.println("line " + (i + 1) + ": can't read: " + line);
            } catch (RuntimeException e) {
                out.println("line " + (i + 1) + ": can't read: " + line + " (" + e + ")");
            }
        }
    }

    private boolean run(String[] w) throws InterruptedException {
        if (w[0].equals("pack")) return declare(w);
        // The first line that is not a pack line fixes the pack list, since declare refuses any
        // pack once the repository exists.
        if (repository == null) open();
        List<String> words = List.of(w);
        int mods = (words.contains("shift") ? GLFW.GLFW_MOD_SHIFT : 0) | (words.contains("ctrl") ? GLFW.GLFW_MOD_CONTROL : 0);
        // A press or release moves first only when the second word is a number and a third word
        // follows, as in press 40 60; press shift only adds modifiers.
        boolean at = w.length > 2 && w[1].matches("-?[\\d.]+");
        Screen screen = minecraft.gui.screen();
        switch (w[0]) {
            case "move" -> move(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "press", "release" -> {
                if (at) move(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                boolean press = w[0].equals("press");
                GLFW.setMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, press);
                // An unseen press or release changes the button state GLFW reports but sends the
                // mouse handler no event.
                if (!words.contains("unseen")) minecraft.mouseHandler.onButton(minecraft.getWindow().handle(),
                    new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, mods), press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE);
            }
            case "key" -> {
                Integer key = w[1].length() == 1 ? Integer.valueOf(Character.toUpperCase(w[1].charAt(0))) : KEYS.get(w[1]);
                if (key == null || screen == null) return false;
                screen.keyPressed(new KeyEvent(key, 0, mods));
            }
            case "type" -> {
                if (screen == null) return false;
                for (char c : String.join(" ", words.subList(1, w.length)).toCharArray()) screen.charTyped(c);
            }
            case "frames" -> {
                for (int i = Integer.parseInt(w[1]); i > 0 && minecraft.gui.screen() != null; i--) {
                    frame = new GuiGraphicsExtractor();
                    minecraft.gui.screen().extractRenderState(frame, (int) x, (int) y, 0f);
                    Thread.sleep(16);
                }
            }
            case "resize" -> minecraft.resizeDisplay(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "show" -> show(screen);
            default -> {
                return false;
            }
        }
        return true;
    }

    private boolean declare(String[] w) {
        if (repository != null || w.length < 2) return false;
        List<String> flags = List.of(w).subList(2, w.length);
        PackCompatibility compatibility = flags.contains("too-old") ? PackCompatibility.TOO_OLD
            : flags.contains("too-new") ? PackCompatibility.TOO_NEW : PackCompatibility.COMPATIBLE;
        Pack.Position position = flags.contains("bottom") ? Pack.Position.BOTTOM : Pack.Position.TOP;
        packs.add(new Pack(w[1], new PackSelectionConfig(flags.contains("required"), position, flags.contains("fixed")), compatibility));
        if (flags.contains("selected")) selected.add(w[1]);
        return true;
    }

    private void open() {
        repository = new PackRepository(packs);
        repository.setSelected(selected);
        minecraft.gui.setScreen(new PackSelectionScreen(repository, r -> out.println("closed; selected packs: " + r.getSelectedIds())));
    }

    private void move(double guiX, double guiY) {
        x = guiX;
        y = guiY;
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(minecraft.getWindow().handle(), guiX * scale, guiY * scale);
    }

    /** Prints the screen in front. */
    private void show(Screen screen) {
        if (screen == null) {
            out.println("no screen");
            return;
        }
        if (screen instanceof ConfirmScreen confirm) {
            out.println("confirm: " + confirm.getTitle() + " / " + confirm.getMessage());
            for (AbstractWidget b : confirm.widgets())
                out.printf("  button %s at x %d-%d, y %d-%d%n", ((Button) b).getMessage(), b.getX(), b.getRight(), b.getY(), b.getBottom());
            return;
        }
        for (AbstractWidget widget : screen.widgets()) {
            if (!(widget instanceof TransferableSelectionList list)) continue;
            out.printf("column x %d-%d, y %d-%d, scroll %.1f%s%n", list.getX(), list.getRight(), list.getY(), list.getBottom(),
                list.scrollAmount(), list.isFocused() ? ", focused" : "");
            for (TransferableSelectionList.Entry entry : list.children())
                if (entry instanceof TransferableSelectionList.PackEntry row)
                    out.printf("  y %4d  %s%s%n", row.getContentY(), row.getPackId(), list.getSelected() == row ? "  (selected)" : "");
        }
        out.println("last frame:");
        for (GuiGraphicsExtractor.Text text : frame.texts) out.printf("  text %s at %d,%d%n", text.text(), text.x(), text.y());
        Map<String, Integer> colours = new TreeMap<>();
        for (GuiGraphicsExtractor.Fill fill : frame.fills) colours.merge(String.format("%08X", fill.color()), 1, Integer::sum);
        out.println("  fills by colour: " + colours);
    }

    public static void main(String[] args) throws Exception {
        Session session = new Session(System.out);
        session.run(java.nio.file.Files.readAllLines(java.nio.file.Path.of(args[0])));
        if (session.repository != null) System.out.println("selected packs: " + session.repository.getSelectedIds());
    }
}
