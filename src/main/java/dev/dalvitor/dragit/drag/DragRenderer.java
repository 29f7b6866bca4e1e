package dev.dalvitor.dragit.drag;

import dev.dalvitor.dragit.DragItSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

/**
 * Paints the drag controller's presentation: insertion indicators, the lifted cards that trail the
 * pointer (or glide home after a drop), and the selection bands of the lists.
 */
final class DragRenderer {

    private DragRenderer() {}

    /**
     * Indicators first, so the lifted cards paint over them. Both lists are always visited; a
     * faded-out indicator returns early.
     */
    static void render(DragController c, GuiGraphicsExtractor context, float delta) {
        for (int i = 0; i < 2; i++) drawIndicator(c, context, i);
        if (c.phase == DragController.Phase.DRAGGING || c.phase == DragController.Phase.SETTLING) {
            drawGhost(c, context, delta);
        }
    }

    private static void drawIndicator(DragController c, GuiGraphicsExtractor context, int index) {
        DragController.Indicator ind = c.indicators[index];
        // Practically invisible, so skip the scissor and fills entirely.
        if (ind.alpha <= 0.005) return;
        TransferableSelectionList list = c.list(index);
        boolean blocked = ind.block != DropTarget.Block.NONE;
        int base = blocked ? DragItSettings.BLOCKED_COLOR : DragItSettings.INDICATOR_COLOR;
        double a = ind.alpha;

        // Clip to the editable region so a line can never reach across the other list.
        int frameRight = ListGeometry.frameRight(list);
        // The right edge is frameRight, which stops short of a shown scrollbar.
        context.enableScissor(ListGeometry.left(list), ListGeometry.top(list), frameRight, ListGeometry.bottom(list));
        if (ind.block == DropTarget.Block.PINNED) {
            // Pinned: a thin bar just above the gap.
            int x = ListGeometry.cellLeft(list) + ListGeometry.placeholderInset();
            int w = ListGeometry.cardWidth(list) - 2 * ListGeometry.placeholderInset();
            int y = (int) Math.round(ListGeometry.originY(list) + ind.y);
            // A 2 px bar from y-3 to y-1, sitting just above the gap's top edge.
            context.fill(x, y - 3, x + w, y - 1, scale(base, a));
        } else if (!blocked) {
            // Placeholder: a tinted card-sized slot with an outline.
            int inset = ListGeometry.placeholderInset();
            int x = ListGeometry.cellLeft(list) + inset;
            int w = ListGeometry.cardWidth(list) - 2 * inset;
            int y = (int) Math.round(ListGeometry.originY(list) + ind.y);
            int ch = ListGeometry.entryHeight(list);
            // Spans the card height plus 2 px above and below (ch + 4), the same box the card
            // backdrop uses.
            context.fill(x, y - 2, x + w, y + ch + 2, scale(base, 0.16 * a));
            GuiCompat.outline(context, x, y - 2, w, ch + 4, scale(base, 0.85 * a));
        }
        // For REQUIRED or INCOMPATIBLE nothing is drawn inside the list; only the red frame below
        // shows.
        context.disableScissor();
        // The list's own frame, one accent-tinted outline.
        GuiCompat.outline(context, ListGeometry.left(list), ListGeometry.top(list),
          frameRight - ListGeometry.left(list), ListGeometry.height(list), scale(base, 0.55 * a));
    }

