package dev.dalvitor.dragit.drag;

import dev.dalvitor.dragit.mixin.accessor.AbstractScrollAreaAccessor;
import dev.dalvitor.dragit.mixin.accessor.AbstractSelectionListAccessor;
import dev.dalvitor.dragit.mixin.accessor.PackEntryAccessor;
import dev.dalvitor.dragit.mixin.accessor.TransferableSelectionListAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

/**
 * geometry and lookups for pack lists. indices here are over the PackEntry subset, in visual order;
 * fields the list keeps private are read through the accessor mixins.
 */
final class ListGeometry {

    private ListGeometry() {}

    static List<TransferableSelectionList.PackEntry> entries(TransferableSelectionList list) {
        // Only PackEntry rows are kept, so indices here can differ from children() indices when a
        // header row is present.
        List<TransferableSelectionList.PackEntry> out = new ArrayList<>(list.children().size());
        for (TransferableSelectionList.Entry entry : list.children()) {
            if (entry instanceof TransferableSelectionList.PackEntry pack) out.add(pack);
        }
        return out;
    }

    static TransferableSelectionList.PackEntry selected(TransferableSelectionList list) {
        return list.getSelected() instanceof TransferableSelectionList.PackEntry pack ? pack : null;
    }

    static int itemHeight(TransferableSelectionList list) {
        return ((AbstractSelectionListAccessor) list).dragit$getItemHeight();
    }

    static int headerHeight(TransferableSelectionList list) {
        List<TransferableSelectionList.Entry> children = list.children();
        // A header counts only when the first child is not a pack row. An empty list has no
        // header.
        return children.isEmpty() || children.get(0) instanceof TransferableSelectionList.PackEntry ? 0
                : children.get(0).getHeight();
    }

    /** Whether the list's scrollbar is shown. */
    static boolean scrollbarVisible(TransferableSelectionList list) {
        return ((AbstractScrollAreaAccessor) list).dragit$isScrollbarVisible();
    }

    /** The scroll offset, possibly fractional. */
    static double scrollAmount(TransferableSelectionList list) {
        return list.scrollAmount();
    }

    static void clampScroll(TransferableSelectionList list) {
        list.refreshScrollAmount();
    }

    static int scrollbarX(TransferableSelectionList list) {
        return ((TransferableSelectionListAccessor) list).dragit$getScrollbarX();
    }

    /** Card height: the row height minus 4 px of spacing. */
    static int entryHeight(TransferableSelectionList list) {
        // Example: a 36 px row gives a 32 px card.
        return itemHeight(list) - 4;
    }

    static int top(TransferableSelectionList list) {
        return list.getY();
    }

    static int bottom(TransferableSelectionList list) {
        return list.getBottom();
    }

    static int right(TransferableSelectionList list) {
        return list.getRight();
    }

    static int width(TransferableSelectionList list) {
        return list.getWidth();
    }

    static int height(TransferableSelectionList list) {
        return list.getHeight();
    }

    static int left(TransferableSelectionList list) {
        return list.getX();
    }

    /** Top y of the first entry under the current scroll, below any header row. */
    static int originY(TransferableSelectionList list) {
        // 4 px top padding. The scroll is truncated to an int: top 32, scroll 10.7 and no header
        // give 32 + 4 - 10 = 26.
        return top(list) + 4 - (int) scrollAmount(list) + headerHeight(list);
    }

    static int rowTop(TransferableSelectionList list, int index) {
        return originY(list) + index * itemHeight(list);
    }

    static int contentLeft(TransferableSelectionList list) {
        return list.getRowLeft() + 2;
    }

    /** Left edge of a card's slot. */
    static int cellLeft(TransferableSelectionList list) {
        // Undoes the +2 of contentLeft, so this equals getRowLeft().
        return contentLeft(list) - 2;
    }

    /** Right edge of a card's slot (see {@link #cellLeft}); narrowed by the scrollbar. */
    static int cardRight(TransferableSelectionList list) {
        // 6 px narrower while the scrollbar is shown.
        return list.getRowLeft() + list.getRowWidth() - (scrollbarVisible(list) ? 6 : 0);
    }

    /** Right edge of the list's area, stopping short of the scrollbar when it is shown. */
    static int frameRight(TransferableSelectionList list) {
        // One pixel left of the scrollbar, so outlines and clips never touch it.
        return scrollbarVisible(list) ? scrollbarX(list) - 1 : list.getRight();
    }

    /** Width of a card's slot (see {@link #cellLeft}). */
    static int cardWidth(TransferableSelectionList list) {
        return cardRight(list) - cellLeft(list);
    }

    /** Horizontal inset of the drop placeholder inside a card slot. */
    static int placeholderInset() {
        // 0 makes the placeholder and pinned bar span the full slot width.
        return 0;
    }

    /** Index of the entry under (mouseX, mouseY), or -1. */
    static int hit(TransferableSelectionList list, double mouseX, double mouseY) {
        List<TransferableSelectionList.PackEntry> all = entries(list);
        for (int i = 0; i < all.size(); i++) {
            // The first entry that reports the pointer wins; the index is within the PackEntry
            // subset.
            if (all.get(i).isMouseOver(mouseX, mouseY)) return i;
        }
        return -1;
    }

    /** The pack entry with this id in {@code list}, or null if absent. */
    static TransferableSelectionList.PackEntry find(TransferableSelectionList list, String id) {
        for (TransferableSelectionList.PackEntry entry : entries(list)) {
            if (entry.getPackId().equals(id)) return entry;
        }
        return null;
    }

    /** Index of the entry with this id in {@code list}, or -1. */
    static int indexOf(TransferableSelectionList list, String id) {
        List<TransferableSelectionList.PackEntry> all = entries(list);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getPackId().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Whether (mouseX, mouseY) is on the entry's select/unselect arrow in the 32x32 icon area at
     * its content origin: the whole icon when the pack can be selected, its left half when it can
     * be unselected.
     */
    static boolean onToggleArrow(TransferableSelectionList list, TransferableSelectionList.PackEntry entry,
                                  double mouseX, double mouseY) {
        PackSelectionModel.Entry pack = packOf(entry);
        int dx = (int) mouseX - entry.getContentX();
        int dy = (int) mouseY - entry.getContentY();
        // The pointer is truncated to whole pixels. Anything left of or outside the 32 px icon
        // rows is never on the arrow.
        if (dy < 0 || dy >= 32 || dx < 0) return false;
        // A selectable pack takes dx 0..31; an unselect-only pack takes just dx 0..15.
        return (pack.canSelect() && dx < 32) || (pack.canUnselect() && dx < 16);
    }

    /** The model entry behind a pack row, read through its accessor. */
    static PackSelectionModel.Entry packOf(TransferableSelectionList.PackEntry entry) {
        return ((PackEntryAccessor) entry).dragit$getPack();
    }

    static List<String> names(TransferableSelectionList list) {
        // Same order as entries(), so a name's position matches hit() and indexOf().
        List<TransferableSelectionList.PackEntry> entries = entries(list);
        List<String> names = new ArrayList<>(entries.size());
        for (TransferableSelectionList.PackEntry entry : entries) names.add(entry.getPackId());
        return names;
    }
}
