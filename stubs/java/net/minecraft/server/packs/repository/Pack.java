package net.minecraft.server.packs.repository;

import java.util.List;
import java.util.function.Function;

/** Stand-in for the game's resource or data pack: an id, its placement settings and its compatibility. */
public class Pack {

    private final String id;
    private final PackSelectionConfig selectionConfig;
    private final PackCompatibility compatibility;

    public Pack(String id, PackSelectionConfig selectionConfig, PackCompatibility compatibility) {
        this.id = id;
        this.selectionConfig = selectionConfig;
        this.compatibility = compatibility;
    }

    public String getId() { return id; }
    public PackSelectionConfig selectionConfig() { return selectionConfig; }
    public boolean isRequired() { return selectionConfig.required(); }
    public boolean isFixedPosition() { return selectionConfig.fixedPosition(); }
    public Position getDefaultPosition() { return selectionConfig.defaultPosition(); }
    public PackCompatibility getCompatibility() { return compatibility; }

    /** Where a newly enabled pack goes: the top or the bottom of the list. */
    public enum Position {
        TOP, BOTTOM;

        /**
         * Adds {@code value} to {@code list} at this end, never past the fixed-position packs pinned
         * at that end, and returns its index. {@code topFirst} tells that the list is top row first.
         */
        public <T> int insert(List<T> list, T value, Function<T, PackSelectionConfig> config, boolean topFirst) {
            boolean atStart = (this == TOP) == topFirst;
            int i = atStart ? 0 : list.size();
            while (atStart ? i < list.size() && pinnedHere(config.apply(list.get(i)))
                : i > 0 && pinnedHere(config.apply(list.get(i - 1)))) i += atStart ? 1 : -1;
            list.add(i, value);
            return i;
        }

        private boolean pinnedHere(PackSelectionConfig config) {
            return config.fixedPosition() && config.defaultPosition() == this;
        }
    }
}
