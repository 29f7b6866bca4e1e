package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Stand-in for the game's list widget: rows stacked from a 4-unit top padding under the scroll,
 * a row left edge centred in the list, one selected row framed, hit tests and scrolling.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractScrollArea {

    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    protected AbstractSelectionList(int x, int y, int width, int height, int itemHeight) {
        super(x, y, width, height);
        this.itemHeight = itemHeight;
    }

    public List<E> children() { return children; }
    public E getSelected() { return selected; }
    public void setSelected(E entry) { selected = entry; }

    protected void addEntry(E entry) {
        entry.list = this;
        children.add(entry);
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    public int getRowWidth() { return getWidth() - 14; }
    public int getRowLeft() { return getX() + (getWidth() - getRowWidth()) / 2; }

    @Override
    protected int contentHeight() {
        int sum = 8;
        for (E entry : children) sum += entry.getHeight();
        return sum;
    }

    /** Top of a row's slot: its content starts 2 units lower. */
    int rowY(Entry<?> entry) {
        int y = getY() + 2 - (int) scrollAmount();
        for (E e : children) {
            if (e == entry) break;
            y += e.getHeight();
        }
        return y;
    }

    public E entryAt(double mouseX, double mouseY) {
        for (E entry : children) if (entry.isMouseOver(mouseX, mouseY)) return entry;
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) return false;
        // A click on the scrollbar is taken but does nothing here; in the game it starts dragging
        // the thumb.
        if (scrollbarVisible() && event.x() >= scrollBarX()) return true;
        E entry = entryAt(event.x(), event.y());
        if (entry != null) {
            setSelected(entry);
            entry.mouseClicked(event);
        }
        return true;
    }

    /**
     * Keys go only to the selected row here; the game's list also moves the selection with the
     * arrow keys.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        return selected != null && selected.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        E hovered = entryAt(mouseX, mouseY);
        for (E entry : children) {
            int y = entry.getY();
            if (y + entry.getHeight() < getY() || y > getBottom()) continue;
            if (entry == selected) extractSelection(graphics, entry, isFocused() ? 0xFFFFFFFF : 0xFF808080);
            entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
        }
        graphics.disableScissor();
        if (scrollbarVisible()) {
            int thumb = Math.max(16, getHeight() * getHeight() / contentHeight());
            int top = getY() + (int) (scrollAmount() * (getHeight() - thumb) / maxScrollAmount());
            graphics.fill(scrollBarX(), getY(), scrollBarX() + 6, getBottom(), 0xFF000000);
            graphics.fill(scrollBarX(), top, scrollBarX() + 6, top + thumb, 0xFF808080);
        }
    }

    /** The frame around the selected row. */
    protected void extractSelection(GuiGraphicsExtractor graphics, E entry, int color) {
        int left = getRowLeft(), right = left + getRowWidth(), y = entry.getY();
        graphics.fill(left, y, right, y + entry.getHeight(), color);
        graphics.fill(left + 1, y + 1, right - 1, y + entry.getHeight() - 1, 0xFF000000);
    }

    /** One row: its slot sits where the rows above it end; the content is inset by 2 units. */
    public abstract static class Entry<E extends Entry<E>> {

        AbstractSelectionList<E> list;

        public abstract int getHeight();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public int getY() { return list.rowY(this); }
        public int getContentX() { return list.getRowLeft() + 2; }
        public int getContentY() { return getY() + 2; }
        public int getContentHeight() { return getHeight() - 4; }

        public boolean isMouseOver(double mouseX, double mouseY) {
            return list.isMouseOver(mouseX, mouseY) && mouseY >= getY() && mouseY < getY() + getHeight()
                && mouseX >= list.getRowLeft() && mouseX < list.getRowLeft() + list.getRowWidth();
        }

        public boolean mouseClicked(MouseButtonEvent event) { return false; }
        public boolean keyPressed(KeyEvent event) { return false; }
    }
}
