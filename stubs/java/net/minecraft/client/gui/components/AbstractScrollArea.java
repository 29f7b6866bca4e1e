package net.minecraft.client.gui.components;

/** Stand-in for the game's scrolling widget: a scroll offset kept within the content, a scrollbar when it overflows. */
public abstract class AbstractScrollArea extends AbstractWidget {

    private double scrollAmount;

    protected AbstractScrollArea(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /** Height of everything inside, padding included. */
    protected abstract int contentHeight();

    protected abstract int scrollBarX();

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - getHeight());
    }

    protected boolean scrollbarVisible() {
        return maxScrollAmount() > 0;
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScrollAmount(), amount));
    }

    public void refreshScrollAmount() {
        setScrollAmount(scrollAmount);
    }
}
