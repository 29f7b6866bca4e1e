/*
 * Gives code holding only a pack row access to the list widget that owns it and to the model entry
 * it shows.
 */
package dev.dalvitor.dragit.mixin.accessor;

import net.minecraft.client.gui.screens.packs.PackSelectionModel;
import net.minecraft.client.gui.screens.packs.TransferableSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TransferableSelectionList.PackEntry.class)
public interface PackEntryAccessor {

	@Accessor("parent")
	TransferableSelectionList dragit$getWidget();

	@Accessor("pack")
	PackSelectionModel.Entry dragit$getPack();
}