    private static void drawGhost(DragController c, GuiGraphicsExtractor context, float delta) {
        boolean settling = c.phase == DragController.Phase.SETTLING;
        // While settling, the card is clipped to the span of both columns widened by
        // COLUMN_PADDING, so a card gliding home cannot paint outside them. Dragging is never
        // clipped.
        if (settling) {
            TransferableSelectionList first = c.list(DragController.AVAILABLE);
            TransferableSelectionList second = c.list(DragController.SELECTED);
            int cap = DragItSettings.COLUMN_PADDING;
            context.enableScissor(Math.min(ListGeometry.left(first), ListGeometry.left(second)) - cap,
              Math.min(ListGeometry.top(first), ListGeometry.top(second)),
              Math.max(ListGeometry.frameRight(first), ListGeometry.frameRight(second)) + cap,
              Math.max(ListGeometry.bottom(first), ListGeometry.bottom(second)));
        }
        // The trail first, so the real pack rides on top.
        for (DragController.Follower f : c.followers) {
            drawCard(c, context, delta, c.list(f.list), f.name, f.x, f.y, f.mix, 1);
        }
        // The lead card: from the source list while dragging, from the landing list while settling.
        int leadList = c.phase == DragController.Phase.DRAGGING ? c.srcList : c.settleList;
        int leadCount = c.phase == DragController.Phase.DRAGGING ? c.dragIds.size() : 1;
        // The lead card's blocked tint comes from blockedMix[0]; followers use their own mix.
        drawCard(c, context, delta, c.list(leadList), c.packId, c.ghostX, c.ghostY, c.blockedMix[0], leadCount);
        if (settling) context.disableScissor();
    }

    private static void drawCard(DragController c, GuiGraphicsExtractor context, float delta,
        TransferableSelectionList list, String name, double gx, double gy, double blocked, int count) {
        int row = ListGeometry.indexOf(list, name);
        TransferableSelectionList.PackEntry entry = ListGeometry.find(list, name);
        // Nothing is drawn if the pack is not currently a row of that list.
        if (row < 0 || entry == null) return;
        int cw = ListGeometry.cardWidth(list);
        int ch = ListGeometry.entryHeight(list);
        // Integer pixel position, with the sub-pixel fraction applied as a separate translate.
        int dx = (int) Math.floor(gx);
        int dy = (int) Math.floor(gy);
        float fx = (float) (gx - dx);
        float fy = (float) (gy - dy);

        // Lift amount drives scale, shadow and outline; the card scales about its centre.
        float s = (float) Math.max(0.0, Math.min(1.0, c.lift));
        GuiCompat.push(context);
        GuiCompat.raise(context);
        float scale = 1.0f + (DragItSettings.GHOST_SCALE - 1.0f) * s;
        // Pivot at the card's centre: its left edge is gx - 2 and it is cw wide. Translate, scale,
        // translate back scales about that point.
        float px = (float) (gx - 2 + cw / 2.0);
        float py = (float) (gy + ch / 2.0);
        GuiCompat.translate(context, px, py);
        GuiCompat.scale(context, scale, scale);
        GuiCompat.translate(context, -px, -py);
        GuiCompat.translate(context, fx, fy);

        // The card box starts 2 px left of the content x, matching cellLeft = contentLeft - 2.
        int left = dx - 2;
        int right = left + cw;
        // Phantom sheets behind a clump: the visible depth cue that this is a pile, not one item.
        for (int ghost = Math.min(count - 1, 2); ghost >= 1; ghost--) {
            int off = Math.round(ghost * 4 * s);
            double bmix = c.blockedMix[ghost];
            int bbase = mix(DragItSettings.INDICATOR_COLOR, DragItSettings.BLOCKED_COLOR, bmix);
            int bbg = mix(DragItSettings.GHOST_BACKGROUND, DragItSettings.GHOST_BLOCKED_BACKGROUND, bmix);
            context.fill(left + off, dy - 2 + off, right + off, dy + ch + 2 + off, bbg);
            GuiCompat.outline(context, left + off, dy - 2 + off, cw, ch + 4, scale(bbase, 0.35 + 0.35 * s));
        }
        // Stacked soft shadow under the lifted card, scaled by lift.
        for (int i = 5; i >= 1; i--) {
            int sa = (int) (s * 22f);
            context.fill(left - i + 2, dy - 2 - i + 4, right + i + 2, dy + ch + 2 + i + 4, sa << 24);
        }
        int base = mix(DragItSettings.INDICATOR_COLOR, DragItSettings.BLOCKED_COLOR, blocked);
        int bg = mix(DragItSettings.GHOST_BACKGROUND, DragItSettings.GHOST_BLOCKED_BACKGROUND, blocked);
        // Opaque card backdrop + a 1px accent outline that brightens as the card lifts.
        context.fill(left, dy - 2, right, dy + ch + 2, bg);
        GuiCompat.outline(context, left, dy - 2, cw, ch + 4, scale(base, 0.35 + 0.55 * s));
        // The pack row itself, drawn while the controller knows a ghost is being painted.
        DragController.setDrawingGhost(true);
        // The finally resets the flag even if the entry throws, so the ghost flag can never leak
        // into normal row drawing.
        try {
            GuiCompat.drawEntry(context, entry, row, dx, dy, list.getRowWidth(), ch, delta);
        } finally {
            DragController.setDrawingGhost(false);
        }
        // Count badge top-right, drawn last so it sits above the icon/name.
        if (count > 1) {
            GuiCompat.raise(context);
            Font font = Minecraft.getInstance().font;
            String label = String.valueOf(count);
            // 4 px padding each side of the digits, 12 px tall, inset 3 px from the card's
            // top-right corner; the badge fades in with lift.
            int w = font.width(label) + 8;
            int bx = right - w - 3;
            int by = dy - 2 + 3;
            context.fill(bx, by, bx + w, by + 12, scale(DragItSettings.INDICATOR_COLOR, s));
            GuiCompat.text(context, font, label, bx + 4, by + 2, 0xFFFFFFFF);
        }
        // Matches the push above; every translate and scale of this card is undone here.
        GuiCompat.pop(context);
    }

