package net.minecraft.client.gui.screens.packs;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Stand-in for the game's pack selection screen: a search box over two columns, Available (left)
 * and Selected (right), rebuilt from the model on every change; closing it commits the model.
 */
public class PackSelectionScreen extends Screen {

    private final PackSelectionModel model;
    private TransferableSelectionList availablePackList;
    private TransferableSelectionList selectedPackList;
    private EditBox search;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output) {
        super(Component.translatable("pack.title"));
        model = new PackSelectionModel(this::populateLists, repository, output);
    }

    /**
     * Only the search box and the two lists are built here; the game's screen also has Done and
     * Open Pack Folder buttons.
     */
    @Override
    protected void init() {
        search = addRenderableWidget(new EditBox(0, 0, 200, 16));
        search.setResponder(text -> populateLists(null));
        availablePackList = addRenderableWidget(new TransferableSelectionList(this, Component.translatable("pack.available.title"), 0, 0, 200, 0));
        selectedPackList = addRenderableWidget(new TransferableSelectionList(this, Component.translatable("pack.selected.title"), 0, 0, 200, 0));
        repositionElements();
        populateLists(null);
    }

    @Override
    protected void repositionElements() {
        search.setRectangle(width / 2 - 100, 24, 200, 16);
        availablePackList.setRectangle(width / 2 - 15 - 200, 48, 200, height - 88);
        selectedPackList.setRectangle(width / 2 + 15, 48, 200, height - 88);
        availablePackList.refreshScrollAmount();
        selectedPackList.refreshScrollAmount();
    }

    /** Rebuilds both columns from the model, showing the packs whose id holds the search text. */
    private void populateLists(PackSelectionModel.Entry moved) {
        fill(availablePackList, model.getUnselected(), moved);
        fill(selectedPackList, model.getSelected(), moved);
    }

    private void fill(TransferableSelectionList list, List<PackSelectionModel.Entry> packs, PackSelectionModel.Entry moved) {
        String kept = moved != null ? moved.getId()
            : list.getSelected() instanceof TransferableSelectionList.PackEntry row ? row.getPackId() : null;
        String text = search.getValue();
        list.updateList(packs.stream().filter(pack -> pack.getId().contains(text)).toList(), kept);
    }

    @Override
    public void onClose() {
        model.commit();
        super.onClose();
    }
}
