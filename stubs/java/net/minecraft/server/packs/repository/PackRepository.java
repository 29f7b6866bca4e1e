package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the game's pack repository: the known packs and which of them are enabled, top row first. */
public class PackRepository {

    private final List<Pack> available;
    private List<String> selected = new ArrayList<>();

    public PackRepository(List<Pack> available) {
        this.available = List.copyOf(available);
    }

    public List<Pack> getAvailablePacks() { return available; }
    public List<String> getSelectedIds() { return selected; }

    public List<Pack> getSelectedPacks() {
        List<Pack> packs = new ArrayList<>();
        for (String id : selected) for (Pack pack : available) if (pack.getId().equals(id)) packs.add(pack);
        return packs;
    }

    public void setSelected(Collection<String> ids) {
        selected = List.copyOf(ids);
    }
}