    /**
     * Draws the fading selection bands of one list over the row at {@code index}, spanning
     * {@code top} to {@code bottom}.
     */
    static void drawSelection(GuiGraphicsExtractor context, SelectionBands bands, int list, int index, int left,
        int top, int right, int bottom, int border, int fill) {
        // Each band is sliced against this one row; slice returns null when the band does not
        // reach it.
        int itemHeight = bottom - top;
        for (SelectionBands.Band b : bands.bands(list)) {
            if (b.alpha <= 0.004) continue;
            SelectionBands.Slice s = SelectionBands.slice(b, index, top, itemHeight);
            if (s == null) continue;
            int yTop = s.y0();
            int yBot = s.y1();
            int frame = scale(border, b.alpha);
            // Fill and side edges on every covered row, horizontal edges only at the band's ends,
            // so consecutive rows read as one box.
            context.fill(left, yTop, right, yBot, scale(fill, b.alpha));
            context.fill(left, yTop, left + 1, yBot, frame);
            context.fill(right - 1, yTop, right, yBot, frame);
            // Horizontal edges only where the band starts or ends.
            if (s.topEdge()) context.fill(left + 1, yTop, right - 1, yTop + 1, frame);
            if (s.bottomEdge()) context.fill(left + 1, yBot - 1, right - 1, yBot, frame);
        }
    }

    /** Per-channel ARGB lerp, t in [0,1]. */
    private static int mix(int from, int to, double t) {
        // t is clamped, so callers may pass raw blend values. Alpha is blended like the colour
        // channels.
        t = Math.max(0, Math.min(1, t));
        int r = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            // Example: a channel going 0x00 to 0xFF at t = 0.5 rounds 127.5 up to 0x80. Each
            // channel stays within 0..255, so the OR never spills into a neighbour.
            r |= ((int) Math.round(a + (b - a) * t)) << shift;
        }
        return r;
    }

    /** Multiply the alpha of a 0xAARRGGBB color by factor (fade without changing hue). */
    private static int scale(int argb, double factor) {
        // Truncates, and the factor is clamped to [0, 1]. Example: alpha 0xFF at 0.55 gives 140
        // (0x8C); RGB is kept as is.
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0, Math.min(1, factor)));
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
