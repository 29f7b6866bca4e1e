package net.minecraft.client.gui.screens.packs;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for one column of the game's pack screen: a header row, then one row per pack, each row
 * a 32-unit icon whose arrow enables (whole icon) or disables (left half) the pack, and the pack id.
 */
public class TransferableSelectionList extends AbstractSelectionList<TransferableSelectionList.Entry> {

    private final PackSelectionScreen screen;
    private final Component title;

    public TransferableSelectionList(PackSelectionScreen screen, Component title, int x, int y, int width, int height) {
        super(x, y, width, height, 36);
        this.screen = screen;
        this.title = title;
    }

    /** Shows these packs; the row of {@code selectedId}, if shown, stays selected. */
    void updateList(List<PackSelectionModel.Entry> packs, String selectedId) {
        clearEntries();
        addEntry(new HeaderEntry());
        for (PackSelectionModel.Entry pack : packs) {
            PackEntry row = new PackEntry(this, pack);
            addEntry(row);
            if (pack.getId().equals(selectedId)) setSelected(row);
        }
        refreshScrollAmount();
    }

    @Override
    protected int scrollBarX() {
        return getRight() - 6;
    }

    public abstract static class Entry extends AbstractSelectionList.Entry<Entry> {}

    private final class HeaderEntry extends Entry {

        @Override public int getHeight() { return 13; }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            graphics.text(Minecraft.getInstance().font, title.getString(), getContentX(), getContentY(), 0xFFFFFFFF, true);
        }
    }

    public static class PackEntry extends Entry {

        private final TransferableSelectionList parent;
        private final PackSelectionModel.Entry pack;

        PackEntry(TransferableSelectionList parent, PackSelectionModel.Entry pack) {
            this.parent = parent;
            this.pack = pack;
        }

        public String getPackId() { return pack.getId(); }

        @Override public int getHeight() { return parent.itemHeight; }

        /**
         * A grey square stands in for the pack icon here, and only the id is written; the game's
         * row draws the icon, the title and the description.
         */
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int x = getContentX(), y = getContentY();
            graphics.fill(x, y, x + 32, y + 32, 0xFF6A6A6A);
            if (hovered) graphics.fill(x, y, x + 32, y + 32, 0xA0909090);
            int color = pack.getCompatibility().isCompatible() ? 0xFFFFFFFF : 0xFFFF5555;
            graphics.text(Minecraft.getInstance().font, pack.getId(), x + 34, y + 1, color, true);
        }

        /**
         * An enabled row can only be disabled here; the game's row also has move-up and move-down
         * arrows in the right half of the icon.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event) {
            int dx = (int) event.x() - getContentX(), dy = (int) event.y() - getContentY();
            if (dx < 0 || dy < 0 || dy >= 32) return false;
            if (pack.canSelect() && dx < 32) {
                selectWithConfirmation();
                return true;
            }
            if (pack.canUnselect() && dx < 16) {
                pack.unselect();
                return true;
            }
            return false;
        }

        /**
         * Only Enter and keypad Enter act here; in the game Space also toggles the pack, and Shift
         * with the up or down arrow moves it.
         */
        @Override
        public boolean keyPressed(KeyEvent event) {
            if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_KP_ENTER) return false;
            keyboardSelection();
            return true;
        }

        /** Enables the pack, or disables it if it is enabled. */
        public void keyboardSelection() {
            if (pack.canSelect()) selectWithConfirmation();
            else if (pack.canUnselect()) pack.unselect();
        }

        private void selectWithConfirmation() {
            if (pack.getCompatibility().isCompatible()) {
                pack.select();
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                minecraft.gui.setScreen(parent.screen);
                if (confirmed) pack.select();
            }, Component.translatable("pack.incompatible.confirm.title"), pack.getCompatibility().getConfirmation()));
        }
    }
}
