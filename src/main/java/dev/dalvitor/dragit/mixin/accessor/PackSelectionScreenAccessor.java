/*
 * Reaches the pack screen's two list widgets and its model; the tests cast the screen to this to
 * reach the available and selected columns and, through the model, its live pack lists.
 */
package dev.dalvitor.dragit.mixin.accessor;

import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PackSelectionScreen.class)
public interface PackSelectionScreenAccessor {

	@Accessor("availablePackList")
	TransferableSelectionList dragit$getAvailableList();

	@Accessor("selectedPackList")
	TransferableSelectionList dragit$getSelectedList();

	@Accessor("model")
	PackSelectionModel dragit$getOrganizer();
}
