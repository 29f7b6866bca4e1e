package dev.dalvitor.dragit.drag;

import dev.dalvitor.dragit.DragItSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Animates pack entries toward their assigned slots: each visible pack rides an exponential
 * approach toward {@code slot * itemHeight}. Keeps one position map per list; inputs arrive per call.
 */
final class EntryAnimator {

    /**
     * Pixels. Closer than this, a position counts as arrived, which ends motion and stops endless
     * tiny steps.
     */
    private static final float SNAP = 0.04f;

    @SuppressWarnings("unchecked")
    private final Map<String, Float>[] positions = new Map[]{new HashMap<>(), new HashMap<>()};

    /**
     * names and slots are parallel, with one slot per name. A pack seen for the first time starts
     * at its slot, so nothing slides in from zero.
     */
    void update(int list, List<String> names, int[] slots, int itemHeight, double dt) {
        Map<String, Float> map = positions[list];
        // Frame-rate independent: one 0.1 s step blends the same as six steps of 1/60 s.
        double blend = 1.0 - Math.exp(-dt * DragItSettings.NEIGHBOR_RATE);
        Map<String, Float> next = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            float target = slots[i] * itemHeight;
            Float current = map.get(name);
            float pos;
            if (current == null) {
                pos = target;
            } else {
                pos = (float) (current + (target - current) * blend);
                if (Math.abs(target - pos) < SNAP) pos = target;
            }
            next.put(name, pos);
        }
        // Replaced wholesale, so packs missing from names lose their stored position and start
        // fresh next time.
        map.clear();
        map.putAll(next);
    }

    /** Pixel shift to apply to an entry's natural position, 0 once settled / unanimated. */
    float offset(int list, String name, int index, int itemHeight) {
        Float pos = positions[list].get(name);
        if (pos == null) return 0;
        // index is the entry's natural row, so the offset is how far the animated position still
        // trails it.
        float off = pos - index * itemHeight;
        return Math.abs(off) < SNAP ? 0 : off;
    }

    boolean isMoving(int list, List<String> names, int itemHeight) {
        for (int i = 0; i < names.size(); i++) {
            if (offset(list, names.get(i), i, itemHeight) != 0) return true;
        }
        return false;
    }

    /** Snap an entry straight to its resting slot. */
    void snap(int list, String name, int index, int itemHeight) {
        positions[list].put(name, (float) (index * itemHeight));
    }
}
