package dev.dalvitor.dragit.drag;

import dev.dalvitor.dragit.DragItSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.packs.TransferableSelectionList;
import net.minecraft.server.packs.repository.Pack;

/**
 * Drop-target resolution for a pack drag: which list the pointer rests over and at which entry
 * gap the packs would land if released.
 */
final class DropTarget {

    static final int NO_LIST = -1;

    private DropTarget() {}

    enum Block {
        NONE,
        /** Would land outside the range bounded by fixed-position packs. */
        PINNED,
        REQUIRED,
        INCOMPATIBLE
    }

    /** Whether a pack has a fixed position. */
    static boolean isFixed(Pack profile) {
        return profile.isFixedPosition();
    }

    /** A resolved drop: target list, shown gap, model gap, whether it may be dropped, and why not. */
    record Result(int list, int gap, int modelGap, boolean valid, Block block) {
        static final Result NONE = new Result(NO_LIST, -1, -1, false, Block.NONE);

        boolean blocked() {
            return block != Block.NONE;
        }
    }

    /**
     * Resolves the drop target from the pointer position ({@code pointerX}/{@code pointerY}: inside a
     * column plus its padding has a list, elsewhere none) and the vertical {@code probeY} used to pick
     * the gap. {@code group} is the packs moving together; {@code refusal} holds per-list reasons the
     * drop is refused outright.
     */
    static Result compute(TransferableSelectionList[] lists, List<Pack>[] profiles, Pack dragged,
                          List<Pack> group, int srcList, double pointerX, double pointerY, double probeY,
                          Block[] refusal) {
        int target = NO_LIST;
        // The first list whose bounds, widened horizontally by COLUMN_PADDING, contain the pointer
        // wins. Vertically there is no slack.
        for (int i = 0; i < lists.length; i++) {
            TransferableSelectionList list = lists[i];
            int pad = DragItSettings.COLUMN_PADDING;
            if (pointerX >= ListGeometry.left(list) - pad && pointerX <= ListGeometry.right(list) + pad
              && pointerY >= ListGeometry.top(list) && pointerY <= ListGeometry.bottom(list)) {
                target = i;
                break;
            }
        }
        if (target == NO_LIST) return Result.NONE;

        TransferableSelectionList list = lists[target];
        // The target list minus the moving packs: positions are gaps among the remaining items.
        List<Pack> items = new ArrayList<>(profiles[target]);
        // The moving packs are taken out first, so on the source list every index below counts
        // only the packs that stay.
        items.removeAll(group);
        // Only visible entries form the gap axis.
        Set<String> visible = new HashSet<>(ListGeometry.names(list));
        List<Integer> shown = new ArrayList<>();
        for (int m = 0; m < items.size(); m++) {
            if (visible.contains(items.get(m).getId())) shown.add(m);
        }
        int shownCount = shown.size();

        // A refused list still reports where the gap would be shown (after the last shown entry),
        // but is never valid.
        if (refusal[target] != Block.NONE) return new Result(target, shownCount, items.size(), false, refusal[target]);

        int itemHeight = ListGeometry.itemHeight(list);
        int origin = ListGeometry.originY(list);
        // Rounds to the nearest row boundary. With a 36 px row, 50 px below the origin gives
        // floor(1.39 + 0.5) = 1, and 60 px gives floor(1.67 + 0.5) = 2.
        int gap = (int) Math.floor((probeY - origin) / itemHeight + 0.5);
        gap = Math.max(0, Math.min(shownCount, gap));
        // Uses the pointer, not probeY: only a pointer below every shown row counts as empty
        // space.
        boolean emptySpace = (pointerY - origin) >= shownCount * itemHeight;

        // Home position of the dragged pack among the remaining ones.
        int insert;
        // On the source list, home is where the dragged pack already sits, counted among the packs
        // that stay.
        if (target == srcList) {
            insert = 0;
            int draggedIndex = profiles[target].indexOf(dragged);
            for (int i = 0; i < draggedIndex; i++) {
                if (!group.contains(profiles[target].get(i))) insert++;
            }
        } else if (target == DragController.SELECTED) {
            // A copy is passed, so any change insert makes stays off items.
            insert = dragged.getDefaultPosition().insert(new ArrayList<>(items), dragged, Pack::selectionConfig,
              true);
        } else {
            // Onto the first list from the other one, home is the end.
            insert = items.size();
        }
        insert = Math.max(0, Math.min(items.size(), insert));

        // On the second list, fixed-position packs around the home position bound the range
        // [lo, hi] the pack may be dropped into.
        int lo = 0;
        int hi = items.size();
        if (target == DragController.SELECTED) {
            // lo is one past the last fixed pack before home, hi the first fixed pack at or after
            // it. Example: items [A, F1, B, C, F2] with home 3 gives lo = 2, hi = 4.
            for (int i = 0; i < insert; i++) if (isFixed(items.get(i))) lo = i + 1;
            for (int i = insert; i < items.size(); i++) if (isFixed(items.get(i))) {
                hi = i;
                break;
            }
        }

        // Shown gap -> model index: past the last shown entry lands right after it; with nothing
        // shown, the home position is used.
        int modelGap = shownCount == 0 ? insert
          : gap < shownCount ? shown.get(gap) : shown.get(shownCount - 1) + 1;

        // Above the range: the indicator sits at the lower bound, shown as a pinned bar.
        if (modelGap < lo) return new Result(target, shownBefore(shown, lo), lo, false, Block.PINNED);
        if (modelGap > hi) {
            int at = shownBefore(shown, hi);
            // Below the last entry the drop clamps to the boundary; elsewhere it is refused.
            return emptySpace ? new Result(target, at, hi, true, Block.NONE)
              : new Result(target, at, hi, false, Block.PINNED);
        }
        return new Result(target, gap, modelGap, true, Block.NONE);
    }

    /** Shown-gap index of a model boundary: shown entries sitting before it. */
    private static int shownBefore(List<Integer> shown, int modelGap) {
        // Example: shown = [0, 2, 5] and a model boundary 3 give shown gap 2.
        int idx = 0;
        for (int model : shown) if (model < modelGap) idx++;
        return idx;
    }
}
