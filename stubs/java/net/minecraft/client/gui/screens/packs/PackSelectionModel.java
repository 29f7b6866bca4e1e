package net.minecraft.client.gui.screens.packs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Stand-in for the game's pack selection model: the disabled and enabled packs, top row first.
 * Enabling inserts a pack at its default position; every change is written to the repository and
 * the screen's lists are rebuilt through {@code onListChanged}, told which pack moved.
 */
public class PackSelectionModel {

    private final PackRepository repository;
    private final List<Pack> unselected = new ArrayList<>();
    private final List<Pack> selected;
    private final Consumer<Entry> onListChanged;
    private final Consumer<PackRepository> output;

    public PackSelectionModel(Consumer<Entry> onListChanged, PackRepository repository, Consumer<PackRepository> output) {
        this.repository = repository;
        this.onListChanged = onListChanged;
        this.output = output;
        selected = new ArrayList<>(repository.getSelectedPacks());
        for (Pack pack : repository.getAvailablePacks()) if (!selected.contains(pack)) unselected.add(pack);
    }

    public List<Entry> getUnselected() { return entries(unselected); }
    public List<Entry> getSelected() { return entries(selected); }

    private List<Entry> entries(List<Pack> packs) {
        List<Entry> out = new ArrayList<>();
        for (Pack pack : packs) out.add(new Entry(pack));
        return out;
    }

    private void updateRepoSelectedList() {
        repository.setSelected(selected.stream().map(Pack::getId).toList());
    }

    /** Closing the screen keeps the selection. */
    public void commit() {
        updateRepoSelectedList();
        output.accept(repository);
    }

    /** One pack as the lists show it. */
    public final class Entry {

        private final Pack pack;

        Entry(Pack pack) {
            this.pack = pack;
        }

        public String getId() { return pack.getId(); }
        public PackCompatibility getCompatibility() { return pack.getCompatibility(); }
        public boolean isFixedPosition() { return pack.isFixedPosition(); }
        public boolean isSelected() { return selected.contains(pack); }
        public boolean canSelect() { return !isSelected(); }
        public boolean canUnselect() { return isSelected() && !pack.isRequired(); }

        public void select() {
            if (!canSelect()) return;
            unselected.remove(pack);
            pack.getDefaultPosition().insert(selected, pack, Pack::selectionConfig, true);
            changed();
        }

        public void unselect() {
            if (!canUnselect()) return;
            selected.remove(pack);
            unselected.add(pack);
            changed();
        }

        private void changed() {
            updateRepoSelectedList();
            onListChanged.accept(this);
        }
    }
}
